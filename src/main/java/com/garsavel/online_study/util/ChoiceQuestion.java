/*
 * A serializable three-option question with its audio URLs, option texts, correct answer and the
 * user's choice. Answers are stored as A, B or C (0 to 2), and both the correct answer and the
 * user's choice start at -1.
 */
package com.garsavel.online_study.util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ChoiceQuestion implements Serializable {


	public final static int A = 0;
	public final static int B = 1;
	public final static int C = 2;
	
	private static final long serialVersionUID = 1L;
	
	// 问题字符串
	private String mQuestion;
	// 问题语音
	private String mMusicUrl;
	// 正确答案,值为ChoiceQuestion.A 或 B 或C
	private int mRightAnswer = -1; 
	// 正确答案语音
	private String mRtAnsMusUrl; 
	// 用户选择的答案 A or B or C
	private int mUserSelAns = -1;
	int questionParts = 0; //大于0时后续设置的问题文本追加到已有问题之后
	// 答案选项列表
	private List<String> mOptionList= new ArrayList<String>();
	
	public String getmQuestion() {
		return mQuestion;
	}
	/**
	 * The first call sets the text and raises questionParts, and later calls append to it. For
	 * example, setmQuestion("What ") followed by setmQuestion("is it?") gives "What is it?".
	 */
	public void setmQuestion(String mQuestion) {
		if(questionParts>0){
			this.mQuestion =this. mQuestion+mQuestion;
		}else{
			this.mQuestion = mQuestion;
			questionParts++;
		}
		
	}
	
    public void addOptionData(String option){
    	mOptionList.add(option);
    }
	

	public String getmMusicUrl() {
		return mMusicUrl;
	}
	public void setmMusicUrl(String mMusicUrl) {
		this.mMusicUrl = mMusicUrl;
	}
	public int getmRightAnswer() {
		return mRightAnswer;
	}
	public void setmRightAnswer(String mRightAnswer) {
		// 按答案文本中出现的A、B、C确定正确答案
		if(-1 != mRightAnswer.indexOf("A") ){
			this.mRightAnswer = A;
		}else if(-1 != mRightAnswer.indexOf("B")){
			this.mRightAnswer = B;
		}else if(-1 != mRightAnswer.indexOf("C")){
			this.mRightAnswer = C;
		}
	}
	public String getmRtAnsMusUrl() {
		return mRtAnsMusUrl;
	}
	public void setmRtAnsMusUrl(String mRtAnsMusUrl) {
		this.mRtAnsMusUrl = mRtAnsMusUrl;
	}
	public int getmUserSelAns() {
		return mUserSelAns;
	}
	public void setmUserSelAns(int mUserSelAns) {
		this.mUserSelAns = mUserSelAns;
	}
	public List<String> getmOptionList() {
		return mOptionList;
	}
	
	
}
