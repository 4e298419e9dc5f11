/*
 * Plays a voice clip sequence for one click-read item through a single ExoPlayer, or a single
 * default raw-resource clip when no item is given. Each clip name is turned into a path by the
 * DataProvider and played; when the player reports STATE_ENDED, the listener posts a message to
 * mHandler, which either starts the next index or calls PlayerListener.onCompletion.
 * mVoiceNameList, mVoiceNameIndex and isDef are shared between the play methods and the
 * end-of-playback path. Call setDataProvider before playing a list, and setDefVoice before
 * play(null). After release, the next play call builds a new player.
 */
package com.garsavel.online_study.view.clickread;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.RawResourceDataSource;
import com.google.android.exoplayer2.util.Util;
import com.garsavel.online_study.MyApp;
import com.garsavel.online_study.parser.ClickReadParser;

import java.util.List;

public class ClickReadPlayer {
	private static final String TAG = "ClickReadPlayer";

	// handler message
	private static final int MSG_STEP_COMPLETE = 1;
	private static final int MSG_ALL_COMPLETE = 2;

	private static final long DELAY_LOOP_CANCEL = 600; // ms

	private Context mContext = null;
	private List<String> mVoiceNameList = null;
	private int mVoiceNameIndex = 0;
	private DataProvider mDataProvider = null;
	private PlayerListener mPlayerListener = null;
	/**
	 * Built with no Looper argument, so messages run on the looper of the thread that constructed
	 * the player. The ExoPlayer end event is relayed through here so that advancing and notifying
	 * happen on that thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_STEP_COMPLETE: {
				// Each step only starts the next clip. That clip's own end event decides whether
				// the chain continues.
				playListVoice(mVoiceNameIndex + 1);
				break;
			}
			case MSG_ALL_COMPLETE: {
				mPlayerListener.onCompletion();
				break;
			}
			case 3: 
				try {
					MediaPlayer mp = (MediaPlayer) msg.obj;
					mp.setLooping(false);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				Log.i(TAG, "handleMessage(): =====do not defined work======");
				break;
			}
		}
	};

	private DataSpec dataSpec;
	private ExoPlayer player;
	DataSource.Factory dataSourceFactory;

	/**
	 * Records whether the clip now playing is the default voice, so that its end goes straight to
	 * MSG_ALL_COMPLETE instead of advancing through mVoiceNameList.
	 */
	boolean isDef;

	public ClickReadPlayer(Context context) {
		mContext = context;

		// One factory serves both list clips and the default clip. It sends the package name as
		// the user agent and reports transfers to the bandwidth meter.
		DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter.Builder(mContext).build();
		dataSourceFactory = new DefaultDataSourceFactory(mContext,
				Util.getUserAgent(mContext, mContext.getPackageName()), bandwidthMeter);

		initializePlayer();

		// Installs the logging default so that mPlayerListener is never null and the handler can
		// call it directly.
		setPlayerListener(null);
	}

	private void initializePlayer() {
		AdaptiveTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory();
		DefaultTrackSelector trackSelector = new DefaultTrackSelector(MyApp.getInstance(), videoTrackSelectionFactory);
		player = ExoPlayerFactory.newSimpleInstance(MyApp.getInstance(), trackSelector);
		player.setPlayWhenReady(false);
		player.addListener(new Player.Listener() {
			@Override
			public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
				// End rule for a list of 3: ending index 0 gives 1 < 3, so step; ending index 2
				// gives 3 < 3 false, so all complete. A null list means stop() ran after this clip
				// began, so the end is ignored.
				if (playbackState == ExoPlayer.STATE_ENDED) {
					if (mVoiceNameList == null) {
						Log.i(TAG, "onCompletion(): null == mVoiceNameList");
						return;
					}
					if (isDef) {
						sendMsg(MSG_ALL_COMPLETE);
					} else {
						if (mVoiceNameIndex + 1 < mVoiceNameList.size())
							sendMsg(MSG_STEP_COMPLETE);
						else
							sendMsg(MSG_ALL_COMPLETE);
					}
				}
			}
		});
	}

	public void release() {
		if (player != null) {
			player.release();
			player = null;

		}
		releaseFileDescriptor();
	}

	/**
	 * Only records where the default clip lives; nothing is loaded until play(null) reaches
	 * playDefVoice.
	 */
	public void setDefVoice(int resId) {
		releaseFileDescriptor();
		dataSpec = new DataSpec(RawResourceDataSource.buildRawResourceUri(resId));
	}

	public void setDataProvider(DataProvider dataProvider) {
		mDataProvider = dataProvider;
	}

	public void setPlayerListener(PlayerListener playerListener) {
		if (null == playerListener) {
			mPlayerListener = new SimplePlayerListener();
		} else {
			mPlayerListener = playerListener;
		}
	}

	/**
	 * Always stops first, which drops queued step messages and the old list, so a previous
	 * sequence can't advance into the new one.
	 */
	public void play(ClickReadParser.CrVoice crVoice) {
		stop();

		if (null == crVoice) {
			playDefVoice();
		} else {
			mVoiceNameList = crVoice.getList();
			playListVoice(0);
		}
	}

	public void stop() {
		removeMsg();
		if (player != null) {
			player.stop();
		}
		// Clearing the list makes any late STATE_ENDED from the stopped clip a no-op in the player
		// listener.
		mVoiceNameList = null;
	}

	private void playListVoice(int voiceNameIndex) {
		// The index check also ends a chain that has run past the list, and nothing plays without
		// a DataProvider.
		if (mVoiceNameList == null || voiceNameIndex < 0 || mVoiceNameList.size() <= voiceNameIndex
				|| mDataProvider == null) {
			Log.i(TAG, "playListVoice(): parameter error, index:" + voiceNameIndex);
			return;
		}

		if (player == null) {
			initializePlayer();
		}

		mVoiceNameIndex = voiceNameIndex;
		String voiceName = mVoiceNameList.get(mVoiceNameIndex);
		String path = mDataProvider.getPath(voiceName);
		Log.i("zzj", "path():" + path);
		// An empty path halts the sequence: nothing is prepared, so no end event comes to advance
		// it and onCompletion is not called.
		if (TextUtils.isEmpty(path)) {
			Log.i(TAG, "playListVoice(): path is empty");
			return;
		}

		// Each clip replaces the previous media source, and playback starts as soon as it is
		// ready.
		MediaSource audioSource = buildMediaSource(Uri.parse(path));
		player.prepare(audioSource);
		player.setPlayWhenReady(true);
		isDef = false;
	}

	private MediaSource buildMediaSource(Uri uri) {
		return new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(uri));
	}

	private void playDefVoice() {
		if (player == null) {
			initializePlayer();
		}

		// The raw resource source is opened only to obtain its resolved URI, then closed; the
		// player opens the resource again through dataSourceFactory.
		RawResourceDataSource dataSource = new RawResourceDataSource(mContext);
		try {
			dataSource.open(dataSpec);
		} catch (RawResourceDataSource.RawResourceDataSourceException e) {
			e.printStackTrace();
		}
		Uri defUri = dataSource.getUri();
		try {
			dataSource.close();
		} catch (RawResourceDataSource.RawResourceDataSourceException e) {
			e.printStackTrace();
		}
		MediaSource audioSource = buildMediaSource(defUri);
		player.prepare(audioSource);
		player.setPlayWhenReady(true);
		isDef = true;
	}

	private void removeMsg() {
		mHandler.removeMessages(MSG_STEP_COMPLETE);
		mHandler.removeMessages(MSG_ALL_COMPLETE);
	}

	private void sendMsg(int msgType) {
		mHandler.obtainMessage(msgType).sendToTarget();
	}

	private void releaseFileDescriptor() {
	}

	public interface DataProvider {
		String getPath(String voiceName);
	}

	public interface PlayerListener {
		void onCompletion();
	}

	public class SimplePlayerListener implements PlayerListener {
		@Override
		public void onCompletion() {
			Log.i(TAG, "SimplePlayerListener: onCompletion(): =====in=====");
		}
	}

	private MediaPlayer.OnCompletionListener mDefOnCompletionListener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mp) {
			sendMsg(MSG_ALL_COMPLETE);
		}
	};

	private MediaPlayer.OnCompletionListener mListOnCompletionListener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mp) {
			if (null == mVoiceNameList) {
				Log.i(TAG, "onCompletion(): null == mVoiceNameList");
				return;
			}

			if (mVoiceNameIndex + 1 < mVoiceNameList.size()) {
				sendMsg(MSG_STEP_COMPLETE);
			} else {
				sendMsg(MSG_ALL_COMPLETE);
			}
		}
	};

	private MediaPlayer.OnPreparedListener mOnPreparedListener = new MediaPlayer.OnPreparedListener() {

		@Override
		public void onPrepared(final MediaPlayer mp) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					mp.setLooping(true);
					mp.start();
					try {
						Thread.sleep(DELAY_LOOP_CANCEL);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					try {
						mp.setLooping(false);
					} catch (Exception e) {

					}
				}
			}).start();
		}
	};
}
