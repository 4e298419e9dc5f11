/*
 * Extends the music player to drive read-aloud practice over the clips in mDataPath. Each finished
 * clip either reports the current word and stops (practice mode 2), or advances mCurrentPlayNum
 * and lets the base player go on. When the list runs out, modes 2 and 3 restart from index 0 until
 * the pass count is reached. handleAietpResult instead advances on evaluation results, giving each
 * item up to three attempts.
 */
package com.garsavel.online_study.model;

public class KaiKouBaoReadPlayer extends KaiKouBaoMusicPlayer {
	public interface OnReadCompletionListener{
		void onCompletion(Boolean IsReadCompletAll);
	}
	private OnReadCompletionListener mOnReadCompletionListener = null;
	//1、2、3 分别表示整体朗读的遍数
	private int mCyclicalMode = -1;
	//为2时每读完一个词回调一次，不自动继续
	private int mPracticeMode = -1;
	
	/**
	 * Passes finished in the current cyclical mode, starting at 1; setmCyclicalMode resets it to
	 * 1.
	 */
	private int mCyclicalReadNum = 1;
	//评测朗读
	private int mEvaluatReadNum = 1;
	
	@Override
	public void onCompletion() {
		// In practice mode 2 the index is not advanced here, so the callback's owner decides when
		// the next word plays.
		if(mPracticeMode == 2) {
			getmChangeNextCallBack().onOneWordReadComplete(mCurrentPlayNum);
			return;
		}
		mCurrentPlayNum++;
		if(mCurrentPlayNum >= mDataPath.size()) {
			if(mCyclicalMode == 1) {
				mOnReadCompletionListener.onCompletion(true);
				if(mCyclicalReadNum >= 1) {
					mOnReadCompletionListener.onCompletion(false);
					return;
				}
			}else if(mCyclicalMode == 2) {
				mOnReadCompletionListener.onCompletion(true);
				// Example in mode 2: the first pass ends with the count at 1, so the listener gets
				// true, the index returns to 0 and the count becomes 2; the second pass ends with
				// true then false, and playback stops.
				if(mCyclicalReadNum >= 2) {
					mOnReadCompletionListener.onCompletion(false);
					return;
				}else{
					mCurrentPlayNum = 0;
					mCyclicalReadNum++;
				}
			}else if(mCyclicalMode == 3) {
				mOnReadCompletionListener.onCompletion(true);
				if(mCyclicalReadNum >= 3) {
					mOnReadCompletionListener.onCompletion(false);
					return;
				}else{
					mCurrentPlayNum = 0;
					mCyclicalReadNum++;
				}
			}
		}
		super.onCompletion();
	}
	
	/**
	 * A true result moves to the next item at once. A false result counts retries: from 1, three
	 * failures give 2, 3 and then 4, which is over 3, so the counter resets to 1 and the index
	 * advances anyway.
	 */
	public void handleAietpResult(boolean result) {
		if(result) {
			mCurrentPlayNum++;
			mEvaluatReadNum = 1;
		}else{
			mEvaluatReadNum++;
			if(mEvaluatReadNum > 3) {
				mEvaluatReadNum = 1;
				mCurrentPlayNum++;
			}
		}
		reStartReclyPlay();
		// Once the index passes the last clip, the listener gets true then false, as at the end of
		// a final pass.
		if(mDataPath.size() <= mCurrentPlayNum) {
			mOnReadCompletionListener.onCompletion(true);
			mOnReadCompletionListener.onCompletion(false);
		}
	}
	
	@Override
	public void reSetData() {
		super.reSetData();
		mCyclicalMode = -1;
		mPracticeMode = -1;
	}

	public int getmCyclicalMode() {
		return mCyclicalMode;
	}

	public void setmCyclicalMode(int mCyclicalMode) {
		this.mCyclicalMode = mCyclicalMode;
		this.mCyclicalReadNum = 1;
	}

	public int getmPracticeMode() {
		return mPracticeMode;
	}

	public void setmPracticeMode(int mPracticeMode) {
		this.mPracticeMode = mPracticeMode;
		if(this.mPracticeMode == 2){
			// Entering per-word mode restarts the evaluation attempt count for the current word.
			this.mEvaluatReadNum = 1;
		}
	}

	public void setOnReadCompletionListener(OnReadCompletionListener l) {
		this.mOnReadCompletionListener = l;
	}
}
