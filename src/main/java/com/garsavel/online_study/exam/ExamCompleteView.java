/*
 * Builds a fill-the-gap question as a vertical stack: a row with the sound button and stem, a
 * right-aligned judge mark, then answer and analysis rows that stay hidden until submit. The gaps
 * only get their dropdowns once the stem's ExamTextView reports its layout. At that point
 * addSpinners lays a Spinner over each mapping span, and the span texts are read as the right
 * candidate indices used for scoring and for the answer line. Spinner position p stands for
 * candidate p − 1, so position 0 is the blank entry and is stored as −1. Answers restored before
 * layout wait in mPendingData.
 */
package com.garsavel.online_study.exam;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.garsavel.online_study.exam.ExamTextView.SpanType;
import com.garsavel.online_study.nearme.gamecenter.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 补全题 (buquan). The stem marks each gap like the mapping question does, with
 * {@code <dyitem>n</dyitem>} where n is the 0-based index of the right candidate. Each gap gets a
 * Spinner over an empty entry (the untouched gap) and the candidate texts (ExamCompleteSpinnerAdapter);
 * every right gap earns an equal share of the score.
 */
public class ExamCompleteView extends LinearLayout implements ExamItem {
    private static final String TAG = "ExamCompleteView";
    // room for the spinner's arrow beside the widest candidate
    private static final int SPINNER_EXTRA_WIDTH = 60;

    private Context mContext;
    private ExamCompleteData mData;
    private ExamSystemDownloader mDownloader;

    private FrameLayout mStemLayout;
    private ExamTextView mTextView;
    private ImageButton mTitleSoundButton;
    private ImageView judgeImage;
    private LinearLayout answerLayout;
    private ExamTextView mAnswerView;
    private LinearLayout analysisLayout;
    private ExamTextView mAnalysisView;

    /**
     * One Spinner per mapping span, in span order. It stays null until the stem has been laid out,
     * which is why getScore, enable, clear, getExamItemData and setExamItemData all check it.
     */
    private Spinner[] mSpinners;
    /**
     * The text of each mapping span, read as the 0-based right candidate index of that gap; null
     * until layout.
     */
    private ArrayList<String> mAnswerText;
    /**
     * Selections passed to setExamItemData before the spinners existed. A later early call
     * overwrites an earlier one.
     */
    private List<Object> mPendingData;

    public ExamCompleteView(Context context) {
        super(context);
        mContext = context;
        setOrientation(LinearLayout.VERTICAL);
    }

    @Override
    public boolean init(ExamItemData data, ExamSystemDownloader downloader, final OnContentLoadedListener listener) {
        // Without data, no views are built and false is returned.
        if (data == null) {
            return false;
        }
        mData = (ExamCompleteData) data;
        mDownloader = downloader;
        // The stem row and judge row come first, then the hidden answer and analysis rows; this
        // sets the vertical order of the children.
        addTextView(listener);
        addAnswerView();
        return true;
    }

    private void addTextView(final OnContentLoadedListener listener) {
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params1.rightMargin = (int) getResources().getDimension(R.dimen.exam_system_title_sound_button_right_margin);
        LinearLayout titleContainer = new LinearLayout(mContext);
        titleContainer.setOrientation(HORIZONTAL);
        mTitleSoundButton = new ImageButton(mContext);
        mTitleSoundButton.setBackgroundResource(R.drawable.exam_system_choice_title_sound);
        mTitleSoundButton.setLayoutParams(params1);
        // INVISIBLE rather than GONE keeps the button's room, so the stem does not shift when the
        // button appears after layout.
        mTitleSoundButton.setVisibility(INVISIBLE);
        mTitleSoundButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ExamUtils.play(mDownloader, mData.mSound);
            }
        });

        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params2.topMargin = (int) getResources().getDimension(R.dimen.exam_system_title_view_top_margin);
        mStemLayout = new FrameLayout(mContext);
        mStemLayout.setLayoutParams(params2);
        mStemLayout.setPadding(30, 0, 0, 0);
        mTextView = new ExamTextView(mContext);
        // Set before the HTML is handed to the stem.
        mTextView.setCandiateWidth(getCandiateWidth());
        mTextView.setHtmlText("<html>" + mData.mContent + "</html>", mDownloader, new ExamTextView.OnTextLayoutListener() {
            @Override
            public void onLayouted(int layoutWidth, int paddingLeft, int viewWidth, int viewHeight) {
                // Span bounds exist only once the stem is laid out. So the spinners, the right
                // answers and the full answer line are all built here.
                addSpinners();
                mAnswerText = mTextView.getSpansText(SpanType.SPAN_TYPE_MAPPING);
                // Rebuilt now that mAnswerText is known; the text set in addAnswerView held only
                // the label.
                mAnswerView.setHtmlText("<html>" + getAnswerString() + "</html>", mDownloader, null);
                mTitleSoundButton.setVisibility(View.VISIBLE);
                ExamUtils.enableSoundButton(mTitleSoundButton, mData);
                if (listener != null) {
                    listener.onLoadedOk();
                }
            }
        });
        mStemLayout.addView(mTextView);
        titleContainer.addView(mTitleSoundButton);
        titleContainer.addView(mStemLayout);
        addView(titleContainer);

        LinearLayout judgeLayout = new LinearLayout(mContext);
        judgeLayout.setPadding(0, 0, 50, 0);
        judgeLayout.setLayoutParams(params2);
        judgeLayout.setGravity(Gravity.RIGHT);
        judgeImage = new ImageView(mContext);
        judgeImage.setVisibility(View.GONE);
        judgeLayout.addView(judgeImage);
        addView(judgeLayout);
    }

    private float getCandiateTextSize() {
        return getResources().getDimension(R.dimen.text_size_24);
    }

    /**
     * Measures every candidate at the spinner text size and keeps the widest. Candidates 80 and
     * 120 px wide give 120 + 60 = 180; with no candidates the result is 60.
     */
    private int getCandiateWidth() {
        TextPaint paint = new TextPaint();
        paint.setTextSize(getCandiateTextSize());
        Rect bound = new Rect();
        int width = 0;
        for (String text : mData.mCandiateTexts) {
            paint.getTextBounds(text, 0, text.length(), bound);
            width = Math.max(width, bound.width());
        }
        return width + SPINNER_EXTRA_WIDTH;
    }

    private void addSpinners() {
        ArrayList<RectF> rects = mTextView.getSpansBound(SpanType.SPAN_TYPE_MAPPING);
        mSpinners = new Spinner[rects.size()];
        // A copy, so putting the blank entry first leaves mData.mCandiateTexts unchanged. The same
        // list then backs every spinner's adapter.
        ArrayList<String> entries = new ArrayList<String>(mData.mCandiateTexts);
        entries.add(0, "");
        for (int i = 0; i < rects.size(); i++) {
            RectF rect = rects.get(i);
            // Each spinner takes its span's left, top and rounded width inside the stem frame, so
            // it sits over its gap.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    Math.round(rect.width()), FrameLayout.LayoutParams.WRAP_CONTENT);
            params.leftMargin = (int) rect.left;
            params.topMargin = (int) rect.top;
            Spinner spinner = new Spinner(mContext, Spinner.MODE_DROPDOWN);
            spinner.setAdapter(new ExamCompleteSpinnerAdapter(mContext, entries));
            spinner.setLayoutParams(params);
            mStemLayout.addView(spinner);
            mSpinners[i] = spinner;
        }
        // Answers restored before the gaps existed are applied now.
        if (mPendingData != null) {
            setExamItemData(mPendingData);
            mPendingData = null;
        }
    }

    /**
     * Any failure gives −1: span text not read yet, a gap beyond the list, or text that is not a
     * number. −1 never matches a chosen position in getScore and is skipped by getAnswerString.
     */
    private int getRightIndex(int blank) {
        try {
            return Integer.parseInt(mAnswerText.get(blank).trim());
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * The answer label followed by the right candidate of each gap, joined with ";    ".
     */
    private String getAnswerString() {
        String ret = mContext.getString(R.string.exam_system_paper_view_answer);
        if (mAnswerText == null) {
            return ret;
        }
        // Example: candidates [cat, dog] with span texts "1" and " 0 " give the label followed by
        // "dog;    cat". An index outside the candidates leaves its slot empty but keeps the
        // separator, so the slots stay aligned with the gaps.
        for (int i = 0; i < mAnswerText.size(); i++) {
            int index = getRightIndex(i);
            if (index >= 0 && index < mData.mCandiateTexts.size()) {
                ret += mData.mCandiateTexts.get(index);
            }
            if (i < mAnswerText.size() - 1) {
                ret += ";    ";
            }
        }
        return ret;
    }

    private void addAnswerView() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = (int) getResources().getDimension(R.dimen.exam_system_answer_view_top_margin);
        answerLayout = new LinearLayout(mContext);
        answerLayout.setOrientation(LinearLayout.HORIZONTAL);
        answerLayout.setLayoutParams(params);
        answerLayout.setVisibility(View.GONE);
        ImageView answerImage = new ImageView(mContext);
        answerImage.setPadding(30, 0, 0, 0);
        answerImage.setImageResource(R.drawable.pic_answer);
        answerLayout.addView(answerImage);
        mAnswerView = new ExamTextView(mContext);
        mAnswerView.setPadding(10, 0, 0, 0);
        // mAnswerText is still null here, so this sets only the label; onLayouted replaces it.
        mAnswerView.setHtmlText("<html>" + getAnswerString() + "</html>", mDownloader, null);
        answerLayout.addView(mAnswerView);
        addView(answerLayout);

        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        analysisLayout = new LinearLayout(mContext);
        analysisLayout.setOrientation(LinearLayout.HORIZONTAL);
        analysisLayout.setLayoutParams(params2);
        analysisLayout.setVisibility(View.GONE);
        ImageView analysisImage = new ImageView(mContext);
        analysisImage.setPadding(30, 0, 0, 0);
        analysisImage.setImageResource(R.drawable.pic_process);
        analysisLayout.addView(analysisImage);
        mAnalysisView = new ExamTextView(mContext);
        mAnalysisView.setPadding(10, 0, 0, 0);
        mAnalysisView.setHtmlText("<html>" + mContext.getString(R.string.exam_system_paper_view_analysis)
                + mData.mAnalysis + "</html>", mDownloader, null);
        analysisLayout.addView(mAnalysisView);
        addView(analysisLayout);
    }

    private void enable(boolean enable) {
        if (mSpinners != null) {
            for (Spinner spinner : mSpinners) {
                spinner.setEnabled(enable);
            }
        }
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public Type getType() {
        return Type.TYPE_COMPLETE;
    }

    @Override
    public int control(int type, int param1, int param2, Object data) {
        return 0;
    }

    @Override
    public void submit() {
        // Reveals the answer, shows the analysis only when it has text, and disables the spinners
        // so the graded choices stay fixed.
        answerLayout.setVisibility(View.VISIBLE);
        if (mData.mAnalysis != null && !mData.mAnalysis.isEmpty()) {
            analysisLayout.setVisibility(View.VISIBLE);
        }
        enable(false);
    }

    @Override
    public void showAnalysis(boolean show) {
    }

    @Override
    public float getTotalScore() {
        return mData.mScore;
    }

    @Override
    public float getScore() {
        // No gaps, which includes a stem not yet laid out, scores 0.
        if (mSpinners == null || mSpinners.length == 0) {
            return 0;
        }
        int right = 0;
        for (int i = 0; i < mSpinners.length; i++) {
            // Entry 0 is the untouched gap: it is right for no answer.
            if (mSpinners[i].getSelectedItemPosition() > 0 && mSpinners[i].getSelectedItemPosition() == getRightIndex(i) + 1) {
                right++;
            }
        }
        Log.i(TAG, "getScore(): right " + right + " of " + mSpinners.length);
        // All right gives the exact total rather than a sum of float shares.
        if (right == mSpinners.length) {
            return mData.mScore;
        }
        // Each right gap earns total / gaps. A score of 10 over 3 gaps with 2 right gives 10 / 3 ×
        // 2 ≈ 6.67.
        return mData.mScore * 1.0f / mSpinners.length * right;
    }

    @Override
    public void clear() {
        answerLayout.setVisibility(View.GONE);
        analysisLayout.setVisibility(View.GONE);
        judgeImage.setVisibility(View.GONE);
        if (mSpinners != null) {
            for (Spinner spinner : mSpinners) {
                // Position 0 is the blank entry, so every gap returns to untouched before the
                // spinners are enabled again.
                spinner.setSelection(0);
            }
        }
        enable(true);
    }

    @Override
    public void release() {
        // The text views are checked for null because release may follow an init that returned
        // false.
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
    public void setJudgeImage(int id) {
        judgeImage.setImageResource(id);
    }

    @Override
    public void showJudgeImage(boolean show) {
        judgeImage.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * data holds the chosen candidate index of each gap (-1 untouched), as getExamItemData gives it.
     */
    @Override
    public void setExamItemData(List<Object> data) {
        // Before layout there are no spinners yet, so the data waits here and addSpinners applies
        // it.
        if (mSpinners == null) {
            mPendingData = data;
            return;
        }
        // Only as many entries as both sides have are used; gaps beyond the data keep their
        // current selection.
        for (int i = 0; i < mSpinners.length && i < data.size(); i++) {
            try {
                // The value is parsed from its string form, so both Integer and String entries
                // work. Adding 1 skips the blank entry, turning the untouched −1 into position 0.
                mSpinners[i].setSelection(Integer.parseInt(data.get(i).toString()) + 1);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public List<Object> getExamItemData() {
        List<Object> data = new ArrayList<Object>();
        // Empty before layout; otherwise one entry per gap, holding position − 1. An untouched gap
        // reads −1, the same form setExamItemData accepts.
        if (mSpinners != null) {
            for (Spinner spinner : mSpinners) {
                data.add(Integer.valueOf(spinner.getSelectedItemPosition() - 1));
            }
        }
        return data;
    }

    @Override
    public String getTopicString() {
        return mData.mContent;
    }
}
