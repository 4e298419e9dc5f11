package com.garsavel.online_study.exam;

import java.io.Serializable;

/**
 * One submission of a paper: when it was handed in, how many minutes it took and the score out of
 * 100. It is kept inside the serialized ExamInfo.
 */
public class ExamAnswerInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String submitTime;
	private int usedTime;
	private int scoreNum;

	public String getSubmitTime() {
		return submitTime;
	}

	public void setSubmitTime(String submitTime) {
		this.submitTime = submitTime;
	}

	public int getUsedTime() {
		return usedTime;
	}

	public void setUsedTime(int usedTime) {
		this.usedTime = usedTime;
	}

	public int getScoreNum() {
		return scoreNum;
	}

	public void setScoreNum(int scoreNum) {
		this.scoreNum = scoreNum;
	}
}
