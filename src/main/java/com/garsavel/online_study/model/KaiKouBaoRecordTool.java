/*
 * Records microphone audio to a single AMR file on external storage and plays that same file back
 * through ExoPlayer. startRecord must run before startPlaying, which reads the file path
 * startRecord creates. stopRecording always leaves the recorder null, so each recording starts
 * with a fresh MediaRecorder. A PlayComplete callback fires when playback ends. The shared
 * instance lasts until release() clears it.
 */
package com.garsavel.online_study.model;

import android.content.Context;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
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
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.garsavel.online_study.MyApp;

import java.io.File;
import java.io.IOException;

public class KaiKouBaoRecordTool {
	private static final String TAG = "KaiKouBaoRecordTool";
	private Context mContext = null;
	private MediaRecorder mRecorder = null;
	private ExoPlayer mPlayer = null;
	private File myRecAudioFile = null;
	private boolean mIsRecording = false;
	private PlayComplete mCallBack = null;
	DataSource.Factory dataSourceFactory;
	/**
	 * Shared instance: getInstance keeps whichever context created it first, and only release()
	 * resets it.
	 */
	private static KaiKouBaoRecordTool mInstance = null;
	
	public interface PlayComplete{
		void doComplete();
	}
	/**
	 * Builds the player before the recorder, so playback end events reach mCallBack from the
	 * start.
	 */
	public KaiKouBaoRecordTool(Context context) {
		this.mContext = context;
		initializePlayer();
		mRecorder = new MediaRecorder();
	}
	
	public static KaiKouBaoRecordTool getInstance(Context context) {
		if(mInstance == null) {
			mInstance = new KaiKouBaoRecordTool(context);
		}
		return mInstance;
	}
	
	private void initializePlayer() {
		DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter.Builder(mContext).build();
        // The data source factory is kept in a field because buildMediaSource reuses it for each
        // playback.
        dataSourceFactory = new DefaultDataSourceFactory(mContext,
                Util.getUserAgent(mContext, mContext.getPackageName()), bandwidthMeter);
        AdaptiveTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory();

        DefaultTrackSelector trackSelector = new DefaultTrackSelector(MyApp.getInstance(), videoTrackSelectionFactory);

        /**
         * init player
         */
        this.mPlayer = ExoPlayerFactory.newSimpleInstance(
                MyApp.getInstance(), trackSelector);
        
        // Play-when-ready is set up front, so a prepared source starts playing without a separate
        // start call.
        mPlayer.setPlayWhenReady(true);
        mPlayer.addListener(new Player.Listener() {
			
			@Override
			public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
				// Only the ended state is acted on; mCallBack may be null, in which case the end
				// goes unreported.
				if(playbackState == Player.STATE_ENDED) {
					if(mCallBack != null)	mCallBack.doComplete();
					return;
				}
			}
		});
	}
	
	private void CreatMkdir(){  
	   File mFileFolder = null;
	   // The folder and file name are fixed, so each new recording overwrites the previous
	   // record.amr.
	   String foldername = Environment.getExternalStorageDirectory().getPath()+"/Record";
	   mFileFolder = new File(foldername); 
	
	   if (!mFileFolder.exists()){         
	       mFileFolder.mkdirs(); 
	       Log.v("录音", "创建录音文件！" + mFileFolder.exists());
	   } 
	   myRecAudioFile = new File(mFileFolder,"record.amr");
	} 
	
    public void startRecord() {
    	if(mRecorder == null) {
    		mRecorder = new MediaRecorder();
    	}
    	
    	// MediaRecorder needs source, output format, encoder and output file set in this order
    	// before prepare; the file must exist as a path first, hence CreatMkdir.
    	CreatMkdir();
    	mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
    	mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
    	mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
    	mRecorder.setOutputFile(myRecAudioFile.getAbsolutePath());
        // A failed prepare is only logged, and start is still tried. If start then throws,
        // mIsRecording stays false.
        try {
            mRecorder.prepare();
        } catch (IOException e) {
        	e.printStackTrace();
            Log.e(TAG, "prepare() failed");
        }
        try {
        	mRecorder.start();
			Log.e(TAG, "mRecorder start()");
			mIsRecording = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    /**
     * Pausing and resuming only toggle play-when-ready, so the current position is kept.
     */
    public void PlaySuspend(boolean isSuspend){
    	if(isSuspend == true){
    		mPlayer.setPlayWhenReady(false);
    	}else{
    		mPlayer.setPlayWhenReady(true);
    	}
    }
    
    public void stopRecording() {
    	mIsRecording = false;
    	if(mRecorder != null) {
    		// stop() can throw, for example when nothing was recorded. The catch releases the
    		// recorder and makes a new one, which the lines below release too, so mRecorder ends
    		// null on both paths.
    		try {
    			mRecorder.stop();
    		} catch (Exception e) {
				e.printStackTrace();
				mRecorder.release();
				mRecorder = null;
				mRecorder = new MediaRecorder();
			}
    		mRecorder.release();
    		mRecorder = null;
    	}
    }
    
    public void stopPlay() {
    	if(mPlayer != null) {
    		// Stopping and clearing the media items drops the media source, so playback needs startPlaying() to prepare
    		// again.
    		mPlayer.stop();
    		mPlayer.clearMediaItems();
    	}
    }
    
    /**
     * Wraps the given URI as a progressive (single-file) source using the shared data source
     * factory.
     */
    private MediaSource buildMediaSource(Uri uri) {
        return new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(uri));
    }
    

    /**
     * Rebuilds the player if release() dropped it, then plays the last recording file.
     * myRecAudioFile is null until startRecord has run once.
     */
    public void startPlaying() {
    	if(mPlayer == null) {
    		initializePlayer();
    	}
    	MediaSource mediaSource = buildMediaSource(Uri.parse(myRecAudioFile.getAbsolutePath()));
        mPlayer.prepare(mediaSource);
        mPlayer.setPlayWhenReady(true);
    }
    
    /**
     * Clearing mInstance means the next getInstance builds a fresh tool with a new player and
     * recorder.
     */
    public void release() {
    	if(mPlayer != null) {
    		mPlayer.release();
    		mPlayer = null;
    	}
    	if(mRecorder != null) {
    		mRecorder.release();
    		mRecorder = null;
    	}
		mCallBack = null;
		mInstance = null;
    }

	public PlayComplete getmCallBack() {
		return mCallBack;
	}

	public void setmCallBack(PlayComplete mCallBack) {
		this.mCallBack = mCallBack;
	}
}
