/*
 * Shows several exam questions as one vertical block, one row per sub-item, and passes every
 * question operation on to the children. init builds a child view for each sub-item through
 * prepareItem and wraps it in a row with a result icon. It records data, views and states for each
 * index in parallel arrays sized to the sub-item count. submit later grades each child through
 * changeResultState and checkSubmited, which read those arrays by the same index, so init must run
 * before submit, clear or the colour helpers. Scores, answers and release work over the children
 * in the order they were added.
 */
package com.garsavel.online_study.exam;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.garsavel.online_study.nearme.gamecenter.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 考试系统：分组
 * <br/>功能简述：把多道题目包在一起输出
 */
public class ExamGroupView extends LinearLayout implements ExamItem {
	private static final String TAG = "ExamGroupView";

	private Context mContext;
	/**
	 * Index of the sub-item being built; prepareItem writes into Layouts at this index, so it is
	 * only advanced after prepareItem and the data slot are written.
	 */
	private int mItem = 0; //在执行循环的时候，一道题一道题的增加
	private ExamSystemDownloader mDownloader;
	private ExamItem.OnContentLoadedListener mOnLoadedOKListener;
	private ExamGroupData mData;
	private ArrayList<ExamItem> mSubViews;

	private ExamItemData[] mExamDataList;

	/**
	 * Parallel arrays indexed like mData.mSubItems; Layouts holds only choice and fill-blank
	 * views, and its other slots stay null.
	 */
	private ExamItem.State[] mItemState;
	private View[] Layouts;
	/**
	 * Maps the three result keys below to drawable IDs for the small judge icons.
	 */
	private Map<String,Integer> mImageMap;
	//判断对错的图标
	private static final	String REGHIT_IMAGE = "reghit";
	private static final String WRONG_IMAGE = "wrong";
	private static final String ALMOST_RIGHT = "almost";

	/**
	 * Holds the icon of the most recently built row only.
	 */
	private ImageView resultImage;
	/**
	 * Every row after the first uses this one params object for its result icon.
	 */
	private RelativeLayout.LayoutParams rParams;
	public ExamGroupView(Context context) {
		super(context);
		mContext = context;

		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER_VERTICAL);
		mSubViews = new ArrayList<ExamItem>();

		mImageMap = new HashMap<>();
		mImageMap.put(REGHIT_IMAGE,R.drawable.right_small);
		mImageMap.put(WRONG_IMAGE,R.drawable.wrong_small);
		mImageMap.put(ALMOST_RIGHT,R.drawable.half_small);

	}


	/**
	 * 改变答题的状态
	 * @param view
	 * @param i
	 */
	private void changeResultState(ExamItem view,int i){
		// Picks a state and icon from the child's score: 0 or less is wrong even when the total is
		// also 0, equal to the total is right, and anything else, such as 5 of 10, is almost
		// right.
		float yourScore = view.getScore();
		float totalScore = view.getTotalScore() ;
		if (yourScore <= 0){
			//全错
			mItemState[i] = State.STATE_WRONG;
			view.setJudgeImage(mImageMap.get(WRONG_IMAGE));
		}else if (yourScore == totalScore){
			//全对
			mItemState[i] = State.STATE_RIGHT;
			view.setJudgeImage(mImageMap.get(REGHIT_IMAGE));
		}else {
			//半对
			mItemState[i] = State.STATE_ALMOST_RIGHT;
			view.setJudgeImage(mImageMap.get(ALMOST_RIGHT));
		}
	}

	/**
	 * 勾选判断是否正确的选项
	 * @param item
	 */
	private void checkSubmited(int item){
		// Only right and wrong recolour the question, blue and red; almost right and other states
		// leave the colours as they are.
		if (mItemState != null){
			switch (mItemState[item]){
				case STATE_RIGHT:
					setViewColor(item,Color.BLUE);
					break;
				case STATE_WRONG:
					setViewColor(item,Color.RED);
					break;
			}
		}
	}
	/**
	 * 判断是否正确的选项给选项标红或者标蓝
	 * @param index
	 * @param color
	 */
	private void setViewColor(int index,int color){
		ExamItemData examItemData = mExamDataList[index];
		// Null for types other than choice and fill-blank, so those questions are never
		// recoloured; choice questions also get their check button drawable set to false.
		if (Layouts[index] != null){
			switch (examItemData.mType){
				case ExamItemData.TYPE_CHOICE:
					((ExamChoiceView)Layouts[index]).setCheckItemTextViewColor(color);
					((ExamChoiceView)Layouts[index]).setCheckButtonDrawable(false);
					break;
				case ExamItemData.TYPE_FILL_BLANK:
					((ExamFillBlankView)Layouts[index]).setTitleViewColor(color);
					break;
			}
		}

	}



	/** 准备一道题目
	 * <br/>功能描述：根据题目的类型准备对应的控件
	 * @param data 用以生成此题目的数据
	 * @param listener 这道题目的回调，如果有动态的内容需要加载那么会调用这个Interface来通过创建者通知他
	 * @return 根据内容返回一个ExamItem接口，外部使用的时候需要强制转换成对应的实例
	 */
	private ExamItem prepareItem(ExamItemData data, ExamItem.OnContentLoadedListener listener) {
		Log.i("data.mType = TYPE_GROUP, data.mType -----------> ",data.mType+"");
		ExamItem view = null;
		// Any type outside the listed constants leaves view null, so init is not called and the
		// caller adds no row for it.
		switch (data.mType) {
			case ExamItemData.TYPE_CHOICE:
				view = new ExamChoiceView(mContext);
				// Only choice and fill-blank views are kept in Layouts, since setViewColor can
				// recolour only these two.
				Layouts[mItem] = (ExamChoiceView) view;
				break;
			case ExamItemData.TYPE_FILL_BLANK:
				view = new ExamFillBlankView(mContext);
				Layouts[mItem] = (ExamFillBlankView)view;
				break;
			case ExamItemData.TYPE_COMPLETE:
				view = new ExamCompleteView(mContext);
				break;
			case ExamItemData.TYPE_MAPPING_CHOICE:
				view = new ExamMappingChoiceView(mContext);
				break;
			case ExamItemData.TYPE_SUBJECT:
				view = new ExamSubjectView(mContext);
				break;
			case ExamItemData.TYPE_LINK:
				view = new ExamLinkView(mContext);
				break;
			case ExamItemData.TYPE_COMPOSE_SENTENCE:
				view = new ExamCompSentenceView(mContext);
				break;
			case ExamItemData.TYPE_CHAR_STROKE:
				view = new ExamCharStrokeView(mContext);
				break;
			// A nested group builds its own children the same way, with the same downloader.
			case ExamItemData.TYPE_GROUP:
				view = new ExamGroupView(mContext);
				break;
		}

		if (view != null) {
			view.init(data, mDownloader, listener);
		}

		return view;
	}

	@Override
	public boolean init(ExamItemData data, ExamSystemDownloader downloadManager, ExamItem.OnContentLoadedListener listener) {
		if (data == null) return false;
		mData = (ExamGroupData)data;
		mDownloader = downloadManager;
		mOnLoadedOKListener = listener;

		// All three arrays take the sub-item count, so a slot exists even for a sub-item whose
		// view is null.
		Layouts = new View[mData.mSubItems.size()];
		mExamDataList = new ExamItemData[mData.mSubItems.size()];
		mItemState = new ExamItem.State[mData.mSubItems.size()];
		//接收子item的OK通知并转发
		ExamItem.OnContentLoadedListener oklistener = new ExamItem.OnContentLoadedListener() {
			@Override
			public void onLoadedOk() {
				mOnLoadedOKListener.onLoadedOk();
			}
		};

		LayoutParams groupParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		rParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		rParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		rParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		// Later rows' icons are centred, aligned right and given a 50 px top margin.
		rParams.setMargins(0, 50, 0, 0);


		// Gap between rows; groupParams.topMargin starts at 0 and is set to this at the end of
		// each pass, so only the first row has no top gap.
		int spaceSize = (int) mContext.getResources().getDimension(R.dimen.exam_system_group_line_space);
		for (ExamItemData itemData : mData.mSubItems) {
			ExamItem v = prepareItem(itemData, oklistener);

			mExamDataList[mItem] = itemData;
			if (v != null) {
				mSubViews.add(v);
				View view = v.getView();
				//每道题的布局
				RelativeLayout resultLayout = new RelativeLayout(mContext);
				LayoutParams rowParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				// Copies the gap as it stands before this pass updates it: 0 for the first row,
				// spaceSize afterward.
				rowParams.topMargin = groupParams.topMargin;
				resultLayout.setLayoutParams(rowParams);

				resultImage = new ImageView(mContext);
				// The first row's icon is pinned to the row's bottom right.
				if (mItem == 0){
					RelativeLayout.LayoutParams lPs = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					lPs.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					lPs.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					lPs.setMargins(0, 50, 0, 0);
					resultImage.setLayoutParams(lPs);
				}else {
					resultImage.setLayoutParams(rParams);
				}

				// The icon is added before the question view, so the question draws above it.
				resultLayout.addView(resultImage);
				resultLayout.addView(view);
				addView(resultLayout);

			}
			// Runs even when the child view is null, keeping mItem in step with the index into
			// mData.mSubItems.
			groupParams.topMargin = spaceSize;
			mItem ++;
		}

		return false;
	}

	@Override
	public Type getType() {
		return Type.TYPE_GROUP;
	}

	@Override
	public View getView() {
		return this;
	}

	@Override
	public void submit() {
		// Counts children in mSubViews order and serves as the index into mItemState and Layouts.
		int i = 0;
		for ( final ExamItem item : mSubViews) {
			item.submit();
			Type type = item.getType();
			//主观题没有对错 父布局不加对错图标
			if (type != ExamItem.Type.TYPE_SUBJECT){
				changeResultState(item,i);
				item.showJudgeImage(true);
				checkSubmited(i);
			}
			i++;
		}
	}

	@Override
	public void showJudgeImage(boolean show) {

	}

	@Override
	public void showAnalysis(boolean show) {

	}

	@Override
	public float getTotalScore() {
		// Sum of each child's total, with nested groups adding their own children's totals; 0 when
		// there are no children.
		float score = 0.0f;
		if (mSubViews != null) {
			for (ExamItem item : mSubViews) {
				score += item.getTotalScore();
			}
		}
		return score;
	}

	@Override
	public float getScore() {
		float score = 0.0f;
		if (mSubViews != null) {
			for (ExamItem item : mSubViews) {
				score += item.getScore();
			}
		}
		return score;
	}

	@Override
	public void clear() {
		for (ExamItem view : mSubViews) {
			view.showAnalysis(false);
			view.clear();
		}
		// Sets every state back to STATE_RESET after each child has cleared itself.
		clearResultState(mSubViews);
		this.invalidate();
	}

	private void clearResultState(List<ExamItem> subViews){
		for (int i = 0; i < subViews.size(); i++) {
			if (mItemState[i] != State.STATE_RESET){
				mItemState[i] = State.STATE_RESET;
			}
		}
	}
	@Override
	public void release() {
		// Child views are detached first, then each child frees its own resources and the list is
		// emptied.
		removeAllViews();
		if (mSubViews != null) {
			for (ExamItem v : mSubViews) {
				v.release();
			}
			mSubViews.clear();
		}
	}

	@Override
	public int control(int type, int param1, int param2, Object data) {
		return 0;
	}

	@Override
	public void setExamItemData(List<Object> data) {
		if (mSubViews != null){

			for (int i=0; i<mSubViews.size(); i++) {
				ExamItem examItem = mSubViews.get(i);
				// Each element of data must be the answer list for the child at the same position,
				// as getExamItemData returns it; data needs at least as many elements as there are
				// children.
				examItem.setExamItemData((List<Object>)(data.get(i)));
			}
		}
	}

	@Override
	public List<Object> getExamItemData() {
		List<Object> datas = new ArrayList<Object>();
		// One answer list per child, in the order setExamItemData expects them back.
		for (ExamItem examItem : mSubViews) {
			datas.add(examItem.getExamItemData());
			Log.i(TAG,datas.toString());
		}
		return datas;
	}

	@Override
	public String getTopicString() {
		List<ExamItemData> mSubItems = mData.mSubItems;
		// The topic is the first sub-item's content, so the group must have at least one sub-item.
		ExamItemData examItemData = mSubItems.get(0);
		return examItemData.mContent;
	}

	@Override
	public void setJudgeImage(int id) {

	}
}
