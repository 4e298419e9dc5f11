/*
 * Renders one choice-type exam question as a vertical list: a title row with a sound button, a
 * right-aligned judge image, one selectable row per option, and hidden panels for the correct
 * answer, mJieXiLayout, thinking and mGuiNaLayout that submit reveals. The constructors build only
 * the title and judge rows; init(data, downloader, listener) must run next to fill the option
 * arrays and add the rest, and every other ExamItem method relies on it. The question is
 * multi-select when it has more than one correct answer. A shared check listener keeps
 * mCheckedItem in step with the buttons, and getScore reads that array.
 */
package com.garsavel.online_study.exam;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.garsavel.online_study.nearme.gamecenter.R;
import com.garsavel.online_study.util.MyLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ExamChoiceView extends LinearLayout implements ExamItem {
	private static final String TAG = "ExamChoiceView";

	/**
	 * Question data cast from ExamItemData in init; the title, sound fields and scores are read
	 * from it later.
	 */
	private ExamChoiceData mData;
	
	private Context mContext;

	private ExamSystemDownloader mDownloader;
	
	private CompoundButton.OnCheckedChangeListener mOnCheckedListener;
	private OnClickListener mOnSoundClickListener;
	
	/**
	 * One row per option, built in addAnswerView; it is indexed the same way as mAnswerTexts,
	 * mAnswerImages and mCheckedItem.
	 */
	private ChoiceItemView[] mAnswerItems;
	/**
	 * An option has either a text or an image: mAnswerTexts[i] is null for picture options and
	 * mAnswerImages[i] is null for text options.
	 */
	private String[] mAnswerTexts;
	private Bitmap[] mAnswerImages;
	
	/**
	 * Zero-based indexes of the correct options. Its length also decides single versus
	 * multi-select and the score per correct pick.
	 */
	private Integer[] mAnswers;
	/**
	 * Per-option checked flags. The check listener keeps them current, and getScore counts from
	 * them.
	 */
	private boolean mCheckedItem[];

	private int mItemSpace;
	private int mAnswerLeftMargin;

	/**
	 * Tag key under which each row stores its option index, on the visible button and on the text
	 * or image view, so the shared listener can find the row.
	 */
	private static final int KEY_IDENTIFIER = R.id.exam_system_choice_answer_id;

	private AnswerView mAnswerView;
	private String mAnalysis;
	private ExamTextViewEx mAnalysisView;
	
	private LinearLayout mTitleContainer;
	private ImageButton mTitleSoundButton;
	private ExamTextViewEx mTitleView;
	
	private ImageView judgeImage;

	private LinearLayout mJieXiLayout;
	private Button mJieXiSound;

	private ThinkingLayout mThinkingLayout;
	private String mThinkingString;

	private GuiNaLayout mGuiNaLayout;
	private String mGuiNaString;

	private String mVideoString;

	/**
	 * Texts of the correct options, added in addAnswerView in answer order.
	 */
	private List<String> mRightText;
	/**
	 * Rows that were checked through onItemCheckedChange. A row is added each time it is checked,
	 * so the same row can appear more than once.
	 */
	private List<ChoiceItemView> mChoiceItemViewList;
	private List<String> mDoingInfo;
	
	private LinearLayout analysisLayout;

	public ExamChoiceView(Context context) {
		super(context);
		init(context);
	}

	public ExamChoiceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ExamChoiceView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * The listeners are created before initTitleAndAnalysisViews, because that method attaches
	 * mOnSoundClickListener to the title button and would otherwise attach null.
	 */
	private void init(Context context) {
		mContext = context;
		setOrientation(LinearLayout.VERTICAL);
		handler = new Handler();
		mRightText = new ArrayList<String>();

		initDimesions();
		mChoiceItemViewList = new ArrayList<ExamChoiceView.ChoiceItemView>();
		mDoingInfo = new ArrayList<String>();
		mOnCheckedListener = new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// This is read on every change, so mAnswers must be set by init before any button
				// can fire.
				final boolean isMultiSelect = mAnswers.length > 1;
				// 这里是否一定是int类型？
				final Integer id = (Integer) buttonView.getTag(KEY_IDENTIFIER);

				// In single-select mode a new check is posted to run after the current
				// check-change callback returns. onItemCheckedChange then unchecks every other
				// row, and those unchecks come back through this listener with isChecked false,
				// which clears their flags.
				if (isChecked && !isMultiSelect) {

					post(new Runnable() {
						@Override
						public void run() {
							onItemCheckedChange(id);

						}
					});
				}
				// The range check ignores tags that fall outside mCheckedItem. Unchecks and
				// multi-select toggles are recorded here directly.
				if (mCheckedItem != null && id >= 0
						&& id < mCheckedItem.length) {
					mCheckedItem[id] = isChecked;
				}
				
			}

		};

		mOnSoundClickListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Plays the question's mSound through the downloader whenever the title sound
				// button is clicked.
				ExamUtils.play(mDownloader, mData.mSound);
			}

		};

		initTitleAndAnalysisViews();
		Log.i(TAG, "-----------》init 两个参数");
	}

	/**
	 * 设置默认选项文字颜色
	 * 
	 * @param colorId
	 */
	public void setCheckItemTextViewColor(int colorId) {
		// Goes over mChoiceItemViewList, which only holds rows checked in single-select mode, not
		// every option row.
		if (mChoiceItemViewList == null || mChoiceItemViewList.size() <= 0) {
			return;
		}
		Iterator<ChoiceItemView> iterator = mChoiceItemViewList.iterator();
		while (iterator.hasNext()) {
			iterator.next().setTextViewColor(colorId);
		}
	}

	/**
	 * 设置CheckBtuuon是否可操作
	 * 
	 * @param enabled
	 */
	public void setCheckButtonDrawable(boolean enabled) {
		// Requires init(data, ...) to have run, since mAnswerItems is created there.
		int answerCount = mAnswerItems.length;
		for (int i = 0; i < answerCount; i++) {
			mAnswerItems[i].enable(enabled);
		}
	}

	private void initDimesions() {
		Resources resources = mContext.getResources();
		// Dimensions are rounded to whole pixels. mItemSpace becomes each option row's top margin
		// and mAnswerLeftMargin its left margin.
		mItemSpace = Math.round(resources
				.getDimension(R.dimen.exam_system_choice_item_space));
		mAnswerLeftMargin = Math
				.round(resources
						.getDimension(R.dimen.exam_system_choice_answer_left_margin));
	}

	/**
	 * Builds the parts that exist before any data is loaded. The title container goes in at child
	 * index 0 and the judge image row at index 1, and addAnswerView places option rows from index
	 * 2 on. mAnalysisView is created here but is added only in addAnswerView, inside
	 * analysisLayout.
	 */
	private void initTitleAndAnalysisViews() {
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		mTitleContainer = new LinearLayout(mContext);
		mTitleContainer.setOrientation(LinearLayout.HORIZONTAL);

		mTitleContainer.setLayoutParams(params);

		params = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		params.rightMargin = (int) getResources().getDimension(
				R.dimen.exam_system_title_sound_button_right_margin);

		mTitleSoundButton = new ImageButton(mContext);
		mTitleSoundButton
				.setBackgroundResource(R.drawable.exam_system_choice_title_sound);
		mTitleSoundButton.setLayoutParams(params);
		mTitleSoundButton.setOnClickListener(mOnSoundClickListener);

		params = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		params.topMargin = (int) getResources().getDimension(
				R.dimen.exam_system_title_view_top_margin);

		mTitleView = new ExamTextViewEx(mContext);
		mTitleView.setLayoutParams(params);
		mTitleView.setPadding(30, 0, 0, 0);

		mTitleContainer.addView(mTitleSoundButton);
		mTitleContainer.addView(mTitleView);

		addView(mTitleContainer, 0);

		LinearLayout imageLayout = new LinearLayout(mContext);
		imageLayout.setPadding(0,0,50,0);
		// The judge row reuses the title text's MATCH_PARENT params, including their top margin,
		// so its right gravity places the image at the far right.
		imageLayout.setLayoutParams(params);
		imageLayout.setGravity(Gravity.RIGHT);
		judgeImage = new ImageView(mContext);
		LayoutParams imageParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		judgeImage.setLayoutParams(imageParams);

		judgeImage.setVisibility(View.GONE);
		imageLayout.addView(judgeImage);
		addView(imageLayout, 1);

		params = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		params.setMargins(10, 0, 10, 10);
		mAnalysisView = new ExamTextViewEx(mContext);
		mAnalysisView.setLayoutParams(params);

		// When ExamUtils.stateSoundButton reports true for the button and the current data, a
		// simulated click starts the title sound immediately.
		if (ExamUtils.stateSoundButton(mTitleSoundButton, mData)) {
			mTitleSoundButton.performClick();
		}

	}

	private void addTitleView() {
		// 处理换行
		String str = "";
		// Content without "<k" has its newlines turned into <br/> so the HTML view keeps line
		// breaks. Content containing "<k" is passed on unchanged. The converted text is written
		// back into mData.mContent, so getTopicString returns it too.
		if (!mData.mContent.contains("<k")) {
			str = mData.mContent.replaceAll("\n", "<br/>");
			mData.mContent = str;
		}
		MyLog.eLength("5156456156", "-1-"+mData.mContent);
		mTitleView.setHtmlText("<html>" + mData.mContent + "</html>",
				mDownloader, null);
		
	}

	/**
	 * Adds the option rows, then builds the hidden result panels. All rows share one params
	 * object, and each goes in at index i + 2, after the title and judge rows.
	 */
	private void addAnswerView() {
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		params.topMargin = mItemSpace;
		params.leftMargin = mAnswerLeftMargin;
		int answerCount = mAnswerTexts.length;
		mAnswerItems = new ChoiceItemView[answerCount];

		int i = 0;
		// i is declared outside the loop so that it ends equal to the option count, which is then
		// used to place the panels after the last row.
		for (i = 0; i < answerCount; ++i) {
			mAnswerItems[i] = new ChoiceItemView(mContext, i, mAnswerTexts[i],
					mAnswerImages[i], mAnswers.length > 1);
			mAnswerItems[i].setLayoutParams(params);
			mAnswerItems[i].setOnCheckedChangeListener(mOnCheckedListener);
			addView(mAnswerItems[i], i + 2);
		}

		// 添加正确答案
		answerCount = mAnswers.length;
		String ansStrings[] = new String[answerCount];
		Bitmap ansImages[] = new Bitmap[answerCount];
		// Each correct index selects that option's text and image for the answer panel. An index
		// past the end falls back to the last option: with 4 options, index 5 shows option 3.
		for (int j = 0; j < answerCount; ++j) {
			int itemIndex = mData.mAnswerItem.get(j);

			if (itemIndex < mAnswerTexts.length) {
				ansStrings[j] = mAnswerTexts[itemIndex];
				mRightText.add(mAnswerTexts[itemIndex]);
				ansImages[j] = mAnswerImages[itemIndex];
			} else {
				ansStrings[j] = mAnswerTexts[mAnswerTexts.length - 1];
				mRightText.add(mAnswerTexts[mAnswerTexts.length - 1]);
				ansImages[j] = mAnswerImages[mAnswerTexts.length - 1];
			}

		}
		params = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		params.topMargin = (int) getResources().getDimension(
				R.dimen.exam_system_answer_view_top_margin);
		mAnswerView = new AnswerView(mContext, mDownloader, ansStrings,
				ansImages);
		mAnswerView.setLayoutParams(params);
		mAnswerView.setVisibility(View.GONE);

		// Uses the same "<k" newline rule as the title. An empty mAnalysis renders as
		// "<html></html>", and submit keeps this panel hidden in that case.
		if (!mAnalysis.contains("<k")) {
			mAnalysis = mAnalysis.replaceAll("\n", "<br/>");
		}

		mAnalysisView.setHtmlText("<html>" + mAnalysis + "</html>", mDownloader,
				null);
		
		// 添加解析部分

		mJieXiLayout = new LinearLayout(mContext);
		mJieXiLayout.setOrientation(LinearLayout.VERTICAL);
		mJieXiLayout.setGravity(Gravity.LEFT);
		mJieXiLayout.setLayoutParams(params);
		mJieXiSound = new Button(mContext);
		LayoutParams sparams = new LayoutParams(200, LayoutParams.WRAP_CONTENT);
		sparams.setMargins(70, 0, 0, 0);
		mJieXiSound.setLayoutParams(sparams);
		mJieXiSound.setBackgroundResource(R.drawable.button_shape);

		// The R.anim.anim resource is cast to AnimationDrawable, so it must define frame
		// animations. It is bounded to 32×32 pixels so it fits as the button's left compound
		// drawable.
		Drawable d = mContext.getResources().getDrawable(R.anim.anim);
		d.setBounds(0, 0, 32, 32);
		final AnimationDrawable animationDrawable = (AnimationDrawable) d;
		mJieXiSound.setCompoundDrawables(d, null, null, null);
		mJieXiSound.setPadding(15, 15, 0, 15);

		// runnable stops this button's animation when run.
		runnable = new Runnable() {

			@Override
			public void run() {

				animationDrawable.stop();
			}
		};

		mJieXiSound.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The animation is handed to ExamUtils.play along with the mYuYin sound.
				ExamUtils.play(mDownloader, mData.mYuYin, animationDrawable);
			}
		});

		analysisLayout = new LinearLayout(mContext);
		analysisLayout.setOrientation(LinearLayout.HORIZONTAL);
		analysisLayout.setGravity(Gravity.LEFT);
		analysisLayout.setPadding(30, 0, 0, 0);
		analysisLayout.setLayoutParams(params);
		ImageView analysisImage = new ImageView(mContext);
		analysisImage.setImageDrawable(mContext.getResources().getDrawable(
				R.drawable.pic_process));
		analysisLayout.addView(analysisImage);
		analysisLayout.addView(mAnalysisView);

		mJieXiLayout.addView(analysisLayout);
		mJieXiLayout.addView(mJieXiSound);
		mJieXiLayout.setVisibility(View.GONE);

		// 添加思路
		mThinkingLayout = new ThinkingLayout(mContext, mThinkingString,
				mDownloader, mData);

		mThinkingLayout.setPadding(30, 0, 0, 0);
		mThinkingLayout.setVisibility(View.GONE);
		mThinkingLayout.setLayoutParams(params);

		// 归纳
		mGuiNaLayout = new GuiNaLayout(mContext, mGuiNaString, mDownloader,
				mData);
		mGuiNaLayout.setPadding(30, 0, 0, 0);
		mGuiNaLayout.setVisibility(View.GONE);
		mGuiNaLayout.setLayoutParams(params);
		// Final child order with n options: mJieXiLayout at n + 2, the answer panel at n + 3,
		// thinking at n + 4 and mGuiNaLayout at n + 5. With 4 options these are 6, 7, 8 and 9, so
		// the mJieXiLayout block appears above the correct answer.
		addView(mJieXiLayout, i + 2);
		addView(mAnswerView, i + 3);
		addView(mThinkingLayout, i + 4);
		addView(mGuiNaLayout, i + 5);
		// Lets ExamUtils enable or disable the mJieXiLayout sound button depending on whether
		// mYuYin is present.
		ExamUtils.enableSoundButton(mJieXiSound, mData.mYuYin);
	}

	/**
	 * Forces single selection: only checkedIndex stays checked and that row is added to
	 * mChoiceItemViewList. Each uncheck goes back through the listener, which clears that row's
	 * mCheckedItem flag.
	 */
	private void onItemCheckedChange(int checkedIndex) {
		final int answerCount = mAnswerItems.length;
		for (int i = 0; i < answerCount; ++i) {
			if (i != checkedIndex) {
				mAnswerItems[i].setChecked(false);
			} else {
				mAnswerItems[i].setChecked(true);
				mChoiceItemViewList.add(mAnswerItems[i]);
			}
		}
	}

	/**
	 * 获取图片信息
	 * 
	 * @param url
	 * @return
	 */
	private Bitmap getImage(String url) {
		// Falls back to the not_found drawable when there is no downloader or the bytes do not
		// decode to a bitmap.
		Bitmap bitmap = null;
		if (mDownloader != null) {
			byte[] bm = mDownloader.downloadImage(url);
			bitmap = BitmapFactory.decodeByteArray(bm, 0, bm.length);
		}

		if (bitmap == null) {
			bitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.not_found);
		}

		return bitmap;
	}

	@Override
	public boolean init(ExamItemData data, ExamSystemDownloader downloader,
			OnContentLoadedListener listener) {
		// A null data argument returns false and builds no option rows.
		if (data == null) {
			return false;
		}

		mData = (ExamChoiceData) data;
		this.mDownloader = downloader;

		// mChoiceItemType and mChoiceItem are read in parallel. A text-type entry is the option's
		// text; any other type treats the entry as an image location and fetches it through
		// getImage.
		final int answerCount = mData.mChoiceItemType.size();
		mAnswerTexts = new String[answerCount];
		mAnswerImages = new Bitmap[answerCount];
		mCheckedItem = new boolean[answerCount];
		// 文字和图片的获取
		for (int i = 0; i < answerCount; ++i) {
			int itemType = mData.mChoiceItemType.get(i);
			String itemName = mData.mChoiceItem.get(i);
			if (itemType == ExamParser.ITEM_OBJECT_TYPE_TEXT) {
				mAnswerTexts[i] = itemName;
			} else {
				mAnswerImages[i] = getImage(itemName);
			}

			mCheckedItem[i] = false;
		}

		// These labels are prefixed to the matching content. Absent content gives an empty string,
		// which is what submit checks before showing a panel.
		final String analysis = mContext
				.getString(R.string.exam_system_paper_view_analysis);

		final String thinking = mContext
				.getString(R.string.exam_system_paper_view_thinking);

		final String guina = mContext
				.getString(R.string.exam_system_paper_view_guina);

		mAnswers = new Integer[mData.mAnswerItem.size()];
		// This array is replaced in addAnswerView by one sized to the option count.
		mAnswerItems = new ChoiceItemView[mAnswers.length];
		mData.mAnswerItem.toArray(mAnswers);

		if (mData.mAnalysis != null && !mData.mAnalysis.isEmpty()) {
			mAnalysis = analysis + mData.mAnalysis;
			Log.i(TAG, "测试的解释------------------>" + mAnalysis);
		} else {
			mAnalysis = "";
		}

		if (mData.mSiLu != null && !mData.mSiLu.isEmpty()) {
			mThinkingString = thinking + mData.mSiLu;
		} else {
			mThinkingString = "";
		}

		if (mData.mGuiNa != null && !mData.mGuiNa.isEmpty()) {
			mGuiNaString = guina + mData.mGuiNa;
		} else {
			mGuiNaString = "";
		}

		if (mData.mVideo != null && !mData.mVideo.isEmpty()) {
			mVideoString = mData.mVideo;
		} else {
			mVideoString = "";
		}

		// The title must be set before the answers: both need mData and mDownloader, and
		// addAnswerView also needs the arrays filled above.
		addTitleView();
		addAnswerView();

		// The listener is notified after all views are added, and the method returns true.
		if (listener != null) {
			listener.onLoadedOk();
		}
		Log.i(TAG, "-----------》init 三个参数");
		ExamUtils.enableSoundButton(mTitleSoundButton, mData);
		return true;
	}

	@Override
	public Type getType() {
		return ExamItem.Type.TYPE_CHOICE;
	}

	/**
	 * Shows the correct answer panel always, and each explanation panel only when its string is
	 * not empty. It then disables every option so the choice can no longer change.
	 */
	@Override
	public void submit() {
		// 1 - 显示正确答案
		mAnswerView.setVisibility(View.VISIBLE);

		if (!"".equals(mAnalysis)) {
			mJieXiLayout.setVisibility(View.VISIBLE);
		}

		if (!"".equals(mThinkingString)) {
			mThinkingLayout.setVisibility(View.VISIBLE);
		}

		if (!"".equals(mGuiNaString)) {
			mGuiNaLayout.setVisibility(View.VISIBLE);
		}

		// 2 - 禁止可选答案，显示结果
		final int answerCount = mAnswerItems.length;
		for (int i = 0; i < answerCount; i++) {
			mAnswerItems[i].enable(false);
		}
	}

	@Override
	public float getTotalScore() {
		return mData.mScore;
	}

	/**
	 * Scoring example: mScore 4 with correct answers {0, 2} gives perScore 2. Checking 0 and 1
	 * gives 2; checking 0 and 2 reaches rightCount 2 and gives the full 4. Wrong picks never
	 * subtract points. The earlier loop sends colours to checked rows: blue for correct picks, red
	 * for wrong ones.
	 */
	@Override
	public float getScore() {
		List<Integer> arrayList = new ArrayList<Integer>();
		// 把正确的答案放入到集合中
		for (int item : mAnswers) {
			arrayList.add(item);
		}

		// 对选题进行判断，对便停顿好不同颜色
		for (int i = 0; i < mAnswerItems.length; i++) {
			if (!mAnswerItems[i].isChecked()) {
				continue;
			}
			if (arrayList.contains(i)) {
				mAnswerItems[i].setTextViewColor(Color.parseColor("#0d7bc1"));
			} else {
				mAnswerItems[i].setTextViewColor(Color.parseColor("#bb3939"));
			}
		}

		float score = 0f;
		// The division is in float, so 5 points over 3 answers gives about 1.667 each. The
		// full-score rule below makes sure all correct picks give exactly mScore.
		final float perScore = mData.mScore * 1.0f / mAnswers.length;
		int rightCount = 0;
		final int checkSize = mCheckedItem.length;
		// 每选中一个正确答案得一份分数，全部选中则得满分

		for (int j = 0; j < checkSize; ++j) {
			if (mCheckedItem[j]) {
				int answerCount = mAnswers.length;
				for (int i = 0; i < answerCount; i++) {
					// mAnswers[i] is unboxed here, so this compares values rather than Integer
					// references.
					if (mAnswers[i] == j) {
						score += perScore;
						rightCount++;
					}
				}
			}
		}

		if (rightCount >= mAnswers.length) {
			score = mData.mScore;
		}
		return score;
	}

	/**
	 * Puts the question back into an answerable state. Unchecking the rows fires the shared
	 * listener, which clears mCheckedItem, so a later getScore starts from zero.
	 */
	@Override
	public void clear() {
		// 1，隐藏答案和解析
		mAnswerView.setVisibility(View.GONE);
		mJieXiLayout.setVisibility(View.GONE);
		judgeImage.setVisibility(View.GONE);
		mThinkingLayout.setVisibility(View.GONE);
		mGuiNaLayout.setVisibility(View.GONE);
		// 2，恢复可选答案
		final int answerCount = mAnswerItems.length;
		for (int i = 0; i < answerCount; i++) {
			mAnswerItems[i].enable(true);
			mAnswerItems[i].setChecked(false);
			// 还原所有的颜色
			mAnswerItems[i].setTextViewColor(Color.BLACK);
		}
	}

	/**
	 * handler is created in init. runnable is assigned in addAnswerView and stops the mJieXiSound
	 * animation.
	 */
	private Handler handler;
	private Runnable runnable;

	/**
	 * 显示解析和隐藏解析
	 */
	@Override
	public void showAnalysis(boolean isShow) {

		// Toggles only mJieXiLayout; the answer, thinking and mGuiNaLayout panels keep their
		// current visibility.
		if (isShow) {
			mJieXiLayout.setVisibility(View.VISIBLE);
		} else {
			mJieXiLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * The row loop runs over mAnswerTexts.length, which always equals the mAnswerItems length
	 * after init. The bitmaps recycled below are the same objects the option rows and the answer
	 * panel display, so all of their image views are cleared first.
	 */
	@Override
	public void release() {
		removeAllViews();
		if (mAnswerTexts != null) {
			for (int i = 0; i < mAnswerTexts.length; i++) {
				mAnswerItems[i].release();
				mAnswerItems[i] = null;
			}
		}

		if (mAnswerImages != null) {
			for (int i = 0; i < mAnswerImages.length; i++) {
				if (mAnswerImages[i] != null) {
					mAnswerImages[i].recycle();
					mAnswerImages[i] = null;
				}
			}
		}

		if (mTitleView != null) {
			mTitleView.release();
			mTitleView = null;
		}

		if (mAnswerView != null) {
			mAnswerView.release();
			mAnswerView = null;
		}

		if (mAnalysisView != null) {
			mAnalysisView.release();
			mAnalysisView = null;
		}

		if (mChoiceItemViewList != null) {
			for (ChoiceItemView choiceItemView : mChoiceItemViewList) {
				choiceItemView.release();
			}
			// Removing the list from itself empties it; the released rows are dropped.
			mChoiceItemViewList.removeAll(mChoiceItemViewList);
		}
	}

	/**
	 * 设置判断结果的图片
	 */
	@Override
	public void setJudgeImage(int trueImage) {
		// trueImage is a drawable resource id. The image stays hidden until showJudgeImage(true)
		// is called.
		judgeImage.setImageResource(trueImage);
	}

	@Override
	public void showJudgeImage(boolean isShow) {
		if (isShow) {
			judgeImage.setVisibility(View.VISIBLE);
		} else {
			judgeImage.setVisibility(View.GONE);
		}
	}

	@Override
	public void setExamItemData(List<Object> itemDatas) {
		// A null list does nothing and does not submit.
		if (itemDatas == null) {
			return;
		}

		for (Object object : itemDatas) {
			if (object == null) {
				continue;
			}
			String answer = object.toString();
			Log.i(TAG, "获取到的内容" + answer);
			// Null entries and entries whose toString is empty are skipped.
			if ("".equals(answer) || answer.isEmpty()) {
				continue;
			}

			// A stored answer is restored by matching it against the trimmed text of each option,
			// or a picture option's image name, the same form getExamItemData saves. Empty answers
			// are skipped above so they never match an option without text.
			for (int j = 0; j < mAnswerItems.length; j++) {
				Log.i(TAG, "试题的选项" + mAnswerItems[j].getTextViewText());
				if (answer.equals(mAnswerTexts[j] != null ? mAnswerItems[j].getTextViewText() : mData.mChoiceItem.get(j))) {
					mAnswerItems[j].setChecked(true);
				}
			}
		}
		// 手动提交一次
		submit();
	}

	/**
	 * Each checked row is saved as its trimmed displayed text, or as its image location from
	 * mChoiceItem for picture options. setExamItemData matches against the same form.
	 */
	@Override
	public List<Object> getExamItemData() {
		List<Object> list = new ArrayList<Object>();
		for (int i = 0; i < mAnswerItems.length; i++) {
			if (mAnswerItems[i].isChecked()) {
				Log.i(TAG, "******************已经选择的答案："
						+ mAnswerItems[i].getTextViewText());
				list.add(mAnswerTexts[i] != null ? mAnswerItems[i].getTextViewText() : mData.mChoiceItem.get(i));
			}
		}
		return list;
	}

	@Override
	public String getTopicString() {
		return mData.mContent;
	}

	/**
	 * No command is handled; every command returns 0.
	 */
	@Override
	public int control(int command, int arg0, int arg1, Object arg2) {
		switch (command) {

		default:
			return 0;
		}
	}

	/**
	 * One option row inflated from exam_system_choice_item. Only one of the radio button and the
	 * checkbox is visible, depending on multiChoice, and only one of the text and image views is
	 * shown.
	 */
	private static class ChoiceItemView extends LinearLayout {
		private static final String TAG = "ChoiceItemView";
		private Context mContext;
		private RadioButton mRadioButton;
		private CheckBox mCheckBox;
		private ExamTextViewEx mTextView;
		private ImageView mImageView;

		private String mText;
		private Bitmap mImage;

		private boolean mMultiChoice;

		private CompoundButton.OnCheckedChangeListener mOnCheckedListener;

		private OnClickListener mOnClickListener;

		public ChoiceItemView(Context context, int index, String text,
				Bitmap image, boolean multiChoice) {
			super(context);
			mContext = context;
			LayoutInflater.from(mContext).inflate(R.layout.exam_system_choice_item,
					this,

					true);
			this.setOrientation(HORIZONTAL);
			mText = text;
			mImage = image;

			mRadioButton = (RadioButton) findViewById(R.id.exam_system_choice_item_checker_radio);
			mCheckBox = (CheckBox) findViewById(R.id.exam_system_choice_item_checker_chkbox);
			mTextView = (ExamTextViewEx) findViewById(R.id.exam_system_choice_item_content_text);
			mImageView = (ImageView) findViewById(R.id.exam_system_choice_item_content_image);
			mRadioButton.setButtonDrawable(R.drawable.exam_system_choice_radio_button);
			mCheckBox.setButtonDrawable(R.drawable.exam_system_choice_check_button);

			mMultiChoice = multiChoice;
			// The index tag goes only on the visible button, because the shared listener reads it
			// from whichever button fired.
			if (mMultiChoice) {
				mRadioButton.setVisibility(View.GONE);
				mCheckBox.setTag(KEY_IDENTIFIER, index);
			} else {
				mCheckBox.setVisibility(View.GONE);
				mRadioButton.setTag(KEY_IDENTIFIER, index);
			}

			if (mText != null) {
				mTextView
						.setHtmlText("<html>" + mText + "</html>", null, null);
				mTextView.setTag(KEY_IDENTIFIER, index);
				mImageView.setVisibility(View.GONE);

			} else {
				// A picture option requires a non-null bitmap here. Its density is set to the
				// screen's so it is drawn at its pixel size.
				mImage.setDensity(getResources().getDisplayMetrics().densityDpi);
				mImageView.setImageBitmap(mImage);
				mImageView.setTag(KEY_IDENTIFIER, index);
				mTextView.setVisibility(View.GONE);

			}

			// 点击文字或图片时切换选中状态
			mOnClickListener = new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mOnCheckedListener != null) {
						CompoundButton button = mMultiChoice ? mCheckBox
								: mRadioButton;
						button.setChecked(!button.isChecked());
					}
				}
			};

		}

		/**
		 * Both buttons get the listener, whichever is visible. The click listener on the text and
		 * image views is attached only here.
		 */
		public void setOnCheckedChangeListener(
				CompoundButton.OnCheckedChangeListener onCheckedChangeListener) {
			mOnCheckedListener = onCheckedChangeListener;
			mRadioButton.setOnCheckedChangeListener(mOnCheckedListener);
			mCheckBox.setOnCheckedChangeListener(mOnCheckedListener);
			mTextView.setOnClickListener(mOnClickListener);
			mImageView.setOnClickListener(mOnClickListener);
		}

		public void setChecked(boolean selected) {
			if (mMultiChoice == false) {
				mRadioButton.setChecked(selected);
			} else {
				mCheckBox.setChecked(selected);
			}
		}

		public void setTextViewColor(int colorId) {
		}

		public boolean isChecked() {
			return mMultiChoice == false ? mRadioButton.isChecked()
					: mCheckBox.isChecked();
		}

		/**
		 * Swaps in the "2" button drawables while disabled, and the normal ones when enabled
		 * again.
		 */
		public void enable(boolean enabled) {
			mRadioButton.setEnabled(enabled);
			if (enabled) {
				mRadioButton.setButtonDrawable(R.drawable.exam_system_choice_radio_button);
				mCheckBox.setButtonDrawable(R.drawable.exam_system_choice_check_button);
			} else {
				mRadioButton.setButtonDrawable(R.drawable.exam_system_choice_radio_button2);
				mCheckBox.setButtonDrawable(R.drawable.exam_system_choice_check_button2);
			}
			mCheckBox.setEnabled(enabled);
			mTextView.setEnabled(enabled);
		}

		public void release() {
			removeAllViews();
			mImageView.setImageBitmap(null);
		}

		/**
		 * A null text becomes "". The result is trimmed and used as the saved form of a text
		 * answer.
		 */
		private String getTextViewText() {
			String text = mTextView.getText();
			text = (text == null ? "" : text);
			return text.trim();
		}
	}

	/**
	 * Correct-answer panel: a header row with the pic_answer image and the answer label, then one
	 * row per correct answer, black HTML text for text options or the bitmap for picture options.
	 */
	private static class AnswerView extends LinearLayout {

		private static final String TAG = "AnswerView";
		private Context mContext;

		public AnswerView(Context context, ExamSystemDownloader downloader,
				String[] strings, Bitmap[] images) {
			super(context);
			mContext = context;
			this.setOrientation(LinearLayout.VERTICAL);

			Resources resources = mContext.getResources();
			float letfMargin = resources
					.getDimension(R.dimen.exam_system_choice_answer_item_left_margin);
			float textSize = resources
					.getDimension(R.dimen.exam_system_choice_answer_item_text_size);

			LinearLayout imageLayout = new LinearLayout(mContext);
			imageLayout.setOrientation(LinearLayout.HORIZONTAL);
			imageLayout.setGravity(Gravity.LEFT);
			ImageView analysisImage = new ImageView(mContext);
			LayoutParams sparams = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			imageLayout.setLayoutParams(sparams);
			analysisImage.setLayoutParams(sparams);
			analysisImage.setImageDrawable(mContext.getResources().getDrawable(
					R.drawable.pic_answer));
			imageLayout.addView(analysisImage);
			
			String answer = mContext
					.getString(R.string.exam_system_paper_view_answer);
			ExamTextViewEx view = new ExamTextViewEx(mContext);
			view.setLayoutParams(sparams);
			view.setHtmlText("<html>" + answer + "</html>", downloader, null);
			imageLayout.addView(view);
			AnswerView.this.addView(imageLayout);
			// sparams is still attached to imageLayout and the label view, so this margin change
			// applies to them as well.
			sparams.leftMargin = Math.round(letfMargin);

			sparams = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			sparams.leftMargin = Math.round(letfMargin);
			// setMargins replaces the left margin set on the line above, so each answer row is
			// indented by 100 pixels.
			sparams.setMargins(100, 0, 0, 0);
			int size = strings.length;
			for (int i = 0; i < size; ++i) {
				View childView = null;
				if (strings[i] != null) {
					childView = new ExamTextViewEx(mContext);
					ExamTextViewEx textView = (ExamTextViewEx) childView;
					textView.setHtmlText("<html>" + strings[i] + "</html>",
							downloader, null);
					textView.setTextColor(Color.BLACK);
					textView.setLayoutParams(sparams);
				} else {
					childView = new ImageView(mContext);
					Bitmap image = images[i];
					if (image != null) {
						image.setDensity(getResources().getDisplayMetrics().densityDpi);
					}
					((ImageView) childView).setImageBitmap(image);
				}

				this.addView(childView);
			}
		}

		/**
		 * Clears image bitmaps and releases text views, but keeps the children in the layout.
		 */
		public void release() {
			int count = this.getChildCount();
			for (int i = 0; i < count; ++i) {
				View child = this.getChildAt(i);
				if (child != null && child instanceof ImageView) {
					((ImageView) child).setImageBitmap(null);
				} else if (child != null && child instanceof ExamTextViewEx) {
					((ExamTextViewEx) child).release();
				}
			}
		}
	}

	/**
	 * Thinking panel: the pic_thought image next to the given HTML text, above a 200-pixel-wide
	 * button that plays mSiLuSound with an animated icon.
	 */
	private static class ThinkingLayout extends LinearLayout {
		private Context mContext;
		private Button mButton;
		private ExamChoiceData mData;
		private ExamSystemDownloader mDownloader;

		public ThinkingLayout(Context context, String analysis,
				ExamSystemDownloader downloader, ExamChoiceData Data) {

			super(context);
			mContext = context;
			mData = Data;
			mDownloader = downloader;

			this.setOrientation(LinearLayout.VERTICAL);

			LinearLayout imageLayout = new LinearLayout(mContext);
			imageLayout.setOrientation(LinearLayout.HORIZONTAL);
			imageLayout.setGravity(Gravity.LEFT);
			ImageView analysisImage = new ImageView(mContext);
			LayoutParams sparams = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			imageLayout.setLayoutParams(sparams);
			analysisImage.setLayoutParams(sparams);
			analysisImage.setImageDrawable(mContext.getResources().getDrawable(
					R.drawable.pic_thought));
			imageLayout.addView(analysisImage);

			ExamTextViewEx view = new ExamTextViewEx(mContext);
			view.setHtmlText("<html>" + analysis + "</html>", downloader, null);
			view.setPadding(10, 0, 0, 0);
			imageLayout.addView(view);
			ThinkingLayout.this.addView(imageLayout);

			mButton = new Button(mContext);
			LayoutParams params = new LayoutParams(200,
					LayoutParams.WRAP_CONTENT);
			params.setMargins(50, 10, 0, 0);

			mButton.setLayoutParams(params);
			mButton.setBackgroundResource(R.drawable.button_shape);

			Drawable d = mContext.getResources().getDrawable(R.anim.anim);
			d.setBounds(0, 0, 32, 32);
			final AnimationDrawable animationDrawable = (AnimationDrawable) d;
			mButton.setCompoundDrawables(d, null, null, null);
			mButton.setPadding(15, 15, 0, 15);
			mButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					ExamUtils
							.play(mDownloader, mData.mSiLuSound, animationDrawable);
				}
			});

			ThinkingLayout.this.addView(mButton);

			// ExamUtils decides from mSiLuSound whether the thinking sound button is enabled.
			ExamUtils.enableSoundButton(mButton, mData.mSiLuSound);

		}
	}

	/**
	 * Built like ThinkingLayout but with the pic_summary image, and its button plays mGuiNaSound.
	 */
	private static class GuiNaLayout extends LinearLayout {
		private Context mContext;
		private Button mButton;

		private ExamChoiceData mData;
		private ExamSystemDownloader mDownloader;

		public GuiNaLayout(Context context, String analysis,
				ExamSystemDownloader downloader, ExamChoiceData Data) {
			super(context);

			mContext = context;
			mData = Data;
			mDownloader = downloader;
			this.setOrientation(LinearLayout.VERTICAL);
			LinearLayout imageLayout = new LinearLayout(mContext);
			imageLayout.setOrientation(LinearLayout.HORIZONTAL);
			imageLayout.setGravity(Gravity.LEFT);
			ImageView analysisImage = new ImageView(mContext);
			LayoutParams sparams = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			imageLayout.setLayoutParams(sparams);
			analysisImage.setLayoutParams(sparams);
			analysisImage.setImageDrawable(mContext.getResources().getDrawable(
					R.drawable.pic_summary));

			imageLayout.addView(analysisImage);
			
			ExamTextViewEx view = new ExamTextViewEx(mContext);
			view.setHtmlText("<html>" + analysis + "</html>", downloader, null);
			view.setPadding(10, 0, 0, 0);
			imageLayout.addView(view);
			GuiNaLayout.this.addView(imageLayout);
			
			mButton = new Button(mContext);
			LayoutParams params = new LayoutParams(200,
					LayoutParams.WRAP_CONTENT);
			params.setMargins(50, 10, 0, 0);

			mButton.setLayoutParams(params);
			mButton.setBackgroundResource(R.drawable.button_shape);

			Drawable d = mContext.getResources().getDrawable(R.anim.anim);
			d.setBounds(0, 0, 32, 32);
			final AnimationDrawable animationDrawable = (AnimationDrawable) d;
			mButton.setCompoundDrawables(d, null, null, null);
			mButton.setPadding(15, 15, 0, 15);
			mButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					ExamUtils.play(mDownloader, mData.mGuiNaSound,
							animationDrawable);

				}
			});

			GuiNaLayout.this.addView(mButton);

			ExamUtils.enableSoundButton(mButton, mData.mGuiNaSound);
		}
	}

	/**
	 * The view itself is the ExamItem's display; no wrapper is created.
	 */
	@Override
	public View getView() {
		return this;
	}

}
