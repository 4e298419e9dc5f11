/*
 * Shows one Chinese character as a pop-up card with an animated stroke-order view, a follow-along
 * tracing view, tabbed panels for explanation, phrases, antonyms and analysis, and pinyin audio
 * played through ExoPlayer. Callers give it the two engines with setEngine, then call setText,
 * which looks the character up in both, resets the card, fills the child views and selects the
 * tracing tab. Timing runs through one Handler: startScale queues a grow or shrink request that
 * onDraw and updateScaleStatus then advance frame by frame. The last growing step starts auto
 * tracing, the end of auto tracing plays a prompt sound, and the end of that prompt starts follow
 * tracing. The fields mScaleStatus, mScaleStep, isAssert, mCloseRequested and mFollowMHStarted
 * carry that chain between callbacks, and release frees the player, pending messages and the temp
 * sound file.
 */
package com.garsavel.online_study.view.ChineseStudy;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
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
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.garsavel.engine.JwarEngine;
import com.garsavel.online_study.MyApp;
import com.garsavel.online_study.exercise.ToastView;
import com.garsavel.online_study.nearme.gamecenter.R;
import com.solnovik.engine.miaohong.MagicHanzi;
import com.solnovik.engine.miaohong.MagicHanziEngine;
import com.solnovik.engine.miaohong.MiaoHongEngine;
import com.solnovik.engine.miaohong.MiaohongHanzi;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Every constructor goes through init, so the handler, listeners, player and child-view references
 * exist before any public method runs; the engines do not, so setEngine must come before
 * setText(String, String).
 */
public class HanziView extends FrameLayout {
    private final static String TAG = "HanziView";
    //播放开始描红调试提示
    private static final String PREPARE_MIAO_HONG_SOUND_PATH =
            "file:///android_asset/hanzi_study/sound/paremiaohong.mp3";
    /*
     * scale型动画比例(%)
     * */
    private static final float MAX_SCALE_STEP = 100;
    /**
     * Only a third of this is used: the auto-tracing end message waits 600 / 3 = 200 ms before the
     * prompt sound is considered.
     */
    private static final long DELAY_LOOP_CANCEL = 600;
    /**
     * Milliseconds for each half of the card flip; a full flip runs two such animations.
     */
    private static final int ROTATE_DURATION = 300;
    /**
     * Growing adds 10 per frame, so a step of 0 reaches MAX_SCALE_STEP in ten updates; shrinking
     * subtracts twice this while the step is above 5.
     */
    private static final int SCALE_STEP_SIZE = 10;
    /**
     * Values of Message.what handled by mHandler.
     */
    private static final int MSG_START_ANIM = 0;
    private static final int MSG_START_ROTATE = 1;
    private static final int MSG_PARTLY_ANIM_END = 2;
    private static final int MSG_REQUEST_LAYOUT = 3;
    private static final int MSG_MIAO_HONG_PROGRESS = 4;
    private static final int MSG_START_FOLLOW_MIAO_HONG = 5;

    /**
     * States kept in mScaleStatus: SCALE_OUT grows the card, SCALE_IN shrinks it, and SCALE_NONE
     * means no scale animation runs and onDraw draws at full size.
     */
    private static final int SCALE_NONE = 0;
    private static final int SCALE_IN = 1;
    private static final int SCALE_OUT = 2;

    /**
     * Depth passed to Rotate3dAnimation together with the pivot at the view center.
     */
    private static final int ROTATE_DEPTHZ = 200;
    /**
     * Packed ARGB colors for the first four structure parts of a character; setText gives any
     * further parts one fallback color.
     */
    private static final int[] STRUCTURE_COLOR = new int[]{
            -539272,
            -5774742,
            -1268230,
            -7622916
    };
    /**
     * Button backgrounds in pairs: index 2*i is the unselected look and 2*i+1 the selected look
     * for the tab at BottomInfo index i, so ten entries cover five tabs.
     */
    int[] backgrounds;
    private Context mContext;
    private OnScaleListener mOnScaleListner;
    private Bitmap mBkgrd;
    /**
     * -1 means no size came from XML attributes; onMeasure forces an exact size only when both
     * differ from -1.
     */
    private int mBkWidth = -1;
    private int mBkHeight = -1;
    /**
     * The source rectangle covers the whole bitmap and the destination the configured width and
     * height, so drawBitmap stretches the background to that size.
     */
    private Rect mBkSrcRect = null;
    private Rect mBkDstRect = null;
    private int mScaleStatus = SCALE_NONE;
    /**
     * Current scale in percent; onDraw scales by mScaleStep / 100. Growing counts up from 0 to
     * 100, shrinking counts down from 99 until it reaches 0 or below.
     */
    private int mScaleStep = SCALE_IN;
    /**
     * Counts finished rotation halves since the last MSG_START_ROTATE; only the first completion
     * starts the second half.
     */
    private int mRotateStep = 0;
    private View mHanziViewRotator;
    private RelativeLayout mPanelBack;
    private Button mMiaohongButton;
    private Button mExplainButton;
    private Button mPhraseButton;
    private Button mAntiButton;
    private Button mAnalysisButton;
    private ScrollView mExplainScroller;
    private ScrollView mPhraseScroller;
    private ScrollView mAntiScroller;
    private ScrollView mAnalysisScroller;
    private HanziExplainView mExplainView;
    private TextView mPhraseView;
    private TextView mAntiView;
    private TextView mAnalysisView;
    private MiaoHongEngine mMiaoHongEng;
    private MagicHanziEngine mMagicHZEng;
    /**
     * Started by MSG_START_FOLLOW_MIAO_HONG once the prompt sound has ended.
     */
    public HanziFollowMHView mFollowMHView;
    private HanziAutoMHView mAutoMHView;
    /**
     * Pinyin audio for the current character, loaded in setText and played by the sound button and
     * playHanzi; null means nothing plays.
     */
    private byte[] mPinyinSoundData;
    private HanziAutoMHView.OnProgressListener mAutoMHListener;
    private Animation.AnimationListener mAnimListener;
    private Runnable mUpdateScaleRunnable;
    private Handler mHandler;
    /**
     * Set when the prompt is queued, so the prompt plays at most once per character until reset
     * clears it.
     */
    private boolean mFollowMHStarted = false;
    /**
     * When false, onDraw skips the scale effect; startScale(false) turns it back on.
     */
    private boolean isNeedAnimation = true;
    public ExoPlayer mPlayer;
    /**
     * Explanation with all whitespace removed; shown in the explain view and stored as the meaning
     * by insertData.
     */
    private String strNoBlank;
    private OnClickListener mOnClickListener;
    public Button mbtn_close;
    private View bg_view;
    /**
     * Word compared against the stored word list by the click listener's deleteData.
     */
    protected String mwords;
    /**
     * True once the handler has started follow tracing, false again after the close button.
     */
    public boolean click = false;
    /**
     * Set by the close button and cleared by the player listener on any state other than ended;
     * checked when the prompt clip ends.
     */
    private boolean mCloseRequested = false;
    /**
     * Temp file holding the most recently played pinyin buffer; the previous one is deleted on
     * each play, and the current one on release.
     */
    private File mSoundTempFile;

    /**
     * Without attributes no XML background or size is read, so onMeasure leaves the measurement to
     * FrameLayout.
     */
    public HanziView(Context context) {
        super(context);

        init(context, null);
    }

    public HanziView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context, attrs);
    }

    public HanziView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init(context, attrs);
    }

    /**
     * Built in initExo and reused by buildMediaSource; it is kept through release, so sources can
     * still be built after the player was freed.
     */
    DataSource.Factory dataSourceFactory;

    /**
     * Creates the player and the data source factory, and attaches the listener that chains the
     * prompt sound to follow tracing. It reads mContext, which is why init assigns that field
     * before calling initHandlerAndListener; playback methods call it again when mPlayer is null
     * after release.
     */
    void initExo() {
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter.Builder(mContext).build();
        dataSourceFactory = new DefaultDataSourceFactory(mContext,
                Util.getUserAgent(mContext,
                        mContext.getPackageName()), bandwidthMeter);
        AdaptiveTrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory();
        // 2.创建一个默认的 TrackSelector
        DefaultTrackSelector trackSelector = new DefaultTrackSelector(MyApp.getInstance(), trackSelectionFactory);
        // 3.创建播放器

        mPlayer = ExoPlayerFactory.newSimpleInstance(MyApp.getInstance(), trackSelector);
        // Drives the hand-off from the prompt sound to follow tracing. Any state other than ended
        // clears mCloseRequested, so a close only blocks the end of the clip that was playing when it was
        // pressed.
        mPlayer.addListener(new Player.Listener() {
            @Override
            public void onPlayerStateChanged(final boolean playWhenReady, final int state) {
                boolean playEnd;
                playEnd = state == Player.STATE_ENDED;
                if (!playEnd) {
                    mCloseRequested = false;
                }
                // isAssert tells the prompt clip apart from pinyin playback; only the prompt's end
                // moves on to follow tracing.
                if (isAssert) {
                    if (state == Player.STATE_ENDED) {
                        // The close button sets mCloseRequested. If the prompt then reaches its end,
                        // tracing is not started on a view that is already shrinking.
                        if (!mCloseRequested) {
                            // The 500 ms pause separates the prompt from the start of tracing; the
                            // close button removes this message if it is still pending.
                            mHandler.sendEmptyMessageDelayed(MSG_START_FOLLOW_MIAO_HONG, 500);
                        }
                    }
                }
            }
        });
    }

    /**
     * Builds every callback and the Handler before init inflates the layout, because init hands
     * these objects to child views right after. The Handler binds to the constructing thread's
     * looper, normally the UI thread, so all its messages run there.
     */
    private void initHandlerAndListener() {
        initExo();
        mOnClickListener =
                new OnClickListener() {
                    // Reads every stored word from the provider, then deletes the rows whose word
                    // equals mwords, but only when that word is in the list.
                    private void deleteData() {
                        Uri uri = Uri.parse("content://com.garsavel.MyUriMatcher/newWord1");
                        ContentResolver cr = mContext.getContentResolver();
                        Cursor cursor = cr.query(uri, null, null, null, null);
                        List<String> wordlist = new ArrayList<String>();
                        // A null cursor or one with no columns stops here with nothing deleted.
                        if (cursor == null || cursor.getColumnCount() == 0) {
                            return;
                        }

                        while (cursor.moveToNext()) {
                            wordlist.add(cursor.getString(cursor.getColumnIndex("word")));
                        }
                        cursor.close();

                        if (wordlist.contains(mwords)) {
                            cr.delete(uri, "word=?", new String[]{String.valueOf(mwords)});
                        }
                    }

                    // The query only checks that the provider answers with columns; no rows are
                    // read before the insert. The new row holds the word, strNoBlank as its
                    // meaning and the dictionary name string, and a toast follows.
                    private void insertData(String words) {
                        Uri uri = Uri.parse("content://com.garsavel.MyUriMatcher/newWord1");
                        ContentResolver cr = mContext.getContentResolver();
                        ContentValues values = new ContentValues();
                        values.put("word", words);
                        values.put("wordMean", strNoBlank);
                        values.put("name", getResources().getString(R.string.xinhuazidian));
                        Cursor cursor = cr.query(uri, null, null, null, null);
                        if (cursor == null || cursor.getColumnCount() == 0) {
                            return;
                        }
                        cursor.close();
                        cr.insert(uri, values);
                        ToastView.showToast(mContext, getResources().getString(R.string.noku));
                        return;
                    }


                    @Override
                    public void onClick(View v) {
                        // Dispatches by child view id; every clickable child set up in init shares
                        // this one listener.
                        switch (v.getId()) {
                            case R.id.hanzi_study_hanzi_view_rotator:
                                startRotate();
                                break;
                            // Close: marks the close, cancels a pending follow-tracing start and
                            // shrinks the card.
                            case R.id.btn_close:
                                click = false;
                                mCloseRequested = true;
                                mHandler.removeMessages(MSG_START_FOLLOW_MIAO_HONG);
                                startScale(false);
                                break;
                            case R.id.hanzi_view_card_sound_btn:
                                // Plays the character's pinyin; nothing plays if no audio was
                                // found for it.
                                playBufAudio(mPinyinSoundData, false);
                                break;
                            // Each tab button passes its BottomInfo index, which onInfoChange uses
                            // to pick the button backgrounds and the visible panel.
                            case R.id.hanzi_view_bottom_panel_back_explain_button:
                                onInfoChange(BottomInfo.EXPLAIN);
                                break;
                            case R.id.hanzi_view_bottom_panel_back_phrase_button:
                                onInfoChange(BottomInfo.PHRASE);
                                break;
                            case R.id.hanzi_view_bottom_panel_back_anti_button:
                                onInfoChange(BottomInfo.ANTI);
                                break;
                            case R.id.hanzi_view_bottom_panel_back_analysis_button:
                                onInfoChange(BottomInfo.ANALYSIS);
                                break;
                            case R.id.hanzi_view_bottom_panel_right_op_miaohong:
                                onInfoChange(BottomInfo.MIAOHONG);
                                break;
                            default:
                                break;
                        }
                    }
                };

        mAnimListener =
                new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Each finished half of a rotation is reported to the handler, which
                        // decides whether to start the next half.
                        mHandler.sendEmptyMessage(MSG_PARTLY_ANIM_END);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                };

        mAutoMHListener =
                new HanziAutoMHView.OnProgressListener() {
                    @Override
                    public void onProgress(HanziAutoMHView view, int stroke) {
                        // Only the stroke value -1 is forwarded, together with the reporting
                        // view's id; other strokes are ignored here.
                        if (stroke == -1) {
                            Message msg = Message.obtain();
                            msg.what = MSG_MIAO_HONG_PROGRESS;
                            msg.arg1 = view.getId();
                            msg.arg2 = stroke;

                            // 600 / 3 gives a 200 ms delay before the handler checks whether to
                            // play the prompt.
                            mHandler.sendMessageDelayed(msg, DELAY_LOOP_CANCEL / 3);
                        }
                    }
                };

        mHandler =
                new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        switch (msg.what) {
                            case MSG_START_ANIM:
                                // A request for the state already running is only logged, so
                                // calling startScale twice does not restart the animation.
                                if (mScaleStatus == msg.arg1) {
                                    Log.e(TAG, "duplicated animation message!");
                                } else {
                                    mScaleStatus = msg.arg1;

                                    // Growing starts from 0 and shrinking from 99, just under
                                    // MAX_SCALE_STEP, because onDraw only scales while the step is
                                    // below 100.
                                    if (SCALE_OUT == mScaleStatus) {
                                        mScaleStep = 0;

                                        invalidate();
                                    } else {
                                        mScaleStep = 99;

                                        postInvalidateDelayed(0);
                                    }

                                    // A hidden card is made visible so that it shows while it
                                    // grows.
                                    if (View.VISIBLE != getVisibility()) {
                                        setVisibility(View.VISIBLE);
                                    }

                                    Log.e(
                                            TAG,
                                            Thread.currentThread()
                                                    + "MSG_START_ANIM, mScaleStatus: "
                                                    + mScaleStatus
                                                    + ", mScaleStep: "
                                                    + mScaleStep
                                    );
                                }

                                break;
                            case MSG_START_ROTATE:
                                // Starts the first half, 360 to 270 degrees; its end comes back as
                                // MSG_PARTLY_ANIM_END.
                                mRotateStep = 0;

                                applyRotation(HanziView.this, 360f, 270f, true);

                                break;
                            case MSG_PARTLY_ANIM_END:
                                // The first end starts the second half, 90 to 0 degrees; the
                                // second end raises the count to 2 and nothing more happens until
                                // the next rotate request resets it.
                                mRotateStep++;

                                if (1 == mRotateStep) {
                                    applyRotation(HanziView.this, 90f, 0, false);
                                }

                                break;
                            case MSG_REQUEST_LAYOUT:
                                requestLayout();

                                break;
                            case MSG_MIAO_HONG_PROGRESS:
                                Log.e(
                                        TAG,
                                        "MSG_MIAO_HONG_PROGRESS, view id: "
                                                + msg.arg1
                                                + ", stroke: "
                                                + msg.arg2
                                );

                                // Reacts only to the auto tracing view finishing (stroke -1);
                                // mFollowMHStarted limits the prompt to one play per character
                                // until reset.
                                if (R.id.hanzi_view_bottom_panel_auto_miaohong_view == msg.arg1
                                        && -1 == msg.arg2) {
                                    if (!mFollowMHStarted) {
                                        mFollowMHStarted = true;

                                        playStartMiaohongSound(PREPARE_MIAO_HONG_SOUND_PATH);
                                    }
                                }

                                break;
                            case MSG_START_FOLLOW_MIAO_HONG:
                                // Follow tracing begins and click records it; the close button
                                // sets click back to false.
                                mFollowMHView.start();
                                click = true;
                                break;
                            default:
                                break;
                        }
                    }
                };

        // Posted from onDraw on each frame while scaling, so scale steps advance at the pace of
        // drawing.
        mUpdateScaleRunnable =
                new Runnable() {
                    @Override
                    public void run() {
                        updateScaleStatus();
                    }
                };
    }

    /**
     * Moves the scale animation one step and ends it when a bound is crossed. Growing runs 0, 10,
     * …, 90; on the call at 90 auto tracing begins, the step becomes 100, the state goes to
     * SCALE_NONE and the listener gets (100, true). Shrinking from 99 runs 79, 59, 39, 19, -1; at
     * -1 the state goes to SCALE_NONE and the listener gets (0, false).
     */
    private void updateScaleStatus() {
        // True only on the last growing step, the one that carries the step from below 100 to 100
        // or more, so auto tracing begins once per grow.
        if (SCALE_OUT == mScaleStatus
                && mScaleStep < MAX_SCALE_STEP
                && (mScaleStep + SCALE_STEP_SIZE) >= MAX_SCALE_STEP) {
            mAutoMHView.begin(false);
        }

        if (SCALE_OUT == mScaleStatus) {
            mScaleStep += SCALE_STEP_SIZE;

            if (mScaleStep >= MAX_SCALE_STEP) {
                mScaleStatus = SCALE_NONE;

                if (null != mOnScaleListner) {
                    mOnScaleListner.onProgress(HanziView.this, (int) MAX_SCALE_STEP, true);
                }
            }
        } else if (SCALE_IN == mScaleStatus) {
            // Steps above 5 shrink by 20, smaller ones by 10.
            if (mScaleStep > 5) {
                mScaleStep -= 2 * SCALE_STEP_SIZE;
            } else {
                mScaleStep -= SCALE_STEP_SIZE;
            }


            if (mScaleStep <= 0) {
                mScaleStatus = SCALE_NONE;

                if (null != mOnScaleListner) {
                    mOnScaleListner.onProgress(HanziView.this, 0, false);
                }
            }
        }
    }

    /**
     * Wraps a URI in a progressive source built on dataSourceFactory; used both for the asset
     * prompt and for temp pinyin files.
     */
    private MediaSource buildMediaSource(Uri uri) {
        return new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(uri));
    }

    //播放开始描红调试提示
    private void playStartMiaohongSound(String path) {
        // Marks the next clip as the prompt so the player listener starts follow tracing when it
        // ends; it is set before prepare so the first state change already sees it.
        isAssert = true;

        MediaSource mediaSource = buildMediaSource(Uri.parse(path));
        // After release the player is null, so one is made on demand.
        if (mPlayer == null) {
            initExo();
        }
        mPlayer.prepare(mediaSource);
        mPlayer.setPlayWhenReady(true);
    }

    /**
     * Plays the current character's pinyin buffer; does nothing if no buffer was loaded.
     */
    public void playHanzi() {
        playBufAudio(mPinyinSoundData, true);
    }

    /**
     * True while the player's source is the start-tracing prompt; playStartMiaohongSound sets it
     * and playBufAudio clears it.
     */
    boolean isAssert;

    /**
     * Plays raw audio bytes by writing them to a temp file and playing that file. Returns false
     * for a null buffer or when writing or preparing throws, and true once playback is requested.
     */
    public boolean playBufAudio(byte[] audioBuf, boolean isHanzi) {
        if (audioBuf == null) {
            return false;
        }
        if (mPlayer == null) {
            initExo();
        }
        Random random = new Random();
        try {
            // Two random ints go into the prefix, and createTempFile itself also keeps the file
            // name unique.
            File p = File.createTempFile("HanziViewSplitPinyin" + random.nextInt() + random.nextInt(), ".HanziView");
            FileOutputStream fos = new FileOutputStream(p);
            try {
                fos.write(audioBuf);
            } finally {
                fos.close();
            }
            MediaSource mediaSource = buildMediaSource(Uri.parse(p.getAbsolutePath()));
            // Cleared before prepare so the end of this clip never starts follow tracing, even if
            // a prompt was playing before.
            isAssert = false;
            mPlayer.prepare(mediaSource);
            // The previous file is deleted only after the player is prepared with the new one, so
            // at most one pinyin temp file is kept at a time.
            if (mSoundTempFile != null) {
                mSoundTempFile.delete();
            }
            mSoundTempFile = p;
            mPlayer.setPlayWhenReady(true);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Reads size and background from XML attributes; a width or height of 0 falls back to the
     * drawable's intrinsic size. The drawable has to be a BitmapDrawable, since it is cast to one
     * to get the bitmap.
     */
    private void initBackground(AttributeSet attrs) {
        if (null != attrs) {
            TypedArray attrsArray =
                    mContext.obtainStyledAttributes(attrs, R.styleable.hanziView);

            if (null != attrsArray) {
                mBkWidth = (int) attrsArray.getDimension(R.styleable.hanziView_hanziWidth, 0);
                mBkHeight = (int) attrsArray.getDimension(R.styleable.hanziView_hanziHeight, 0);

                final Drawable bkDrawable =
                        attrsArray.getDrawable(R.styleable.hanziView_hanziBackground);

                if (null != bkDrawable) {
                    if (0 == mBkWidth) {
                        mBkWidth = bkDrawable.getIntrinsicWidth();
                    }

                    if (0 == mBkHeight) {
                        mBkHeight = bkDrawable.getIntrinsicHeight();
                    }

                    mBkgrd = ((BitmapDrawable) bkDrawable).getBitmap();

                    mBkSrcRect = new Rect(0, 0, mBkgrd.getWidth(), mBkgrd.getHeight());

                    mBkDstRect = new Rect(0, 0, mBkWidth, mBkHeight);
                }

                // The TypedArray goes back to the framework's pool here and must not be used
                // afterwards.
                attrsArray.recycle();
            }

            Log.i(TAG, "mBkWidth: " + mBkWidth + ", mBkHeight: " + mBkHeight + ", mBkgrd: " + mBkgrd);
        }
    }

    //查看字词是否已经被收藏
    public void checkWord(String words) {
        // Reads every stored word from the collected-words provider into a list; a null cursor or
        // one without columns stops before any reading.
        Uri uri = Uri.parse("content://com.garsavel.MyUriMatcher/newWord");
        ContentResolver cr = mContext.getContentResolver();
        Cursor cursor = cr.query(uri, null, null, null, null);
        List<String> wordlist = new ArrayList<String>();
        if (cursor == null || cursor.getColumnCount() == 0) {
            return;
        }
        while (cursor.moveToNext()) {
            wordlist.add(cursor.getString(cursor.getColumnIndex("word")));
        }
        cursor.close();
        wordlist.contains(words);
        return;
    }


    /**
     * Order matters: mContext has to be set before initHandlerAndListener because initExo reads
     * it, and the callbacks have to exist before the inflated children receive them as listeners.
     * Each findViewById cast relies on the ids in hanzi_popup_view having these types.
     */
    public void init(Context context, AttributeSet attrs) {
        mCloseRequested = false;
        int orientation = context.getResources().getConfiguration().orientation;
        backgrounds = null;
        // Even indexes hold the unselected background and odd ones the selected one, matching
        // onInfoChange's 2*i and 2*i+1.
        backgrounds = new int[]{
                R.drawable.btn_blue20_left_pre2,
                R.drawable.btn_blue20_left_pre,
                R.drawable.btn_blue20_left_pre2,
                R.drawable.btn_blue20_left_pre,
                R.drawable.btn_blue20_left_pre2,
                R.drawable.btn_blue20_left_pre,
                R.drawable.btn_blue20_left_pre2,
                R.drawable.btn_blue20_left_pre,
                R.drawable.btn_blue20_left_pre2,
                R.drawable.btn_blue20_left_pre,};
        mContext = context;

        initHandlerAndListener();

        initBackground(attrs);

        // With attachToRoot true the inflated layout becomes the children of this FrameLayout.
        LayoutInflater.from(mContext).inflate(R.layout.hanzi_popup_view, this, true);

        mPanelBack =
                (RelativeLayout) findViewById(R.id.hanzi_view_bottom_panel_back_container);
        mAutoMHView =
                (HanziAutoMHView) findViewById(R.id.hanzi_view_bottom_panel_auto_miaohong_view);
        // The auto view reports stroke progress here; its end (-1) leads to the prompt sound and
        // then to follow tracing.
        mAutoMHView.setOnProgressListener(mAutoMHListener);

        mFollowMHView =
                (HanziFollowMHView)
                        findViewById(R.id.hanzi_view_bottom_panel_follow_miao_hong_view);
        // Build.VERSION.SDK is a string, so it is parsed before the comparison; from API 14 on the
        // follow view gets a hardware layer.
        if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            mFollowMHView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }

        mHanziViewRotator = findViewById(R.id.hanzi_study_hanzi_view_rotator);
        bg_view = findViewById(R.id.bg_view);
        mHanziViewRotator.setOnClickListener(mOnClickListener);

        mbtn_close = (Button) findViewById(R.id.btn_close);
        mbtn_close.setOnClickListener(mOnClickListener);

        mMiaohongButton =
                (Button) findViewById(R.id.hanzi_view_bottom_panel_right_op_miaohong);
        mMiaohongButton.setOnClickListener(mOnClickListener);

        final Button hzSndButton = (Button) findViewById(R.id.hanzi_view_card_sound_btn);
        hzSndButton.setOnClickListener(mOnClickListener);

        mExplainButton =
                (Button) findViewById(R.id.hanzi_view_bottom_panel_back_explain_button);
        mExplainButton.setOnClickListener(mOnClickListener);
        mPhraseButton =
                (Button) findViewById(R.id.hanzi_view_bottom_panel_back_phrase_button);
        mPhraseButton.setOnClickListener(mOnClickListener);
        mAntiButton =
                (Button) findViewById(R.id.hanzi_view_bottom_panel_back_anti_button);
        mAntiButton.setOnClickListener(mOnClickListener);
        mAnalysisButton =
                (Button) findViewById(R.id.hanzi_view_bottom_panel_back_analysis_button);
        mAnalysisButton.setOnClickListener(mOnClickListener);

        mExplainScroller =
                (ScrollView) findViewById(R.id.hanzi_view_bottom_panel_back_explain_scroller);
        mPhraseScroller =
                (ScrollView) findViewById(R.id.hanzi_view_bottom_panel_back_phrase_scroller);
        mAntiScroller =
                (ScrollView) findViewById(R.id.hanzi_view_bottom_panel_back_anti_scroller);
        mAnalysisScroller =
                (ScrollView) findViewById(R.id.hanzi_view_bottom_panel_back_analysis_scroller);
        mExplainView = (HanziExplainView) findViewById(R.id.hanzi_view_bottom_panel_back_explain_view);
        mPhraseView = (TextView) findViewById(R.id.hanzi_view_bottom_panel_back_phrase_view);
        mAntiView = (TextView) findViewById(R.id.hanzi_view_bottom_panel_back_anti_view);
        mAnalysisView = (TextView) findViewById(R.id.hanzi_view_bottom_panel_back_analysis_view);
    }

    /**
     * Must run before setText(String, String), which searches both engines without a null check.
     */
    public void setEngine(MiaoHongEngine miaoHong, MagicHanziEngine magic) {
        mMiaoHongEng = miaoHong;
        mMagicHZEng = magic;
    }

    /**
     * Looks up tracing data and dictionary data for the character, and both must be found before
     * the card changes. Returns false and leaves the display unchanged when either is missing, and
     * true after the card is filled.
     */
    public boolean setText(String text, String pinyin) {
        MiaohongHanzi miaoHongHanzi = mMiaoHongEng.search(text);
        MagicHanzi magicHanzi = mMagicHZEng.search(text, pinyin);
        Log.e(TAG, "hz=" + text + ",pinyin=" + pinyin);
        if (null != miaoHongHanzi && null != magicHanzi) {
            setText(miaoHongHanzi, magicHanzi);
        } else {
            Log.e(
                    TAG,
                    "setText, load miaohong magic failed, text: "
                            + text
                            + ", miaohongHanzi: "
                            + miaoHongHanzi
                            + ", maigcHanzi: "
                            + magicHanzi
            );

            return false;
        }
        return true;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Rebuilds the same ten background ids as init; they are applied at the next onInfoChange.
        backgrounds = null;
        backgrounds = new int[]{
                R.drawable.btn_blue20_left_pre2,
                R.drawable.btn_blue20_left_pre,
                R.drawable.btn_blue20_left_pre2,
                R.drawable.btn_blue20_left_pre,
                R.drawable.btn_blue20_left_pre2,
                R.drawable.btn_blue20_left_pre,
                R.drawable.btn_blue20_left_pre2,
                R.drawable.btn_blue20_left_pre,
                R.drawable.btn_blue20_left_pre2,
                R.drawable.btn_blue20_left_pre,};
    }


    /**
     * Indexes shared by the button, view and scroller arrays in onInfoChange; the order must match
     * those arrays and the pairs in backgrounds.
     */
    private static class BottomInfo {
        static final int MIAOHONG = 0;
        static final int EXPLAIN = 1;
        static final int PHRASE = 2;
        static final int ANTI = 3;
        static final int ANALYSIS = 4;
    }

    /**
     * Shows one tab and hides the rest: the chosen index gets its odd background plus a visible
     * view and scroller, and every other index gets its even background and GONE. For MIAOHONG
     * both arrays hold mFollowMHView, so it is set twice with the same visibility. Buttons that
     * initInfo hid still get a background but stay hidden.
     */
    private void onInfoChange(int info) {
        Button buttons[] = new Button[]{
                mMiaohongButton,
                mExplainButton,
                mPhraseButton,
                mAntiButton,
                mAnalysisButton
        };

        View views[] = new View[]{
                mFollowMHView,
                mExplainView,
                mPhraseView,
                mAntiView,
                mAnalysisView
        };

        View scrollers[] = new View[]{
                mFollowMHView,
                mExplainScroller,
                mPhraseScroller,
                mAntiScroller,
                mAnalysisScroller
        };

        for (int i = 0; i < buttons.length; i++) {
            if (i != info) {
                buttons[i].setBackgroundResource(backgrounds[i * 2]);
                views[i].setVisibility(GONE);
                scrollers[i].setVisibility(GONE);
            } else {
                buttons[i].setBackgroundResource(backgrounds[i * 2 + 1]);
                views[i].setVisibility(VISIBLE);
                scrollers[i].setVisibility(VISIBLE);
            }
        }
    }

    /**
     * Fills the text panels and hides the button of a panel whose text is null. A null explanation
     * is replaced with an empty string on the MagicHanzi object itself.
     */
    private void initInfo(MiaohongHanzi miaoHongHanzi, MagicHanzi magicHanzi) {
        if (null != magicHanzi.mExplain) {
            mExplainButton.setVisibility(VISIBLE);
        } else {
            magicHanzi.mExplain = "";
            mExplainButton.setVisibility(GONE);
        }
        // The picture comes from the tracing engine first and from the dictionary engine only when
        // that returns null; with no image data, bitmap stays null.
        byte[] gifData = mMiaoHongEng.getImage(miaoHongHanzi.mImgIdx);
        if (null == gifData) {
            gifData = mMagicHZEng.getImage(magicHanzi.mPicture);
        }
        Bitmap bitmap = null;
        if (gifData != null) {
            bitmap = BitmapFactory.decodeByteArray(gifData, 0, gifData.length);
        }
        String excplain = magicHanzi.mExplain;
        excplain = excplain.trim();
        if (null != excplain && !"".equals(excplain)) {
            // The pattern matches any whitespace run, so replaceAll strips every space, tab and
            // line break; "a b\nc" becomes "abc".
            Pattern p = Pattern.compile("\\s*|\t|\r|\n");
            Matcher m = p.matcher(excplain);
            strNoBlank = m.replaceAll("");
        }
        mExplainView.setText(strNoBlank, bitmap);
        Log.e(TAG, "!!!!!!!!!!!!!!!:" + strNoBlank);
        if (null != magicHanzi.mPhrase) {
            mPhraseButton.setVisibility(VISIBLE);

            mPhraseView.setText(magicHanzi.mPhrase.trim());
        } else {
            mPhraseButton.setVisibility(GONE);

            mPhraseView.setText("");
        }

        if (null != magicHanzi.mAntonymy) {
            mAntiButton.setVisibility(GONE);

            mAntiView.setText(magicHanzi.mAntonymy.trim());
        } else {
            mAntiButton.setVisibility(GONE);

            mAntiView.setText("");
        }

        if (null != magicHanzi.mAnalysis) {
            mAnalysisButton.setVisibility(VISIBLE);

            mAnalysisView.setText(magicHanzi.mAnalysis.trim());
        } else {
            mAnalysisButton.setVisibility(GONE);

            mAnalysisView.setText("");
        }
    }

    /**
     * Fills the whole card for one character: resets the view, hands both engines and the
     * character to the two tracing views, loads the pinyin audio, fills the panels and labels, and
     * finally selects the tracing tab.
     */
    public void setText(MiaohongHanzi miaoHongHanzi, MagicHanzi magicHanzi) {
        final String prelude =
                getResources().getString(R.string.prelude1);
        final String constr =
                getResources().getString(R.string.construction1);
        final String strokes =
                getResources().getString(R.string.strokes1);
        // One color per structure part; with six parts, parts 0 to 3 take STRUCTURE_COLOR and
        // parts 4 and 5 take the fallback.
        int[] colors = new int[miaoHongHanzi.mStructureCount];

        for (int i = 0; i < colors.length; i++) {
            colors[i] = 0xFF00FFFF;

            if (i < STRUCTURE_COLOR.length) {
                colors[i] = STRUCTURE_COLOR[i];
            }
        }

        // Runs before the new character reaches the views, pausing audio and clearing tracing
        // state left by the previous character.
        reset();

        mAutoMHView.setEngine(mMiaoHongEng, mMagicHZEng);
        mFollowMHView.setEngine(mMiaoHongEng, mMagicHZEng);

        mAutoMHView.setHanzi(miaoHongHanzi, magicHanzi, colors);
        byte[] pinyinSnd =
                JwarEngine.getInstance().getItemData(JwarEngine.TOP_CLASSIFY_MP3, magicHanzi.pyVoice);
        mFollowMHView.setHanzi(miaoHongHanzi, magicHanzi);
        mFollowMHView.prepare();
        // Saved for the sound button and playHanzi; a null value means those calls play nothing.
        mPinyinSoundData = pinyinSnd;

        initInfo(miaoHongHanzi, magicHanzi);

        TextView miaohong =
                (TextView) findViewById(R.id.hanzi_view_bottom_panel_bihua);
        // When the label starts with the strokes prefix, the first four characters are cut off
        // whatever the prefix string's length.
        if (magicHanzi.mBihua.startsWith(strokes)) {
            miaohong.setText(magicHanzi.mBihua.substring(4));
        } else {
            miaohong.setText(magicHanzi.mBihua);
        }
        TextView bushou =
                (TextView) findViewById(R.id.hanzi_view_bottom_panel_bushou);
        String bushouString = magicHanzi.mBushou;
        if (bushouString.startsWith(prelude)) {
            bushouString = bushouString.substring(4);
        }
        char[] charstring = bushouString.toCharArray();
        StringBuffer stringBuffer = new StringBuffer();
        for (char c : charstring) {
            // Characters at or above U+E200 are dropped and logged; the common CJK ideographs,
            // U+4E00 to U+9FFF, lie below that and are kept.
            if (c < '\uE200') {
                stringBuffer.append(c);
            } else {
                Log.e("特殊字符", "c:" + c);
            }
        }
        bushou.setText(stringBuffer.toString());
        TextView structure =
                (TextView) findViewById(R.id.hanzi_view_bottom_panel_structure);
        if (magicHanzi.mStructure.startsWith(constr)) {
            structure.setText(magicHanzi.mStructure.substring(4));
        } else {
            structure.setText(magicHanzi.mStructure);
        }

        final TextView cardPinyin =
                (TextView) findViewById(R.id.hanzi_view_card_pinyin);
        cardPinyin.setText(magicHanzi.mSplitPinYin);

        // Every new character opens on the tracing tab with the other panels hidden.
        onInfoChange(BottomInfo.MIAOHONG);
    }

    public void setScaleListener(OnScaleListener listener) {
        mOnScaleListner = listener;
    }

    /**
     * Queues a request instead of changing state directly, so the handler applies it on its
     * thread; true grows the card and false shrinks it.
     */
    public void startScale(boolean out) {
        if (!out) {
            isNeedAnimation = true;
        }
        Message msg = Message.obtain();
        msg.what = MSG_START_ANIM;
        msg.arg1 = out ? SCALE_OUT : SCALE_IN;
        mHandler.sendMessage(msg);
    }

    private void startRotate() {
        mHandler.sendEmptyMessage(MSG_START_ROTATE);
    }

    public boolean captured() {
        // Reports the follow tracing view's own result.
        return mFollowMHView.captured();
    }

    public void begin() {
        // Starts auto tracing; begin and beginFromMiaoHong differ only in the flag passed to the
        // auto view.
        mAutoMHView.begin(false);
        mFollowMHView.invalidate();
    }

    public void beginFromMiaoHong() {
        mAutoMHView.begin(true);
        mFollowMHView.invalidate();
    }

    /**
     * Returns the card to idle: clears both tracing views, pauses audio without releasing the
     * player, drops any rotation still held by fillAfter, shows the back panel, lets the prompt
     * play again and stops any scale animation.
     */
    public void reset() {
        mAutoMHView.reset();
        mFollowMHView.reset();
        if (mPlayer == null) {
            initExo();
        }
        try {
            mPlayer.setPlayWhenReady(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        clearAnimation();


        mPanelBack.setVisibility(VISIBLE);

        mFollowMHStarted = false;

        mScaleStatus = SCALE_NONE;
    }

    /**
     * Final cleanup: afterwards the player is null and later playback calls recreate it, pending
     * handler messages such as a queued follow-tracing start are dropped, and the last temp sound
     * file is deleted.
     */
    public void release() {
        mAutoMHView.release();
        mFollowMHView.release();
        if (mPlayer != null) {
            mPlayer.release();
        }
        mPlayer = null;
        // clean pending messages
        mHandler.removeCallbacksAndMessages(null);
        if (mSoundTempFile != null) {
            mSoundTempFile.delete();
            mSoundTempFile = null;
        }
    }

    /**
     * Starts one half of the flip on the given view, pivoting around this view's center; the
     * listener reports its end to the handler.
     */
    private void applyRotation(View view, float fromDegree, float endDegree, boolean check) {
        // Find the center of the container
        final float centerX = getWidth() / 2;
        // getWidth() / 2 and getHeight() / 2 divide ints, so an odd size loses half a pixel before
        // the value becomes a float.
        final float centerY = getHeight() / 2;

        // Create a new 3D rotation with the supplied parameter
        // The animation listener is used to trigger the next animation
        final Rotate3dAnimation rotation =
                new Rotate3dAnimation(fromDegree, endDegree, centerX, centerY, ROTATE_DEPTHZ, check);
        rotation.setDuration(ROTATE_DURATION);
        // Keeps the end angle after the animation stops; reset removes it with clearAnimation.
        rotation.setFillAfter(true);
        rotation.setInterpolator(new AccelerateInterpolator());
        rotation.setAnimationListener(mAnimListener);

        view.startAnimation(rotation);
    }

    /**
     * Called when a scale animation finishes: progress 100 with isOut true after growing, 0 with
     * false after shrinking.
     */
    public interface OnScaleListener {
        void onProgress(HanziView view, int progress, boolean isOut);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Forces the configured background size in both dimensions, whatever the parent asks; the
        // children are then measured against that exact size.
        if (-1 != mBkWidth && -1 != mBkHeight) {
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(mBkWidth, MeasureSpec.EXACTLY);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(mBkHeight, MeasureSpec.EXACTLY);

            setMeasuredDimension(mBkWidth, mBkHeight);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setShowAnimation(boolean flag) {
        // false turns off scaling in onDraw; because updateScaleStatus is only posted from that
        // branch, no scale progress is reported while it is false.
        isNeedAnimation = flag;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // On each frame of an active scale: scale the canvas about the center by step / 100,
        // schedule the next frame in 20 ms and post one step update. A step of 40 draws the card
        // at 0.4 of its size.
        if (isNeedAnimation && mScaleStep < MAX_SCALE_STEP && mScaleStatus != SCALE_NONE) {
            float sx = mScaleStep / MAX_SCALE_STEP;
            float sy = mScaleStep / MAX_SCALE_STEP;
            canvas.scale(sx, sy, getWidth() / 2f, getHeight() / 2f);
            postInvalidateDelayed(20);
            post(mUpdateScaleRunnable);
        }

        // Drawn after the scale is applied, so the background grows and shrinks with the
        // animation.
        if (null != mBkgrd) {
            canvas.drawBitmap(mBkgrd, mBkSrcRect, mBkDstRect, null);
        }

        super.onDraw(canvas);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.e(TAG, "onKeyDown==========================");

        // Keys are not handled here and go on to other handlers.
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        Log.e(TAG, "onKeyUp==========================");

        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consumes every touch that reaches the card, so none pass through to views underneath.
        return true;
    }

}
