/*
 * Groups sub-questions under one parent item of type 8. Sub-items are kept in the order they are
 * added, and candidate and answer items are ignored because the group holds no answers of its own.
 */
package com.garsavel.online_study.exam;

import java.util.ArrayList;

class ExamGroupData extends ExamItemData {
    public ArrayList<ExamItemData> mSubItems; // 子题

    public ExamGroupData() {
        mSubItems = new ArrayList<ExamItemData>();
    }

    // 添加子题
    public void addItem(ExamItemData data) {
        mSubItems.add(data);
    }

    @Override
    protected void initType() {
        mType = 8;
    }

    @Override
    public void addCandiateItem(int count, String candiate) {
    }

    @Override
    public void addAnswerItem(int count, String answer) {
    }
}
