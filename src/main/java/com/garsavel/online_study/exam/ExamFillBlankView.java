/*
 * Renders a fill-in-the-blank question as a vertical stack: a title row with a sound button and a
 * text view holding editable blanks, then a right-aligned judge-icon row, then hidden answer and
 * analysis rows. The constructors only build empty views. init(data, ...) must run before scoring,
 * submit or the sound click, because those read the question data it stores. Scoring compares each
 * blank with its expected answer and recolors the blank. submit reveals the answer, plus the
 * analysis if there is one, and locks the inputs; clear undoes both.
 */
package com.garsavel.online_study.exam;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garsavel.online_study.nearme.gamecenter.R;

import java.util.ArrayList;
import java.util.List;

public class ExamFillBlankView extends LinearLayout implements ExamItem {
    private static final String TAG = "ExamFillBlankView";

    private Context mContext;
    private ExamFillBlankData mData;
    private ExamSystemDownloader mDownloader;
    private OnContentLoadedListener mOnLoadedListener;

    private ExamBlankTextView mTitleView;
    private LinearLayout mTitleContainer;

    private ExamTextView mAnswerView;
    private ExamTextView mAnalysisView;
    private ImageButton mTitleSoundButton;
    private OnClickListener mOnSoundClickListener;
    private String analysisPrefix;
    private LinearLayout answerLayout;
    private LinearLayout analysisLayout;

    private ImageView judgeImage;
	public void setTitleViewColor(int color) {
		if (mTitleView != null) {
			mTitleView.setTextColors(color);
		}
	}

	public void setEditeTextInputState(Button b) {
		mTitleView.setEditeTextInputState(b);
	}

    public ExamFillBlankView(Context context) {
        super(context);
        init(context);
    }

    public ExamFillBlankView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ExamFillBlankView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Builds the rows in a fixed order: the title container at index 0, the judge row at index 1,
     * then the answer and analysis rows appended after them. Sizes come partly from dimension
     * resources and partly from fixed pixel paddings.
     */
    private void initViews() {
        // 大题标题栏
        LayoutParams layParams = new LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        mTitleContainer = new LinearLayout(mContext);
        mTitleContainer.setOrientation(LinearLayout.HORIZONTAL);
        mTitleContainer.setLayoutParams(layParams);
        mTitleContainer.setPadding(30, 0, 0, 0);

        layParams = new LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        int margin = (int) getResources().getDimension(
                R.dimen.exam_system_title_sound_button_right_margin);
        layParams.rightMargin = margin;
        mTitleSoundButton = new ImageButton(mContext);
        mTitleSoundButton.setBackgroundResource(R.drawable.exam_system_choice_title_sound);

        mTitleSoundButton.setLayoutParams(layParams);
        mTitleSoundButton.setOnClickListener(mOnSoundClickListener);

        layParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);

        // 判定图标所在的右对齐行，与标题共用同一个 LayoutParams
        LinearLayout judgeLayout = new LinearLayout(mContext);
        judgeLayout.setPadding(0,0,50,0);
        judgeLayout.setLayoutParams(layParams);
        judgeLayout.setGravity(Gravity.RIGHT);
        // judgeLayout already holds this same LayoutParams instance, so this top margin applies to
        // the judge row as well as the title.
        layParams.topMargin = (int) getResources().getDimension(
                R.dimen.exam_system_title_view_top_margin);

        mTitleView = new ExamBlankTextView(mContext);
        mTitleView.setLayoutParams(layParams);

        mTitleContainer.addView(mTitleSoundButton);
        mTitleContainer.addView(mTitleView);
        layParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        mTitleContainer.setLayoutParams(layParams);
        // Invisible rather than gone, so the row keeps its space but shows nothing until
        // init(data, ...) makes it visible once the content is set.
        mTitleContainer.setVisibility(View.INVISIBLE);

        addView(mTitleContainer, 0);

        judgeImage = new ImageView(mContext);
        layParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        judgeImage.setLayoutParams(layParams);
        judgeImage.setVisibility(View.GONE);
        judgeLayout.addView(judgeImage);

        addView(judgeLayout,1);

        // The answer row and the analysis row share this LayoutParams instance, so both get the
        // same top margin.
        layParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        layParams.topMargin = (int) getResources().getDimension(
                R.dimen.exam_system_answer_view_top_margin);
        answerLayout = new LinearLayout(mContext);
        answerLayout.setOrientation(HORIZONTAL);
        answerLayout.setGravity(Gravity.LEFT);
        answerLayout.setLayoutParams(layParams);
        // Stays hidden until submit makes it visible.
        answerLayout.setVisibility(View.GONE);
        ImageView siv = new ImageView(mContext);
        siv.setImageDrawable(mContext.getResources().getDrawable(R.drawable.pic_answer));
        siv.setPadding(30,0,10,0);
        answerLayout.addView(siv);

        mAnswerView = new ExamTextView(mContext);
        answerLayout.addView(mAnswerView);
        addView(answerLayout);

        analysisLayout = new LinearLayout(mContext);
        analysisLayout.setOrientation(HORIZONTAL);
        analysisLayout.setGravity(Gravity.LEFT);
        analysisLayout.setLayoutParams(layParams);
        analysisLayout.setVisibility(View.GONE);
        ImageView iv = new ImageView(mContext);
        iv.setImageDrawable(mContext.getResources().getDrawable(R.drawable.pic_process));
        iv.setPadding(30,0,10,0);
        analysisLayout.addView(iv);

        mAnalysisView = new ExamTextView(mContext);
        analysisLayout.addView(mAnalysisView);
        addView(analysisLayout);
    }

    private void init(Context context) {
        mContext = context;
        setOrientation(LinearLayout.VERTICAL);
        // Must be created before initViews, which attaches it to the sound button. It reads mData
        // at click time, and init(data, ...) is what sets mData.
        mOnSoundClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
                ExamUtils.play(mDownloader, mData.mSound);
			}
        };

        initViews();
        Log.i(TAG, "-----------》init 两个参数");
    }

    /**
     * Returns false only for null data. Any non-null data is cast to the fill-blank type, so
     * passing another item type throws ClassCastException.
     */
    @Override
    public boolean init(ExamItemData data, ExamSystemDownloader downloader,
            OnContentLoadedListener listener) {
        if (data == null) {
            return false;
        }
        mData = (ExamFillBlankData) data;
        mDownloader = downloader;
        mOnLoadedListener = listener;
        Log.e("fillBlankContent","-1-"+mData.mContent);
        // 题干及填空
        mTitleView.setHtmlText("<html>" + mData.mContent + "</html>", mData.mAnswerItem, mDownloader);
        Log.e(TAG,"图片id:"+mData.mContent);
        String answerText = mContext.getString(R.string.exam_system_paper_view_answer);
        analysisPrefix = mContext.getString(R.string.exam_system_paper_view_analysis);
        // Joins the expected answers after the answer label, with a separator between items but
        // not after the last one. For example, answers "3" and "5" give label + "3;    5".
        int index = 0;
        for (String answerItem : mData.mAnswerItem) {
            answerText = answerText + answerItem;
            index ++;
            if(index < mData.mAnswerItem.size()){
                answerText += ";    ";
            }
        }
        // An empty prefix marks that the question has no analysis. submit checks for it and keeps
        // the analysis row hidden in that case.
        if(mData.mAnalysis==null||mData.mAnalysis.isEmpty()){
            analysisPrefix = "";
        }
        mAnswerView.setHtmlText("<html>" + answerText + "</html>", mDownloader, null);
        Log.e("55151652","-2-"+(analysisPrefix+mData.mAnalysis));
        mAnalysisView.setHtmlText("<html>" + analysisPrefix+mData.mAnalysis + "</html>", mDownloader, null);

        // The loaded callback fires after the three texts are set, but before the sound button is
        // configured and the title row is made visible.
        if (mOnLoadedListener != null) {
            mOnLoadedListener.onLoadedOk();
        }
        ExamUtils.enableSoundButton(mTitleSoundButton, mData, mDownloader, mData.mSound);
        mTitleContainer.setVisibility(View.VISIBLE);
        Log.i(TAG, "-----------》init 三个参数");
        return true;
    }

    @Override
    public Type getType() {
        return Type.TYPE_FILL_BLANK;
    }

    @Override
    public View getView() {
        return this;
    }

    /**
     * Reads the stored data's score, so init(data, ...) must have run first.
     */
    @Override
    public float getTotalScore() {
        return mData.mScore;
    }

    /**
     * Each correct blank earns an equal share of the total; with 25 points and 4 answers, each
     * blank is worth 6.25. Blanks are matched to answers by position using exact, case-sensitive
     * string equality, and answers beyond the user array are skipped. Scoring also recolors each
     * checked blank, one color for correct and another for wrong, so calling it changes what is
     * displayed.
     */
    @Override
    public float getScore() {
        float score = 0;
        float itemScore = mData.mScore * 1.0f / mData.mAnswerItem.size();
        String[] userDefAnswer = mTitleView.getBlankText();
        // These edit views are indexed in step with the blank texts returned just above.
        EditText[] ets = mTitleView.getBlankTextViews();
        if (userDefAnswer == null) {
            return 0.0f;
        }
        
        int count = 0, index = 0;
        for (String answer : mData.mAnswerItem) {
            if (index < userDefAnswer.length) {
                Log.e(TAG, "idx : " + index + ", s: " + answer + ", answer: " + userDefAnswer[index]);
                if (userDefAnswer[index] != null && userDefAnswer[index].equals(answer)) {
                	ets[index].setTextColor(Color.parseColor("#0d7bc1"));
                    count++;
                    score += itemScore;
                } else {
                	ets[index].setTextColor(Color.parseColor("#bb3939"));
                }
                index++;
            }
        }
        // When every answer matched, the exact total replaces the summed shares, which avoids
        // float rounding. With no expected answers, a count of 0 already meets the size, so the
        // full score is returned.
        if (count >= mData.mAnswerItem.size()) {
            score = mData.mScore;
        }
        return score;
    }

    /**
     * Returns the item to its unanswered state so it can be retried after submit. Blank colors set
     * by getScore are reset to opaque blue.
     */
    @Override
    public void clear() {
    	//答案和解析默认隐藏
    	answerLayout.setVisibility(View.GONE);
    	analysisLayout.setVisibility(View.GONE);
    	//正确或者错误的图标默认隐藏
    	judgeImage.setVisibility(View.GONE);
    	
    	//输入框再可用
    	mTitleView.enable(true);
    	mTitleView.clear();
    	EditText[] ets = mTitleView.getBlankTextViews();
    	if(ets != null){
    		for(int i = 0; i < ets.length ; i ++){
    			if(ets[i] != null){
    				ets[i].setTextColor(0xff0000FF);
    			}
    		}
    	}
    }

    @Override
    public void release() {
        // Detaches all rows first, then releases the three text views that hold loaded content.
        removeAllViews();
        if (mTitleView != null) {
            mTitleView.release();
        }
        if (mAnswerView != null) {
            mAnswerView.release();
        }
        if (mAnalysisView != null) {
            mAnalysisView.release();
        }
    }

    @Override
    public void setJudgeImage(int resid) {
        judgeImage.setImageResource(resid);
    }

    @Override
    public void showJudgeImage(boolean show) {
        if(show){
            judgeImage.setVisibility(View.VISIBLE);
        } else {
            judgeImage.setVisibility(View.GONE);
        }
    }

    @Override
    public void showAnalysis(boolean show) {

    }

    /**
     * Reveals the expected answer, and the analysis only when init found analysis text. It also
     * disables input so the blanks can no longer be edited.
     */
    @Override
    public void submit() {
        if(!"".equals(analysisPrefix)){
            analysisLayout.setVisibility(View.VISIBLE);
        }
        answerLayout.setVisibility(View.VISIBLE);
        mTitleView.enable(false);
    }

	@Override
	public int control(int key, int value, int para1, Object para2) {
		return 0;
	}

	/**
	 * Restores previously saved blank texts; this is the counterpart of getExamItemData.
	 */
	@Override
	public void setExamItemData(List<Object> list) {
		if(mTitleView != null){
			mTitleView.setBlankText(list);
		}
	}

	/**
	 * Copies the blank texts, in order, into a new list. The list is empty when the title view
	 * reports no blanks.
	 */
	@Override
	public List<Object> getExamItemData() {
		List<Object> list = new ArrayList<Object>();
		if(mTitleView != null){
			String[] result = mTitleView.getBlankText();
			if(result != null){
				for(String s:result){
					list.add(s);
				}
			}
		}
		return list;
	}

    /**
     * Returns the raw content as stored, without the html wrapper that init adds for display.
     */
    @Override
    public String getTopicString() {
        return mData.mContent;
    }
}
