/*
 * Item data that sets type code 4 and a score of 50 and ignores added answer and candidate items.
 */
package com.garsavel.online_study.exam;

class ExamSubjectData extends ExamItemData{

	@Override
	protected void initType() {
		mType = 4;
		mScore = 50;
	}
	
	@Override
	public void addAnswerItem(int index, String url) {
	}

	@Override
	public void addCandiateItem(int index, String url) {
	}
}
