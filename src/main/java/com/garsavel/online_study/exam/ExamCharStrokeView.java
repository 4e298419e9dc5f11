/*
 * Builds and runs a fill-in exam item as a RelativeLayout. It shows a title row with a sound
 * button, then a two-column grid where each cell has pinyin, a tappable writing box on a bitmap
 * background and a word text, then hidden answer and analysis rows. init must run first: it parses
 * the item content with SAX into one Hanzi record per blank, builds every child view in anchor
 * order, and later focuses the first box after a delay. Tapping a box moves the single focus to
 * it, and addText writes the first character of its input into the focused box. getScore compares
 * each box, by index, with the expected answers in the item data and marks wrong boxes red. clear,
 * setExamItemData and getExamItemData reset, restore and read the same box list.
 */
package com.garsavel.online_study.exam;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garsavel.online_study.nearme.gamecenter.R;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 识字笔顺、部件类型view组件
 */

@SuppressLint("NewApi")
public class ExamCharStrokeView extends RelativeLayout implements ExamItem {
	/**
	 * Writing boxes in creation order. addHanziItemView adds them in blank-index order, so box j
	 * pairs with mHanziList[j] and with answer j in mData.mHanziList.
	 */
	private ArrayList<ExamCharTextView> mHanziViewList;
	private ImageView judgeImage;// 正误对勾
	/**
	 * Index into mHanziViewList of the box that receives input. -1 means no box has been focused
	 * yet, which the delayed first-focus task checks.
	 */
	private int mFocusedIdx = -1;

	private LinearLayout mTitleContainer;
	private ExamTextView mTextView;
	private ExamTextView mAnswerView;
	private ExamTextView mAnalysisView;
	private ImageButton mTitleSoundButton;
	private LinearLayout answerLayout;
	private LinearLayout analysisLayout;
	/**
	 * Label placed before the analysis text. addAnswerView sets it to "" when the data has no
	 * analysis, and submit reads that emptiness to decide whether to show the analysis row.
	 */
	private String analysisPrefix;

	private ExamSystemDownloader mDownloader;

	private View.OnClickListener mOnClickListener;
	private View.OnClickListener mOnSoundClickListener;

	private static final String TAG = "ExamCharStrokeView";

	/**
	 * Milliseconds init waits before focusing the first box if the user has not tapped one.
	 */
	private static final int FIRST_FOCUS_SET_DELAY = 1000;

	private static final int HANZI_FONT_COLOR = 0xff0000ff; // 汉字默认字体颜色
	private static final int PINYIN_FONT_COLOR = 0xff000000; // 汉字拼音字体颜色

	private String mTitle;

	private ExamCharStrokeData mData;

	private Context mContext;
	private int mPinyinTextsize; // 拼音尺寸
	private int mPinyinHeight; // 拼音高度
	/*
	 * 
	 * | 0 | 1 | | 2 | 3 | | 4 | 5 | | 6 | 7 | | 8 | 9 | ...
	 */
	// 最后添加的锚点控件id
	private int mLastAnchor;
	// 汉字边距
	private int mItemLeftMargin;
	private int mItemTopMargin;
	private int mHanziTopMargin;
	private int mAnswerWidth;
	/**
	 * One record per blank element, in document order, holding its pinyin, word text and side
	 * flag. parseContent fills it, and the grid layout and the answer text read it.
	 */
	private ExamCharStrokeHandler.Hanzi[] mHanziList;

	/**
	 * Writes only the first character of text into the focused box. With no focused box (index -1)
	 * or an empty string the call throws inside the try, the exception is logged, and no box
	 * changes.
	 */
	public void addText(String text) {
		if (text == null) {
			return;
		}

		try {
			ExamCharTextView tv = mHanziViewList.get(mFocusedIdx);

			if (tv != null) {
				tv.setText(text.substring(0, 1));
				tv.invalidate();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public ExamCharStrokeView(Context context) {
		super(context);
		Log.i("ExamCharStrokeView","看拼音写汉字");
		mContext = context;

		initDimensions();

		mTextView = new ExamTextView(mContext);

		mHanziViewList = new ArrayList<ExamCharTextView>();
		// One listener shared by all boxes. It finds the tapped view's index, stores it as the
		// focused index and sets focus on that box only, so the other boxes stop their caret
		// timers.
		mOnClickListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				int idx = mHanziViewList.indexOf(v);

				if (idx != -1) {
					mFocusedIdx = idx;

					int viewIdx = 0;

					for (ExamCharTextView view : mHanziViewList) {
						view.setFocus(viewIdx == mFocusedIdx);
						++viewIdx;
					}
				}
			}
		};

		// mDownloader and mData are assigned in init, which also creates the button this listener
		// is attached to.
		mOnSoundClickListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				ExamUtils.play(mDownloader, mData.mSound);
			}
		};
	}

	/**
	 * Reads layout sizes in pixels from dimension resources; the casts drop fractional pixels.
	 */
	private void initDimensions() {
		Resources resources = mContext.getResources();

		mItemLeftMargin = (int) resources.getDimension(R.dimen.exam_system_char_stroke_item_left_margin);
		mItemTopMargin = (int) resources.getDimension(R.dimen.exam_system_char_stroke_item_top_margin);
		mPinyinHeight = (int) resources.getDimension(R.dimen.exam_system_char_stroke_pinyin_height);
		mPinyinTextsize = (int) resources.getDimension(R.dimen.exam_system_char_stroke_pinyin_font_size);
		mHanziTopMargin = (int) resources.getDimension(R.dimen.exam_system_char_stroke_hanzi_top_margin);
		mAnswerWidth = (int) resources.getDimension(R.dimen.exam_system_char_stroke_analysis_width);
	}

	/**
	 * Parses mData.mContent into mTitle and mHanziList. Returns false on parser setup, XML or read
	 * errors, and init then stops before building any views.
	 */
	private boolean parseContent() {
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser parser;
			// The content is wrapped in one html root because a SAX parser needs a single root
			// element, while the content may hold bare text and several sibling elements.
			StringReader reader = new StringReader("<html>" + mData.mContent + "</html>");

			parser = factory.newSAXParser();

			ExamCharStrokeHandler handler = new ExamCharStrokeHandler();

			parser.parse(new InputSource(reader), handler);

			// The handler collects all character data as one string. Its first line becomes the
			// title, and each later line i supplies the word text and side flag of blank i-1,
			// overriding any text attribute set by an item element.
			List<HanziInfo> titleContentList = getTitleContent(handler.mText);
			mTitle = titleContentList.get(0).mHanzi;
			
			for (int i = 1; i <titleContentList.size();i++){
				handler.mHanziList.get(i-1).mText = titleContentList.get(i).mHanzi;
				handler.mHanziList.get(i-1).isLeft = titleContentList.get(i).isLeft;
			}

			mHanziList = new ExamCharStrokeHandler.Hanzi[handler.mHanziList.size()];
			handler.mHanziList.toArray(mHanziList);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
			return false;
		} catch (SAXException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}

	/**
	 * Splits the text into lines and each line on the literal "()" box marker. For "()word" the
	 * split gives ["", "word"], so the word is kept with isLeft true. For "word()" Java drops the
	 * trailing empty piece, giving ["word"] with isLeft false. A line without the marker keeps the
	 * whole line.
	 */
	private List<HanziInfo> getTitleContent(String content) {
		List<HanziInfo> infoList = new ArrayList<>();
		String[] contentList = content.split("\n");
		for (String item : contentList) { // 将每一部分内容单独存起来
			HanziInfo hanziInfo = new HanziInfo();
			String[] s = item.split("\\(\\)");
			if ("()".equals(s[0]) || TextUtils.isEmpty(s[0])) { // 空位在左侧
				hanziInfo.mHanzi = s[1];
				hanziInfo.isLeft = true;
			} else {
				hanziInfo.mHanzi = s[0];
			}
			infoList.add(hanziInfo);
		}
		return infoList;
	}

	/**
	 * 添加拼音view
	 * 
	 * @return 拼音view的id
	 */
	private int addPinyinView(String pinyin, int belowAnchorId, int leftAnchorId, int pinyinWidth, int pinyinHeight,boolean isLeft) {
		// The pinyin label gets a left margin unless its box stands left of the word, and it gets
		// one anyway when it is placed right of a left neighbour.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(pinyinWidth,
				pinyinHeight);

		layoutParams.topMargin = mItemTopMargin;
		if (!isLeft){
			layoutParams.leftMargin = mItemLeftMargin;
		}

		layoutParams.addRule(RelativeLayout.BELOW, belowAnchorId);
		// 添加左邻近控件

		if (leftAnchorId != -1) {
			layoutParams.addRule(RelativeLayout.RIGHT_OF, leftAnchorId);
			layoutParams.leftMargin = mItemLeftMargin;
		}

		TextView pinyinTv = new TextView(mContext);
		pinyinTv.setLayoutParams(layoutParams);
		pinyinTv.setText(pinyin);
		pinyinTv.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
		pinyinTv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				getResources().getDimension(R.dimen.text_size_30));
		pinyinTv.setTextColor(PINYIN_FONT_COLOR);

		int pinyinViewId = generateViewId();

		pinyinTv.setId(pinyinViewId);

		addView(pinyinTv);

		return pinyinViewId;
	}

	/**
	 * Adds the word text for one cell under the same pinyin view as the box, so the two share a
	 * row. The side flag moves the 20 px padding to the left or right of the text, and a left
	 * neighbour adds RIGHT_OF plus the standard margin. Returns the new id for the next cell's
	 * RIGHT_OF anchor and for the answer row.
	 */
	private int addCiZuHanziView(String cizuhanzi, int belowAnchorId, int leftAnchorId, int hanziWidth,
			int hanziHeight,boolean isLeft) {
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(hanziWidth,
				hanziHeight);
		TextView hanziTV = new TextView(mContext);
		layoutParams.addRule(RelativeLayout.BELOW, belowAnchorId);
		layoutParams.topMargin = mHanziTopMargin;

		if(isLeft) {
			layoutParams.leftMargin = mItemLeftMargin;
			hanziTV.setPadding(20,0,0,0);
		}else {
			hanziTV.setPadding(0,0,20,0);
		}
		
		if (leftAnchorId != -1) {
			layoutParams.addRule(RelativeLayout.RIGHT_OF, leftAnchorId);
			layoutParams.leftMargin = mItemLeftMargin;
		}

		hanziTV.setLayoutParams(layoutParams);
		hanziTV.setText(cizuhanzi);
		hanziTV.setGravity(Gravity.CENTER);

		hanziTV.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				getResources().getDimension(R.dimen.text_size_30));
		hanziTV.setTextColor(PINYIN_FONT_COLOR);

		int hanziViewId = generateViewId();
		hanziTV.setId(hanziViewId);
		addView(hanziTV);

		return hanziViewId;
	}

	/**
	 * Adds one writing box with the lattice drawable as background and the shared click listener,
	 * and appends it to mHanziViewList. Its margin rule mirrors addPinyinView, so box and pinyin
	 * line up.
	 */
	private int addHanziView(BitmapDrawable drawable, int belowAnchorId, int leftAnchorId, int hanziWidth,
			int hanziHeight,boolean isLeft) {
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(hanziWidth,
				hanziHeight);
		layoutParams.topMargin = mHanziTopMargin;

		if (!isLeft) {
			layoutParams.leftMargin = mItemLeftMargin;
		}

		layoutParams.addRule(RelativeLayout.BELOW, belowAnchorId);

		// 添加左邻近控件
		if (leftAnchorId != -1) {
			layoutParams.addRule(RelativeLayout.RIGHT_OF, leftAnchorId);
			layoutParams.leftMargin = mItemLeftMargin;
		}

		ExamCharTextView clozeTv = new ExamCharTextView(mContext);
		clozeTv.setLayoutParams(layoutParams);

		int hanziViewId = generateViewId();
		clozeTv.setId(hanziViewId);
		clozeTv.setBackground(drawable);
		clozeTv.setOnClickListener(mOnClickListener);
		addView(clozeTv);
		// Appending here fixes the box order that focus, scoring and saved answers rely on.
		mHanziViewList.add(clozeTv);

		return hanziViewId;
	}

	/**
	 * 添加汉字view
	 */
	private void addHanziItemView() {
		// Lays the blanks out two per row, with even indices in the left column and odd ones on
		// the right. Every cell takes the lattice bitmap's intrinsic width, so the pinyin, box and
		// word views of a column share a width.
		final BitmapDrawable drawable = (BitmapDrawable) getResources()
				.getDrawable(R.drawable.handwrite_lattic_small);
		int bmWidth = drawable.getIntrinsicWidth();
		int bmHeight = drawable.getIntrinsicHeight();
		// 左列、右列各自的上方锚点控件id
		int belowViewId = mTitleContainer.getId();
		int rightBelowViewId = mTitleContainer.getId();
		int pinyinViewId;
		int cizuHanziId;
		int hanziViewId;

		int hanziCount = mHanziList.length;
		int hanziPairCount = hanziCount / 2;

		// Rounds the row count up: 5 blanks give 2 + 1 = 3 rows, pairs (0,1), (2,3) and (4).
		if (hanziCount % 2 != 0) {
			hanziPairCount += 1;
		}
       
		for (int i = 0; i < hanziPairCount; i++) {

			pinyinViewId = addPinyinView(mHanziList[i * 2].mPinyin, belowViewId, -1, bmWidth,
					mPinyinHeight,mHanziList[i * 2].isLeft);
			hanziViewId = addHanziView(drawable, pinyinViewId, -1, bmWidth, bmHeight,mHanziList[i * 2].isLeft);
			cizuHanziId = addCiZuHanziView(mHanziList[i * 2].mText,pinyinViewId,-1,bmWidth, bmHeight,mHanziList[i * 2].isLeft);
			// The answer row is later placed below mLastAnchor, which ends up as the word view of
			// the last row's left cell.
			mLastAnchor = hanziViewId;
			mLastAnchor = cizuHanziId;
			belowViewId = hanziViewId;

			// The right cell anchors RIGHT_OF its left partner at each level: pinyin to pinyin,
			// box to box, word to word. With an odd count the last row has no partner and the loop
			// ends.
			if (i * 2 + 1 < hanziCount) {
				pinyinViewId = addPinyinView(mHanziList[i * 2 + 1].mPinyin, rightBelowViewId,
						pinyinViewId, bmWidth, mPinyinHeight,mHanziList[i * 2+ 1].isLeft);
				rightBelowViewId = addHanziView(drawable, pinyinViewId, hanziViewId, bmWidth,
						bmHeight,mHanziList[i * 2 + 1].isLeft);
				addCiZuHanziView(mHanziList[i * 2 + 1].mText, pinyinViewId, cizuHanziId, bmWidth,
						bmHeight,mHanziList[i * 2 + 1].isLeft);
			} else {
				break;
			}
		}
	}

	/**
	 * Builds the answer label followed by pinyin(answer) for each blank, separated by a semicolon
	 * and spaces. For pinyins ma and niu with answers A and B, the result is the label plus
	 * "ma(A);    niu(B)". Returns "" when there are no blanks.
	 */
	private String getAnswerString() {
		if (mHanziList == null || mHanziList.length <= 0) {
			return "";
		}
		
		String answerString = "";
		int count = 0;
		
		answerString = mContext.getString(R.string.exam_system_paper_view_answer);
		
		for (ExamCharStrokeHandler.Hanzi hanzi:mHanziList) {
			String answerWord = "";
			try {
				// If the data holds fewer answers than there are blanks, the lookup throws and is
				// logged, and that blank shows empty parentheses.
				answerWord = mData.mHanziList.get(count);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			answerString += hanzi.mPinyin + "(" + answerWord + ")";
			//不是最后一个时需要添加分割信息
			if (++count < mHanziList.length) {
				answerString += ";    ";
			}
		}
		
		return answerString;
	}
	
	/**
	 * 添加答案、解析view
	 */
	@SuppressLint("NewApi")
	private void addAnswerView() {
		// Builds the answer row below the last grid row and the analysis row below it, both hidden
		// until submit. It needs mLastAnchor from addHanziItemView, so it must run after it.
		int below = mLastAnchor;

		RelativeLayout.LayoutParams relParams = new RelativeLayout.LayoutParams(mAnswerWidth, LinearLayout.LayoutParams.WRAP_CONTENT);

		relParams.addRule(RelativeLayout.BELOW, below);
		relParams.topMargin = (int) getResources().getDimension(R.dimen.exam_system_answer_view_top_margin);

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		answerLayout = new LinearLayout(mContext);
		answerLayout.setOrientation(LinearLayout.HORIZONTAL);
		answerLayout.setLayoutParams(relParams);
		answerLayout.setVisibility(View.GONE);

		answerLayout.setId(generateViewId());

		ImageView answerImage = new ImageView(mContext);
		answerImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.pic_answer));
		answerLayout.addView(answerImage);

		mAnswerView = new ExamTextView(mContext);
		mAnswerView.setLayoutParams(layoutParams);
		mAnswerView.setPadding(10, 0, 0, 0);
		mAnswerView.setHtmlText("<html>" + getAnswerString() + "</html>", mDownloader, null);
		answerLayout.addView(mAnswerView);

		addView(answerLayout);

		RelativeLayout.LayoutParams analysisParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		analysisParams.addRule(RelativeLayout.BELOW, answerLayout.getId());

		analysisLayout = new LinearLayout(mContext);
		analysisLayout.setOrientation(LinearLayout.HORIZONTAL);
		analysisLayout.setLayoutParams(analysisParams);
		analysisLayout.setVisibility(View.GONE);

		ImageView analysisImage = new ImageView(mContext);
		analysisImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.pic_process));
		analysisLayout.addView(analysisImage);

		analysisPrefix = mContext.getString(R.string.exam_system_paper_view_analysis);
		mAnalysisView = new ExamTextView(mContext);
		mAnalysisView.setLayoutParams(layoutParams);
		if (mData.mAnalysis == null || mData.mAnalysis.isEmpty())
			analysisPrefix = "";
		mAnalysisView.setHtmlText("<html>" + analysisPrefix + mData.mAnalysis + "</html>", mDownloader, null);
		analysisLayout.addView(mAnalysisView);

		addView(analysisLayout);

	}

	/**
	 * Parses first, then builds the title row, judge image, grid and answer rows in that order,
	 * because each later view anchors on ids of earlier ones. It notifies loadedListener once the
	 * views exist and schedules the first-box focus.
	 */
	@Override
	public boolean init(ExamItemData data, ExamSystemDownloader downloader, OnContentLoadedListener loadedListener) {
		mData = (ExamCharStrokeData) data;
		if (!parseContent())
			return false;
		mDownloader = downloader;

		LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		mTitleContainer = new LinearLayout(mContext);
		mTitleContainer.setOrientation(LinearLayout.HORIZONTAL);
		mTitleContainer.setLayoutParams(buttonParams);

		// buttonParams is given to the container and then to the sound button. The container's
		// params are replaced below, so this right margin ends up only on the button.
		buttonParams.rightMargin = (int) getResources().getDimension(R.dimen.exam_system_title_sound_button_right_margin);

		mTitleSoundButton = new ImageButton(mContext);
		mTitleSoundButton.setBackgroundResource(R.drawable.exam_system_choice_title_sound);
		mTitleSoundButton.setLayoutParams(buttonParams);
		mTitleSoundButton.setOnClickListener(mOnSoundClickListener);
		ExamUtils.enableSoundButton(mTitleSoundButton, mData);

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.topMargin = (int) getResources().getDimension(R.dimen.exam_system_title_view_top_margin);
		mTextView.setHtmlText("<html>" + mTitle + "</html>", mDownloader, null);
		mTextView.setLayoutParams(layoutParams);
		mTextView.setId(generateViewId());


		mTitleContainer.addView(mTitleSoundButton);
		mTitleContainer.addView(mTextView);

		int width = RelativeLayout.LayoutParams.MATCH_PARENT;
		int height = LayoutParams.WRAP_CONTENT;
		LayoutParams titleLayoutParams = new LayoutParams(width, height);
		mTitleContainer.setLayoutParams(titleLayoutParams);
		mTitleContainer.setId(generateViewId());

		addView(mTitleContainer);

		/**
		 * 添加正误图
		 */
		LinearLayout judgeLayout = new LinearLayout(mContext);
		judgeLayout.setPadding(0, 0, 50, 0);
		// The judge row spans the full width, aligns its top with the title row and pushes the
		// image to the right end with 50 px padding, so the mark sits on the title line.
		LayoutParams judgeLayoutParams = new LayoutParams(width, height);
		judgeLayoutParams.addRule(RelativeLayout.ALIGN_TOP, mTitleContainer.getId());
		judgeLayout.setLayoutParams(judgeLayoutParams);
		judgeLayout.setGravity(Gravity.RIGHT);
		judgeImage = new ImageView(mContext);
		LinearLayout.LayoutParams judgeParams = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);

		judgeImage.setLayoutParams(judgeParams);
		judgeImage.setVisibility(View.GONE);
		judgeLayout.addView(judgeImage);
		addView(judgeLayout);

		addHanziItemView();
		addHanziStrokeView();
		addAnswerView();
		loadedListener.onLoadedOk();

		/**
		 * 延迟设置第一个汉字格的焦点
		 */
		postDelayed(new Runnable() {
			@Override
			public void run() {
				// Skipped if a tap already set the focus during the delay, so the user's choice is
				// kept.
				if ((mFocusedIdx == -1) && (mHanziViewList.size() > 0)) {
					try {
						ExamCharTextView clozeTv = mHanziViewList.get(0);

						if (clozeTv != null) {
							clozeTv.setFocus(true);
							mFocusedIdx = 0;
						}
					} catch (IndexOutOfBoundsException e) {
						e.printStackTrace();
					}
				}
			}
		}, FIRST_FOCUS_SET_DELAY);

		return false;
	}

	private void addHanziStrokeView() {
	}

	@Override
	public void submit() {
		answerLayout.setVisibility(View.VISIBLE);
		// "".endsWith(analysisPrefix) is true only when analysisPrefix is empty, so the analysis row
		// appears only when the data has analysis text.
		if (!"".endsWith(analysisPrefix)) {
			analysisLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void showAnalysis(boolean showAnalysis) {
	}

	@Override
	public float getTotalScore() {
		return mData.mScore;
	}

	/**
	 * Each answer is worth mScore divided by the number of answers, and boxes are compared with
	 * answers by index using exact string equality. A box that differs, including one whose text
	 * is null, turns red until clear resets the colour.
	 */
	@Override
	public float getScore() {
		if (mHanziViewList == null) {
			return 0.0f;
		}

		float score = 0.0f;
		float unitScore = mData.mScore * 1.0f / mData.mHanziList.size();
		int idx = 0;
		int rightCount = 0;

		for (String answerItem : mData.mHanziList) {
			try {
				Log.i("getScore", "-------idx--------v:" + idx);
				ExamCharTextView clozeTv = mHanziViewList.get(idx);

				if (clozeTv != null) {
					String clozeText = clozeTv.getText();

					if (answerItem != null && clozeText != null&& (answerItem.compareTo(clozeText) == 0)) {
						score += unitScore;
						++rightCount;
					} else {
						Log.i("getScore", "----------------v:" + clozeTv.mTextPaint);
						clozeTv.mTextPaint.setColor(Color.RED);
						clozeTv.invalidate();
					}
				}
			} catch (IndexOutOfBoundsException e) {
				e.printStackTrace();
			}

			++idx;
		}

		// When every answer is right, mScore itself is returned to avoid float rounding: for 10
		// points over 3 answers, adding 3.3333333 three times may not give exactly 10. With no
		// answers the loop never runs, and 0 >= 0 also gives mScore.
		if (rightCount >= mData.mHanziList.size()) {
			score = mData.mScore;
		}

		return score;
	}

	@Override
	public Type getType() {
		return null;
	}

	@Override
	public int control(int cmd, int arg1, int arg2, Object obj) {
		return 0;
	}

	/**
	 * Hides the answer, analysis and judge mark, empties every box, restores its blue text colour
	 * and gives focus back to the first box.
	 */
	@Override
	public void clear() {
		answerLayout.setVisibility(View.GONE);
		analysisLayout.setVisibility(View.GONE);
		judgeImage.setVisibility(View.GONE);
		if (mHanziViewList == null) {
			return;
		}

		int idx = 0;

		for (ExamCharTextView tv : mHanziViewList) {
			if (idx == 0) {
				tv.setFocus(true);
				mFocusedIdx = 0;
			} else {
				tv.setFocus(false);
			}

			// Undoes the red colour getScore gives wrong boxes.
			tv.mTextPaint.setColor(HANZI_FONT_COLOR);
			tv.setText("");
			++idx;
		}
	}

	@Override
	public View getView() {
		return this;
	}

	/**
	 * Detaches all children, releases the html text views and cancels each box's caret timer.
	 * Those timers run on their own threads and keep scheduling redraws until cancelled.
	 */
	@Override
	public void release() {
		removeAllViews();

		if (mTextView != null) {
			mTextView.release();
		}

		if (mAnswerView != null) {
			mAnswerView.release();
		}

		if (mAnalysisView != null) {
			mAnalysisView.release();
		}

		if (mHanziViewList != null) {
			for (ExamCharTextView tv : mHanziViewList) {
				tv.release();
			}

			mHanziViewList.clear();
		}
	}

	@Override
	public void setJudgeImage(int id) {
		judgeImage.setImageResource(id);
	}

	@Override
	public void showJudgeImage(boolean show) {
		if (show) {
			judgeImage.setVisibility(View.VISIBLE);

		} else {

			judgeImage.setVisibility(View.GONE);
		}
	}

	/**
	 * Restores saved box texts by index, in the form produced by getExamItemData. datas needs an
	 * entry for every box, and a null entry leaves the box blank.
	 */
	@Override
	public void setExamItemData(List<Object> datas) {
		if (mHanziViewList != null) {
			for (int j = 0; j < mHanziViewList.size(); j++) {
				Log.i(TAG, "设置的数据" + datas.get(j));
				mHanziViewList.get(j).setText(datas.get(j) == null ? null : datas.get(j).toString());
			}
		}

	}

	/**
	 * Returns each box's current text in box order, null for a box that has never been written or
	 * restored.
	 */
	@Override
	public List<Object> getExamItemData() {
		List<Object> list = new ArrayList<>();
		if (mHanziViewList != null) {
			for (ExamCharTextView edit : mHanziViewList) {
				Log.i(TAG, "获取到的数据" + edit.getText());
				list.add(edit.getText());
			}
		}
		return list;
	}

	@Override
	public String getTopicString() {
		return mTitle;
	}

	/**
	 * One writing box that draws its single text centred and, while focused, a red vertical caret
	 * that blinks because each draw flips mCaretVisible. The enclosing view reads and recolours
	 * mTextPaint directly for scoring and clearing.
	 */
	@SuppressLint("NewApi")
	private static class ExamCharTextView extends View {
		private static final int CARET_DELAY = 0;
		private static final int CARET_INTERVAL = 800;

		private int mWidth;
		private int mHeight;
		private int mHanziTextSize;
		private boolean mFocused = false;
		private boolean mCaretVisible = false;
		private Paint mTextPaint;
		private Rect mTextBounds;
		private float mTextHeight;
		private Paint mCaretPaint = new Paint();
		private String mText;
		private Timer mCaretTimer;
		private TimerTask mCaretTask;

		public ExamCharTextView(Context context) {
			super(context);

			mCaretPaint.setColor(Color.RED);
			mCaretPaint.setStrokeWidth(3.0f);

			Resources resources = context.getResources();
			mHanziTextSize = (int) resources.getDimension(R.dimen.exam_system_char_stroke_hanzi_font_size);
			mTextPaint = new TextPaint();
			Log.i("CharTextView", "ExamCharTextView--------------:" + mTextPaint);
			mTextPaint.setTextSize(mHanziTextSize);
			mTextPaint.setColor(HANZI_FONT_COLOR);

			Paint.FontMetrics fontMetrics = mTextPaint.getFontMetrics();

			mTextHeight = Math.abs(fontMetrics.top - fontMetrics.bottom);

			mTextBounds = new Rect();
		}

		/**
		 * Focusing makes the caret visible on the next draw and starts a timer that requests a
		 * redraw every CARET_INTERVAL ms from a background thread, which is why postInvalidate is
		 * used. Unfocusing cancels the timer, and the null check stops a second focus call from
		 * starting a second timer.
		 */
		public void setFocus(boolean focused) {
			mFocused = focused;

			if (mFocused) {
				mCaretVisible = true;
			}

			postInvalidate();

			if (mFocused && mCaretTimer == null) {
				mCaretTimer = new Timer();
				mCaretTask = new TimerTask() {

					@Override
					public void run() {
						postInvalidate();
					}
				};
				mCaretTimer.schedule(mCaretTask, CARET_DELAY, CARET_INTERVAL);
			}

			if (!mFocused) {
				releaseCaretTimer();
			}
		}

		public void setText(String text) {
			mText = text;
			postInvalidate();
		}

		public String getText() {
			return mText;
		}

		/**
		 * Cancels both timer and task and nulls them, so a later setFocus(true) can start a fresh
		 * timer.
		 */
		private void releaseCaretTimer() {
			if (mCaretTimer != null) {
				mCaretTimer.cancel();
			}

			mCaretTimer = null;

			if (mCaretTask != null) {
				mCaretTask.cancel();
			}

			mCaretTask = null;
		}

		public void release() {
			releaseCaretTimer();
		}

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			super.onSizeChanged(w, h, oldw, oldh);

			// Cached for onDraw, which centres the text and caret within these pixel sizes.
			mWidth = w;
			mHeight = h;
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);

			if (mText != null) {
				mTextPaint.getTextBounds(mText, 0, mText.length(), mTextBounds);
				Log.i("onDraw", "ExamCharTextView--------------:" + mTextPaint);
				// Integer division centres the glyph bounds horizontally: width 100 with bounds 41
				// gives 59 / 2 = 29, minus 2 gives 27.
				float x = (mWidth - mTextBounds.width()) / 2 - 2;
				// Centres the font's full top-to-bottom height vertically. ascent is negative, so
				// subtracting it moves from the line top down to the baseline, then 4 px more.
				float y = (mHeight - mTextHeight) / 2.0f - mTextPaint.ascent() + 4;

				canvas.drawText(mText, x, y, mTextPaint);
			}

			if (mFocused && mCaretVisible) {
				// The caret runs down the centre from h/8 to h minus twice that: height 80 gives a
				// line from 10 to 60.
				float x = mWidth / 2 - mCaretPaint.getStrokeWidth() / 2.0f;
				float y0 = mHeight / 8;
				float y1 = mHeight - y0 * 2;

				canvas.drawLine(x, y0, x, y1, mCaretPaint);
			}

			// Flipping on every draw makes the timer's redraws alternate the caret on and off; any
			// other redraw also flips it.
			mCaretVisible = !mCaretVisible;
		}
	}

	/**
	 * 解析题目内容
	 */
	private static class ExamCharStrokeHandler extends DefaultHandler {
		/**
		 * Per-blank record: mPinyin from the blank's sup attribute, mText the word shown beside
		 * the box, and isLeft whether the box stands left of the word.
		 */
		public static class Hanzi {
			public String mText;
			public String mPinyin;
			public boolean isLeft;
		}

		/**
		 * SAX handler state: blanks in document order, all character data concatenated, and the
		 * index of the next blank an item element fills.
		 */
		private ArrayList<Hanzi> mHanziList;
		private String mText;
		private boolean mEnd = false;
		private int mItemIdx = 0;

		public ExamCharStrokeHandler() {
			super();
			mHanziList = new ArrayList<Hanzi>();
			mText = "";
		}

		/**
		 * Character data may arrive in several chunks, so it is appended. Text between elements,
		 * including newlines, ends up in mText, which getTitleContent splits by line.
		 */
		@Override
		public void characters(char[] ch, int start, int length) throws SAXException {
			mText += new String(ch, start, length);
		}

		@Override
		public void endDocument() {
		}

		@Override
		public void endElement(String uri, String localName, String qName) throws SAXException {
		}

		@Override
		public void startDocument() throws SAXException {
		}

		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes)
				throws SAXException {

			if (localName.compareToIgnoreCase("neirong") != 0) {
			}

			// Each blank element adds a record with empty text and its sup attribute as pinyin;
			// getValue returns null when the attribute is absent.
			if (localName.compareToIgnoreCase("blank") == 0) {
				mEnd = true;
				Hanzi item = new Hanzi();

				item.mText = "";
				item.mPinyin = attributes.getValue("sup");

				mHanziList.add(item);
			} else if (localName.compareToIgnoreCase("item") == 0) {
				// Item elements fill the blanks one by one, in order, from their text attribute.
				Hanzi item = mHanziList.get(mItemIdx);

				if (item != null) {
					item.mText = attributes.getValue("text");

					++mItemIdx;
				}
			}
		}
	}

	/**
	 * One line of the parsed text: the word with the box marker removed, and whether the marker
	 * came first.
	 */
	private static class HanziInfo{
		public String mHanzi;
		public boolean isLeft ;
	}
}
