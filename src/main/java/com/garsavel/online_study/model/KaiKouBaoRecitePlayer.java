/*
 * Plays a list of recite clips, advancing mCurrentPlayNum on each completion. It reports true then
 * false to the recite listener after the last one, and hands other completions to the base player.
 * A separate Chinese clip path can be played, paused and resumed through base-class flags.
 */
package com.garsavel.online_study.model;

public class KaiKouBaoRecitePlayer extends KaiKouBaoMusicPlayer{
	public interface OnReciteCompletionListener{
		void onCompletion(Boolean IsReciteCompletAll);
	}
	private OnReciteCompletionListener mOnReciteCompletionListener = null;
	public String mChineseDataPath = null;
	
	@Override
	public void onCompletion() {
		// Any completion while a Chinese path is set marks the Chinese clip as finished, even if
		// the finished clip came from the list.
		if(mChineseDataPath != null) {
			mIsChinesePlayComplete = true;
		}
		if(mDataPath != null) {
			mCurrentPlayNum++;
			// Reaching the end returns without calling the base player, so nothing further plays.
			if(mCurrentPlayNum >= mDataPath.size()) {
				mOnReciteCompletionListener.onCompletion(true);
				mOnReciteCompletionListener.onCompletion(false);
				return;
			}
		}
		super.onCompletion();
	}
	
	public void startPlayChineseMusic() {
		// Does nothing once the player is stopped, so a stopped session cannot restart through the
		// Chinese clip.
		if(isStop()) return;
		startPlay(mChineseDataPath);
	}
	
	public void ChineseMusicPaues() {
		setmChinesePlayPauseflag(true);
		pause();
	}
	
	public void ChineseMusicRePlay() {
		setmChinesePlayPauseflag(false);
		start();
	}

	public String getmChineseDataPath() {
		return mChineseDataPath;
	}

	public void setmChineseDataPath(String mChineseDataPath) {
		this.mChineseDataPath = mChineseDataPath;
	}

	public void setOnReciteCompletionListener(OnReciteCompletionListener l) {
		this.mOnReciteCompletionListener = l;
	}
}
