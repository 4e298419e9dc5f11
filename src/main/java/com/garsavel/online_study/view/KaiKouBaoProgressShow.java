/*
 * A ProgressBar that fills itself from 0 to 100 in one-step ticks driven by a background Timer,
 * one tick every `length` milliseconds. The timer thread raises mCurretProgress under this view's
 * monitor and posts message 0 to mHandler, which pushes the value to the bar. At 100 the handler
 * resets the counter to 0 and cancels the task and timer. While misPause is true each pending tick
 * waits. showProgress replaces any running timer, and stop() cancels it and empties the bar.
 */
package com.garsavel.online_study.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import java.util.Timer;
import java.util.TimerTask;

/**
* @Description: 开口宝进度条定时器展现
**/
public class KaiKouBaoProgressShow extends ProgressBar {

	/** 进度条对象 */
	private ProgressBar mBar = null;
	/** 定时器 */
	private Timer mTime = null;
	/** 定时任务 */
	private TimerTask mTask = null;
	/** 当前进度 */
	private int mCurretProgress = 0;
	/** 停顿标记 */
	private volatile boolean misPause = false;
	
	/**
	 * Max is fixed at 100, so a full bar takes 100 ticks: with length 50 that is 5 seconds.
	 */
	public KaiKouBaoProgressShow(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setMax(100);
	}

	/**
	 * 展现进度
	 * @param length 进度跨度
	 */
	public void showProgress(final int length){
		
		if(mTask != null){
			mTask.cancel();
		}
		if(mTime != null){
			mTime.cancel();
		}
		mTime = new Timer();
		
		mTask = new TimerTask() {
			
			// Own flag, because TimerTask.cancel does not end a run that has already started, such
			// as one waiting in the pause loop below.
			private volatile boolean mCancelled = false;
			
			@Override
			public boolean cancel() {
				mCancelled = true;
				return super.cancel();
			}
			
			@Override
			public void run() {
				// A paused tick is held here in 500 ms sleeps rather than skipped, so progress
				// resumes where it stopped.
				while(misPause && !mCancelled){
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				synchronized (KaiKouBaoProgressShow.this) {
					if(mCancelled){
						return;
					}
					mCurretProgress++;
				}
				mHandler.sendEmptyMessage(0);
			}
		};
		
		// For zero or negative length a Timer is created but nothing is scheduled, so the bar does
		// not move.
		if(length > 0){
			mTime.schedule(mTask,length,length);
		}
	}
	
	public synchronized void stop(){
		mCurretProgress = 0;
		this.setProgress(mCurretProgress);
		if(mTask != null){
			mTask.cancel();
			mTask = null;
		}
		if(mTime != null){
			mTime.cancel();
			mTime = null;
		}
	}
	
	public boolean isMisPause() {
		return misPause;
	}

	public void setMisPause(boolean misPause) {
		this.misPause = misPause;
	}

	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			if (msg.what== 0 ) {
				KaiKouBaoProgressShow.this.setProgress(mCurretProgress);
				
				synchronized (KaiKouBaoProgressShow.this) {
					if(mCurretProgress >= 100){
						mCurretProgress = 0;
						mTask.cancel();
						mTask = null;
						mTime.cancel();
						mTime = null;
					}
				}
			}
		}
	};
}
