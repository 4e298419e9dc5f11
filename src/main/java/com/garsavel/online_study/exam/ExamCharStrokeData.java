/*
 * Holds a character-stroke exam item of type 7 worth 30 points; answer values are appended in
 * order to mHanziList, the index is ignored, and candidates are dropped.
 */
package com.garsavel.online_study.exam;

import java.util.ArrayList;

class ExamCharStrokeData extends ExamItemData {
    public ArrayList<String> mHanziList = new ArrayList<String>();

    @Override
    protected void initType() {
        mType = 7;
        mScore = 30;
    }

    @Override
    public void addAnswerItem(int index, String value) {
        mHanziList.add(value);
    }

    @Override
    public void addCandiateItem(int type, String value) {
        
    }
}
