/*
 * Holds a choice exam item of type 0 worth 10 points. Each candidate's kind and text go into two
 * parallel lists at the same index, and answers are stored as integer indices. dump logs both
 * lists after the base fields.
 */
package com.garsavel.online_study.exam;

import android.util.Log;

import java.util.ArrayList;

class ExamChoiceData extends ExamItemData{
    private static final String TAG = "ExamChoiceData";
    public ArrayList<Integer> mChoiceItemType = new ArrayList<Integer>();
    public ArrayList<String> mChoiceItem = new ArrayList<String>();
    public ArrayList<Integer> mAnswerItem = new ArrayList<Integer>();

    @Override
    protected void initType() {
        mType = 0;
        mScore = 10;
    }

    @Override
    public void addCandiateItem(int type, String value) {
        mChoiceItemType.add(Integer.valueOf(type));
        mChoiceItem.add(value);
    }

    @Override
    public void addAnswerItem(int index, String value) {
        // value must be a decimal integer, or parseInt throws NumberFormatException.
        mAnswerItem.add(Integer.parseInt(value));
    }

    @Override
    public void dump() {
        super.dump();
        for (int i = 0; i < mChoiceItemType.size(); ++i) {
            Log.e(TAG, "choice item[" + i + "], type: "
                + String.valueOf(mChoiceItemType.get(i))
                + ", text: " + mChoiceItem.get(i));
        }

        for (int i = 0; i < mAnswerItem.size(); ++i) {
            Log.e(TAG, "answer item[" + i + "]: " + String.valueOf(mAnswerItem.get(i)));
        }
    }
}
