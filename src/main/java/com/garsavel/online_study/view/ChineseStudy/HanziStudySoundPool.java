/*
 * Plays an array of in-memory sound clips one at a time on a dedicated HandlerThread, reporting
 * progress to an OnInfoListener. The public calls shown only post messages or runnables, so
 * playback, index changes and listener callbacks run on that thread in message order. playNext
 * plays the clip at mIdx and advances it; when the player reaches its end state the completion
 * listener posts MSG_PLAY_COMPLETE, which reports item or all-complete and wraps the index to zero
 * after the last clip.
 */
package com.garsavel.online_study.view.ChineseStudy;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.google.android.exoplayer2.Player;

public class HanziStudySoundPool {
	private static final String TAG = "HanziStudySoundPool";
	
	private static final int MSG_PLAY									= 0;
	private static final int MSG_STOP									= 1;
	private static final int MSG_PLAY_COMPLETE							= 2;
	private static final int MSG_PLAY_ERROR								= 3;


	/**
	 * Info types passed as the type argument of OnInfoListener.onInfo.
	 */
	public static final int INFO_ITEM_PLAY_COMPLETE						= 0;
	public static final int INFO_ALL_PLAY_COMPLETE						= 1;
	public static final int INFO_PLAY_ERROR								= 2;
	
	private Player.Listener mOnCompletionListener;
	private Context mContext;
	private byte [][]mDatas;
	private String [] mPaths;
	private HandlerThread mThread;
	private Handler mHandler;
	/**
	 * Index of the next clip to play; written only on the pool's thread.
	 */
	private int mIdx;
	private HanziMediaPlayer mBufPlayer;
	private OnInfoListener mListener;
	
	public interface OnInfoListener {
		void onInfo(HanziStudySoundPool pool, int type, int idx, int count, Object object);
	}

	public HanziStudySoundPool(Context context, byte [][]datas, OnInfoListener listener) {
		mContext = context;
		mDatas = datas;
		mListener = listener;
		mPaths = null;
		
		init();
	}
	
	private void init() {
		mOnCompletionListener = new Player.Listener() {
			@Override
			public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
				// Only the ended state counts as completion; other state changes are ignored.
				if ( playbackState == Player.STATE_ENDED ) {
					Message msg = Message.obtain(mHandler, MSG_PLAY_COMPLETE);
					mHandler.sendMessage(msg);	
				}				
			}
		};
		mThread = new HandlerThread("HanziStudySoundPool");
		mThread.start();
		mHandler = new Handler(mThread.getLooper()) {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MSG_PLAY_COMPLETE: {		
					Log.e(TAG, "SG_PLAY_COMPLETE, mIdx: " + mIdx + ", count: " + getCount());
					if (mListener != null) {
						// mIdx has already moved past the clip that ended, so the reported index
						// is one less: with 3 clips, finishing clip 2 leaves mIdx at 3, giving
						// ALL_PLAY_COMPLETE for index 2, and mIdx is then reset to 0.
						int type = (mIdx >= getCount()) ? INFO_ALL_PLAY_COMPLETE : INFO_ITEM_PLAY_COMPLETE;
						int idx = (mIdx > 0) ? mIdx - 1 : 0;
						mListener.onInfo(HanziStudySoundPool.this, type, idx, getCount(), null);
					}
					
					if (mIdx >= getCount()) {
						mIdx = 0;
					}							
					break;
				}
					
				case MSG_PLAY: {
					Log.e(TAG, "MSG_PLAY, mIdx: " + mIdx + ", count: " + getCount());
					// Past the end, or for an item with no sound, completion is sent directly, so the
					// listener still gets ALL_PLAY_COMPLETE and the sequence goes on.
					if (mIdx >= getCount() || !play(mIdx)) {
						Message msg2 = Message.obtain(mHandler, MSG_PLAY_COMPLETE);
						mHandler.sendMessage(msg2);						
					}
					mIdx ++;
					
					break;
				}
					
				case MSG_PLAY_ERROR: {
					Log.e(TAG, "MSG_PLAY_ERROR, mIdx: " + mIdx + ", count: " + getCount());
					if (mListener != null) {
						// Reports the error with msg.arg1 in the count slot, then moves mIdx to
						// the end so the next play reports all complete.
						mListener.onInfo(HanziStudySoundPool.this, INFO_PLAY_ERROR, mIdx, msg.arg1, null);
					}
					
					mIdx = getCount();						
					break;
				}
					
					
				case MSG_STOP: {
					Log.e(TAG, "MSG_STOP, mIdx: " + mIdx + ", count: " + getCount());					
					// The clip playing is stopped, so no completion follows, and the index is reset.
					if (mBufPlayer != null) {
						mBufPlayer.stop();
					}
					mIdx = 0;	
					break;
				}
				default:
					break;
				}	
			}
		};
	}
	
	private int getCount() {
		// The count comes from the byte arrays when present, else from mPaths.
		if (mDatas != null) {
			return mDatas.length;
		}
		return mPaths.length;
	}
	
	private boolean playData(int idx) {
		if (idx < 0 || mDatas == null || idx >= mDatas.length) {
			Log.e(TAG, "playData, idx: " + idx + ", length: " + mPaths.length);					
			return false;
		}
		
		// A null clip counts as having no sound, so the caller sends completion directly.
		if (mDatas[idx] == null) {
			return false;
		}
		
		if (mBufPlayer == null) { // made here, on the pool's thread, the only one ExoPlayer lets use it
			mBufPlayer = new HanziMediaPlayer(mOnCompletionListener);
		}
		return mBufPlayer.playBuffer(mDatas[idx], 0, mDatas[idx].length);
	}
	
	private boolean play(int idx) {
		if (mDatas != null) {
			return playData(idx);
		}
		
		if (idx < 0 || idx >= mPaths.length) {
			Log.e(TAG, "play, idx: " + idx + ", length: " + mPaths.length);					
			return false;
		}
		return true;
	}
	
	public void playNext() {
		Message msg = Message.obtain(mHandler, MSG_PLAY);
		mHandler.sendMessage(msg);
	}
	
	public void stop() {
		Message msg = Message.obtain(mHandler, MSG_STOP);
		mHandler.sendMessage(msg);
	}
	
	public boolean release() {
		// Pending messages are dropped; mBufPlayer is released on the pool's thread before it quits.
		mHandler.removeCallbacksAndMessages(null);
		mHandler.post(new Runnable() {
			public void run() {
				if (mBufPlayer != null) {
					mBufPlayer.release();
				}
			}
		});
		// quitSafely lets the posted release run before the looper stops, and returns whether the
		// quit was accepted.
		return mThread.quitSafely();
	}
}
