/*
 * Holds a completion item of type 2 worth 10 points; candidate values are appended in order to
 * mCandiateTexts and answer items are ignored.
 */
package com.garsavel.online_study.exam;

import java.util.ArrayList;

class ExamCompleteData extends ExamItemData {
    public ArrayList<String> mCandiateTexts = new ArrayList<String>();

    @Override
    protected void initType() {
        mType = 2;
        mScore = 10;
    }

    @Override
    public void addCandiateItem(int type, String value) {
        mCandiateTexts.add(value);
    }

    @Override
    public void addAnswerItem(int index, String value) {
    }

}
