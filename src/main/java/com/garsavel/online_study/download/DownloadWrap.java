/*
 * Holds one download's data and its running DownloadTask, and turns task events into
 * DownloadListener calls. start creates a task only when none is held, and the notify methods
 * clear it when the task ends. Progress is a whole percent of mTotalSize, recomputed on every
 * downloaded-size update.
 */
package com.garsavel.online_study.download;

import android.content.Context;

public class DownloadWrap {
	public static final String TYPE_HEAD_ICON = "head";
	public static final String TYPE_CR_XML = "cr_xml";
	public static final String TYPE_CR_PIC = "cr_pic";
	
	public String mDataId = null;
	public String mType = null;
	public String mUserId = null;
	public String mRemoteUrl = null;
	public String mLocalPath = null;
	public int mTotalSize = 0; // 所有的都用字节计算长度
	
	private Context mContext = null;
	private int mProgress = 0;
	private int mDownloadedSize = 0;
	private DownloadTask mDownloadTask = null;
	private DownloadListener mListener = null;
	
	public DownloadWrap(Context context) {
		mContext = context;
	}
	
	public void endBuild() {
	}
	
    public boolean isHeadIconType() {
        return mType.equals(TYPE_HEAD_ICON);
    }
	
	public void setListener(DownloadListener listener) {
		mListener = listener;
	} 

	public int getProgress() {
		return mProgress;
	}

	public void setProgress(int progress) {
		mProgress = progress;
	}

	public int getTotalSize() {
		return mTotalSize;
	}

	/**
	 * Fires onTotalSizeChanged only on a real change, so repeated equal sizes do not trigger a
	 * write through the manager.
	 */
	public void setTotalSize(int totalSize) {
        if (mTotalSize != totalSize) {
			mTotalSize = totalSize;
	        if (mListener != null) {
	            mListener.onTotalSizeChanged(this);
	        }
        }
	}
	
	public int getDownloadedSize() {
		return mDownloadedSize;
	}
	
	public void setDownloadedSize(int downloadedSize) {
		mDownloadedSize = downloadedSize;
		int progress = mProgress;
		// Uses long arithmetic so large sizes don't overflow; 250 of 1000 bytes gives 25, and
		// listeners hear only when the percent changes.
		mProgress = (int)(mDownloadedSize * 100L / mTotalSize);
		if (mProgress != progress) {
			if (mListener != null) {
	            mListener.onDownloadChanged(this);
	        }
		}
	}
	
	public void start() {
		// A held task blocks a second start. pause and cancel only stop it, and the notify methods
		// drop the reference, so resume works once onPostExecute has run.
		if (mDownloadTask == null || mDownloadTask.isCancelled()) {
			mDownloadTask = new DownloadTask(mContext, this);
			mDownloadTask.execute();
		}
	}
	
	public void pause() {
		cancel();
	}
	
	public void resume() {
		start();
	}
	
	public void cancel() {
		if (mDownloadTask != null) {
			mDownloadTask.stop();
		}
	}
	
	public void notifyDownloadStarted() {
		if (mListener!=null){
			mListener.onDownloadStart(this);
		}
	}
	
	public void notifyDownloadEnded() {
	     if (mDownloadTask != null && !mDownloadTask.isCancelled()) {
			if (mListener != null) {
				mListener.onDownloadFinish(this);
			}
			mProgress = 100;
		}
		mDownloadTask = null;
	}
	
	public void notifyDownloadCancelled() {
		mDownloadTask = null;
	}
	
	public void notifyDownloadError(String error, String exceptionString) {
		boolean bDownloadIsValid = mDownloadTask!=null && !mDownloadTask.isCancelled();
		// Cleared before resume so that start sees no task and creates a new one; a "connect
		// timeout" then retries instead of reporting an error.
		mDownloadTask = null;
		if (bDownloadIsValid && exceptionString!=null && exceptionString.contains("connect timeout")) {
			resume();
			return;
		}
		if (error!=null && mListener!=null) {
			mListener.onDownloadError(this, error);
		}
	}
}
