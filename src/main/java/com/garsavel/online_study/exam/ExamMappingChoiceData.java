/*
 * Item data for the mapping-choice type: type code 3, default score 15, candidate texts appended
 * in call order with the index ignored, and answer items discarded.
 */
package com.garsavel.online_study.exam;

import java.util.ArrayList;

class ExamMappingChoiceData extends ExamItemData {

    public ArrayList<String> mCandiateTexts = new ArrayList<String>();

    @Override
    protected void initType() {
        mType = 3;
        mScore = 15;
    }

    @Override
    public void addCandiateItem(int index, String text) {
        mCandiateTexts.add(text);
    }

    @Override
    public void addAnswerItem(int index, String text) {
    }
}
