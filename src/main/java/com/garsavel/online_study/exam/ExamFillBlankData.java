/*
 * Holds one fill-in-the-blank question. It keeps the expected answers in the order they are added
 * and sets type 1 with a fixed 25-point score. Candidate items are ignored because this question
 * type has no choices.
 */
package com.garsavel.online_study.exam;

import android.util.Log;

import java.util.ArrayList;

class ExamFillBlankData extends ExamItemData {

    private static final String TAG = "ExamFillBlankData";

    public ArrayList<String> mAnswerItem; // 答案选项

    public ExamFillBlankData() {
        mAnswerItem = new ArrayList<String>();
    }

    @Override
    protected void initType() {
        mType = 1;
        mScore = 25;
    }

    @Override
    public void addCandiateItem(int count, String candiate) {
    }

    @Override
    public void addAnswerItem(int count, String answer) {
        mAnswerItem.add(answer);
    }

    @Override
    public void dump() {
        super.dump();
        for (int i = 0; i < mAnswerItem.size(); i++) {
            Log.e(TAG, "answer item[" + i + "]: " + mAnswerItem.get(i));
        }
    }
}
