/*
 * Plays a short sound effect for a function number on a new worker thread, using one shared
 * MediaPlayer. Each play resets the player, opens the matching raw resource and prepares it. The
 * prepared listener starts the clip looping and schedules a Handler message that turns looping off
 * after DELAY_LOOP_CANCEL, so the clip repeats until that delay passes and then ends after its
 * current pass. release frees the player and descriptor under the same instance lock that play
 * holds.
 */
package com.garsavel.online_study.view.clickread;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.garsavel.online_study.nearme.gamecenter.R;

import java.io.IOException;

/*
 * 播放每个功能对应的音效
 */
public class ClickReadFunVoice {

	private static final String TAG = "ClickReadFunVoice";
	//软件上功能对应内部编号
	public static final int FUN_STOP = 0;
	public static final int FUN_PIN_DU = 1;
	public static final int FUN_FU_DU = 2;
	public static final int FUN_GEN_DU = 3;
	
	/**
	 * Indexed directly by the FUN_* values above, so their order must match: FUN_STOP 0 picks the
	 * first entry and FUN_GEN_DU 3 the last.
	 */
	private static final int [] mSoundResId = {
		R.raw.click_stop,
		R.raw.click_pindu,
		R.raw.click_fudu,
		R.raw.click_gendu,
	};
	
	/**
	 * Milliseconds the clip may loop before looping is switched off.
	 */
	private static final long DELAY_LOOP_CANCEL = 600;
	
	private Context mContext  = null;
	private MediaPlayer mMediaPlayer = null;
	private AssetFileDescriptor mAFD = null;
	
	/**
	 * Created on the thread that constructs this object, so that thread needs a Looper; message 3
	 * carries the player whose looping is to be switched off.
	 */
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 3) {
				MediaPlayer mp = (MediaPlayer)msg.obj;
				try {
					mp.setLooping(false);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
	};
	
	private OnPreparedListener mOnPreparedListener = 
			new OnPreparedListener() {
		@Override
		public void onPrepared(MediaPlayer mp) {
			mp.setLooping(true);
			mp.start();
			//处理无限循环播放
			Message msg = mHandler.obtainMessage();
			msg.what = 3;
			msg.obj = mp;
			mHandler.sendMessageDelayed(msg, DELAY_LOOP_CANCEL);
		}
	};
	
	public ClickReadFunVoice(Context context) {
		mContext = context; 
		mMediaPlayer = new MediaPlayer();
	}
	
	//调用此方法表示不再使用
	public synchronized void release(){
		if(null != mMediaPlayer) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		releaseAFD();
	}
	
	public void play(final int fun) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// An out-of-range FUN_* value is logged and ignored.
				if (fun < 0 || fun >= mSoundResId.length) {
					Log.i(TAG, "play(): name error, name:" + fun);
					return;
				}
				
				// Holding the instance lock keeps release from freeing the player or the
				// descriptor between the null check and prepare.
				synchronized (ClickReadFunVoice.this) {
				if (null == mMediaPlayer) {
					return;
				}
				// The previous clip's descriptor is closed before the next one is opened, so at
				// most one is held at a time.
				releaseAFD();
				mAFD = mContext.getResources().openRawResourceFd(mSoundResId[fun]);
				Log.i(TAG, "play():  name:" + fun);
				try {
					mMediaPlayer.reset();
					mMediaPlayer.setOnPreparedListener(mOnPreparedListener);
					Log.i(TAG, "play():  setDataSource:" + mAFD.getLength());
					mMediaPlayer.setDataSource(mAFD.getFileDescriptor(),
							mAFD.getStartOffset(), mAFD.getLength());
					mMediaPlayer.prepare();
					Log.i(TAG, "play():  prepareAsync:");
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				}
			}
		}).start();
	}
	
	public void stop() {
		mMediaPlayer.reset();
	}
	
	private void releaseAFD(){
		if(null == mAFD) {
			return;
		}
		
		try {
			mAFD.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		mAFD = null;
	}

}
