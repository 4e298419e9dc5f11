/*
 * Shows one subjective exam question as a vertical stack: a row with a sound button and the HTML
 * question text, an 11-line answer box, a hidden answer-analysis row and a hidden row of three
 * self-grading buttons. The constructor only reads dimensions and builds the click listeners.
 * init(ExamItemData, ...) must run next, because it stores the data and downloader and builds
 * every child view that submit, clear and the score getters use. submit reveals the analysis and
 * grading buttons and locks the answer box. A grading click sets mScore, marks the item as pressed
 * and reports score and total to the OnEvaluatedListener, and clear undoes all of this.
 */
package com.garsavel.online_study.exam;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.text.InputFilter;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garsavel.online_study.exam.view.UnderlineEditText;
import com.garsavel.online_study.nearme.gamecenter.R;

import java.util.List;

/**
 * 该类实现主观题的显示，设置答题结果以及提交功能
 *
 */
public class ExamSubjectView extends LinearLayout implements ExamItem {
	
	private static final String TAG = "ExamSubjectView";
	// 该视图对应的数据
	private ExamSubjectData mData;
	// 用于显示主观题题目
	private ExamTextViewEx mTextView;
	// 用于输入文字
	private UnderlineEditText editText;

	/**
	 * Row holding the answer icon and mAnalysisView; it stays hidden until submit makes it
	 * visible.
	 */
	private LinearLayout analysisLayout;
	// 用于显示答案和解析的视图
	private ExamTextViewEx mAnalysisView;
	// 用于资源下载
	private ExamSystemDownloader mDownloader;
	// 当主观题结束后的回调
	private OnEvaluatedListener mOnEvaluatedListener;
	// 评价按钮的完全正确、有点对等文字的左边距
	private int mText0LeftPadding;
	private int mText1LeftPadding;
	private int mText2LeftPadding;
	// 边距
	private int mRightMargin;
	private int mTextTopPadding;
	// 字体大小
	private float mTextSize;
	// 当前评分
	private float mScore;
	// 该题目是否已评价过
	private boolean mEvaluated;
	// 部分正确时的得分系数，部分正确的分数要低一些
	private static final float PART_RIGHT_FACTOR = 0.7f;
	// 评价按钮布局
	private LinearLayout mEvaluateButtonContainer;
	private int mEvaluateButtonTopMargin;
	// 上下文环境
	private Context mContext;
	// 按钮的点击事件
	private View.OnClickListener mClickListener;
	// 上面按键声音
	private View.OnClickListener mOnSoundClickListener;
	// 上面按键声音展示
	private ImageButton mTitleSoundButton;
	// 题目展示
	private LinearLayout mTitleContainer;
	// 字体颜色
	private static final int FONT_COLOR = Color.WHITE;
	/**
	 * Tags stored on the three grading buttons; the click listener switches on them to pick the
	 * score.
	 */
	private static final int BUTTON_ALL_RIGHT = 0;
	private static final int BUTTON_PART_RIGHT = 1;
	private static final int BUTTON_ALL_WRONG = 2;
	// 错误按钮
	private Button mWrongBtn;
	// 标识按钮
	private boolean isPress;

	/**
	 * Only a Context constructor exists, so the view is built in code, and the question content is
	 * added later by init(ExamItemData, ...).
	 */
	public ExamSubjectView(Context context) {
		super(context);
		init(context);
	}
	/**
	 * 初始化函数，初始化各种点击监听函数，并从布局文件中读取大小信息
	 * @param context
	 */
	private void init(Context context) {
		// mContext is set first because initDimensions reads resources through it.
		mContext = context;
		setOrientation(VERTICAL);
		initDimensions();
		// 设置主观题的默认分数和选择状态
		mScore = 0;
		mEvaluated = false;
		// 对按钮事件的监听，主要是完全正确、有点对、完全不对等选项的点击响应
		mClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The tag is one of the BUTTON_ constants set in addAnalysisView. isPress is set
				// before the switch, so once any grading button was clicked, changStateToWrong no
				// longer grades automatically.
				int index = (Integer)v.getTag();
				isPress = true;
				switch (index) {
				case BUTTON_ALL_RIGHT:
					// 全部正确，直接拿到题目对应的总分，而后进行分数响应
					mScore = mData.mScore;
					onEvaluated(mScore);
					break;
				case BUTTON_PART_RIGHT:
					// 部分正确
					mScore = mData.mScore * PART_RIGHT_FACTOR;
					onEvaluated(mScore);
					break;
				case BUTTON_ALL_WRONG:
					// 全部错误，0分
					mScore = 0;
					onEvaluated(mScore);
					break;
				}
			}
		};

		// Plays the question's sound through the downloader. It reads mData and mDownloader at
		// click time, so it works only after init(ExamItemData, ...) has stored them.
		mOnSoundClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ExamUtils.play(mDownloader, mData.mSound);
			}
		};
	}
	/**
	 * 保存当前选择的分数并通知父类分数已被选择
	 * @param score	选择类得分
	 */
	private void onEvaluated(float score) {
		mEvaluated = true;
		// The listener receives the chosen score and the question's total, e.g. (7.0, 10.0) for a
		// partly right answer on a 10-point question; with no listener only the local state
		// changes.
		if (mOnEvaluatedListener != null) {
			mOnEvaluatedListener.onEvaluated(score, mData.mScore);
		}
	}
	/**
	 * 从布局文件中读取有关主观题布局的一些数据
	 */
	private void initDimensions() {
		Resources res = mContext.getResources();
		// 按钮距离顶部的边距
		mEvaluateButtonTopMargin = (int)res.getDimension(R.dimen.exam_system_subject_check_button_top_margin);
		mTextSize = res.getDimension(R.dimen.text_size_26);
		// 上下左右边距
		mText0LeftPadding = (int)res.getDimension(R.dimen.exam_system_subject_check_text0_left_padding);
		mText1LeftPadding = (int)res.getDimension(R.dimen.exam_system_subject_check_text1_left_padding);
		mText2LeftPadding = (int)res.getDimension(R.dimen.exam_system_subject_check_text2_left_padding);
		mTextTopPadding = (int)res.getDimension(R.dimen.exam_system_subject_check_text_top_padding);
		mRightMargin = (int)res.getDimension(R.dimen.exam_system_subject_check_text_right_margin);
	}
	/**
	 * 实现对主观题题目内容的展示，包括其上面的声音按钮部分和下面的编辑部分的设置
	 * 	 
	 */
	private void addTextView() {
		// 布局是一个LinearLayout,先设置对应部件的大小
		LayoutParams paras = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// 设置布局中的每一个部件是从左到右摆放
		mTitleContainer = new LinearLayout(mContext);
		mTitleContainer.setOrientation(LinearLayout.HORIZONTAL);
		mTitleContainer.setLayoutParams(paras);
		// paras is the same object already given to mTitleContainer, so this right margin applies
		// to the container as well as to the sound button.
		paras.rightMargin = (int)getResources().getDimension(R.dimen.exam_system_title_sound_button_right_margin);
		// 创建声音播放的ImageButton按钮
		mTitleSoundButton = new ImageButton(mContext);
		mTitleSoundButton.setBackgroundResource(R.drawable.exam_system_choice_title_sound);
		mTitleSoundButton.setLayoutParams(paras);
		// 为该按钮设置监听器OnSoundClickListener
		mTitleSoundButton.setOnClickListener(mOnSoundClickListener);
		// 根据题目文本内容设置对应播放声音的ImageButton按钮状态
		ExamUtils.enableSoundButton(mTitleSoundButton, mData, mDownloader, mData.mSound);
		// 创建题目内容的ExamTextViewEx控件
		paras = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		paras.topMargin = (int)getResources().getDimension(R.dimen.exam_system_title_view_top_margin);
		mTextView = new ExamTextViewEx(mContext);		
		mTextView.setLayoutParams(paras);
		mTextView.setPadding(30, 0, 0, 0);
		// 加载题目内容到该控件中
		Log.e(TAG, "mData.mContent*************************" + mData.mContent);
		// The content is wrapped in html tags before it goes to setHtmlText, together with the
		// downloader for its resources.
		mTextView.setHtmlText("<html>" + mData.mContent + "</html>", mDownloader, null);
		mTitleContainer.addView(mTitleSoundButton);
		mTitleContainer.addView(mTextView);
		this.addView(mTitleContainer);
		// The answer box is added right after the title row, so it sits between the question and
		// the analysis that addAnalysisView adds later.
		addEditeView();
	}
	/**
	 * 添加类似回答框的编辑区域
	 */
	private void addEditeView() {
		LayoutParams paras = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		paras.setMargins(30, 30, 30, 30);
		editText = new UnderlineEditText(mContext);
		editText.setLayoutParams(paras);
		editText.setGravity(Gravity.TOP | Gravity.LEFT);
		// Equal minimum and maximum of 11 lines give the box a fixed height, and the filter below
		// caps input at 300 characters.
		editText.setMinLines(11);
		editText.setMaxLines(11);
		editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(300) });
		editText.setUnderLineColor(Color.RED);
		editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
		editText.setBackgroundColor(Color.TRANSPARENT);	
		
		editText.setHint(mContext.getResources().getString(R.string.exam_system_paper_view_edit_hint));
		
		// Build.VERSION.SDK is the API level as a string, hence parseInt; from API 14 on, the box
		// is drawn with a software layer.
		if(Integer.parseInt(android.os.Build.VERSION.SDK)>=Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			editText.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}			
		this.addView(editText);
	}
	/**
	 * 添加题目的解析区域，包括答案解析窗口、解析的图片以及完全正确、有点对或者完全不对的选择按钮
	 */
	private void addAnalysisView() {
		// 创建答案解析窗口
		mAnalysisView = new ExamTextViewEx(mContext);
		mAnalysisView.setPadding(10, 0, 0, 0);
		LayoutParams paras = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		paras.topMargin = (int)getResources().getDimension(R.dimen.exam_system_answer_view_top_margin);
		mAnalysisView.setLayoutParams(paras);
		
		String head = mContext.getString(R.string.exam_system_paper_view_answer);

		// With no analysis text the answer label is dropped too, and the null check below keeps
		// the literal text null out of the HTML.
		if(mData.mAnalysis==null||mData.mAnalysis.isEmpty()){
			head = "";
		}
		mAnalysisView.setHtmlText("<html>" + head + (mData.mAnalysis == null ? "" : mData.mAnalysis) + "</html>", mDownloader, null);
		// 将这个部分加载到LinearLayout中
		analysisLayout = new LinearLayout(mContext);
		analysisLayout.setOrientation(LinearLayout.HORIZONTAL);
		analysisLayout.setGravity(Gravity.LEFT);
		// analysisLayout reuses the params of mAnalysisView, so both get the same answer top
		// margin.
		analysisLayout.setLayoutParams(paras);
		analysisLayout.setVisibility(View.GONE);
		ImageView im = new ImageView(mContext);		
		im.setPadding(30, 0, 0, 0);
		im.setImageDrawable(mContext.getResources().getDrawable(R.drawable.pic_answer));
		analysisLayout.addView(im);
		
		analysisLayout.addView(mAnalysisView);
		this.addView(analysisLayout);
		// 添加评分按钮
		paras = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		paras.topMargin = mEvaluateButtonTopMargin;
		mEvaluateButtonContainer = new LinearLayout(mContext);
		mEvaluateButtonContainer.setOrientation(LinearLayout.HORIZONTAL);
		mEvaluateButtonContainer.setLayoutParams(paras);
		this.addView(mEvaluateButtonContainer);
		// 完全正确按钮
		paras = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// This one params object is shared by all three grading buttons, so each gets the same
		// right margin of mRightMargin minus 30 pixels.
		paras.rightMargin = mRightMargin - 30;
		Button button0 = new Button(mContext);
		button0.setBackgroundResource(R.drawable.exam_system_subject_all_right_button);
		button0.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
		button0.setTextColor(FONT_COLOR);
		button0.setPadding(mText0LeftPadding, mTextTopPadding, 0, 0);
		button0.setText(R.string.exam_system_subject_all_right);
		button0.setLayoutParams(paras);
		button0.setSingleLine(true);
		button0.setTag(BUTTON_ALL_RIGHT);
		button0.setOnClickListener(mClickListener);
		mEvaluateButtonContainer.addView(button0);
		// 部分正确
		Button button1 = new Button(mContext);
		button1.setBackgroundResource(R.drawable.exam_system_subject_part_right_button);
		button1.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
		button1.setTextColor(FONT_COLOR);
		button1.setPadding(mText0LeftPadding + 25, mTextTopPadding, 0, 0);
		button1.setText(R.string.exam_system_subject_part_right);
		button1.setLayoutParams(paras);
		button1.setSingleLine(true);
		button1.setTag(BUTTON_PART_RIGHT);
		button1.setOnClickListener(mClickListener);
		mEvaluateButtonContainer.addView(button1);
		// 完全不对
		Button button2 = new Button(mContext);
		button2.setBackgroundResource(R.drawable.exam_system_subject_all_wrong_button);
		button2.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
		button2.setTextColor(FONT_COLOR);
		button2.setPadding(mText2LeftPadding - 5, mTextTopPadding, 10, 0);
		button2.setText(R.string.exam_system_subject_all_wrong);
		button2.setLayoutParams(paras);
		button2.setTag(BUTTON_ALL_WRONG);
		button2.setSingleLine(true);
		button2.setOnClickListener(mClickListener);
		// 完全不对选中
		mWrongBtn = button2;
		mEvaluateButtonContainer.addView(button2);
		// 默认评分按钮是不可见的，需要在做题完毕后才可见，该操作在submit函数中调用
		mEvaluateButtonContainer.setVisibility(View.GONE);
	}
	/**
	 * 主观题选择完毕的回调函数
	 * @param listener
	 */
	public void setOnEvaluatedListener(OnEvaluatedListener listener) {
		mOnEvaluatedListener = listener;
	}
	/**
	 * 初始化主观题，将题目内容加载至该自定义View中
	 * @param data
	 * @param downloader
	 * @param listener
	 * @return
	 */
	@Override
	public boolean init(ExamItemData data, ExamSystemDownloader downloader, OnContentLoadedListener listener) {
		if (data == null) {
			return false;
		}
		// The cast requires the data to be an ExamSubjectData.
		mData = (ExamSubjectData)data;
		mDownloader = downloader;
		addTextView(); 
		addAnalysisView();
		return false;
	}

	@Override
	public Type getType() {
		return Type.TYPE_SUBJECT;
	}

	@Override
	public void submit() {
		// 交卷，图片文字解析出来，选项可点
		analysisLayout.setVisibility(View.VISIBLE);
		mEvaluateButtonContainer.setVisibility(View.VISIBLE);
		// The answer box is disabled so the answer can no longer change once the grading buttons
		// are shown.
		editText.setEnabled(false);//重点
	}

	@Override
	public void showAnalysis(boolean show) {
	
	}

	@Override
	public void showJudgeImage(boolean show) {
	
	}

	@Override
	public void setJudgeImage(int judgeImage) {
	
	}

	@Override
	public float getTotalScore() {
		// Reads mData, so it needs init(ExamItemData, ...) to have run first.
		return mData.mScore;
	}

	@Override
	public float getScore() {
		// Stays 0 until a grading button is clicked, and returns to 0 after clear.
		return mScore;
	}

	@Override
	public View getView() {
		return this;
	}

	@Override
	public void clear() {
		
		// 将视图清空
		editText.setText("");
		analysisLayout.setVisibility(View.GONE);
		mEvaluateButtonContainer.setVisibility(View.GONE);
		editText.setEnabled(true);
		// 设置主观题的默认分数和选择状态
		mScore = 0;
		mEvaluated = false;
		isPress = false;
	}

	@Override
	public void release() {
		// The child views are detached first, and then the two HTML text views each get their own
		// release call.
		removeAllViews();
		if (mTextView != null) {
			mTextView.release();
		}
		if (mAnalysisView != null) {
			mAnalysisView.release();
		}
	}
	/**
	 * 标识按钮
	 * @return
	 */
	public boolean isPress() {
		return isPress;
	}
	/**
	 * 选择错误
	 */
	public void changStateToWrong() {
		// Grades the question as wrong only when the user has not already picked a grade.
		// performClick goes through mClickListener, so the score becomes 0 and the listener is
		// notified just as for a real tap.
		if (!isPress) {
			mWrongBtn.performClick();
		}
	}
	/**
	 * 获取该题目
	 */
	@Override
	public String getTopicString() {
		// Returns the raw content, without the html wrapper that is added for display.
		return mData.mContent;
	}
	/**
	 * 用于响应评分按钮被点击的回调函数
	 */
	public interface OnEvaluatedListener {
		/**
		 * 评分按钮被点击
		 * @param score 选中的得分
		 */
		public abstract void onEvaluated(float score, float totalScore);
	}
	@Override
	public int control(int arg0, int arg1, int arg2, Object arg3) {
		return 0;
	}
	@Override
	public List<Object> getExamItemData() {
		return null;
	}
	@Override
	public void setExamItemData(List<Object> list) {
	}
}
