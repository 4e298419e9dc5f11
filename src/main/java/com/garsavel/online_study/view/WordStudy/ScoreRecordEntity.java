/*
 * A plain record of one score entry, holding its date, remark text and integer score.
 */
package com.garsavel.online_study.view.WordStudy;

/** 
 * @function 分数记录实体
 *
 */

public class ScoreRecordEntity {

	public String date;
	public String testName;//评语
	public int mScore;
	
	public ScoreRecordEntity(String date,String testName,int mScore) {
		this.date = date;
		this.testName = testName;
		this.mScore = mScore;
	}
}
