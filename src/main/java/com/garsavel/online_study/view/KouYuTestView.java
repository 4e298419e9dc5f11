/*
 * Runs one spoken-reading test as a self-contained Android widget: it optionally plays a recording
 * of the target text, plays a prompt tone, starts the AiETP engine on the text, shows a recording
 * animation, then shows and voices a pass or fail result. Each stage ends by posting a message to
 * mHandler, and handleMessage chooses the next stage, so player completions and engine callbacks
 * all continue on the handler's thread. One ExoPlayer per view plays every clip in turn, and
 * mPendingListener tracks the latest completion listener added to it. Callers set the text, an
 * optional audio path and a listener, then call start(); stop() or detaching resets everything,
 * and OnTestCompletionListener receives the outcome.
 */
package com.garsavel.online_study.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import com.garsavel.online_study.nearme.gamecenter.R;
import com.solnovik.engine.aietp.AiETP;

/**
 * The view stays invisible between tests and is shown only by the recording and result screens.
 */
public class KouYuTestView extends LinearLayout {
    /**
     * Built once in init and used by buildMediaSource for every clip; release() leaves it in
     * place, so a re-attached view can still build sources.
     */
    DataSource.Factory dataSourceFactory;

    /**
     * Called from mHandler when a test finishes: after the last result clip ends, or when the
     * engine refuses to start.
     */
    public interface OnTestCompletionListener {
        void onAllCompletion(KouYuTestView kyv, CompleteType type);
    }

    /**
     * TEST_RIGHT follows the pass clips, TEST_WRONG follows the fail clip, and TEXT_TOO_LONG
     * follows a false return from the engine's start.
     */
    public enum CompleteType {
        TEST_RIGHT, TEST_WRONG, TEXT_TOO_LONG;
    }

    private static final long DELAY_LOOP_CANCEL = 600;
    private static final String TAG = "KouYuTestView";

    /**
     * Ascending correctness thresholds: index 0 is the pass mark, and getEvaluateResId uses all
     * five as band edges.
     */
    private static final int[] SCORE_LINE = {40, 48, 55,  70, 85};
    public static final int RESULT_TEXT_COLOR_DEF = Color.BLACK;

    private ImageView mRecordBackView = null;
    private Animation mRecordBackAnimation = null;
    private ImageView mRecordFrontView = null;
    private View mRecordLayout = null;
    private ImageView mCartoonView = null;
    private TextView mTextView = null;

    private ExoPlayer mMediaPlayer = null;

    private String mTextAudioPath = null;
    private String mText = null;

    /**
     * Taken from AiETP.getInstance() in init; every start and stop call goes to that instance.
     */
    private AiETP mAiETP =null;

    private String mTextTooLongStr = null;
    private String mZiRanDuStr = null;
    private String mYuSuStr = null;
    private String mZhengQueDuStr = null;
    private String mLiuLiDuStr = null;

    private int mZiRanDuScore = 0;
    private int mYuSuScore = 0;
    private int mZhengQueDuScore = 0;
    private int mLiuLiDuScore = 0;

    private int mResultTextColor = RESULT_TEXT_COLOR_DEF;

    /**
     * Gate for engine callbacks. startAiETP opens it and stopBase closes it, so reports arriving
     * after a reset are dropped instead of posted.
     */
    private boolean mCanSendAiETPMsg = false;
    /**
     * True from start() until stop(); a finished test does not clear it.
     */
    private boolean mIsRunning = false;

    private OnTestCompletionListener mOnTestCompletionListener = null;

    /**
     * The last completion listener added to the player; stopBase removes only this one.
     */
    private Player.Listener mPendingListener = null;

    AudioCompletionListener audioCompletionListener = new AudioCompletionListener(MSG_KOU_YU_TEXT_VOICE_COMPLETE);

    @SuppressLint("NewApi")
    public KouYuTestView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public KouYuTestView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public KouYuTestView(Context context) {
        super(context);
        init();
    }

    /**
     * Consumes every touch that reaches the view, so touches do not fall through to views behind
     * it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    /**
     * A view put back after a detach gets a new player and record animation for those release()
     * freed.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mMediaPlayer == null) {
            mMediaPlayer = ExoPlayerFactory.newSimpleInstance(MyApp.getInstance(),
                    new DefaultTrackSelector(MyApp.getInstance(), new AdaptiveTrackSelection.Factory()));
            mRecordBackAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.kou_yu_test_record_set);
            mRecordBackAnimation.setInterpolator(new LinearInterpolator());
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // stop() runs before release() so queued stage messages are removed first; otherwise a
        // later message could reach playResVoice after the player has been set to null.
        Log.e("dev", "kouyutest onDetachedFromWindow");
        stop();
        release();
        super.onDetachedFromWindow();
    }

    public void setTextAudio(String txtAudioPath) {
        mTextAudioPath = txtAudioPath;
    }

    public void setText(String text) {
        mText = text;
    }

    public void setResultTextColor(int textColor) {
        mResultTextColor = textColor;
    }

    public void setOnTestCompletionListener(OnTestCompletionListener listener) {
        mOnTestCompletionListener =  listener;
    }

    public boolean isRunning() {
        return mIsRunning;
    }

    /**
     * Does nothing when no text is set. Otherwise it resets any test in progress and begins the
     * chain at the text voice; an empty audio path skips straight to the prompt tone.
     */
    public void start() {
        if (TextUtils.isEmpty(mText)) {
            Log.i(TAG, "start(): text is empty");
            return;
        }
        Log.i(TAG, "start(): " + mText);
        stopBase();
        playTextVoice();
        mIsRunning = true;
    }

    /**
     * Hides the view, drops queued stage messages, pauses the player and stops the engine, so the
     * chain of stages does not continue from queued messages.
     */
    public void stop() {
        Log.i(TAG, "stop(): ");
        stopBase();
        mIsRunning = false;
    }

    private void stopBase() {
        // Closed first so that mOnInfoListener ignores engine reports from this point on.
        mCanSendAiETPMsg = false;
        setVisibility(View.INVISIBLE);
        removeAllMsg();
        if (mMediaPlayer != null) {
            mMediaPlayer.setPlayWhenReady(false);
            if (mPendingListener != null) {
                mMediaPlayer.removeListener(mPendingListener);
            }
        }
        mPendingListener = null;
        // Called on every reset, including the one at the start of each test.
        mAiETP.stop();
    }

    /**
     * With no audio path, the completion message is posted directly, so the next stage runs as if
     * the clip had played.
     */
    private void playTextVoice() {
        if (TextUtils.isEmpty(mTextAudioPath)) {
            sendMsg(MSG_KOU_YU_TEXT_VOICE_COMPLETE);
        }
        else {
            if (mMediaPlayer!=null){
                MediaSource mediaSource=buildMediaSource(Uri.parse(mTextAudioPath));
                mPendingListener = new AudioCompletionListener(MSG_KOU_YU_TEXT_VOICE_COMPLETE);
                mMediaPlayer.addListener(mPendingListener);
                mMediaPlayer.prepare(mediaSource);
                mMediaPlayer.setPlayWhenReady(true);
            }
        }
    }

    /**
     * Resolves the raw resource to a URI by opening and closing a RawResourceDataSource. It then
     * plays that URI on the shared player, with the given listener registered as the pending one.
     */
    private void playResVoice(int resId,Player.Listener listener){
        DataSpec dataSpec=new DataSpec(RawResourceDataSource.buildRawResourceUri(resId));
        RawResourceDataSource rawResourceDataSource=new RawResourceDataSource(MyApp.getInstance());
        try {
            rawResourceDataSource.open(dataSpec);
        } catch (RawResourceDataSource.RawResourceDataSourceException e) {
            e.printStackTrace();
        }
        Uri uri = rawResourceDataSource.getUri();
        try {
            rawResourceDataSource.close();
        } catch (RawResourceDataSource.RawResourceDataSourceException e) {
            e.printStackTrace();
        }
        MediaSource mediaSource=buildMediaSource(uri);
        mPendingListener = listener;
        mMediaPlayer.addListener(listener);
        // Both flags reset position and state, so the new clip starts from its beginning in place
        // of whatever was prepared before.
        mMediaPlayer.prepare(mediaSource,true,true);
        mMediaPlayer.setPlayWhenReady(true);
    }
    /**
     * When this tone ends, MSG_KOU_YU_PROMPT_TONE_COMPLETE is posted, and that message starts the
     * engine.
     */
    private void playPromptTone() {
        playResVoice(R.raw.start_record,new AudioCompletionListener(MSG_KOU_YU_PROMPT_TONE_COMPLETE));
   }

    /**
     * Opens the callback gate before calling start so early reports are not dropped. A false
     * return is treated as the text being too long: it posts MSG_KOU_YU_AIETP_START_FAIL instead
     * of showing the recording screen.
     */
    private void startAiETP() {
        mCanSendAiETPMsg = true;
        boolean result = mAiETP.start(mText, mOnInfoListener);
        Log.i(TAG, "startAiETP:" + result);
        if (result) {
            showRecording();
        }
        else {
            sendMsg(MSG_KOU_YU_AIETP_START_FAIL);
        }
    }

    /**
     * Runs on the handler thread for each posted engine report. Only a what of 18 with a nonzero
     * packed score whose correctness byte reaches the pass mark leads to the right-result path;
     * every other report, including other what values, shows the wrong result. Example: score
     * 0x50463C2D gives correctness 60, which passes.
     */
    private void doAiETPResult(int what, int arg1, int arg2) {
        // 18: evaluation result reported by the engine
        if (18 == what) {
            int scoreValue = mAiETP.getScore();
            // A packed score of zero counts as a failed reading and leaves the stored scores
            // unchanged.
            if (0 != scoreValue) {
                setScore(scoreValue);
                if (isPassTest(mZhengQueDuScore)) {
                    showScoreResult();
                    return;
                }
            }
        }
        Log.i(TAG, "doAiETPResult:(): undefined work, what:" + what);
        showWrongResult();
    }

    private boolean isPassTest(int zhengQueduScore) {
        return zhengQueduScore >= SCORE_LINE[0];
    }

    /**
     * Maps a correctness score to one of five evaluation clips, or 0 below the pass mark. Bands:
     * 40–47 gives evaluation_0, 48–54 evaluation_1, 55–69 evaluation_2, 70–84 evaluation_3, and 85
     * and up evaluation_4. For example, 60 is not below 55 but is below 70, so it gets
     * evaluation_2.
     */
    private int getEvaluateResId(int zhengQueduScore) {
        int resId = 0;
        if (zhengQueduScore >= SCORE_LINE[0]) {
            if (zhengQueduScore < SCORE_LINE[1]) {
                resId = R.raw.evaluation_0;
            }
            else if (zhengQueduScore < SCORE_LINE[2]) {
                resId = R.raw.evaluation_1;
            }
            else if (zhengQueduScore < SCORE_LINE[3]) {
                resId = R.raw.evaluation_2;
            }
            else if (zhengQueduScore < SCORE_LINE[4]) {
                resId = R.raw.evaluation_3;
            }
            else {
                resId = R.raw.evaluation_4;
            }
        }
        return resId;
    }

    // The packed score holds one byte per item, lowest byte first.
    private void setScore(int score) {
        Log.i(TAG, "setScore(): score:0x" + Integer.toHexString(score).toUpperCase());
        // Example: 0x50463C2D gives mLiuLiDuScore 0x2D=45, mZhengQueDuScore 0x3C=60, mYuSuScore
        // 0x46=70 and mZiRanDuScore 0x50=80; each value ranges from 0 to 255.
        mLiuLiDuScore = score & 0xFF;
        score >>>= 8;
        mZhengQueDuScore = score & 0xFF;
        score >>>= 8;
        mYuSuScore = score & 0xFF;
        score >>>= 8;
        mZiRanDuScore = score & 0xFF;
        Log.i(TAG, "setScore(): mZiRanDuScore:" + mZiRanDuScore + ", mYuSuScore:" + mYuSuScore + ", mZhengQueDuScore:"
                + mZhengQueDuScore + ", mLiuLiDuScore:" + mLiuLiDuScore);
    }

    /**
     * Builds four lines, each a label followed by its score, in the order zi ran du, yu su, zheng
     * que du, liu li du; the second line starts with four spaces.
     */
    private String getScoreText() {
        return mZiRanDuStr + mZiRanDuScore + "\n    " + mYuSuStr + mYuSuScore + "\n" + mZhengQueDuStr + mZhengQueDuScore + "\n" + mLiuLiDuStr + mLiuLiDuScore;
    }

    /**
     * Wraps the URI in a progressive source read through dataSourceFactory; it serves both file
     * paths from playTextVoice and raw-resource URIs from playResVoice.
     */
    private MediaSource buildMediaSource(Uri uri){

        return new ProgressiveMediaSource.Factory(
                dataSourceFactory).createMediaSource(MediaItem.fromUri(uri));

    }
    /**
     * Inflates the layout into this view, caches the child views, loads the label strings, and
     * creates the data source factory and the first player. Every constructor calls it, so the
     * labels and mAiETP are set before any public method runs.
     */
    private void init() {
        setVisibility(View.INVISIBLE);
        inflate(getContext(), R.layout.view_kou_yu_test, this);
        mRecordLayout = findViewById(R.id.kou_yu_record_layout);
        mRecordBackView = (ImageView) findViewById(R.id.kou_yu_record_back_view);
        mRecordFrontView = (ImageView) findViewById(R.id.kou_yu_record_front_view);
        mCartoonView = (ImageView) findViewById(R.id.kou_yu_cartoon_view);
        mTextView = (TextView) findViewById(R.id.kou_yu_text_view);
        mRecordBackAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.kou_yu_test_record_set);
        mRecordBackAnimation.setInterpolator(new LinearInterpolator());

        mTextTooLongStr = getContext().getResources().getString(R.string.kou_yu_test_text_too_long);
        mZiRanDuStr = getContext().getResources().getString(R.string.kou_yu_test_zi_ran_du);
        mYuSuStr = getContext().getResources().getString(R.string.kou_yu_test_yu_su);
        mZhengQueDuStr = getContext().getResources().getString(R.string.kou_yu_test_zheng_que_du);
        mLiuLiDuStr = getContext().getResources().getString(R.string.kou_yu_test_liu_li_du);

        mAiETP = AiETP.getInstance();

        // The bandwidth meter is passed into the data source factory built on the next line.
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter.Builder(MyApp.getInstance()).build();
        dataSourceFactory = new DefaultDataSourceFactory(MyApp.getInstance(), Util.getUserAgent(MyApp.getInstance(),  MyApp.getInstance().getPackageName()), bandwidthMeter);
        AdaptiveTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory();
        DefaultTrackSelector trackSelector = new DefaultTrackSelector(MyApp.getInstance(), videoTrackSelectionFactory);
        // One player per view, shared by every clip. release() frees it on detach, and
        // onAttachedToWindow makes a new one when the view is put back.
        mMediaPlayer = ExoPlayerFactory.newSimpleInstance(MyApp.getInstance(),trackSelector);

    }

    /**
     * Runs after stop() has cleared messages and the pending listener. It sets the player and
     * animation to null so onAttachedToWindow knows to recreate them.
     */
    private void release() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        if (mRecordBackAnimation != null) {
            mRecordBackAnimation.cancel();
            mRecordBackAnimation = null;
        }
        releaseSoundAFD();
    }

    private void showTextTooLong() {
        showTextResult(mTextTooLongStr, R.anim.kou_yu_test_pet_normal);
    }

    /**
     * Shown once the engine has started: the text is hidden, the open-record icons appear with the
     * back animation running, and the pet shows its normal animation.
     */
    private void showRecording() {
        mTextView.setVisibility(View.INVISIBLE);
        mRecordBackView.setBackgroundResource(R.drawable.icon_luyin_open);
        mRecordFrontView.setBackgroundResource(R.drawable.icon_luyin_open0);
        mRecordBackView.startAnimation(mRecordBackAnimation);
        setPetAnim(R.anim.kou_yu_test_pet_normal);
        mRecordLayout.setVisibility(View.VISIBLE);
        setVisibility(View.VISIBLE);
    }

    /**
     * Plays the right clip first; mRightSoundOnCompletionListener then chains the graded
     * evaluation clip, and only that clip's end reports TEST_RIGHT.
     */
    private void showScoreResult() {
        playResVoice(R.raw.evaluation_right,mRightSoundOnCompletionListener);
        showTextResult(getScoreText(), R.anim.kou_yu_test_pet_right);
    }

    /**
     * Keeps the record layout but swaps the front icon to the wrong icon and stops the back
     * animation; TEST_WRONG is reported when the wrong clip ends.
     */
    private void showWrongResult() {
        playResVoice(R.raw.evaluation_wrong,new AudioCompletionListener(MSG_KOU_YU_WRONG_VOICE_COMPLETE));
        mTextView.setVisibility(View.INVISIBLE);
        mRecordFrontView.setBackgroundResource(R.drawable.icon_luyin_wrong);
        mRecordBackView.clearAnimation();
        setPetAnim(R.anim.kou_yu_test_pet_wrong);
        mRecordLayout.setVisibility(View.VISIBLE);
        setVisibility(View.VISIBLE);
    }

    /**
     * Shared by the score and too-long screens: it hides the record layout and shows the text in
     * mResultTextColor.
     */
    private void showTextResult(String text, int petAnim) {
        mRecordLayout.setVisibility(View.INVISIBLE);
        mRecordBackView.clearAnimation();
        mTextView.setText(text);
        mTextView.setTextColor(mResultTextColor);
        mTextView.setVisibility(View.VISIBLE);
        setPetAnim(petAnim);
        setVisibility(View.VISIBLE);
    }

    /**
     * Precondition: animId must inflate to an AnimationDrawable, because the background is cast to
     * one. The old animation is stopped before it is replaced, and the null check covers the case
     * where no background is set yet.
     */
    private void setPetAnim(int animId) {
        AnimationDrawable oldAnimation = (AnimationDrawable) mCartoonView.getBackground();
        if (oldAnimation != null) {
            oldAnimation.stop();
        }
        mCartoonView.setBackgroundResource(animId);
        AnimationDrawable carToonAnimation = (AnimationDrawable) mCartoonView.getBackground();
        // Forces looping regardless of how the resource defines it.
        carToonAnimation.setOneShot(false);
        carToonAnimation.start();
    }

    private static final String AIETP_RESULT_WHAT = "aietp_result_what";
    private static final String AIETP_RESULT_ARG1 = "aietp_result_arg1";
    private static final String AIETP_RESULT_ARG2 = "aietp_result_arg2";
    /**
     * Stage messages for mHandler; removeAllMsg clears all six of them.
     */
    private static final int MSG_KOU_YU_TEXT_VOICE_COMPLETE = 1;
    private static final int MSG_KOU_YU_PROMPT_TONE_COMPLETE = 2;
    private static final int MSG_KOU_YU_AIETP_COMPLETE = 3;
    private static final int MSG_KOU_YU_AIETP_START_FAIL = 4;
    private static final int MSG_KOU_YU_EVALUATE_VOICE_COMPLETE = 5;
    private static final int MSG_KOU_YU_WRONG_VOICE_COMPLETE = 6;

    /**
     * Copies the engine report into a Bundle on a MSG_KOU_YU_AIETP_COMPLETE message, so it is
     * handled on mHandler's thread whatever thread onInfo ran on.
     */
    private void sendAiETPMsg(int what, int arg1, int arg2) {
        Message msg = mHandler.obtainMessage(MSG_KOU_YU_AIETP_COMPLETE);
        Bundle b = new Bundle();
        b.putInt(AIETP_RESULT_WHAT, what);
        b.putInt(AIETP_RESULT_ARG1, arg1);
        b.putInt(AIETP_RESULT_ARG2, arg2);
        msg.setData(b);
        msg.sendToTarget();
    }

    private void sendMsg(int action) {
        mHandler.obtainMessage(action).sendToTarget();
    }

    private void removeAllMsg() {
        mHandler.removeMessages(MSG_KOU_YU_TEXT_VOICE_COMPLETE);
        mHandler.removeMessages(MSG_KOU_YU_PROMPT_TONE_COMPLETE);
        mHandler.removeMessages(MSG_KOU_YU_AIETP_COMPLETE);
        mHandler.removeMessages(MSG_KOU_YU_AIETP_START_FAIL);
        mHandler.removeMessages(MSG_KOU_YU_EVALUATE_VOICE_COMPLETE);
        mHandler.removeMessages(MSG_KOU_YU_WRONG_VOICE_COMPLETE);
    }

    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * builds the view; every stage transition runs there in posting order.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            if (MSG_KOU_YU_TEXT_VOICE_COMPLETE == what) {
                playPromptTone();
            }
            else if (MSG_KOU_YU_PROMPT_TONE_COMPLETE == what) {
                // Drops any duplicate prompt-tone messages still queued, so the engine is started
                // once.
                removeMessages(MSG_KOU_YU_PROMPT_TONE_COMPLETE);
                Log.i(TAG, "MSG_KOU_YU_PROMPT_TONE_COMPLETE");
                startAiETP();
            }
            else if (MSG_KOU_YU_AIETP_COMPLETE == what) {
                Bundle b = msg.getData();
                if (b != null) {
                    int aietpResultWhat = b.getInt(AIETP_RESULT_WHAT);
                    int aietpResultArg1 = b.getInt(AIETP_RESULT_ARG1);
                    int aietpResultArg2 = b.getInt(AIETP_RESULT_ARG2);
                    doAiETPResult(aietpResultWhat, aietpResultArg1, aietpResultArg2);
                }
            }
            else if (MSG_KOU_YU_AIETP_START_FAIL == what) {
                // A failed start is shown as the text-too-long screen and reported as
                // TEXT_TOO_LONG.
                showTextTooLong();
                Log.i(TAG, "MSG_KOU_YU_AIETP_START_FAIL");
                if (mOnTestCompletionListener != null) {
                    mOnTestCompletionListener.onAllCompletion(KouYuTestView.this, CompleteType.TEXT_TOO_LONG);
                }
            }
            else if (MSG_KOU_YU_EVALUATE_VOICE_COMPLETE == what) {
                Log.i(TAG, "MSG_KOU_YU_EVALUATE_VOICE_COMPLETE");
                if (mOnTestCompletionListener != null) {
                    mOnTestCompletionListener.onAllCompletion(KouYuTestView.this, CompleteType.TEST_RIGHT);
                }
            }
            else if (MSG_KOU_YU_WRONG_VOICE_COMPLETE == what) {
                Log.i(TAG, "MSG_KOU_YU_WRONG_VOICE_COMPLETE");
                if (mOnTestCompletionListener != null) {
                    mOnTestCompletionListener.onAllCompletion(KouYuTestView.this, CompleteType.TEST_WRONG);
                }
            }
            else {
                Log.i(TAG, "handleMessage(): undefined action:" + what);
            }
        }
    };

    /**
     * Posts its action when playback reaches STATE_ENDED. The player is shared, so a listener
     * still registered would also see later clips end; mFirstEnd limits it to one post.
     */
    private class AudioCompletionListener implements Player.Listener {
        private int mAction = 0;
        private boolean mFirstEnd=true;

        public AudioCompletionListener(int action) {
            Log.i(TAG, "AudioCompletionListener:" + action);
            mAction = action;
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            if (playbackState==Player.STATE_ENDED){
               if(mFirstEnd){
                   sendMsg(mAction);
                   mFirstEnd=false;
               }

            }

        }

    }

    private void setSoundAFD(int resId) {
    }

    private void releaseSoundAFD() {
    }

    /**
     * On the first end, it removes itself so that the next clip's end does not trigger it again.
     * It then plays the evaluation clip for mZhengQueDuScore.
     */
    private Player.Listener mRightSoundOnCompletionListener = new Player.Listener() {
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            if (playbackState==Player.STATE_ENDED){
                mMediaPlayer.removeListener(mRightSoundOnCompletionListener);
                int resId = getEvaluateResId(mZhengQueDuScore);
                // resId is nonzero whenever this runs after showScoreResult, because that path
                // requires the pass mark.
                if (0 != resId) {
                    playResVoice(resId,new AudioCompletionListener(MSG_KOU_YU_EVALUATE_VOICE_COMPLETE));
                }
            }

        }

    };

    /**
     * Engine callback that forwards reports to the handler only while mCanSendAiETPMsg is true.
     */
    private AiETP.OnInfoListener mOnInfoListener = new AiETP.OnInfoListener() {
        @Override
        public void onInfo(int what, int arg1, int arg2) {
            Log.i(TAG, "onInfo(): =======mCanSendAiETPMsg:" + mCanSendAiETPMsg);
            if (mCanSendAiETPMsg) {
                sendAiETPMsg(what, arg1, arg2);
            }
        }
    };

}
