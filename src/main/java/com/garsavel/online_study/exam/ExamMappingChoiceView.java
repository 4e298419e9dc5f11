/*
 * Builds and drives one mapping-choice exam item, where blanks in HTML question text are filled
 * from a list of candidate texts. The object must be set up first by init with data, downloader
 * and listener. That call builds, in order, a title row (sound button plus ExamMappingTextView), a
 * hidden judge-image row, and hidden answer and analysis rows. submit reveals the correct answers
 * and disables the text view; getScore grades and colours each blank; clear undoes both.
 * mAnswerText, the correct candidate indices read from the text view, is loaded lazily and shared
 * by the answer string and scoring.
 */
package com.garsavel.online_study.exam;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garsavel.online_study.nearme.gamecenter.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 选字组词
 */
public class ExamMappingChoiceView extends LinearLayout implements ExamItem {
    private static final String TAG = "ExamMappingChoiceView";
    private ExamMappingChoiceData mData;

    private ExamMappingTextView mTextView;
    private LinearLayout mTitleContainer;
    private LinearLayout answerLayout;
    private ExamTextView mAnswerView;
    private LinearLayout analysisLayout;
    private ExamTextView mAnalysisView;

    private ImageButton mTitleSoundButton;
    private ExamTextView.OnTextLayoutListener mOnTextLayoutListener;
    private OnClickListener mOnSoundClickListener;
    /**
     * Strings from mTextView.getAnswerText, each parsed as an index into mData.mCandiateTexts;
     * null until first read.
     */
    private ArrayList<String> mAnswerText;
    private Context mContext;
    private ExamSystemDownloader mDownloader;
    /**
     * First holds the answer string, then the analysis label. The label is cleared to empty when
     * there is no analysis, and submit shows the analysis row only when this is non-empty.
     */
    private String answerText;
    private ImageView judgeImage;

    public ExamMappingChoiceView(Context context) {
        super(context);
        init(context);
    }

    private void init(final Context context) {
        Log.i(TAG, "init 选字组词");
        mContext = context;
        setOrientation(LinearLayout.VERTICAL);
        // The sound button stays invisible until the title text has been laid out;
        // ExamUtils.enableSoundButton then decides from mData whether the button is usable.
        mOnTextLayoutListener = new ExamTextView.OnTextLayoutListener() {

            @Override
            public void onLayouted(int left, int top, int right, int bottom) {
                mTitleSoundButton.setVisibility(View.VISIBLE);
                ExamUtils.enableSoundButton(mTitleSoundButton, mData);
            }
        };
        mOnSoundClickListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                ExamUtils.play(mDownloader, mData.mSound);
            }
        };
    }

    private void addTextView() {
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mTitleContainer = new LinearLayout(mContext);
        mTitleContainer.setOrientation(HORIZONTAL);
        mTitleContainer.setLayoutParams(params1);
        // params1 is the same object given to both the container and the sound button, so this
        // right margin applies to both even though it is set after setLayoutParams.
        params1.rightMargin = (int) getResources().getDimension(R.dimen.exam_system_title_sound_button_right_margin);
        mTitleSoundButton = new ImageButton(mContext);
        mTitleSoundButton.setBackgroundResource(R.drawable.exam_system_choice_title_sound);
        mTitleSoundButton.setLayoutParams(params1);
        mTitleSoundButton.setVisibility(INVISIBLE);
        mTitleSoundButton.setOnClickListener(mOnSoundClickListener);
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params2.topMargin = (int) getResources().getDimension(R.dimen.exam_system_title_view_top_margin);
        mTextView = new ExamMappingTextView(mContext);
        mTextView.setLayoutParams(params2);
        mTextView.setPadding(30, 0, 0, 0);
        Log.i(TAG, "111<html>" + mData.mContent + "</html>");
        // The candidate texts and MODE_MAPPING_CHOICE let the text view build its blanks; the
        // layout listener reveals the sound button.
        mTextView.setHtmlText("<html>" + mData.mContent + "</html>", mData.mCandiateTexts, ExamMappingTextView.MODE_MAPPING_CHOICE, mOnTextLayoutListener, mDownloader);
        mTitleContainer.addView(mTitleSoundButton);
        mTitleContainer.addView(mTextView);
        addView(mTitleContainer);
        LinearLayout judgeLayout = new LinearLayout(mContext);

        judgeLayout.setPadding(0, 0, 50, 0);
        // Shares params2 with mTextView, so the judge row also gets the title's top margin.
        judgeLayout.setLayoutParams(params2);
        judgeLayout.setGravity(Gravity.RIGHT);
        judgeImage = new ImageView(mContext);
        LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        judgeImage.setLayoutParams(params3);
        judgeImage.setVisibility(View.GONE);
        judgeLayout.addView(judgeImage);
        // Index 1 puts the judge row directly under the title row and above the answer and
        // analysis rows added later.
        addView(judgeLayout, 1);

    }

    /**
     * Builds the answer label followed by the candidate text for each index, separated by a
     * semicolon and spaces. An index that fails to parse or is out of range contributes an empty
     * string. Example: indices "2","0" with candidates a, b, c give label + "c;    a". Returns an
     * empty string, without the label, when mAnswerText is null.
     */
    private String getAnswerString() {
        if (mAnswerText == null) {
            return "";
        }
        String ret = mContext.getString(R.string.exam_system_paper_view_answer);
        String answerTextItem;
        int count = 0;
        for (String s : mAnswerText) {
            try {
                int index = Integer.parseInt(s);
                answerTextItem = mData.mCandiateTexts.get(index);
            } catch (Exception e) {
                e.printStackTrace();
                answerTextItem = "";
            }
            ret += answerTextItem;
            count++;
            if (count < mAnswerText.size()) {
                ret += ";    ";
            }
        }
        return ret;
    }

    private void addAnswerView() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        answerText = "";
        // Must run after addTextView, which creates mTextView.
        mAnswerText = mTextView.getAnswerText();
        if (mAnswerText != null) {
            answerText = getAnswerString();
        }

        answerLayout = new LinearLayout(mContext);
        answerLayout.setOrientation(LinearLayout.HORIZONTAL);
        answerLayout.setGravity(Gravity.LEFT);
        answerLayout.setLayoutParams(params);
        answerLayout.setVisibility(View.GONE);
        ImageView answerImage = new ImageView(mContext);
        answerImage.setPadding(30, 0, 0, 0);
        answerImage.setImageResource(R.drawable.pic_answer);
        answerLayout.addView(answerImage);
        mAnswerView = new ExamTextView(mContext);
        mAnswerView.setPadding(10, 0, 0, 0);
        mAnswerView.setHtmlText("<html>" + answerText + "</html>", mDownloader, null);
        // This is the same params object already set on answerLayout, so the margin still takes
        // effect.
        params.topMargin = (int) getResources().getDimension(R.dimen.exam_system_answer_view_top_margin);
        answerLayout.addView(mAnswerView);
        addView(answerLayout);

        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        answerText = mContext.getString(R.string.exam_system_paper_view_analysis);
        analysisLayout = new LinearLayout(mContext);
        analysisLayout.setOrientation(LinearLayout.HORIZONTAL);
        analysisLayout.setGravity(Gravity.LEFT);
        analysisLayout.setLayoutParams(params2);
        analysisLayout.setVisibility(View.GONE);
        ImageView analysisImage = new ImageView(mContext);
        analysisImage.setPadding(30, 0, 0, 0);
        analysisImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.pic_process));
        analysisLayout.addView(analysisImage);
        mAnalysisView = new ExamTextView(mContext);
        mAnalysisView.setPadding(10, 0, 0, 0);
        // With no analysis, the label is dropped and answerText is left empty, which also keeps
        // submit from showing this row.
        if (mData.mAnalysis == null || mData.mAnalysis.isEmpty()) {
            answerText = "";
        }
        mAnalysisView.setHtmlText("<html>" + answerText + mData.mAnalysis + "</html>", mDownloader, null);
        analysisLayout.addView(mAnalysisView);
        addView(analysisLayout);

    }

    @Override
    public View getView() {
        return this;
    }

    /**
     * Returns false for null data without building anything, and any data type other than
     * ExamMappingChoiceData fails the cast. The listener is told synchronously once all views
     * exist.
     */
    @Override
    public boolean init(ExamItemData data, ExamSystemDownloader downloader, OnContentLoadedListener listener) {
        Log.i(TAG, " 3 init data");
        if (data == null) {
            return false;
        }
        mData = (ExamMappingChoiceData) data;
        mDownloader = downloader;
        addTextView();
        addAnswerView();
        if (listener != null) {
            listener.onLoadedOk();
        }
        return true;
    }

    @Override
    public ExamItem.Type getType() {
        return ExamItem.Type.TYPE_MAPPING_CHOICE;
    }

    /**
     * Ignores all arguments and always returns 0.
     */
    @Override
    public int control(int paperState, int itemState, int action, Object param) {
        return 0;
    }

    @Override
    public void submit() {
        // Reads the correct answers lazily if they were not available when the views were built.
        if (mAnswerText == null) {
            mAnswerText = mTextView.getAnswerText();
        }
        String ret = getAnswerString();
        mAnswerView.setHtmlText("<html>" + ret + "</html>", mDownloader, null);
        answerLayout.setVisibility(View.VISIBLE);
        if (!"".equals(answerText)) {
            analysisLayout.setVisibility(View.VISIBLE);
        }
        mTextView.enable(false);
    }

    @Override
    public float getTotalScore() {
        return mData.mScore;
    }

    /**
     * Splits mData.mScore evenly across the blanks and adds one share per blank whose text equals
     * the candidate at the matching answer index, ignoring case. Matched blanks turn blue and
     * others red. Example: score 15 with three blanks gives 5 each, so two right answers score 10.
     * A question with no blanks scores full marks, while missing answers or blank texts score 0.
     */
    @Override
    public float getScore() {
        if (mAnswerText == null) {
            mAnswerText = mTextView.getAnswerText();
        }
        if (mAnswerText == null) {
            return 0;
        }
        String[] sourceTexts = mTextView.getBlankText();
        TextView[] textViews = mTextView.getBlansTextViews();
        if (sourceTexts == null) {
            return 0;
        }
        int sourceSize = sourceTexts.length;
        float itemScore = 0;
        if (sourceSize > 0) {
            itemScore = mData.mScore * 1.0f / sourceSize;
        } else {
            return mData.mScore;
        }
        int answerCount = mAnswerText.size();
        String[] answerText = new String[answerCount];
        String answerItem;
        int i = 0;
        for (String s : mAnswerText) {
            try {
                int index = Integer.parseInt(s);
                answerItem = mData.mCandiateTexts.get(index);
            } catch (Exception e) {
                e.printStackTrace();
                answerItem = "";
            }
            answerText[i] = answerItem;
            i++;
        }
        float score = 0;
        int rightCount = 0;
        for (i = 0; i < answerText.length; i++) {

            // Answers beyond the number of blanks are ignored; blanks without a matching answer
            // are left uncoloured and unscored.
            if (i < sourceSize) {
                String source = sourceTexts[i];
                Log.i(TAG, "选字组词answers[i]:" + source + "," + "answerText[i]:" + answerText[i]);

                if (source != null && source.compareToIgnoreCase(answerText[i]) == 0) {
                    textViews[i].setTextColor(Color.BLUE);
                    rightCount++;
                    score = score + itemScore;
                } else {
                    textViews[i].setTextColor(Color.RED);
                }
            }

        }

        // Only reachable when every blank is right; it returns mData.mScore itself instead of the
        // float sum of shares.
        if (rightCount >= sourceSize) {
            score = mData.mScore;
        }
        return score;
    }

    /**
     * Hides the answer, analysis and judge rows, re-enables and empties the blanks, and resets
     * their colour to blue, the colour getScore uses for a correct blank.
     */
    @Override
    public void clear() {
        answerLayout.setVisibility(View.GONE);
        analysisLayout.setVisibility(View.GONE);
        judgeImage.setVisibility(View.GONE);
        mTextView.enable(true);
        mTextView.clear();
        TextView[] textViews = mTextView.getBlansTextViews();
        if (textViews != null) {

            for (int i = 0; i < textViews.length; i++) {

                if (textViews[i] != null) {
                    textViews[i].setTextColor(Color.BLUE);
                }
            }
        }
    }

    @Override
    public void release() {
        // The release calls are guarded because init may have returned early, before these views
        // were created.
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
    }

    @Override
    public void setJudgeImage(int ansStatus) {
        // ansStatus is used directly as a drawable resource id.
        judgeImage.setImageResource(ansStatus);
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
     * Does nothing; the analysis row is shown only by submit.
     */
    @Override
    public void showAnalysis(boolean show) {
    }

    /**
     * Restores blank contents, for example a list produced by getExamItemData, then redraws. The
     * call is ignored if the text view has not been built yet.
     */
    @Override
    public void setExamItemData(List<Object> datas) {
        if (mTextView != null) {
            Log.i(TAG, "设置的数据" + datas.toString());
            mTextView.setBlansTextViews(datas);
            mTextView.invalidate();
        }
    }

    /**
     * Returns the current blank texts in blank order, or an empty list when nothing has been
     * built.
     */
    @Override
    public List<Object> getExamItemData() {
        List<Object> datas = new ArrayList<Object>();
        if (mTextView != null) {
            String[] selections = mTextView.getBlankText();
            if (selections != null) {
                for (String selection : selections) {
                    Log.i(TAG, "获取的数据" + selection);
                    datas.add(selection);
                }
            }
        }
        return datas;

    }

    /**
     * Returns the raw question HTML from the data, without the html wrapper added for display.
     */
    @Override
    public String getTopicString() {
        return mData.mContent;
    }

}
