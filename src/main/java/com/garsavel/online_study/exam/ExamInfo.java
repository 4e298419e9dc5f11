/*
 * Serializable record of one exam: its ID and name, whether it has been answered, the history of
 * answer attempts, the state of each question, wrong questions and the answers for the group in
 * progress. The star helpers turn the best attempt's score into 0 to 3 stars and give 0 whenever
 * the exam is unanswered.
 */
package com.garsavel.online_study.exam;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ExamInfo implements Serializable {
	private static final long serialVersionUID = -8335265559820933809L;

	private String examId;
	private String examName;
	private boolean respondState;
	private List<ExamAnswerInfo> answerInfoList = new ArrayList<ExamAnswerInfo>();
	private List<ExamItem.State> stateList = new ArrayList<ExamItem.State>();
	private List<ExamItem> wrongExamItemList = new ArrayList<ExamItem>();
	private List<Object> mDoingItemInfo = new ArrayList<Object>();
	/**
	 * 返回正在做的一组题目
	 */
	public List<Object> getmDoingItemInfo() {
		return mDoingItemInfo;
	}

	public void setmDoingItemInfo(List<Object> mDoingItemInfo) {
		this.mDoingItemInfo = mDoingItemInfo;
	}
	@Override
	public String toString() {
		return examId+","+examName+","+respondState;
	}

	public List<ExamItem.State> getStateList() {
		return stateList;
	}

	/**
	 * Copies the list into a new array in the same order; an empty list gives an empty array.
	 */
	public ExamItem.State[] getStates() {
		ExamItem.State[] states = new ExamItem.State[stateList.size()];
		for (int i = 0; i < stateList.size(); i++) {
			states[i] = stateList.get(i);
		}
		return states;
	}

	/**
	 * Builds a new list instead of keeping the array, so later writes to the array do not change
	 * the stored states.
	 */
	public void setStateList(ExamItem.State[] states) {
		List<ExamItem.State> stateList = new ArrayList<ExamItem.State>();
		for (int i = 0; i < states.length; i++) {
			stateList.add(states[i]);
		}
		this.stateList = stateList;
	}

	public List<ExamAnswerInfo> getAnswerInfoList() {
		return answerInfoList;
	}

	public void setAnswerInfoList(List<ExamAnswerInfo> answerInfoList) {
		this.answerInfoList = answerInfoList;
	}



	public void addAnsertInfoToList(ExamAnswerInfo examAnswerInfo){
		answerInfoList.add(examAnswerInfo);
	}
	/**
	 * The latest attempt is the last one added; with no attempts this throws
	 * IndexOutOfBoundsException.
	 */
	public ExamAnswerInfo getAnswerInfo() {
		return answerInfoList.get(answerInfoList.size()-1);
	}

	public String getExamId() {
		return examId;
	}

	public void setExamId(String examId) {
		this.examId = examId;
	}

	public String getExamName() {
		return examName;
	}

	public void setExamName(String examName) {
		this.examName = examName;
	}

	public boolean isRespondState() {
		return respondState;
	}

	public void setRespondState(boolean respondState) {
		this.respondState = respondState;
	}

	public List<ExamItem> getWrongExamItemList() {
		return wrongExamItemList;
	}

	public void setWrongExamItemList(List<ExamItem> wrongExamItemList) {
		this.wrongExamItemList = wrongExamItemList;
	}
	public int getStarNum(int score){
		// Bands: up to 30 gives 0, 31 to 60 gives 1, 61 to 80 gives 2 and above 80 gives 3; e.g.
		// 75 gives 2.
		if (!respondState || score <= 30) {
			return 0;
		}else if (score>30&&score<=60){
			return 1;
		}else if (score>60&&score<=80){
			return 2;
		}else{
			return 3;
		}

	}

	public int getMaxStar(){
		return getStarNum(getMaxStarNum());
	}

	public int getMaxStarNum(){
		// Starts at 0, so negative scores never lower the result and an empty history gives 0.
		int maxScore = 0;
		int tempScore;
		if (!respondState) {
			return maxScore;
		}
		if (answerInfoList==null){
			return maxScore;
		}
		for (int i =0;i<answerInfoList.size();i++){
			tempScore = answerInfoList.get(i).getScoreNum();
			if (maxScore<tempScore){
				maxScore = tempScore;
			}
		}
		return maxScore;
	}

}
