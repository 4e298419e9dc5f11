/*
 * Turns an ImageView into an animated pet: each state pairs a randomly picked raw sound clip with
 * a frame animation set as the view's background. Touches are split into drags, which shift the
 * view through RelativeLayout margins, and taps, which play a click clip. A one-second Timer
 * counts idle seconds and asks for a reminder after 300 of them. Each state change runs on a
 * worker thread that calls the synchronized playRes, which reuses one shared MediaPlayer and posts
 * the background swap to the UI thread. When a clip completes, the pet goes back to NORMAL through
 * mPetHandler, or after a hide clip the view becomes GONE; detaching the view tears down the
 * timer, the player and the handlers.
 */
package com.garsavel.online_study.view.clickread;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.PointF;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.garsavel.online_study.nearme.gamecenter.R;

import java.io.IOException;
import java.io.Serializable;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class ClickReadPetView extends ImageView {
    private static final String TAG = "ClickReadPetView";
    
    /**
     * Six clips but one animation, so getResId picks the sound and the animation separately: any
     * of the six clips plays over bobo_in.
     */
    private static final int[] SHOW_MUSIC = {R.raw.m0, R.raw.m1, R.raw.m2, R.raw.m3, R.raw.m4, R.raw.m5};
    private static final int[] SHOW_ANIM = {R.anim.bobo_in};
    
    private static final int[] HIDE_MUSIC = {R.raw.out1, R.raw.out2, R.raw.out3, R.raw.out4};
    private static final int[] HIDE_ANIM = {R.anim.bobo_out};
    
    /* 泊泊移动 */
    private static final int[] MOVE_MUSIC = {R.raw.tuodong, R.raw.tuodong2};
    /**
     * Both arrays have length two, so getResId uses one index for both: tuodong always goes with
     * bobo_yun and tuodong2 with bobo_haipa.
     */
    private static final int[] MOVE_ANIM = {R.anim.bobo_yun, R.anim.bobo_haipa};
    
    /* 泊泊点击 */
    private static final int[] CLICK_MUSIC = {R.raw.jita, R.raw.luguo, R.raw.dance, R.raw.music};
    /**
     * The lengths match (four each), so each click sound stays paired with the animation at the
     * same index, for example jita with bobo_jita.
     */
    private static final int[] CLICK_ANIM = {R.anim.bobo_jita, R.anim.bobo_luguo, R.anim.bobo_jump, R.anim.bobo_music};
    
    /* 泊泊学习 */
    private static final int[] REMIND_MUSIC = {R.raw.xuexi1, R.raw.xuexi2, R.raw.xuexi3, R.raw.xuexi4, R.raw.xuexi5};
    private static final int[] REMIND_ANIM = {R.anim.bobo_study};
    
    /* 泊泊待机，没有音乐 */
    private static final int[] NORMAL_ANIM = {R.anim.bobo_jingzhi};
    
    /**
     * A zero id means "nothing of this kind": playRes skips the MediaPlayer setup when mMusicId is
     * 0 and skips the background swap when mAnimId is 0.
     */
    private class ResId {
        public int mMusicId;
        public int mAnimId;
        
        public ResId() {
            mMusicId = 0;
            mAnimId = 0;
        }
    }
    
    private Context mContext = null;
    /**
     * Descriptor of the raw clip now loaded in the player; it is kept open while the player reads
     * it and closed before the next clip is opened or on release.
     */
    private AssetFileDescriptor mMusicAFD = null;
    private MediaPlayer mMediaPlayer = null;
    private boolean mEnableVoice = true;
    private AudioManager mAudioManager = null;
    
    private enum PetState {
        /* 初始状态 */
        INIT,
        /* 显示 */
        SHOW,
        /* 隐藏 */
        HIDE,
        /* 移动 */
        MOVE,
        /* 点击 */
        CLICK,
        /* 提醒 */
        REMIND,
        /* 待机状态 */
        NORMAL,
    };
    /**
     * Starting in HIDE means hidePet, movePet, clickPet and normalPet all return early until
     * showPet has played successfully.
     */
    private PetState mPetState = PetState.HIDE;
    
    private PointF mTouchPoint = null;
    /**
     * Cleared on ACTION_DOWN and set by GestureListener.onScroll; on ACTION_UP it decides between
     * ending a drag and treating the touch as a tap.
     */
    private boolean mMove = false;
    private GestureDetector mGestureDetector = null;
    
    private OnStateChangeListener mOnStateChangeListener = null;
    
    private Timer mPetTimer = null;
    /**
     * The idle counter advances only while both flags are true. The internal one is closed during
     * a touch, and the external one is driven by enableRemindClock.
     */
    private boolean mOpenInternalClock = false;
    private boolean mOpenExternalClock = false;
    /**
     * Counted in timer ticks of PET_TIMER_PERIOD (1000 ms), so 300 ticks means about five minutes
     * with no playRes call and no touch.
     */
    private static final int PET_REMIND_TIME = 300;
    private int mRemindClock = 0;
    private static final int PET_TIMER_DELAY = 0;
    private static final int PET_TIMER_PERIOD = 1000;
    
    private static final long DELAY_LOOP_CANCEL = 600;
    /**
     * A message with what 3 that carries a MediaPlayer in obj switches off that player's looping;
     * any exception is printed and swallowed.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 3: {
                    try {
                        MediaPlayer player = (MediaPlayer) msg.obj;
                        player.setLooping(false);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };
    
    private static final String MSG_VISIBILITY = "com.example.clickreadpet.view.Visibility";
    private static final String MSG_PET = "com.example.clickreadpet.view.PetState";
    
    @SuppressLint("HandlerLeak")
    private final Handler mPetHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            Serializable ser = bundle.getSerializable(MSG_VISIBILITY);
            Integer visiblity = null;
            if (null != ser) {
                visiblity = (Integer) ser;
                setVisibility(visiblity.intValue());
            }
            ser = bundle.getSerializable(MSG_PET);
            PetState petState = PetState.INIT;
            if (null != ser) {
                petState = (PetState) ser;
                switch (petState) {
                    case REMIND: {
                        remindPet();
                        break;
                    }
                    case NORMAL: {
                        normalPet();
                        break;
                    }
                    default: {
                        Log.i(TAG, "handleMessage(): ======not defined work=====petState:" + petState);
                        break;
                    }
                }
            }
        }
    };
    
    /**
     * Playback starts on a new thread, and it waits on the view's lock until the playRes that
     * prepared it returns. Looping is turned on for DELAY_LOOP_CANCEL (600 ms) and then off,
     * whatever playLoop playRes set. The identity checks stop the thread once playRes or
     * releaseData has replaced or nulled mMediaPlayer.
     */
    private final OnPreparedListener mPlayerOnPreparedListener = new OnPreparedListener() {
        @Override
        public void onPrepared(final MediaPlayer mp) {
            Thread playThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    synchronized (ClickReadPetView.this) {
                        if (mp != mMediaPlayer) {
                            return;
                        }
                        mp.setLooping(true);
                        mp.start();
                    }
                    try {
                        Thread.sleep(DELAY_LOOP_CANCEL);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    synchronized (ClickReadPetView.this) {
                        if (mp != mMediaPlayer) {
                            return;
                        }
                        mp.setLooping(false);
                    }
                }
            });
            playThread.start();
        }
    };
    
    /**
     * Only show, hide, click and remind pass this listener. The clip ending in HIDE makes the view
     * GONE, and the clip ending in SHOW, CLICK or REMIND requests NORMAL through mPetHandler, so
     * normalPet runs on the handler's thread.
     */
    private final OnCompletionListener mPlayerOnCompletionListener = new OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            switch (mPetState) {
                case HIDE: {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            setVisibilityMsg(View.GONE);
                        }
                    });
                    break;
                }
                case SHOW:
                case CLICK:
                case REMIND: {
                    setPetStateMsg(PetState.NORMAL);
                    break;
                }
                default: {
                    break;
                }
            }
        }
    };
    
    /**
     * Runs on the Timer's own thread once per second from the moment it is scheduled. Example: on
     * the 300th tick with both clocks open, the count resets to 0 and REMIND is sent through
     * mPetHandler instead of calling remindPet directly. Any playRes call or touch release
     * restarts the count from 0.
     */
    private final TimerTask mPetTimerTask = new TimerTask() {
        @Override
        public void run() {
            if (false == mOpenExternalClock) {
                return;
            }
            if (!mOpenInternalClock) {
                return;
            }
            mRemindClock++;
            if (PET_REMIND_TIME <= mRemindClock) {
                mRemindClock = 0;
                setPetStateMsg(PetState.REMIND);
            }
        }
    };
    
    /* ------------------------------------------------------------------------------- */
    
    public ClickReadPetView(Context context) {
        super(context);
        init(context);
    }
    
    public ClickReadPetView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    
    public ClickReadPetView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }
    
    @Override
    protected void onDetachedFromWindow() {
        Log.e("zzj", "petview onDetachedFromWindow");
        releaseData();
        super.onDetachedFromWindow();
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if (MotionEvent.ACTION_DOWN == action) {
            mMove = false;
            mTouchPoint.x = event.getX();
            mTouchPoint.y = event.getY();
            enableInternalRemindClock(false);
        } else if (MotionEvent.ACTION_UP == action) {
            if (mMove) {
                normalPet();
            } else {
                clickPet();
            }
            enableInternalRemindClock(true);
        } else if (MotionEvent.ACTION_MOVE == action) {
            if (mMove) {
                float x = event.getX();
                float y = event.getY();
                movePet(x - mTouchPoint.x, y - mTouchPoint.y);
            }
        }
        // The detector is fed after the local branches, so the MOVE event that first triggers
        // onScroll sets mMove only for the MOVE events after it.
        mGestureDetector.onTouchEvent(event);
        /* 已经在onTouchEvent()中进行事件处理，所以不需要传递给OnClickListener()处理 */
        return true;
    }
    
    /**
     * A null listener is replaced by a no-op one, so the posted broadcasts can call
     * mOnStateChangeListener without a null check; init relies on this.
     */
    public void setOnStateChangeListener(OnStateChangeListener listener) {
        if (null == listener) {
            mOnStateChangeListener = new SimpleOnStateChangeListener();
        } else {
            mOnStateChangeListener = listener;
        }
    }
    
    /**
     * 重置泊泊的整个提醒时钟 打开关闭由enableRemindClock()控制 通过该函数启动后PET_REMIND_TIME时间到后，泊泊就会进入提醒状态
     */
    public void resetRemindClock() {
        mRemindClock = 0;
    }
    
    /**
     * 整个泊泊的提醒时钟打开关闭
     * 
     * @param open true打开，false关闭
     */
    public void enableRemindClock(boolean open) {
        mOpenExternalClock = open;
    }
    
    /**
     * 查询泊泊的提醒时钟是否打开
     * 
     * @return true打开，false关闭
     */
    public boolean isEnableRemindClock() {
        return mOpenExternalClock;
    }
    
    /**
     * Muting takes effect at once on the current player. Unmuting only takes effect when the next
     * clip's setVoiceBase call in playRes applies the system level.
     */
    public void setVoice(boolean enableVoice) {
        if (enableVoice == mEnableVoice) {
            return;
        }
        mEnableVoice = enableVoice;
        if (!mEnableVoice) {
            setVoiceBase(false);
        }
    }
    
    /**
     * The state is set and onShow is posted only after playRes succeeds on the worker thread; if
     * it fails, the state and the listener are left as they were.
     */
    public void showPet() {
        if (PetState.SHOW == mPetState) {
            return;
        }
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (false == playRes(getShowResId(), mPlayerOnCompletionListener, false, false)) {
                    Log.i(TAG, "showPet(): !playRes()");
                    return;
                }
                mPetState = PetState.SHOW;
                broadcastShowState();
            }
        });
        thread.start();
    }
    
    /**
     * When the hide clip finishes, the completion listener sets the view to GONE; until then the
     * view stays visible.
     */
    public void hidePet() {
        if (PetState.HIDE == mPetState) {
            return;
        }
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (false == playRes(getHideResId(), mPlayerOnCompletionListener, false, false)) {
                    Log.i(TAG, "hidePet(): !playRes()");
                    return;
                }
                mPetState = PetState.HIDE;
                broadcastHideState();
            }
        });
        thread.start();
    }
    
    /**
     * 私有方法
     */

    /**
     * 移动交互
     */
    @SuppressLint("NewApi")
    private void movePet(float movedX, float movedY) {
        // The cast needs a RelativeLayout parent. Adding the offset to the left and top margins
        // and subtracting it from the right and bottom ones shifts the view without resizing it.
        // The margins change on every call, but the move clip and animation start only on entering
        // MOVE, both looping and with no completion listener, so MOVE lasts until ACTION_UP calls
        // normalPet.
        if (PetState.HIDE == mPetState) {
            return;
        }
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
        layoutParams.leftMargin += movedX;
        layoutParams.topMargin += movedY;
        layoutParams.rightMargin -= movedX;
        layoutParams.bottomMargin -= movedY;
        
        setLayoutParams(layoutParams);
        
        if (PetState.MOVE == mPetState) {
            return;
        }
        
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (false == playRes(getMoveResId(), null, true, true)) {
                    Log.i(TAG, "playRes(): !playRes()");
                    return;
                }
                mPetState = PetState.MOVE;
            }
        });
        thread.start();
    }
    
    /**
     * 点击交互
     */
    private void clickPet() {
        // The checks run on the worker thread. A tap while a click clip is still playing is
        // ignored, while a tap after it has ended plays a new random click.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (PetState.HIDE == mPetState) {
                    return;
                }
                if (isClickPlaying()) {
                    return;
                }
                if (false == playRes(getClickResId(), mPlayerOnCompletionListener, false, false)) {
                    Log.i(TAG, "clickPet(): !playRes()");
                    return;
                }
                mPetState = PetState.CLICK;
                broadcastClickState();
            }
        });
        thread.start();
    }
    
    /**
     * 提醒交互
     */
    private void remindPet() {
        // No listener callback is sent for a reminder. When its clip ends, the completion listener
        // returns the pet to NORMAL.
        if (PetState.REMIND == mPetState) {
            return;
        }
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (false == playRes(getRemindResId(), mPlayerOnCompletionListener, false, false)) {
                    Log.i(TAG, "remindPet(): !playRes()");
                    return;
                }
                mPetState = PetState.REMIND;
            }
        });
        thread.start();
    }
    
    /**
     * 待机
     */
    private void normalPet() {
        // NORMAL has no sound, loops its animation and has no completion listener, so it lasts
        // until another action.
        if (PetState.HIDE == mPetState || PetState.NORMAL == mPetState) {
            return;
        }
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (false == playRes(getNormalResId(), null, false, true)) {
                    Log.i(TAG, "normalPet(): !playRes()");
                    return;
                }
                mPetState = PetState.NORMAL;
            }
        });
        thread.start();
    }
    
    private ResId getShowResId() {
        return getResId(SHOW_MUSIC, SHOW_ANIM);
    }
    
    private ResId getHideResId() {
        return getResId(HIDE_MUSIC, HIDE_ANIM);
    }
    
    private ResId getMoveResId() {
        return getResId(MOVE_MUSIC, MOVE_ANIM);
    }
    
    private ResId getClickResId() {
        return getResId(CLICK_MUSIC, CLICK_ANIM);
    }
    
    private ResId getRemindResId() {
        return getResId(REMIND_MUSIC, REMIND_ANIM);
    }
    
    private ResId getNormalResId() {
        // With a null sound array only the animation is chosen, so mMusicId stays 0 and playRes
        // only resets the player, stopping whatever clip was playing.
        return getResId(null, NORMAL_ANIM);
    }
    
    /**
     * It is synchronized so it reads mMediaPlayer under the same lock as playRes and the release
     * thread.
     */
    private synchronized boolean isClickPlaying() {
        return PetState.CLICK == mPetState && null != mMediaPlayer && mMediaPlayer.isPlaying();
    }

    /**
     * 播放声音由MediaPlayer控制，播放动画由背景帧动画控制
     * 
     * @param resId 声音ID和动画ID
     * @param listener 播放结束后的回调
     * @param playLoop 播放声音是否是循环的
     * @param animLoop 播放动画是否是循环的
     * @return true播放，false播放失败
     */
    private synchronized boolean playRes(final ResId resId, OnCompletionListener listener, boolean playLoop, final boolean animLoop) {
        if (null == resId) {
            Log.i(TAG, "playRes(): null == resId");
            return false;
        }
        // Copied to a local because the release code clears mContext from other threads; a null
        // here means the view has been released.
        final Context context = mContext;
        if (null == context) {
            return false;
        }
        try {
            resetRemindClock();
            if (null == mMediaPlayer) {
                mMediaPlayer = new MediaPlayer();
            }
            mMediaPlayer.reset();
            if (0 != resId.mMusicId) {
                releaseMusicAFD();
                mMusicAFD = context.getResources().openRawResourceFd(resId.mMusicId);
                mMediaPlayer.setDataSource(mMusicAFD.getFileDescriptor(), mMusicAFD.getStartOffset(),
                        mMusicAFD.getLength());
                mMediaPlayer.setOnPreparedListener(mPlayerOnPreparedListener);
                mMediaPlayer.setOnCompletionListener(listener);
                mMediaPlayer.setLooping(playLoop);
                setVoiceBase(mEnableVoice);
                mMediaPlayer.prepare();
            }
            post(new Runnable() {
                @Override
                public void run() {
                    if (0 != resId.mAnimId) {
                        // The running background animation is stopped before the new resource
                        // replaces it, and the view is made visible so that the first show, or a
                        // replay after GONE, can be seen.
                        AnimationDrawable animation = (AnimationDrawable) getBackground();
                        if (null != animation) {
                            animation.stop();
                        }
                        if (getVisibility() != View.VISIBLE) {
                            setVisibility(View.VISIBLE);
                        }
                        setBackgroundResource(resId.mAnimId);
                        animation = (AnimationDrawable) getBackground();
                        // When animLoop is false the animation plays once and stays on its last
                        // frame.
                        animation.setOneShot(!animLoop);
                        animation.start();
                    }
                }
            });
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return false;
        } catch (IllegalStateException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }
    
    /**
     * The volume is the music stream's current level over its maximum: stream level 6 of 15 gives
     * 0.4 on both channels.
     */
    private void setVoiceBase(boolean voice) {
        if (voice) {
            float maxLevel = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            float level = (float) (mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC)) / maxLevel;
            mMediaPlayer.setVolume(level, level);
        } else {
            mMediaPlayer.setVolume(0, 0);
        }
    }
    
    /**
     * Returns null only when both arrays are null or empty. Equal lengths share one random index,
     * so sound and animation stay paired; otherwise each is drawn separately and an empty side
     * keeps id 0.
     */
    private ResId getResId(int[] musicIds, int[] animIds) {
        int musicLen = 0;
        int animLen = 0;
        if (null != musicIds) {
            musicLen = musicIds.length;
        }
        if (null != animIds) {
            animLen = animIds.length;
        }
        if (0 == musicLen && 0 == animLen) {
            Log.i(TAG, "getResId(): have not res id");
            return null;
        }
        Random rand = new Random();
        ResId resId = new ResId();
        if (musicLen == animLen) {
            int idx = rand.nextInt(musicLen);
            resId.mMusicId = musicIds[idx];
            resId.mAnimId = animIds[idx];
        } else {
            if (0 < musicLen) {
                resId.mMusicId = musicIds[rand.nextInt(musicLen)];
            }
            if (0 < animLen) {
                resId.mAnimId = animIds[rand.nextInt(animLen)];
            }
        }
        return resId;
    }
    
    /**
     * 释放音乐文件资源
     */
    private void releaseMusicAFD() {
        if (null == mMusicAFD) {
            return;
        }
        try {
            mMusicAFD.close();
            mMusicAFD = null;
        } catch (IOException e) {
            e.printStackTrace();
            mMusicAFD = null;
        }
        mMusicAFD = null;
    }
    
    /**
     * 初始化所有的数据
     * 
     * @param context 上下文
     */
    private void init(Context context) {
        // The timer is scheduled with no delay before the clock flags are set, and the task
        // returns early until both are true. The Timer thread keeps running until releaseData
        // cancels it.
        mContext = context;
        
        mMediaPlayer = new MediaPlayer();
        
        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        
        mTouchPoint = new PointF();
        
        mGestureDetector = new GestureDetector(context, new GestureListener());
        
        mPetTimer = new Timer();
        mPetTimer.schedule(mPetTimerTask, PET_TIMER_DELAY, PET_TIMER_PERIOD);
        
        setOnStateChangeListener(null);
        
        enableInternalRemindClock(true);
        
        enableRemindClock(true);
    }

    /**
     * 释放所有数据
     */
    private void releaseData() {
        // Cancelling the timer stops any further REMIND requests. The player is released on a
        // thread under the view's lock, so it waits for a playRes in progress, and the play
        // threads then see mMediaPlayer as null and stop. Pending handler messages are dropped so
        // no state change arrives after release.
        if (null != mPetTimer) {
            mPetTimer.cancel();
            mPetTimer = null;
        }
        
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (ClickReadPetView.this) {
                    if (null != mMediaPlayer) {
                        mMediaPlayer.reset();
                        mMediaPlayer.release();
                        mMediaPlayer = null;
                    }
                    mContext = null;
                }
            }
        });
        thread.start();
        
        mHandler.removeCallbacksAndMessages(null);
        mPetHandler.removeCallbacksAndMessages(null);
        
        releaseMusicAFD();
        
        mGestureDetector = null;
        
        mTouchPoint = null;
        
        mAudioManager = null;
        
        mContext = null;
    }
    
    /**
     * Opening the clock also zeroes the count, so each finished touch starts a fresh 300-second
     * wait.
     */
    private void enableInternalRemindClock(boolean open) {
        mOpenInternalClock = open;
        if (mOpenInternalClock) {
            resetRemindClock();
        }
    }
    
    /**
     * The broadcasts are posted to the UI thread because they are called from the worker threads
     * that run playRes.
     */
    private void broadcastShowState() {
        post(new Runnable() {
            @Override
            public void run() {
                mOnStateChangeListener.onShow();
            }
        });
    }
    
    private void broadcastHideState() {
        post(new Runnable() {
            @Override
            public void run() {
                mOnStateChangeListener.onHide();
            }
        });
    }
    
    private void broadcastClickState() {
        post(new Runnable() {
            @Override
            public void run() {
                mOnStateChangeListener.onClick();
            }
        });
    }
    
    /**
     * The int is boxed to an Integer, which is Serializable; mPetHandler casts it back and calls
     * setVisibility on its own thread.
     */
    private void setVisibilityMsg(int visibility) {
        Message msg = mPetHandler.obtainMessage();
        Bundle bundle = new Bundle();
        bundle.putSerializable(MSG_VISIBILITY, visibility);
        msg.setData(bundle);
        msg.sendToTarget();
    }
    
    /**
     * Java enums are Serializable, so the state can travel in the bundle and be cast back to
     * PetState by mPetHandler.
     */
    private void setPetStateMsg(PetState petState) {
        Message msg = mPetHandler.obtainMessage();
        Bundle bundle = new Bundle();
        bundle.putSerializable(MSG_PET, petState);
        msg.setData(bundle);
        msg.sendToTarget();
    }
    
    /* ------------------------------------------------------------------------------- */
    
    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            /* true才会执行下一个事件onScroll */
            return true;
        }
        
        /**
         * The detector calls onScroll only after the finger passes its touch slop, so small
         * jitters still count as a tap.
         */
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            mMove = true;
            return true;
        }
    };
    
    /**
     * The callbacks come on the UI thread after a successful show, hide or click; remind, normal
     * and move states are not reported.
     */
    public interface OnStateChangeListener {
        void onShow();
        
        void onHide();
        
        void onClick();
    };
    
    /* ------------------------------------------------------------------------------- */
    
    public class SimpleOnStateChangeListener implements OnStateChangeListener {
        /**
         * No-op default installed by setOnStateChangeListener(null), so callers can ignore any of
         * the three events.
         */
        @Override
        public void onShow() {
        }
        
        @Override
        public void onHide() {
        }
        
        @Override
        public void onClick() {
        }
    };
}
