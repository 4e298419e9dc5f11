/*
 * Plays a sound held in memory by writing it to a temporary file and handing that file to an
 * ExoPlayer as a progressive media source. The constructor builds the player and attaches the
 * caller's listener, which receives the player's state changes such as the end of playback. Only
 * the latest temp file is kept: each successful playBuffer deletes the previous one, and release
 * deletes the last.
 */
package com.garsavel.online_study.view.ChineseStudy;

import android.net.Uri;
import android.util.Log;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.garsavel.online_study.MyApp;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Random;

public class HanziMediaPlayer {
	private static final String TAG = "HanziMediaPlayer";
	
	ExoPlayer mPlayer = null;
	
	private final Random mRandom = new Random();
	
	private File mTempFile = null;
	
	private MediaSource buildMediaSource(Uri uri) {
		return new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(uri));
	}
	
	/**
	 * Set in the constructor; buildMediaSource reads it.
	 */
	DataSource.Factory dataSourceFactory = null;
	public HanziMediaPlayer(Player.Listener listener) {
		DefaultBandwidthMeter bandwidthMeterA = new DefaultBandwidthMeter.Builder(MyApp.getInstance())
				.build();
		dataSourceFactory = new DefaultDataSourceFactory(MyApp.getInstance(),
				Util.getUserAgent(MyApp.getInstance(), MyApp.getInstance().getPackageName()), bandwidthMeterA);
		AdaptiveTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory();
		TrackSelector trackSelector = new DefaultTrackSelector(MyApp.getInstance(), videoTrackSelectionFactory);
		mPlayer = ExoPlayerFactory.newSimpleInstance(MyApp.getInstance(), trackSelector);

		mPlayer.addListener(listener);
	}
	
	public boolean playBuffer(byte[] buf, int offset, int length) {
		// Rejects a null buffer or a range running past its end, returning false without touching
		// the player.
		if (buf == null || offset < 0 || offset + length > buf.length) {
			Log.e(TAG, "invalid parameters");
			return false;
		}
		try {
			File tempFile = File.createTempFile("HanziMediaPlayer_offset_" + offset + "_length_" + length + "_" + 
					mRandom.nextInt(), ".hzmd");
			FileOutputStream fos = new FileOutputStream(tempFile);
			try {
				fos.write(buf, offset, length);
			} finally {
				fos.close();
			}
			
			// A bare absolute path with no scheme, which the default data source reads as a local
			// file.
			MediaSource mediaSource1 = buildMediaSource(Uri.parse(tempFile.getAbsolutePath()));
			mPlayer.prepare(mediaSource1);
			// The previous clip's file is deleted once the new source has replaced it in the
			// player.
			if (mTempFile != null) {
				mTempFile.delete();
			}
			mTempFile = tempFile;
			mPlayer.setPlayWhenReady(true);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}
	
	public void stop() {
		try {
			// Stop failures from an invalid player state are printed and ignored.
			mPlayer.stop();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}
	
	public void release() {
		// The player is released before the temp file is deleted, and the field is cleared so a
		// later release does not delete it again.
		mPlayer.release();
		if (mTempFile != null) {
			mTempFile.delete();
			mTempFile = null;
		}
	}
}
