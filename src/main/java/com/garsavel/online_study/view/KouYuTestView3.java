/*
 * Runs a spoken-language test inside one view. It plays the text's audio, then a start tone, then
 * has the AiETP engine record and score the reading, and finally shows and voices the result. The
 * end of each step is posted as a message to mHandler, and handleMessage starts the next step, so
 * media and engine callbacks all continue on the handler's thread. One MediaPlayer is reset and
 * reused for every sound, and the engine's packed score is split into four sub-scores kept in
 * fields. start() needs setText first, and stop() or detaching from the window cancels the pending
 * steps.
 */
package com.garsavel.online_study.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.media.MediaPlayer;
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garsavel.online_study.nearme.gamecenter.R;
import com.solnovik.engine.aietp.AiETP;

import java.io.IOException;

public class KouYuTestView3 extends LinearLayout {
    private static final String TAG = "KouYuTestView";

    /**
     * Result passed to OnTestCompletionListener: TEST_RIGHT when mZhengQueDuScore reaches the
     * first score line, TEST_WRONG after the wrong-answer sound ends, and TEXT_TOO_LONG when the
     * engine refuses to start.
     */
    public enum CompleteType {
        TEST_RIGHT,
        TEST_WRONG,
        TEXT_TOO_LONG,
    }

    /**
     * Message codes for mHandler; each marks the end of one step and selects the next one in
     * handleMessage. Code 8, sent from mOnPreparedListener, is also handled there but has no
     * constant here.
     */
    private static final int MSG_KOU_YU_TEXT_VOICE_COMPLETE = 1;
    private static final int MSG_KOU_YU_PROMPT_TONE_COMPLETE = 2;
    private static final int MSG_KOU_YU_AIETP_COMPLETE = 3;
    private static final int MSG_KOU_YU_AIETP_START_FAIL = 4;
    private static final int MSG_KOU_YU_EVALUATE_VOICE_COMPLETE = 5;
    private static final int MSG_KOU_YU_WRONG_VOICE_COMPLETE = 6;

    /**
     * Bundle keys that carry the engine's onInfo arguments from sendAiETPMsg to the handler.
     */
    private static final String AIETP_RESULT_WHAT = "aietp_result_what";
    private static final String AIETP_RESULT_ARG1 = "aietp_result_arg1";
    private static final String AIETP_RESULT_ARG2 = "aietp_result_arg2";

    /**
     * Milliseconds after playback starts before the handler turns looping off on that player.
     */
    private static final long DELAY_LOOP_CANCEL = 600;
    /**
     * 结果文字颜色:默认
     */
    public static final int RESULT_TEXT_COLOR_DEF = 0xFF01B9FF;
    /**
     * 1 - 5分数级别分数线
     */
    private static final int[] SCORE_LINE = {
            40,
            48,
            55,
            70,
            85
    };

    private RelativeLayout rl_line_wave_voice;
    /**
     * 录音背景动画
     */
    private Animation mRecordBackAnimation = null;
    /**
     * 声波View
     */
    private LineWaveVoiceView line_wave_voice = null;
    /**
     * 录音中View
     */
    private View mRecordLayout = null;
    /**
     * 显示文字View
     */
    private TextView mTextView = null;
    private TextView tv_result;
    private LinearLayout li_result;
    /**
     * 语音播放
     */
    private MediaPlayer mMediaPlayer = null;
    /**
     * Descriptor of the raw sound resource being played; setSoundAFD closes the previous one
     * before opening the next, so at most one is open.
     */
    private AssetFileDescriptor mSoundAFD = null;
    /**
     * 当前测试文字语音路径
     */
    private String mTextAudioPath = null;
    /**
     * 当前测试文字
     */
    private String mText = null;
    /**
     * 语音评测引擎
     */
    private AiETP mAiETP = null;
    /**
     * Labels loaded from string resources in init; the four sub-score labels prefix the numbers in
     * getScoreText.
     */
    private String mTextTooLongStr = null;
    private String mZiRanDuStr = null;
    private String mYuSuStr = null;
    private String mZhengQueDuStr = null;
    private String mLiuLiDuStr = null;
    /**
     * Sub-scores unpacked by setScore, each one byte and so 0 to 255; mZhengQueDuScore alone
     * decides pass or fail and which graded clip plays.
     */
    private int mZiRanDuScore = 0;
    private int mYuSuScore = 0;
    private int mZhengQueDuScore = 0;
    private int mLiuLiDuScore = 0;
    private int mResultTextColor = RESULT_TEXT_COLOR_DEF;
    /**
     * 能否发送AiETP回调消息
     */
    private boolean mCanSendAiETPMsg = false;
    /**
     * True from start() until a result reaches doAiETPResult or stop() is called.
     */
    private boolean mIsRunning = false;
    private OnTestCompletionListener mOnTestCompletionListener = null;

    public interface OnTestCompletionListener {
        public void onAllCompletion(KouYuTestView3 v, CompleteType completeType);
    }

    /**
     * Completion listener that posts a fixed message code to mHandler, turning the end of a sound
     * into the next step of the chain; a new instance is made for each sound.
     */
    private class AudioCompletionListener implements MediaPlayer.OnCompletionListener {
        private int mAction = 0;
        private boolean mFirstCompletion = true;

        public AudioCompletionListener(int action) {
            Log.i(TAG, "AudioCompletionListener:" + action);

            mAction = action;
        }

        @Override
        public void onCompletion(MediaPlayer player) {
            Log.i(TAG, "onCompletion:" + mAction);
            // Only the first completion posts, so a repeated completion on the same listener
            // cannot run the next step twice.
            if (mFirstCompletion) {
                sendMsg(mAction);
                mFirstCompletion = false;
            }
        }
    }

    /**
     * After the correct-answer sound ends, plays a clip chosen by getEvaluateResId from
     * mZhengQueDuScore; a score under 40 gives 0 and nothing more plays. That clip's completion
     * posts MSG_KOU_YU_EVALUATE_VOICE_COMPLETE, which the handler only logs.
     */
    private MediaPlayer.OnCompletionListener mRightSoundOnCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer player) {
            int resId = getEvaluateResId(mZhengQueDuScore);
            if (0 != resId) {
                playResVoice(resId, new AudioCompletionListener(MSG_KOU_YU_EVALUATE_VOICE_COMPLETE));
            }
        }
    };
    /**
     * 准备完成后开始播放，延时后关闭循环播放
     */
    private MediaPlayer.OnPreparedListener mOnPreparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            mp.start();
            // The player travels in msg.obj so the delayed handler branch turns looping off on
            // that exact instance.
            Message msg = mHandler.obtainMessage();
            msg.what = 8;
            msg.obj = mp;
            mHandler.sendMessageDelayed(msg, DELAY_LOOP_CANCEL);
        }
    };

    /**
     * Engine callback; results are forwarded only while mCanSendAiETPMsg is set, which startAiETP
     * sets and stopBase clears, so callbacks that arrive after a stop are dropped.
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

    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * creates the view.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            if (MSG_KOU_YU_TEXT_VOICE_COMPLETE == what) {
                playPromptTone();
            } else if (MSG_KOU_YU_PROMPT_TONE_COMPLETE == what) {
                // Drops any other pending prompt-tone message so the engine is started only once.
                removeMessages(MSG_KOU_YU_PROMPT_TONE_COMPLETE);
                Log.i(TAG, "MSG_KOU_YU_PROMPT_TONE_COMPLETE");
                startAiETP();
            } else if (MSG_KOU_YU_AIETP_COMPLETE == what) {
                int resWhat = 0;
                int arg1 = 0;
                int arg2 = 0;
                // A message without a bundle is ignored; otherwise the three engine values go to
                // doAiETPResult.
                Bundle bundle = msg.getData();
                if (null != bundle) {
                    resWhat = bundle.getInt(AIETP_RESULT_WHAT);
                    arg1 = bundle.getInt(AIETP_RESULT_ARG1);
                    arg2 = bundle.getInt(AIETP_RESULT_ARG2);
                    doAiETPResult(resWhat, arg1, arg2);
                }
            } else if (MSG_KOU_YU_AIETP_START_FAIL == what) {
                // Shows the too-long text with score 0 before the listener is told.
                showTextTooLong();
                Log.i(TAG, "MSG_KOU_YU_AIETP_START_FAIL");
                if (null != mOnTestCompletionListener) {
                    mOnTestCompletionListener.onAllCompletion(KouYuTestView3.this, CompleteType.TEXT_TOO_LONG);
                }
            } else if (MSG_KOU_YU_EVALUATE_VOICE_COMPLETE == what) {
                Log.i(TAG, "MSG_KOU_YU_EVALUATE_VOICE_COMPLETE");

            } else if (MSG_KOU_YU_WRONG_VOICE_COMPLETE == what) {
                Log.i(TAG, "MSG_KOU_YU_WRONG_VOICE_COMPLETE");
                if (null != mOnTestCompletionListener) {
                    mOnTestCompletionListener.onAllCompletion(KouYuTestView3.this, CompleteType.TEST_WRONG);
                }
            } else if (8 == what) {
                try {
                    MediaPlayer mp = (MediaPlayer) msg.obj;
                    mp.setLooping(false);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else {
                Log.i(TAG, "handleMessage(): undefined action:" + what);
            }
        }
    };

    public KouYuTestView3(Context context) {
        super(context);
        init();
    }

    public KouYuTestView3(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @SuppressLint("NewApi")
    public KouYuTestView3(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Stops the test and frees the player, the animation and the sound descriptor when the view
     * leaves the window; start() creates a new player if the view is used again.
     */
    @Override
    protected void onDetachedFromWindow() {
        Log.e("zzj", "kouyutest onDetachedFromWindow");
        stop();
        release();
        super.onDetachedFromWindow();
    }

    /**
     * 设置文本语音路径
     *
     * @param textAudio 文本语音路径
     */
    public void setTextAudio(String textAudio) {
        mTextAudioPath = textAudio;
    }

    /**
     * 设置口语测试文本
     *
     * @param text 口语测试文本
     */
    public void setText(String text) {
        mText = text;
    }

    /**
     * 设置测试成功、错误时或其它提示需要显示的文字颜色
     *
     * @param color
     */
    public void setResultTextColor(int color) {
        mResultTextColor = color;
    }

    /**
     * 设置测试结束监听器
     *
     * @param l
     */
    public void setOnTestCompletionListener(OnTestCompletionListener l) {
        mOnTestCompletionListener = l;
    }

    /**
     * 获取是否在此测试正在进行
     *
     * @return
     */
    public boolean isRunning() {
        return mIsRunning;
    }

    /**
     * 开始测试
     */
    public void start() {
        // An empty or null text makes start a no-op: nothing plays and no listener is called.
        if (TextUtils.isEmpty(mText)) {
            Log.i(TAG, "start(): text is empty");
            return;
        }
        Log.i(TAG, "start(): " + mText);
        // Resets any test in progress first, so a second call restarts from the text audio.
        stopBase();
        // The player is null after release(), so it is recreated here before any sound plays.
        if (null == mMediaPlayer) {
            mMediaPlayer = new MediaPlayer();
        }
        playTextVoice();
        mIsRunning = true;
    }

    /**
     * 停止口语测试
     */
    public void stop() {
        Log.i(TAG, "stop(): ");
        stopBase();
        mIsRunning = false;
    }

    /**
     * 停止当前口语测试
     */
    private void stopBase() {
        // Cleared first so engine callbacks during the rest of the shutdown are no longer turned
        // into messages.
        mCanSendAiETPMsg = false;//禁止发送消息
        setVisibility(View.INVISIBLE);
        // Removes queued step messages so a stopped test cannot resume from one of them.
        removeAllMsg();
        if (null != mMediaPlayer) {
            mMediaPlayer.reset();
        }
        mAiETP.stop();
    }

    /**
     * 播放文本语音，路径为空时直接进入下一步
     */
    private void playTextVoice() {
        // Without a text audio path the chain moves straight to the prompt tone through the
        // handler.
        if (TextUtils.isEmpty(mTextAudioPath)) {
            sendMsg(MSG_KOU_YU_TEXT_VOICE_COMPLETE);
            return;
        }
        // If setup throws, the chain goes on to the prompt tone.
        if (null != mMediaPlayer) {
            try {
                mMediaPlayer.reset();//防止多次调用状态异常
                mMediaPlayer.setOnPreparedListener(mOnPreparedListener);
                mMediaPlayer.setOnCompletionListener(new AudioCompletionListener(MSG_KOU_YU_TEXT_VOICE_COMPLETE));
                mMediaPlayer.setDataSource(mTextAudioPath);
                mMediaPlayer.prepareAsync();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                sendMsg(MSG_KOU_YU_TEXT_VOICE_COMPLETE);
            } catch (SecurityException e) {
                e.printStackTrace();
                sendMsg(MSG_KOU_YU_TEXT_VOICE_COMPLETE);
            } catch (IllegalStateException e) {
                e.printStackTrace();
                sendMsg(MSG_KOU_YU_TEXT_VOICE_COMPLETE);
            } catch (IOException e) {
                e.printStackTrace();
                sendMsg(MSG_KOU_YU_TEXT_VOICE_COMPLETE);
            }
        }
    }

    /**
     * Plays a raw resource through the shared player, reading it by the descriptor's offset and
     * length. Failures are only printed, so the given completion listener never fires and the
     * chain stops at that sound.
     */
    private void playResVoice(int resId, MediaPlayer.OnCompletionListener onCompletionListener) {
        try {
            mMediaPlayer.reset();
            mMediaPlayer.setOnPreparedListener(mOnPreparedListener);
            mMediaPlayer.setOnCompletionListener(onCompletionListener);
            setSoundAFD(resId);
            mMediaPlayer.setDataSource(mSoundAFD.getFileDescriptor(), mSoundAFD.getStartOffset(), mSoundAFD.getLength());
            mMediaPlayer.prepareAsync();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * 播放提示音
     */
    private void playPromptTone() {
        // Its completion posts MSG_KOU_YU_PROMPT_TONE_COMPLETE, which starts the engine.
        playResVoice(R.raw.start_record, new AudioCompletionListener(MSG_KOU_YU_PROMPT_TONE_COMPLETE));
    }

    /**
     * 开始语音评测
     */
    private void startAiETP() {
        // Set before the engine starts, so a callback that arrives during start is already
        // forwarded.
        mCanSendAiETPMsg = true;
        boolean result = mAiETP.start(mText, mOnInfoListener);
        Log.i(TAG, "startAiETP:" + result);
        // On success the recording wave is shown; on failure the handler reports TEXT_TOO_LONG.
        if (result) {
            showRecording();
        } else {
            sendMsg(MSG_KOU_YU_AIETP_START_FAIL);
        }
    }

    /**
     * 处理语音评测回调
     *
     * @param what
     * @param arg1
     * @param arg2
     */
    private void doAiETPResult(int what, int arg1, int arg2) {
        // Any forwarded engine callback ends the run, whether or not it carries a score.
        mIsRunning = false;
        // 18: 评测完成
        if (18 == what) {
            int score = mAiETP.getScore();
            // A packed score of zero, or any what other than 18, falls through to the wrong
            // result.
            if (0 != score) {
                setScore(score);
                // Only the mZhengQueDuScore byte decides the pass. For example, packed 0x0A3C4650
                // gives 0x46 = 70, which is at least 40, so the score result is shown.
                if (isPassTest(mZhengQueDuScore)) {
                    showScoreResult();
                    return;
                }
            }
        }
        Log.i(TAG, "doAiETPResult:(): undefined work, what:" + what);
        showWrongResult();
    }

    /**
     * A pass means at least SCORE_LINE[0], which is 40.
     */
    private boolean isPassTest(int score) {
        return score >= SCORE_LINE[0];
    }

    /**
     * Picks one of five clips by the first score line above the score. For example, 60 is not
     * below 40, 48 or 55 but is below 70, so evaluation_2 is returned. A score under 40 gives 0,
     * meaning no clip, and 85 or more gives evaluation_4.
     */
    private int getEvaluateResId(int score) {
        if (score < SCORE_LINE[0]) {
            return 0;
        } else if (score < SCORE_LINE[1]) {
            return R.raw.evaluation_0;
        } else if (score < SCORE_LINE[2]) {
            return R.raw.evaluation_1;
        } else if (score < SCORE_LINE[3]) {
            return R.raw.evaluation_2;
        } else if (score < SCORE_LINE[4]) {
            return R.raw.evaluation_3;
        } else {
            return R.raw.evaluation_4;
        }
    }

    /**
     * 设置分数
     *
     * @param score
     */
    private void setScore(int score) {
        Log.i(TAG, "setScore(): score:0x" + Integer.toHexString(score).toUpperCase());
        // Splits the packed int into four bytes from low to high: mLiuLiDuScore, mZhengQueDuScore,
        // mYuSuScore and mZiRanDuScore. For example, 0x0A3C4650 yields 80, 70, 60 and 10. The
        // unsigned shift keeps the top byte in 0..255 even when the int is negative.
        mLiuLiDuScore = score & 0xFF;
        score = score >>> 8;
        mZhengQueDuScore = score & 0xFF;
        score = score >>> 8;
        mYuSuScore = score & 0xFF;
        score = score >>> 8;
        mZiRanDuScore = score & 0xFF;
        Log.i(TAG, "setScore(): mZiRanDuScore:" + mZiRanDuScore
                + ", mYuSuScore:" + mYuSuScore
                + ", mZhengQueDuScore:" + mZhengQueDuScore
                + ", mLiuLiDuScore:" + mLiuLiDuScore);
    }

    /**
     * 获取口语成绩报告资源字符串
     *
     * @return
     */
    public String getScoreText() {
        // Builds two lines. The first holds the mZhengQueDuStr and mLiuLiDuStr pairs, each label
        // followed by its score, separated by four tabs. After a newline, the second holds the
        // mZiRanDuStr and mYuSuStr pairs laid out the same way.
        StringBuilder sb = new StringBuilder();
        sb.append(mZhengQueDuStr).append(mZhengQueDuScore).append("\t\t\t\t")
                .append(mLiuLiDuStr).append(mLiuLiDuScore).append("\n")
                .append(mZiRanDuStr).append(mZiRanDuScore).append("\t\t\t\t")
                .append(mYuSuStr).append(mYuSuScore);
        return sb.toString();
    }

    private void init() {
        // Hidden until showRecording or a result makes it visible.
        setVisibility(View.INVISIBLE);
        inflate(getContext(), R.layout.view_kou_yu_test3, this);
        mRecordLayout = findViewById(R.id.rl_line_wave_voice);
        rl_line_wave_voice = findViewById(R.id.rl_line_wave_voice);
        line_wave_voice = findViewById(R.id.line_wave_voice);
        mTextView = findViewById(R.id.kou_yu_text_view);
        tv_result =  findViewById(R.id.tv_result);
        li_result =  findViewById(R.id.li_result);
        // The linear interpolator replaces whatever the animation resource set.
        mRecordBackAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.kou_yu_test_record_set);
        mRecordBackAnimation.setInterpolator(new LinearInterpolator());
        mTextTooLongStr = getContext().getResources().getString(R.string.kou_yu_test_text_too_long);
        mZiRanDuStr = getContext().getResources().getString(R.string.kou_yu_test_zi_ran_du);
        mYuSuStr = getContext().getResources().getString(R.string.kou_yu_test_yu_su);
        mZhengQueDuStr = getContext().getResources().getString(R.string.kou_yu_test_zheng_que_du);
        mLiuLiDuStr = getContext().getResources().getString(R.string.kou_yu_test_liu_li_du);
        // stopBase and startAiETP call the engine without a null check, relying on it being set
        // here.
        mAiETP = AiETP.getInstance();
        mMediaPlayer = new MediaPlayer();

    }

    /**
     * 释放所有资源
     */
    private void release() {
        // After this the player is null until start() creates a new one.
        if (null != mMediaPlayer) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        if (null != mRecordBackAnimation) {
            mRecordBackAnimation.cancel();
            mRecordBackAnimation = null;
        }
        releaseSoundAFD();
    }

    /**
     * Closes the previous descriptor before opening the new one, so descriptors do not pile up
     * across sounds.
     */
    private void setSoundAFD(int resid) {
        releaseSoundAFD();
        Resources resources = getContext().getResources();
        mSoundAFD = resources.openRawResourceFd(resid);
    }

    private void releaseSoundAFD() {
        // Does nothing when no descriptor is open; a failing close is printed and the field is
        // still cleared.
        if (null == mSoundAFD) {
            return;
        }
        try {
            mSoundAFD.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        mSoundAFD = null;
    }

    /**
     * Returning true consumes every touch event that reaches this view.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
     return true;
    }

    private void showTextTooLong() {
        showTextResult(mTextTooLongStr, 0);

    }

    /**
     * Switches to the recording state: the text and score are hidden, and the wave animation is
     * started and shown.
     */
    private void showRecording() {
        mTextView.setVisibility(GONE);
        li_result.setVisibility(INVISIBLE);
        line_wave_voice.startRecord();
        mRecordLayout.setVisibility(VISIBLE);
        setVisibility(View.VISIBLE);
    }

    /**
     * Plays the correct-answer sound, whose completion plays the graded clip, and shows the score
     * text with mZhengQueDuScore as the number. The listener gets TEST_RIGHT at once, without
     * waiting for the sounds.
     */
    private void showScoreResult() {
        playResVoice(R.raw.evaluation_right, mRightSoundOnCompletionListener);
        showTextResult(getScoreText(), mZhengQueDuScore);
        if (null != mOnTestCompletionListener) {
            mOnTestCompletionListener.onAllCompletion(KouYuTestView3.this, CompleteType.TEST_RIGHT);
        }
    }

    /**
     * The wrong sound's completion posts MSG_KOU_YU_WRONG_VOICE_COMPLETE, so TEST_WRONG reaches
     * the listener only after the sound ends.
     */
    private void showWrongResult() {
        playResVoice(R.raw.evaluation_wrong, new AudioCompletionListener(MSG_KOU_YU_WRONG_VOICE_COMPLETE));
        mTextView.setVisibility(GONE);
        li_result.setVisibility(INVISIBLE);
        line_wave_voice.stopRecord();
        mRecordLayout.setVisibility(GONE);
        setVisibility(View.VISIBLE);
    }

    /**
     * 显示评测结果文字
     *
     * @param text  显示文字内容
     * @param score 成绩
     */
    public void showTextResult(String text, int score) {
        // The score appears as its decimal string in tv_result, for example "0" for the too-long
        // case.
        mRecordLayout.setVisibility(GONE);
        line_wave_voice.stopRecord();
        mTextView.setText(text);
        mTextView.setTextColor(mResultTextColor);
        mTextView.setVisibility(VISIBLE);
        li_result.setVisibility(VISIBLE);
        tv_result.setText(""+score);
        setVisibility(View.VISIBLE);
    }

    /**
     * Copies the engine's three ints into a bundle on a MSG_KOU_YU_AIETP_COMPLETE message so they
     * are handled on the handler's thread.
     */
    private void sendAiETPMsg(int what, int arg1, int arg2) {
        Message msg = mHandler.obtainMessage(MSG_KOU_YU_AIETP_COMPLETE);
        Bundle bundle = new Bundle();
        bundle.putInt(AIETP_RESULT_WHAT, what);
        bundle.putInt(AIETP_RESULT_ARG1, arg1);
        bundle.putInt(AIETP_RESULT_ARG2, arg2);
        msg.setData(bundle);
        msg.sendToTarget();
    }

    private void sendMsg(int msg) {
        mHandler.obtainMessage(msg).sendToTarget();
    }

    /**
     * Clears the six step codes so a stopped test cannot resume from a queued step.
     */
    private void removeAllMsg() {
        mHandler.removeMessages(MSG_KOU_YU_TEXT_VOICE_COMPLETE);
        mHandler.removeMessages(MSG_KOU_YU_PROMPT_TONE_COMPLETE);
        mHandler.removeMessages(MSG_KOU_YU_AIETP_COMPLETE);
        mHandler.removeMessages(MSG_KOU_YU_AIETP_START_FAIL);
        mHandler.removeMessages(MSG_KOU_YU_EVALUATE_VOICE_COMPLETE);
        mHandler.removeMessages(MSG_KOU_YU_WRONG_VOICE_COMPLETE);
    }
}
