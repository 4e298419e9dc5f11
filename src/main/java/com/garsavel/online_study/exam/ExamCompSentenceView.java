/*
 * Shows a sentence-composition question: the answer words are shuffled into candidates for the
 * blanks of an ExamMappingTextView, and the blank texts are graded against the answers in order.
 * init(data, ...) must run before the other ExamItem methods, because it sets mData and builds the
 * rows. Those rows are a title row with a sound button and the question, a judge-image row at
 * index 1, then hidden answer and analysis rows. submit reveals the answer, and the analysis if
 * there is one, and locks the blanks; clear hides them again and unlocks and empties the blanks.
 */
package com.garsavel.online_study.exam;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garsavel.online_study.nearme.gamecenter.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ExamCompSentenceView extends LinearLayout implements ExamItem {
    private static final String TAG = "ExamCompSentence";
    /**
     * Answer row, hidden until submit.
     */
    private LinearLayout answerLayout;
    private LinearLayout analysisLayout;
    private Context mContext;
    private LinearLayout mTitleContainer;
    private ImageButton mTitleSoundButton;
    private ExamMappingTextView mTextView;
    private ExamTextView mAnswerView;
    private ExamTextView mAnalysisView;
    private ImageView judgeImage;
    private ExamCompSentenceData mData;
    /**
     * Shuffled candidate words, computed only once, so a later init keeps the same order.
     */
    private ArrayList<String> mCandiateText;
    /**
     * Label placed before the analysis text. It is set to "" when there is no analysis, and submit
     * checks it to keep the analysis row hidden.
     */
    private String analysisPrefix;

    private OnClickListener mOnSoundClickListener;
    private ExamTextView.OnTextLayoutListener mOnTextLayoutListener;
    private ExamSystemDownloader mDownloader;

    public ExamCompSentenceView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        setOrientation(LinearLayout.VERTICAL);

        mOnSoundClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Plays the item's sound through the downloader.
                ExamUtils.play(mDownloader, mData.mSound);
            }
        };

        // The sound button stays invisible until the question text has been laid out. It then
        // becomes visible, gets its click handler and has ExamUtils.enableSoundButton applied with
        // the item's sound.
        mOnTextLayoutListener = new ExamTextView.OnTextLayoutListener() {
            @Override
            public void onLayouted(int maxWidth, int maxHeight, int baseLine, int lineCount) {
                mTitleSoundButton.setVisibility(View.VISIBLE);
                mTitleSoundButton.setOnClickListener(mOnSoundClickListener);
                ExamUtils.enableSoundButton(mTitleSoundButton, mData,
                        mDownloader, mData.mSound);
            }
        };
    }

    /**
     * Picks a random remaining answer, removes it, and repeats until the copy is empty, keeping
     * only non-empty words. For example, "I", "" and "run" give "I" and "run" in random order.
     * Working on a copy leaves mAnswerTexts intact for grading.
     */
    private ArrayList<String> getCandiatesList() {
        ArrayList<String> candiates = new ArrayList<String>();
        ArrayList<String> answer = new ArrayList<String>(mData.mAnswerTexts);
        Random r = new Random();
        while (answer.size() > 0) {
            int index = r.nextInt(65535) % answer.size();
            String word = answer.get(index);
            if (!word.isEmpty()) {
                candiates.add(word);
            }
            answer.remove(index);
        }
        return candiates;
    }

    /**
     * Builds the title row (sound button, then question text) and inserts a right-aligned
     * judge-image row at child index 1, directly under the title.
     */
    private void addTextView() {
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        // 标题父控件
        mTitleContainer = new LinearLayout(mContext);
        mTitleContainer.setOrientation(LinearLayout.HORIZONTAL);
        mTitleContainer.setLayoutParams(layoutParams);
        // 标题喇叭
        layoutParams.rightMargin =
                (int) getResources().getDimension(
                        R.dimen.exam_system_title_sound_button_right_margin);
        mTitleSoundButton = new ImageButton(mContext);
        mTitleSoundButton.setBackgroundResource(R.drawable.exam_system_choice_title_sound);
        mTitleSoundButton.setLayoutParams(layoutParams);
        mTitleSoundButton.setVisibility(View.INVISIBLE);

        // 标题
        LayoutParams textParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        textParams.topMargin = (int) getResources().getDimension(R.dimen.exam_system_title_view_top_margin);
        mTextView = new ExamMappingTextView(mContext);
        mTextView.setLianCiChengju(true);
        mTextView.setLayoutParams(textParams);
        mTextView.setPadding(30, 0, 0, 0);
        // The question is wrapped in html tags and shown in compose-sentence mode with the
        // shuffled candidates; the layout listener reveals the sound button.
        mTextView.setHtmlText("<html>" + mData.mContent + "</html>",
                mCandiateText, ExamMappingTextView.MODE_COMP_SENTENCE,
                mOnTextLayoutListener, mDownloader);

        mTitleContainer.addView(mTitleSoundButton);
        mTitleContainer.addView(mTextView);

        this.addView(mTitleContainer);
        // 正误图片
        LinearLayout ll = new LinearLayout(mContext);
        ll.setPadding(0, 0, 50, 0);
        ll.setLayoutParams(textParams);
        ll.setGravity(Gravity.RIGHT);
        judgeImage = new ImageView(mContext);
        LayoutParams judgeImageLp = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        judgeImage.setLayoutParams(judgeImageLp);
        judgeImage.setVisibility(View.GONE);
        ll.addView(judgeImage);
        addView(ll, 1);
    }

    /**
     * Joins the non-empty answers after the answer label with ";    ", so "a", "" and "b" become
     * label + "a;    b". Returns "" when there are no answers.
     */
    private String getAnswerString() {
        if (mData.mAnswerTexts == null || mData.mAnswerTexts.size() <= 0) {
            return "";
        }

        int count = 0;
        String answer = mContext.getString(R.string.exam_system_paper_view_answer);
        for (String item : mData.mAnswerTexts) {
            if (item.isEmpty()) {
                continue;
            }
            if (count > 0) {
                answer += ";    ";
            }
            answer += item;
            ++count;
        }
        return answer;
    }

    /**
     * Builds the answer row and the analysis row, each an icon followed by an ExamTextView, and
     * both hidden until submit.
     */
    private void addAnswerView() {
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        // 答案父控件
        answerLayout = new LinearLayout(mContext);
        answerLayout.setOrientation(LinearLayout.HORIZONTAL);
        answerLayout.setGravity(Gravity.LEFT);
        answerLayout.setLayoutParams(layoutParams);
        answerLayout.setVisibility(View.GONE);
        // 答案图片
        ImageView answerImage = new ImageView(mContext);
        answerImage.setPadding(30, 0, 0, 0);
        answerImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.pic_answer));
        answerLayout.addView(answerImage);
        // 答案
        mAnswerView = new ExamTextView(mContext);

        mAnswerView.setPadding(10, 0, 0, 0);
        mAnswerView.setHtmlText("<html>" + getAnswerString() + "</html>", mDownloader, null);
        layoutParams.topMargin =
                (int) getResources().getDimension(R.dimen.exam_system_answer_view_top_margin);
        answerLayout.addView(mAnswerView);
        addView(answerLayout);
        // 解析
        LayoutParams analysisLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        analysisPrefix = mContext.getString(R.string.exam_system_paper_view_analysis);
        analysisLayout = new LinearLayout(mContext);
        analysisLayout.setOrientation(LinearLayout.HORIZONTAL);
        analysisLayout.setGravity(Gravity.LEFT);
        analysisLayout.setLayoutParams(analysisLayoutParams);
        analysisLayout.setVisibility(View.GONE);
        // 解析图片
        ImageView analysisImage = new ImageView(mContext);
        analysisImage.setPadding(30, 0, 0, 0);
        analysisImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.pic_process));
        analysisLayout.addView(analysisImage);
        // 解析内容
        mAnalysisView = new ExamTextView(mContext);

        mAnalysisView.setPadding(10, 0, 0, 0);
        // An empty or null analysis clears the prefix, so submit knows there is nothing to show.
        if (mData.mAnalysis == null || mData.mAnalysis.isEmpty()) {
            analysisPrefix = "";
        }
        mAnalysisView.setHtmlText("<html>" + analysisPrefix + mData.mAnalysis + "</html>",mDownloader,null);
        analysisLayout.addView(mAnalysisView);
        addView(analysisLayout);
    }

    /**
     * Returns false only for null data. The cast requires an ExamCompSentenceData. The listener is
     * told the content loaded right after the views are built.
     */
    @Override
    public boolean init(ExamItemData data, ExamSystemDownloader downloader,
            OnContentLoadedListener listener) {

        if (data == null) {
            return false;
        }

        mData = (ExamCompSentenceData) data;
        mDownloader = downloader;
        if (mCandiateText == null) {
            mCandiateText = getCandiatesList();
        }

        addTextView();
        addAnswerView();

        if (listener != null) {
            listener.onLoadedOk();
        }
        return true;
    }

    @Override
    public Type getType() {
        return Type.TYPE_COMPOSE_SENTENCE;
    }

    @Override
    public void submit() {
        answerLayout.setVisibility(View.VISIBLE);
        if (!"".equals(analysisPrefix)){
            analysisLayout.setVisibility(View.VISIBLE);
        }

        mTextView.enable(false);
    }

    @Override
    public float getTotalScore() {
        return mData.mScore;
    }

    /**
     * Splits mScore evenly across the blanks and compares answer i with blank i, ignoring case. A
     * match colours the blank blue and adds one share; a mismatch colours it red. For example, 20
     * points, 4 blanks and 3 matches give 15. A null blank array scores 0, and a zero-length one
     * reaches the full-score branch at once.
     */
    @Override
    public float getScore() {
        String[] blankText = mTextView.getBlankText();
        TextView[] tv = mTextView.getBlansTextViews();

        if (blankText == null) {
            return 0;
        }

        float itemScore = 1.f * mData.mScore / blankText.length;
        int index = 0;
        int correctCount = 0;
        float score = 0;
        for (String ans : mData.mAnswerTexts) {
            if (index >= blankText.length) {
                break;
            }

            if (ans.compareToIgnoreCase(blankText[index]) == 0) {
                tv[index].setTextColor(Color.BLUE);
                score += itemScore;
                ++correctCount;
            } else {
                tv[index].setTextColor(Color.RED);
            }

            ++index;
        }

        // Returning mScore directly keeps a full match exact, rather than a float sum such as 3 ×
        // 6.666… that can fall short of 20.
        if (correctCount >= blankText.length) {
            return mData.mScore;
        }

        return score;
    }

    @Override
    public void clear() {
        answerLayout.setVisibility(View.GONE);
        analysisLayout.setVisibility(View.GONE);
        judgeImage.setVisibility(View.GONE);
        mTextView.enable(true);
        mTextView.clear();

        TextView[] tv = mTextView.getBlansTextViews();
        if (tv != null) {
            for (int i = 0; i < tv.length; i++) {
                if (tv[i] != null) {
                    tv[i].setTextColor(Color.BLUE);
                }
            }
        }
    }

    @Override
    public int control(int cmd, int arg1, int arg2, Object obj) {
        return 0;
    }

    @Override
    public List<Object> getExamItemData() {
        return null;
    }

    @Override
    public void setExamItemData(List<Object> data) {
    }

    @Override
    public void release() {
        removeAllViews();
        if (mTextView != null) {
            mTextView.release();
        }
        if (mAnswerView != null) {
            mAnswerView.release();
        }
        if(mAnalysisView != null){
            mAnalysisView.release();
        }
    }


    @Override
    public void setJudgeImage(int id) {
        judgeImage.setImageResource(id);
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
    public void showAnalysis(boolean isShow) {
    }

    @Override
    public String getTopicString() {
        return mData.mContent;
    }

    @Override
    public View getView() {
        return this;
    }
}
