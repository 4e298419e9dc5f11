/*
 * Chains a spoken-practice sequence for one tapped region. First the region's recorded voice plays
 * on the given ClickReadPlayer. Then a prompt tone from a raw resource plays on an ExoPlayer owned
 * here. Then AiETP is started on the region's text, and its result goes to the caller's listener
 * before onPlayCompletion. Each stage's callback only posts a message to mHandler, and the handler
 * starts the next stage, so the stages run in order on the handler's thread. playVoice calls
 * stopVoice first, which clears pending messages and stops the players, so a new tap replaces an
 * unfinished sequence; a region with no voice completes right after the player finishes.
 */
package com.garsavel.online_study.view.clickread.typeadapter;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.garsavel.online_study.parser.ClickReadParser.CrPage;
import com.garsavel.online_study.parser.ClickReadParser.CrRect;
import com.garsavel.online_study.parser.ClickReadParser.CrVoice;
import com.garsavel.online_study.view.clickread.ClickReadDuBase;
import com.garsavel.online_study.view.clickread.ClickReadPlayer;
import com.garsavel.online_study.view.clickread.ClickReadPlayer.PlayerListener;
import com.solnovik.engine.aietp.AiETP;

public class ClickReadKouBaseType extends ClickReadBaseType implements ClickReadDuBase.ClickReadType {
	private static final String TAG = "ClickReadKouBaseType";
	
	private static final long DELAY_LOOP_CANCEL = 600;
	
	/**
	 * Message codes for mHandler; each marks the end of one stage and selects the next step in
	 * handleMessage.
	 */
	private static final int MSG_KOU_YU_VOICE_COMPLETE = 0x01;
	private static final int MSG_KOU_YU_PROMPT_TONE_COMPLETE = 0x02;
	private static final int MSG_KOU_YU_AIETP_COMPLETE = 0x03;
	private static final int MSG_DEF_VOICE_COMPLETE = 0x0b;
		
	/**
	 * Bundle keys that carry the three AiETP onInfo arguments across the handler.
	 */
	private static final String AIETP_RESULT_WHAT = "aietp_result_what";
	private static final String AIETP_RESULT_ARG1 = "aietp_result_arg1";
	private static final String AIETP_RESULT_ARG2 = "aietp_result_arg2";
	
	private ClickReadPlayer mPlayer = null;
	private CrPage mCrPage = null;
	private CrRect mCrRect = null;
	private CrVoice mCrVoice = null;
	private ExoPlayer mMediaPlayer = null;
	/**
	 * Raw resource id of the prompt tone; playPromptTone reads it each time, so a setPromptTone
	 * call takes effect from the next sequence.
	 */
	int mPromptToneResId;
	private AiETP mAiETP = null;
	/**
	 * Caller's listener for the AiETP result, called on the handler thread; when null the result
	 * is dropped but the sequence still completes.
	 */
	private AiETP.OnInfoListener mUserAiETPListener = null;
	/**
	 * Built with the no-argument Handler constructor, so it is bound to the looper of the thread
	 * that creates this object, and every stage transition runs there.
	 */
	private Handler mHandler = new Handler() {
			public void handleMessage(Message msg) {
				int method = msg.what;
				if(MSG_KOU_YU_VOICE_COMPLETE == method) {
					playPromptTone();
				} else if(MSG_KOU_YU_PROMPT_TONE_COMPLETE == method) {
						startAiETP();
				} else if(MSG_KOU_YU_AIETP_COMPLETE == method) {
						if(null != mUserAiETPListener) {
							Bundle bundle = msg.getData();
							if(null != bundle) {
								int what = bundle.getInt(AIETP_RESULT_WHAT);
								int arg1 = bundle.getInt(AIETP_RESULT_ARG1);
								int arg2 = bundle.getInt(AIETP_RESULT_ARG2);
								mUserAiETPListener.onInfo(what, arg1, arg2);
							}
						}
						// Reached whether or not a listener or bundle is present, so any AiETP
						// result ends the sequence.
						onPlayCompletion();
				} else if(MSG_DEF_VOICE_COMPLETE == method) {
					onPlayCompletion();
				} else {
					Log.i(TAG, "handleMessage(): undefined action:"+method);
				}
				return;
			}
	};

	/**
	 * Set when the region has a voice: the end of that voice leads on to the prompt tone.
	 */
	private PlayerListener mCrVoiceListener = new PlayerListener() {
			@Override
			public void onCompletion() {
				sendMsg(MSG_KOU_YU_VOICE_COMPLETE);
			}
	};
	
	/**
	 * Set when the region has no voice: its end completes the sequence directly, skipping the tone
	 * and AiETP.
	 */
	private PlayerListener mDefVoiceListener = new PlayerListener() {
		@Override
		public void onCompletion() {
			sendMsg(MSG_DEF_VOICE_COMPLETE);
		}
	};
	
	/**
	 * Relays every AiETP callback through the handler instead of acting on whatever thread AiETP
	 * reports from.
	 */
	private AiETP.OnInfoListener mAiETPListener = new AiETP.OnInfoListener() {
			@Override
			public void onInfo(int what, int extra_1, int extra_2) {
				sendAiETPMsg(what, extra_1, extra_2);
			}
	};

	/**
	 * Only the ENDED state matters here: it means the prompt tone finished, so AiETP may begin.
	 */
	private Player.Listener mOnCompletionListener = new Player.Listener() {
		@Override
		public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
			if (playbackState == Player.STATE_ENDED) {
				sendMsg(MSG_KOU_YU_PROMPT_TONE_COMPLETE);
			}
		}
	};
	DataSource.Factory dataSourceFactory;
	/**
	 * Creates a single ExoPlayer for the life of this object and reuses it for every prompt tone;
	 * release() frees it.
	 */
	public ClickReadKouBaseType(Context context) {
		super(context);
		DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter.Builder(MyApp.getInstance()).build();
		dataSourceFactory = new DefaultDataSourceFactory(MyApp.getInstance(),
				Util.getUserAgent(MyApp.getInstance(), MyApp.getInstance().getPackageName()), bandwidthMeter);
		AdaptiveTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory();
		DefaultTrackSelector trackSelector = new DefaultTrackSelector(MyApp.getInstance(), videoTrackSelectionFactory);
		mMediaPlayer = ExoPlayerFactory.newSimpleInstance((MyApp.getInstance()), trackSelector);
		mMediaPlayer.addListener(mOnCompletionListener);
		mAiETP = AiETP.getInstance();
	}

	/**
	 * Wraps the URI as a progressive single-file source read through dataSourceFactory.
	 */
	private MediaSource buildMediaSource(Uri uri) {
		return new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(uri));
	}
	
	@Override
	public void release() {
		// Stopping first clears pending messages and listeners while mAiETP is still set, since
		// stopVoice calls mAiETP.stop().
		stopVoice();
		mAiETP = null;
		if(null != mMediaPlayer) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		releasePromptToneAFD();
		super.release();
		return;
	}
	
	public void setPromptTone(int resId) {
		releasePromptToneAFD();
		mPromptToneResId = resId;
		return;
	}
	
	public void setAiETPListener(AiETP.OnInfoListener listener) {
		mUserAiETPListener = listener;
		return;
	}
	
	@Override
	public void playVoice(ClickReadPlayer player, CrPage page, CrRect rect) {
		stopVoice();
		if(null == player) {
			Log.i(TAG, "playVoice(): null == player");
			return;
		}
		mPlayer = player;
		mCrPage = page;
		mCrRect = rect;
		mCrVoice = getCrVoice(mCrPage, mCrRect, isPlayEnVoice());
		Log.i(TAG, "playkyVoice(): mCrVoice == "+mCrVoice);
		if(null != mCrVoice) {
			mPlayer.setPlayerListener(mCrVoiceListener);
		} else {
			mPlayer.setPlayerListener(mDefVoiceListener);
		}
		mPlayer.play(mCrVoice);
		return;
	}

	@Override
	public void stopVoice() {
		if(null != mPlayer) {
			// Removing queued messages stops a stage that finished just before the stop from
			// starting the next one.
			removeAllMsg();
			mPlayer.stop();
			mPlayer.setPlayerListener(null);
			mPlayer = null;
		}
		if(null != mMediaPlayer) {
			// Pauses the prompt tone without releasing the player, so the next sequence can reuse
			// it.
			mMediaPlayer.setPlayWhenReady(false);
		}
		mAiETP.stop();
		return;
	}

	@Override
	public String getText(CrPage page, CrRect rect) {
		return getCrText(page, rect, isPlayEnVoice());
	}

	/**
	 * Opens the raw resource only to resolve its URI, closes it, then hands the URI to ExoPlayer;
	 * the STATE_ENDED callback then moves on to AiETP.
	 */
	private void playPromptTone() {
		DataSpec dataSpec = new DataSpec(RawResourceDataSource.buildRawResourceUri(mPromptToneResId));
		final RawResourceDataSource rawResourceDataSource =
				new RawResourceDataSource(MyApp.getInstance());
		try {
			rawResourceDataSource.open(dataSpec);
		} catch (RawResourceDataSource.RawResourceDataSourceException e) {
			e.printStackTrace();
		}
		Uri promptUri = rawResourceDataSource.getUri();
		try {
			rawResourceDataSource.close();
		} catch (RawResourceDataSource.RawResourceDataSourceException e) {
			e.printStackTrace();
		}
		MediaSource audioSource = buildMediaSource(promptUri);
		mMediaPlayer.prepare(audioSource);
		mMediaPlayer.setPlayWhenReady(true);
	}
	
	private void startAiETP() {
		mAiETP.start(getETPText(), mAiETPListener);
		return;
	}
	
	/**
	 * Passes true as the language flag regardless of isPlayEnVoice() and keeps only the first
	 * line: "apple\nfruit" gives "apple". A newline at index 0 fails the 0 < check, so "\nabc" is
	 * passed whole.
	 */
	private String getETPText() {
		String text = getCrText(mCrPage, mCrRect, true);
		int newlineIdx = text.indexOf('\n');
		if(0 < newlineIdx) {
			text = text.substring(0, newlineIdx);
		}
		return text;
	}
	
	private void releasePromptToneAFD() {
		return;
	}
	
	/**
	 * Posts with no delay; the message runs on the handler's looper after any messages already
	 * queued.
	 */
	private void sendMsg(int method) {
		mHandler.obtainMessage(method).sendToTarget();
		return;
	}
	
	/**
	 * Packs the three onInfo values into the message bundle so handleMessage can pass them
	 * unchanged to mUserAiETPListener.
	 */
	private void sendAiETPMsg(int what, int extra_1, int extra_2) {
		Message msg = mHandler.obtainMessage(MSG_KOU_YU_AIETP_COMPLETE);
		Bundle bundle = new Bundle();
		bundle.putInt(AIETP_RESULT_WHAT, what);
		bundle.putInt(AIETP_RESULT_ARG1, extra_1);
		bundle.putInt(AIETP_RESULT_ARG2, extra_2);
		msg.setData(bundle);
		msg.sendToTarget();
		return;
	}
	
	/**
	 * Covers all four message codes, so no pending stage survives a stop.
	 */
	private void removeAllMsg() {
		mHandler.removeMessages(MSG_KOU_YU_VOICE_COMPLETE);
		mHandler.removeMessages(MSG_KOU_YU_PROMPT_TONE_COMPLETE);
		mHandler.removeMessages(MSG_KOU_YU_AIETP_COMPLETE);
		mHandler.removeMessages(MSG_DEF_VOICE_COMPLETE);
		return;
	}
}
