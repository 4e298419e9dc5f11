/*
 * Plays a list of audio URLs one at a time with ExoPlayer and drives the sequence from the
 * end-of-playback event. startPlay(int) reports the index through onChangeNext, waits 200 ms, then
 * prepares either the current path or, after reStartReclyPlay, the matching entry in mOldDataPath.
 * When a clip ends, onCompletion calls startPlay again with mCurrentPlayNum, which subclasses
 * advance first. startPlay(String) plays one file and streams its position to the callback
 * instead. The static mRightOrWrong flag selects between the two path lists and is shared by every
 * instance.
 */
package com.garsavel.online_study.model;

import android.net.Uri;
import android.os.Handler;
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
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.garsavel.online_study.MyApp;

import java.util.ArrayList;

public class KaiKouBaoMusicPlayer {

    DataSource.Factory dataSourceFactory;

  /**
   * Because the flag is static, one instance's reStartReclyPlay makes every instance prefer old
   * paths until release or reaching a list end sets it back to true.
   */
  public static boolean mRightOrWrong = true;


   private ExoPlayer mMediaPlayer = null;

   private IKaiKouBaoMusicPlayChangeNext mCallBack = null;

   public ArrayList<String> mDataPath = new ArrayList<>();

   /**
    * Read with the same index as mDataPath, so it must be at least as long whenever old paths are
    * chosen.
    */
   public ArrayList<String> mOldDataPath = new ArrayList<>();

   /**
    * Only checked for null: when set, replays may take the old path.
    */
   private String mName = null;

   /**
    * Stays -1 until a caller or subclass sets an index; startPlay(int) needs a value of at least
    * 0.
    */
   public int mCurrentPlayNum = -1;


   private boolean isStop = false;

   //语文朗读
   public volatile boolean mIsChinesePlayComplete = false;

   public boolean mChinesePlayPauseflag = false;




    public KaiKouBaoMusicPlayer() {
        initializePlayer();
    }

    /**
     * 初始化
     */
    private void initializePlayer(){
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter.Builder(MyApp.getInstance()).build();
        // buildMediaSource reuses this factory for every clip.
        dataSourceFactory = new DefaultDataSourceFactory(MyApp.getInstance(),  Util.getUserAgent(MyApp.getInstance(), MyApp.getInstance().getPackageName()), bandwidthMeter);
        AdaptiveTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory();
        DefaultTrackSelector trackSelector = new DefaultTrackSelector(MyApp.getInstance(), videoTrackSelectionFactory);
        mMediaPlayer = ExoPlayerFactory.newSimpleInstance(MyApp.getInstance(),trackSelector);
        mMediaPlayer.setPlayWhenReady(false);
        // This listener is the only caller of onCompletion, so subclass overrides run whenever a
        // clip reaches STATE_ENDED.
        mMediaPlayer.addListener(new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int playbackState) {
                if (playbackState == Player.STATE_ENDED) {
                    onCompletion();
                }
            }
        });
    }

    /**
     * 根据音频链接创建媒体源
     * @param uri
     */
    private MediaSource buildMediaSource(Uri uri) {
        return new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(uri));
    }

    /**
     * Plays one path and starts a thread that calls onOneWordReadComplete every 20 ms until
     * mIsChinesePlayComplete becomes true, on the player's thread, with the current position.
     * While the pause flag is set, the callback is skipped but polling continues.
     * mCallBack must be set.
     */
    public void startPlay(String path) {
        mIsChinesePlayComplete = false;
        if(mMediaPlayer == null) {
            initializePlayer();
        }
        MediaSource audioSource = buildMediaSource(Uri.parse(path));
        mMediaPlayer.prepare(audioSource);
        mMediaPlayer.setPlayWhenReady(true);
        final ExoPlayer player = mMediaPlayer;
        final Handler handler = new Handler(player.getApplicationLooper());
        new Thread() {
            @Override
            public void run() {
                while (!mIsChinesePlayComplete) {
                    if (!mChinesePlayPauseflag) {
                        // The player may be read only on its own thread, so the position is read there.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                mCallBack.onOneWordReadComplete(player.getCurrentPosition());
                            }
                        });
                    }
                    try {
                        sleep(20);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }

    public void startPlay(final int num) {
        // A stopped player ignores requests until setStop(false) or reSetData.
        if (isStop) {
            return;
        }
        // Past the end, nothing plays and no callback fires, and the shared flag returns to true.
        // mDataPath must be non-null here; after reSetData it is null and size() throws.
        if (num >= mDataPath.size()) {
            mRightOrWrong = true;
            return;
        }
        // The callback learns the new index at once, before the 200 ms delay, so mCallBack must be
        // set.
        mCallBack.onChangeNext(num);
        // The Handler posts to the calling thread's Looper, so this must run on a thread that has
        // one.
        Handler handler = new Handler();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                resetMusicPlayer();
                if (mMediaPlayer != null) {

                    if (mRightOrWrong) {
                        // A null path plays nothing, so no end event follows and the sequence
                        // halts at this index.
                        if (mDataPath.get(num) != null) {
                            MediaSource audioSource = buildMediaSource(Uri.parse(mDataPath.get(num)));
                            mMediaPlayer.prepare(audioSource);
                            mMediaPlayer.setPlayWhenReady(true);
                        }

                    } else {
                        // Falls back to the current path when no name is set or the old path at
                        // this index is empty.
                        if (mName != null && !TextUtils.isEmpty(mOldDataPath.get(num))){
                            Log.e("zzj","old= "+mOldDataPath.get(num));
                            MediaSource audioSource = buildMediaSource(Uri.parse(mOldDataPath.get(num)) );
                            mMediaPlayer.prepare(audioSource);
                            mMediaPlayer.setPlayWhenReady(true);
                        }else{
                            MediaSource audioSource = buildMediaSource(Uri.parse(mDataPath.get(num)));
                            mMediaPlayer.prepare(audioSource);
                            mMediaPlayer.setPlayWhenReady(true);
                        }

                    }
                }
            }
        };
        handler.postDelayed(runnable, 200);
    }

    /**
     * 重新播放当前的音频链接
     */
    public void reStartReclyPlay() {
        // The static flag stays false afterwards, so later clips also prefer old paths until it is
        // reset.
        mRightOrWrong = false;
        startPlay(mCurrentPlayNum);
    }

    /**
     * 重新播放指定下标的音频链接
     */
    public void startReclyPlayMusic(int index) {
        mCurrentPlayNum = index;
        startPlay(mCurrentPlayNum);
    }

    /**
     *是否正在播放
     * @return
     */
    public boolean isPlaying(){
        // Reports play-when-ready, which stays true while buffering and after a clip ends.
        if(mMediaPlayer != null)
            return mMediaPlayer.getPlayWhenReady();
        else
            return false;
    }

    /**
     * 暂停音频
     */
    public void pause() {
        if (mMediaPlayer != null) {
            mMediaPlayer.setPlayWhenReady(false);
        }
    }

    /**
     * 开启音频
     */
    public void start() {
        // Needs a live player; after release mMediaPlayer is null and this throws
        // NullPointerException, as pauseMusic does.
        mMediaPlayer.setPlayWhenReady(true);
    }

    /**
     * 停止播放
     */
    public void stopPlay() {
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
        }
    }

    /**
     * 重置播放器
     */
    private void resetMusicPlayer() {
        // Stopping and clearing the media items drops the prepared source, so each item is prepared from scratch.
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.clearMediaItems();
        }
    }

    /**
     * Plays the unchanged index, so on its own the same clip repeats; KaiKouBaoListenPlayer
     * advances the index before calling this. A null list, as after reSetData, ends the chain.
     */
    public void onCompletion() {
        if (mDataPath != null) {
                startPlay(mCurrentPlayNum);
        }
    }

    /**
     * 释放音频资源
     */
    public void release() {
        // Resets the shared flag. After release, startPlay(String) builds a new player, but
        // startPlay(int) skips playback because the player is null.
        if (mMediaPlayer != null) {
            mRightOrWrong = true;
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    /**
     * Leaves mOldDataPath, mName and the player as they are. setmDataPath and
     * setmChangeNextCallBack must be called again before startPlay(int).
     */
    public void reSetData(){
        mCallBack = null;
        mDataPath = null;
        mCurrentPlayNum = -1;
        isStop = false;
    }


    /**
     * 暂停本地音频的播放（主要用于列表的方式播放时）
     */
    public void pauseMusic() {
        mMediaPlayer.setPlayWhenReady(false);
    }


    public ArrayList<String> getmDataPath() {
        return mDataPath;
    }

    public void setmDataPath(ArrayList<String> mDataPath) {
        this.mDataPath = mDataPath;
    }

    public IKaiKouBaoMusicPlayChangeNext getmChangeNextCallBack() {
        return mCallBack;
    }

    public void setmChangeNextCallBack(IKaiKouBaoMusicPlayChangeNext mChangeNextCallBack) {
        this.mCallBack = mChangeNextCallBack;
    }

    public boolean isStop() {
        return isStop;
    }

    public void setStop(boolean stop) {
        isStop = stop;
    }

    public boolean ismIsChinesePlayComplete() {
        return mIsChinesePlayComplete;
    }

    public void setmIsChinesePlayComplete(boolean mIsChinesePlayComplete) {
        this.mIsChinesePlayComplete = mIsChinesePlayComplete;
    }

    public boolean ismChinesePlayPauseflag() {
        return mChinesePlayPauseflag;
    }

    public void setmChinesePlayPauseflag(boolean mChinesePlayPauseflag) {
        this.mChinesePlayPauseflag = mChinesePlayPauseflag;
    }

    public ArrayList<String> getmOldDataPath() {
        return mOldDataPath;
    }
    public String getmName() {
        return mName;
    }
    public void setmName(String path) {
        this.mName = path;
    }
    public void setmOldDataPath(ArrayList<String> oldData) {
        // Stores a shallow copy, so later changes to the caller's list are not seen; a null
        // argument throws NullPointerException.
        this.mOldDataPath = (ArrayList<String>) oldData.clone();
    }
}
