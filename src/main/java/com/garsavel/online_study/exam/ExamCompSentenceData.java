/*
 * Holds a sentence-composition item of type 6 worth 20 points; answers are appended in order to
 * mAnswerTexts and candidate items are ignored.
 */
package com.garsavel.online_study.exam;

import java.util.ArrayList;

class ExamCompSentenceData extends ExamItemData {
    public ArrayList<String> mAnswerTexts = new ArrayList<String>();

    @Override
    protected void initType() {
        mType = 6;
        mScore = 20;
    }

    @Override
    public void addAnswerItem(int index, String value) {
        mAnswerTexts.add(value);
    }

    @Override
    public void addCandiateItem(int type, String value) {
        
    }
}
