/*
 * Runs a follow-read session for a clicked region: play the original voice, play a prompt tone,
 * record the microphone, play the original again, then play the recording back, repeating that
 * round getPlayCount() times. Each step's end becomes a message on one Handler, whose switch
 * starts the next step using the shared fields mIndex, mCount, mTotalTime and isTone. The original
 * voice goes through the caller's ClickReadPlayer, while the tone and the recording play through
 * an ExoPlayer owned here. Without a voice for the region, a default voice plays once and the
 * session completes.
 */
package com.garsavel.online_study.view.clickread.typeadapter;

import android.content.Context;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.TextView;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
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
import com.garsavel.online_study.util.ConfigUtil;
import com.garsavel.online_study.view.FollowUpDialog;
import com.garsavel.online_study.view.clickread.ClickReadDuBase;
import com.garsavel.online_study.view.clickread.ClickReadPlayer;

/**
 * @describe: ClickReadGenBaseType
 */
public class ClickReadGenBaseType extends ClickReadBaseType implements ClickReadDuBase.ClickReadType {

    private static final String TAG = "ClickReadGenBaseType";

    private static final int MSG_GEN_DU_FIRST_COMPLETE = 0x02;   // 跟读第一个音播放完成
    private static final int MSG_GEN_DU_PROMPT_TONE_COMPLETE = 0x03; // 跟读提示音播放完成
    private static final int MSG_GEN_DU_RECORD_COMPLETE = 0x04;    // 跟读录音完成
    private static final int MSG_GEN_DU_SECOND_COMPLETE = 0x05;   // 跟读第二个音播放完成
    private static final int MSG_GEN_DU_PLAY_RECORD_COMPLETE = 0x06;   // 跟读录音回放完成
    private static final int MSG_DEF_VOICE_COMPLETE = 0x0b; // 默认语音播放完成

    private static final long DELAY_LOOP_CANCEL = 600L;
    private static final long RECORD_TIME_MIN = 5000L;     // 最少录音5s
    /**
     * 5000 × 12 = 60000 ms, the longest recording setRecordTime allows.
     */
    private static final long RECORD_TIME_MAX = RECORD_TIME_MIN * 12;  // 最多录音1min
    /**
     * Every round records to and plays back from this one file, overwriting the previous take.
     */
    private static final String RECORD_FILE_PATH = ConfigUtil.CACHE_DIR + "clickread_record_temp";

    private int mCount = 0;
    private int mIndex = 0;
    private ClickReadPlayer mPlayer = null;
    private ClickReadParser.CrVoice mCrVoice = null;
    /**
     * Raw-resource spec of the prompt tone; setPromptTone must run before a session reaches the
     * tone step.
     */
    private DataSpec dataSpec;
    /**
     * One player serves both the prompt tone and the recording playback, and isTone decides where
     * its ENDED state is routed.
     */
    private ExoPlayer mMediaPlayer = null;
    private MediaRecorder mMediaRecorder = null;
    FollowUpDialog genDuDialog;
    TextView tvTips;
    private long mStartPlayTime = 0;   // 跟读第一个音播放开始时间 - 计算录音时长的起点
    private long mTotalTime = 0;       // 录音时长（取第一个音的播放时长，限定在 5s ~ 1min）

    public ClickReadGenBaseType(Context context) {
        super(context);
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter.Builder(context).build();
        // Created before the player and before any media source, since buildMediaSource reads it
        // for both the tone and the recording.
        dataSourceFactory = new DefaultDataSourceFactory(context,
                Util.getUserAgent(context, context.getPackageName()), bandwidthMeter);
        initializePlayer();
    }

    DataSource.Factory dataSourceFactory;

    private void initializePlayer() {

        AdaptiveTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory();
        DefaultTrackSelector trackSelector = new DefaultTrackSelector(MyApp.getInstance(), videoTrackSelectionFactory);
        mMediaPlayer = ExoPlayerFactory.newSimpleInstance(MyApp.getInstance(), trackSelector);
        // Starts paused; only playPromptTone and playRecord set it to play.
        mMediaPlayer.setPlayWhenReady(false);


        mMediaPlayer.addListener(new Player.Listener() {
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                switch (playbackState) {
                    case ExoPlayer.STATE_IDLE:      //停止播放
                        break;
                    case ExoPlayer.STATE_BUFFERING: //缓冲
                        break;
                    case ExoPlayer.STATE_READY:     //准备
                        break;
                    case ExoPlayer.STATE_ENDED:     //播放结束
                        // One end event serves two steps: after the tone it starts recording, and
                        // after the recording playback it moves to the next round.
                        if (isTone) {
                            sendMsg(MSG_GEN_DU_PROMPT_TONE_COMPLETE);
                        } else {
                            sendMsg(MSG_GEN_DU_PLAY_RECORD_COMPLETE);
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onPlayerError(PlaybackException error) {
                // A recording that failed to start leaves no file to play back; the round goes on.
                if (!isTone) {
                    sendMsg(MSG_GEN_DU_PLAY_RECORD_COMPLETE);
                }
            }

        });
    }

    @Override
    public void release() {
        // The session is stopped first, so no queued step reaches the player or recorder being
        // released. playPromptTone and playRecord build a new player later if one is needed.
        stopVoice();
        if (mMediaPlayer != null) {
            mMediaPlayer.setPlayWhenReady(false);
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        if (null != mMediaRecorder) {
            mMediaRecorder.release();
            mMediaRecorder = null;
        }
        releasePromptToneAFD();
        super.release();
    }


    /**
     * Takes a raw resource id; only its URI is kept, and the resource is opened each time the tone
     * plays.
     */
    public void setPromptTone(int tone) {
        releasePromptToneAFD();
        dataSpec = new DataSpec(RawResourceDataSource.buildRawResourceUri(tone));
    }

    /**
     * Must be set before the first voice finishes, because that step calls show() on this dialog
     * directly.
     */
    public void setTvTips(FollowUpDialog dialog) {
        this.genDuDialog = dialog;
        tvTips = dialog.getTvTips();
    }


    @Override
    public void playVoice(ClickReadPlayer player, ClickReadParser.CrPage crPage, ClickReadParser.CrRect crRect) {

        stopVoice();
        if (null == player) {
            Log.i(TAG, "playVoice(): null == player");
            return;
        }

        // Unlike the repeat mode, no listener is set here; setCrPlayerListener installs a fresh
        // one for each step.
        mPlayer = player;
        mCrVoice = getCrVoice(crPage, crRect, isPlayEnVoice());
        Log.i(TAG, "playGDVoice(): mCrVoice == " + mCrVoice);

        // mCount is left unchanged on this path, since the default voice ends the session on its
        // own.
        if (null == mCrVoice) {
            playDefVoice();
        } else {
            mCount = getPlayCount();
            playCrVoiceFirst(0);  // 跟读默认从第一次开始
        }
    }


    @Override
    public void stopVoice() {
        // Pending steps and the recording timer are removed first, so nothing queued restarts
        // playback during the stop. The caller's player is also released here, so each playVoice
        // call needs a usable player.
        removeAllMsg();
        stopRecord();
        if (null != mPlayer) {
            mPlayer.stop();
            mPlayer.setPlayerListener(null);
            mPlayer.release();
            mPlayer = null;
        }

        if (null != mMediaPlayer) {
            // The ExoPlayer is stopped only while it is set to play, and it is kept for reuse
            // until release.
            if (mMediaPlayer.getPlayWhenReady()){
                mMediaPlayer.stop();
            }

        }
    }

    @Override
    public String getText(ClickReadParser.CrPage crPage, ClickReadParser.CrRect crRect) {
        return getCrText(crPage, crRect, isPlayEnVoice());
    }

    /**
     * Progressive source from the shared factory, used for the raw-resource tone URI and the
     * recorded file path alike.
     */
    private MediaSource buildMediaSource(Uri uri) {
        return new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(uri));
    }

    private void playDefVoice() {
        setCrPlayerListener(MSG_DEF_VOICE_COMPLETE);
        mPlayer.play(null);   // 原语音为空 - 播放默认语音
    }

    private void playCrVoiceFirst(int index) {
        // Out-of-range indexes return silently; the round loop only calls this with mIndex + 1
        // after checking it against mCount.
        if (index < 0 || index >= mCount) {
            Log.i(TAG, "playCrVoiceBase(): parameter error, index:" + index);
            return;
        }

        if (null == mCrVoice) {
            Log.i(TAG, "playCrVoiceBase(): null == mCrVoice");
            return;
        }

        if (null == mPlayer) {
            return;
        }

        // Start of the duration measurement: if the completion is handled 3200 ms later, the
        // recording lasts max(3200, 5000) = 5000 ms.
        mStartPlayTime = System.currentTimeMillis();  // 记录当前开始时间

        mIndex = index;
        // Each step installs a new listener carrying its own message code, replacing the previous
        // one, so a completion always advances the step that started it.
        setCrPlayerListener(MSG_GEN_DU_FIRST_COMPLETE);  // 设置播放完成监听器
        mPlayer.play(mCrVoice);
    }

    private void playCrVoiceSecond() {
        if (null == mPlayer) {
            return;
        }

        setCrPlayerListener(MSG_GEN_DU_SECOND_COMPLETE);
        // Plays the same voice again after recording; mIndex is unchanged, so the round is not
        // over yet.
        mPlayer.play(mCrVoice);
    }

    private void playPromptTone() {
        if (mMediaPlayer == null) {
            initializePlayer();
        }
        // The data source is opened only to resolve the tone's URI and is then closed; the
        // ExoPlayer reads the resource itself through dataSourceFactory.
        RawResourceDataSource rawResourceDataSource = new RawResourceDataSource(MyApp.getInstance());
        try {
            rawResourceDataSource.open(dataSpec);
        } catch (RawResourceDataSource.RawResourceDataSourceException e) {
            e.printStackTrace();
        }
        MediaSource mediaSources = buildMediaSource(rawResourceDataSource.getUri());
        try {
            rawResourceDataSource.close();
        } catch (RawResourceDataSource.RawResourceDataSourceException e) {
            e.printStackTrace();
        }

        mMediaPlayer.prepare(mediaSources);
        mMediaPlayer.setPlayWhenReady(true);
        // Read when the ENDED event later arrives, telling the listener that the tone, not the
        // recording, has just finished.
        isTone = true;
    }

    private boolean isTone;

    private void playRecord() {
        if (mMediaPlayer == null) {
            initializePlayer();
        }
        // Plays the file that startRecord wrote at the same path.
        MediaSource mediaSources = buildMediaSource(Uri.parse(RECORD_FILE_PATH));
        mMediaPlayer.prepare(mediaSources);
        mMediaPlayer.setPlayWhenReady(true);
        isTone = false;
    }

    private void releasePromptToneAFD() {
    }

    private void startRecord() {
        try {
            if (null == mMediaRecorder) {
                mMediaRecorder = new MediaRecorder();
            }
            // reset returns a reused recorder to its initial state. The setters then follow the
            // order MediaRecorder requires: source, format, encoder, output file, prepare, start.
            mMediaRecorder.reset();
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
            mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
            mMediaRecorder.setOutputFile(RECORD_FILE_PATH);

            mMediaRecorder.prepare();
            mMediaRecorder.start();
            // Ends the recording after mTotalTime through mRunnable, which removeAllMsg cancels.
            mHandler.postDelayed(mRunnable, mTotalTime);

        } catch (Exception e) {
            e.printStackTrace();
            // On any failure the recording step is skipped, and the round moves on to the second
            // voice.
            sendMsg(MSG_GEN_DU_RECORD_COMPLETE);
        }
    }

    private void stopRecord() {
        if (null != mMediaRecorder) {
            try {
                // stop throws when nothing usable was recorded. Catching it lets release still
                // run, and nulling the field makes startRecord build a new recorder.
                mMediaRecorder.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mMediaRecorder.release();
            mMediaRecorder = null;
        }
    }

    private void doCompletion() {
        // Stops everything before notifying, so the listener finds the mode idle.
        stopVoice();
        onPlayCompletion();
    }

    private void removeAllMsg() {
        mHandler.removeCallbacks(mRunnable); // 移除录音结束任务
        mHandler.removeMessages(MSG_GEN_DU_FIRST_COMPLETE);
        mHandler.removeMessages(MSG_GEN_DU_PROMPT_TONE_COMPLETE);
        mHandler.removeMessages(MSG_GEN_DU_RECORD_COMPLETE);
        mHandler.removeMessages(MSG_GEN_DU_SECOND_COMPLETE);
        mHandler.removeMessages(MSG_GEN_DU_PLAY_RECORD_COMPLETE);
        mHandler.removeMessages(MSG_DEF_VOICE_COMPLETE);
    }

    private void sendMsg(int action) {
        mHandler.obtainMessage(action).sendToTarget();
    }

    /**
     * Clamps to 5000–60000 ms: 3200 becomes 5000, 75000 becomes 60000, and 12000 stays.
     */
    private void setRecordTime(long time) {
        Log.i(TAG, "setRecordTime(): parameter time:" + time);
        if (RECORD_TIME_MIN > time) {
            time = RECORD_TIME_MIN;
        } else if (RECORD_TIME_MAX < time) {
            time = RECORD_TIME_MAX;
        }

        mTotalTime = time;
    }

    private void setCrPlayerListener(int action) {
        mPlayer.setPlayerListener(new CrPlayerComplete(action));
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_GEN_DU_FIRST_COMPLETE:       // 播放第一个音完成

                    // 计算录音时间
                    setRecordTime(System.currentTimeMillis() - mStartPlayTime);

                    playPromptTone(); // 播放跟读提示音

                    genDuDialog.show();
                    // 提示用户跟读
                    if (tvTips != null) {
                        tvTips.setText("请跟读！");
                    }
                    break;

                case MSG_GEN_DU_PROMPT_TONE_COMPLETE:  // 播放跟读提示音完成
                    startRecord();
                    break;

                case MSG_GEN_DU_RECORD_COMPLETE: // 录音完成
                    // Reached from the mRunnable timer or from a failed start; stopping frees the
                    // recorder before the voice plays again.
                    stopRecord();
                    playCrVoiceSecond(); // 播放第二个音
                    if (tvTips != null) {
                        tvTips.setText("请跟读！");
                    }
                    break;

                case MSG_GEN_DU_SECOND_COMPLETE: // 播放第二个音完成

                    playRecord();

                    if (tvTips != null) {
                        tvTips.setText("对比发音中...");
                    }
                    break;

                case MSG_GEN_DU_PLAY_RECORD_COMPLETE:   // 回放完成
                    // With mCount 2, nextIndex 1 after round 0 starts another round. After round
                    // 1, nextIndex 2 is not below 2, so the session completes.
                    int nextIndex = mIndex + 1;
                    if (nextIndex < mCount) { // 部分跟读需要播放多次
                        playCrVoiceFirst(nextIndex);
                        if (tvTips != null) {
                            tvTips.setText("请跟读！");
                        }
                    } else {
                        doCompletion();
                    }
                    break;

                case MSG_DEF_VOICE_COMPLETE:  // 默认语音播放完成
                    doCompletion();
                    break;

                default:
                    Log.i(TAG, "gz_voice(): undefined action:" + msg.what);
                    break;
            }
        }
    };

    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            // Posting instead of acting directly keeps every step transition inside handleMessage.
            sendMsg(MSG_GEN_DU_RECORD_COMPLETE);
        }
    };

    /**
     * Binds one message code to a player listener, so the same ClickReadPlayer can drive three
     * different steps.
     */
    private class CrPlayerComplete implements ClickReadPlayer.PlayerListener {
        int mAction = 0;

        public CrPlayerComplete(int action) {
            mAction = action;
        }

        @Override
        public void onCompletion() {
            sendMsg(mAction);
        }
    }
}
