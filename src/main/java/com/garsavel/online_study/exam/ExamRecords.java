/*
 * Plain holder for one submission record: submit time, total time used and total score, all kept
 * as strings; the no-argument constructor leaves all three null.
 */
package com.garsavel.online_study.exam;

public class ExamRecords {
	private String submitTime;
	private String allUsedTime;
	private String allScore;
	
	public ExamRecords() {
		
	}
	/**
	 * Argument order is submit time, time used, then score.
	 */
	public ExamRecords(String submittime,String alluseditme,String allPscore) {
		this.submitTime = submittime;
		this.allUsedTime = alluseditme;
		this.allScore = allPscore;
	}
	public String getSubmitTime() {
		return submitTime;
	}
	public void setSubmitTime(String submitTime) {
		this.submitTime = submitTime;
	}
	public String getAllUsedTime() {
		return allUsedTime;
	}
	public void setAllUsedTime(String allUsedTime) {
		this.allUsedTime = allUsedTime;
	}
	public String getAllScore() {
		return allScore;
	}
	public void setAllScore(String allScore) {
		this.allScore = allScore;
	}
	
	

}
