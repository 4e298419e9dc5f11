/*
 * Runs a Chinese-character study screen. onDetailInfoLoadOK parses each exercise item into
 * HanziItems and splits them by mode into two paged lists (mode 0 into mlist, any other mode into
 * mlist2). A MiaohongListAdapter built over both lists supplies one HanziView per item, shown
 * enlarged in a separate layout when an item is tapped. Two ExoPlayers play asset sounds through
 * mHelperHandler messages, and a stored "musicFlag" preference remembers whether background sound
 * is on. Follow-read mode feeds per-item audio to a HanziStudySoundPool, and each completion
 * callback moves HIGH_LIGHT_IDX through both lists, paging and highlighting them until release()
 * tears everything down in onDestroy.
 */
package com.garsavel.online_study.exercise;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import com.garsavel.online_study.activity.ExercisePage;
import com.garsavel.online_study.model.IPopupView;
import com.garsavel.online_study.nearme.gamecenter.R;
import com.garsavel.online_study.util.ExerciseItem;
import com.garsavel.online_study.util.FileUtil;
import com.garsavel.online_study.view.ChineseStudy.HanziAutoMHView;
import com.garsavel.online_study.view.ChineseStudy.HanziHorizontalPageListView;
import com.garsavel.online_study.view.ChineseStudy.HanziItem;
import com.garsavel.online_study.view.ChineseStudy.HanziListAdapter;
import com.garsavel.online_study.view.ChineseStudy.HanziScreenIndicator;
import com.garsavel.online_study.view.ChineseStudy.HanziStudyContentParser;
import com.garsavel.online_study.view.ChineseStudy.HanziStudySoundPool;
import com.garsavel.online_study.view.ChineseStudy.HanziView;
import com.garsavel.online_study.view.ChineseStudy.MiaohongListAdapter;
import com.solnovik.engine.miaohong.MagicHanzi;
import com.solnovik.engine.miaohong.MagicHanziEngine;
import com.solnovik.engine.miaohong.MiaoHongEngine;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The superclass receives the layout resource and popup view; unqualified calls here such as
 * findViewById, getResources, post, postDelayed, requestLayout and getWidth are made on this page
 * object.
 */
public class ChineseStudyPage extends ExercisePage {
    private static final String TAG = "ChineseStudyPage";

    private static final int WELCOM_BACK_ANIMATION_DURATION = 850;

    private Context mContext;

    DataSource.Factory dataSourceFactory;

    private HanziHorizontalPageListView mHanziListView;// 列表

    private HanziHorizontalPageListView mHanziListView2;// 列表

    private HanziScreenIndicator mIndicator;// 表格指示器

    private MiaohongListAdapter mMiaohongListAdapter;// 妙红适配器

    private HanziView mHanziMainView;// 妙红
    private HanziAutoMHView ham;

    private View mWelcomAnimation;// 欢迎

    public ImageView stop_read;// 停止

    /**
     * One byte array per entry of the miaohong adapter. It is filled lazily on the first
     * startFollowRead, and an entry stays null wherever the adapter returns a null item.
     */
    private byte[][] mFollowReadData;// 跟读

    private Button mEnterSaveStatusGame;// 进入保存状态游戏按钮

    private ExoPlayer mBkMediaPlayer;// 播放器

    private ExoPlayer mPlayer;// 播放器

    /**
     * Both engines are created with the page, opened in initEngines with the resolved dictionary
     * paths, and closed and nulled in release.
     */
    private MiaoHongEngine mMiaoHongEng = new MiaoHongEngine();// 妙红引擎

    private MagicHanziEngine mMagicHZEng = new MagicHanziEngine();// 汉字列表引擎

    private HanziStudySoundPool mFollowReadSoundMgr;// 跟读

    /**
     * Resolved once in the constructor by trying several storage roots in turn; initEngines opens
     * whatever path ends up here.
     */
    private String MIAOHONG_ENGINE_PATH;

    private String MAGICHANZI_ENGINE_PATH;

    private boolean mFollowRead = false;// 是否跟读

    /**
     * Held only while release clears mHelperHandler; no other code here takes this lock.
     */
    private Object mHelperLock = new Object();

    /**
     * Message codes for mHelperHandler. MSG_LOAD_MIAOHONG_HANZI reaches its case but does nothing
     * there.
     */
    private static final int MSG_PLAY_BK_MEDIA = 0;// 音乐

    private static final int MSG_STOP_BK_MEDIA = 1;// 音乐

    private static final int MSG_PLAY_WELCOME_MEDIA = 4;// 欢迎

    private static final int MSG_LOAD_MIAOHONG_HANZI = 5;

    private Handler mHelperHandler;

    private Button open, close;

    /**
     * Mirrors the "musicFlag" key in the private "MusicFlag" preferences. It is read in init and
     * changed by the music buttons and by the back key on the miaohong layout.
     */
    private Boolean musicFlag = true;

    private static final String BACKGRD_MEDIA_PATH = "file:///android_asset/hanzi_study/sound/magic_back_sound.mp3";

    private static final String WELCOME_MEDIA_PATH = "file:///android_asset/hanzi_study/sound/magic_welcome_back.mp3";

    private static final long DELAY_LOOP_CANCEL = 600;

    private boolean isstop = false;

    /**
     * Passed as the overscroll length to both list views every time their adapters are set.
     */
    private static final int LIST_OVER_SCROLL_LENGTH = 300;

    /**
     * Position in the combined sequence of mlist followed by mlist2. Values below mlist.size()
     * address the first list, and larger values address mlist2 at HIGH_LIGHT_IDX - mlist.size().
     * Example: with 5 characters and 3 words, 6 means word 1.
     */
    public int HIGH_LIGHT_IDX = 0;

    /**
     * Current screen of the first list. It is kept in step by the page listener and by
     * follow-read, and the item click listener uses it to turn a visible position into a global
     * index.
     */
    public int page = 0;

    /**
     * Current screen of the second list, used the same way by the second click listener.
     */
    public int page2 = 0;

    /**
     * These two codes go to the field `handler`, not to mHelperHandler; they are sent from the
     * follow-read callback to move the indicator.
     */
    private static final int NEXTPAGE = 6;

    private static final int POINT = 7;

    /**
     * Filled in onDetailInfoLoadOK with items whose mMode is 0.
     */
    public ArrayList<HanziItem> mlist = new ArrayList<>();// 汉字对象集合

    /**
     * Filled in onDetailInfoLoadOK with items of any other mode.
     */
    public ArrayList<HanziItem> mlist2 = new ArrayList<>();// 词语集合

    /**
     * Grid parameters for the first list's adapter, set per orientation: portrait uses 4 columns
     * and 8 items per page, landscape uses 6 columns and 12. The second list's adapter is always
     * built with 6 per page.
     */
    private int LIST_PAGE_SIZE = 8;
    private int NumColumns = 4;
    private int VerticalSpacing = 75;
    private int PAGE_ITEM_COUNT = 8;

    private HanziListAdapter mHanziListAdapter;

    private HanziListAdapter mHanziListAdapter2;

    private TextView tv_tips;

    private TextView tv_tips2;

    private Button exit;

    /**
     * Each listener is created once in initHandlerAndListener and reused whenever adapters are
     * rebuilt.
     */
    private HanziHorizontalPageListView.OnPageChangedListener mOnPageChangedListener;

    private HanziHorizontalPageListView.OnPageChangedListener mOnPageChangedListener2;

    private AdapterView.OnItemClickListener mOnItemClickListener;

    private AdapterView.OnItemClickListener mOnItemClickListener2;

    private View.OnClickListener mOnButtonClickListener;

    private HanziScreenIndicator.OnIndicatorClickListener mOnIndicatorListener;

    private HanziStudySoundPool.OnInfoListener mOnIFollowReadInfoListener;

    private HanziView.OnScaleListener mOnScaleListener;

    public ImageView mButtonFollowRead;// 跟读按钮
    private View rl_content;
    /**
     * Layout params of rl_content. The margins change per orientation and are pushed back with
     * setLayoutParams.
     */
    private ViewGroup.MarginLayoutParams mlp;
    DisplayMetrics dm = getResources().getDisplayMetrics();
    /**
     * Measured once in the constructor, so onConfigurationChanged computes the portrait top margin
     * from the height taken at construction.
     */
    private int screenHeight;

    /**
     * The order of steps matters: the players exist before any play message, the engine paths are
     * resolved before init() calls initEngines, and initHandlerAndListener runs before init() so
     * the listeners handed to the buttons are not null. The list data arrives later through
     * onDetailInfoLoadOK.
     */
    public ChineseStudyPage(final Activity context, IPopupView popupView) {
        super(context, R.layout.layout_chinese_study_page, popupView);
        mContext = context;
        // The bandwidth meter goes into dataSourceFactory, which buildMediaSource uses for the
        // asset sound URIs.
        DefaultBandwidthMeter bandwidthMeter = new
                DefaultBandwidthMeter.Builder(mContext).build();
        // Produces DataSource instances through which media data is loaded.
        dataSourceFactory = new DefaultDataSourceFactory(mContext,
                Util.getUserAgent(mContext, mContext.getPackageName()), bandwidthMeter);
        initializeBKPlayer();
        initializePlayer();
        // Tries external storage, then /mnt/oem, then /mnt/extsd1, all with the same
        // string-resource suffix, and keeps the first path that exists. If none exists, it takes a
        // FileUtil root chosen by API level without checking it, so opening the engine may still
        // fail.
        MIAOHONG_ENGINE_PATH = Environment.getExternalStorageDirectory()
                + mContext.getString(R.string.hanzi_miaohong_engine_miaohong_path);
        if (!new File(MIAOHONG_ENGINE_PATH).exists()) {

            MIAOHONG_ENGINE_PATH = "/mnt/oem"
                    + mContext.getString(R.string.hanzi_miaohong_engine_miaohong_path);
            if (!new File(MIAOHONG_ENGINE_PATH).exists()) {
                MIAOHONG_ENGINE_PATH = "/mnt/extsd1"
                        + mContext.getString(R.string.hanzi_miaohong_engine_miaohong_path);
                if (!new File(MIAOHONG_ENGINE_PATH).exists()) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        MIAOHONG_ENGINE_PATH = FileUtil.getPhysicalExternalFilePathAboveM() + mContext.getString(R.string.hanzi_miaohong_engine_miaohong_path);
                    } else {
                        MIAOHONG_ENGINE_PATH = FileUtil.getSDCardPath() + mContext.getString(R.string.hanzi_miaohong_engine_miaohong_path);
                    }
                }
            }
        }

        // Uses the same fallback chain as the miaohong path, with the magic-hanzi suffix.
        MAGICHANZI_ENGINE_PATH = Environment.getExternalStorageDirectory()
                + mContext.getString(R.string.hanzi_miaohong_engine_magichanzi_path);
        if (!new File(MAGICHANZI_ENGINE_PATH).exists()) {
            MAGICHANZI_ENGINE_PATH = "/mnt/oem"
                    + mContext.getString(R.string.hanzi_miaohong_engine_magichanzi_path);
            if (!new File(MAGICHANZI_ENGINE_PATH).exists()) {
                MAGICHANZI_ENGINE_PATH = "/mnt/extsd1"
                        + mContext.getString(R.string.hanzi_miaohong_engine_magichanzi_path);
                if (!new File(MAGICHANZI_ENGINE_PATH).exists()) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        MAGICHANZI_ENGINE_PATH = FileUtil.getPhysicalExternalFilePathAboveM() + mContext.getString(R.string.hanzi_miaohong_engine_magichanzi_path);
                    } else {
                        MAGICHANZI_ENGINE_PATH = FileUtil.getSDCardPath() + mContext.getString(R.string.hanzi_miaohong_engine_magichanzi_path);
                    }
                }
            }
        }
        Log.e(TAG, "open magic hanzi dic failed, path: " + MAGICHANZI_ENGINE_PATH);
        initHandlerAndListener();
        // Portrait gives a top margin of screenHeight / 7 and a bottom margin of 260dp. Example: a
        // height of 1920 px gives a top margin of 274 px. Landscape uses 50dp on top and 30dp at
        // the bottom.
        rl_content = findViewById(R.id.rl_content);
        mlp = (ViewGroup.MarginLayoutParams) rl_content.getLayoutParams();
        // 获取手机屏幕高度，单位是像素
        screenHeight = getResources().getDisplayMetrics().heightPixels;
        // The grid values set here are read later by onDetailInfoLoadOK when it builds the list
        // adapters.
        if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            mlp.topMargin = screenHeight / 7;
            mlp.bottomMargin = dip2px(260);
            VerticalSpacing = 4;
            NumColumns = 4;
            PAGE_ITEM_COUNT = 8;
            LIST_PAGE_SIZE = 8;
        } else {
            mlp.topMargin = dip2px(50);
            mlp.bottomMargin = dip2px(30);
            VerticalSpacing = 10;
            LIST_PAGE_SIZE = 12;
            PAGE_ITEM_COUNT = 12;
            NumColumns = 6;

        }
        rl_content.setLayoutParams(mlp);
        init();

    }

    /**
     * When the enlarged character is showing, this scales it out. The scale listener then resets
     * the view and hides the layout once progress reaches 0 with the view not visible.
     */
    public void removeview() {
        if (miaoHongNewLayout.getVisibility() == View.VISIBLE && mHanziMainView != null)
            mHanziMainView.startScale(false);
    }

    /**
     * Pauses background sound with setPlayWhenReady(false) instead of releasing the player, so
     * onResume can play it again. Follow-read is also flagged off and the follow-read and stop
     * buttons are reset.
     */
    @Override
    public void onStop() {
        if (ham != null && ham.mExiting == true)
            ham.stop();
        open.setVisibility(View.GONE);
        mButtonFollowRead.setVisibility(View.VISIBLE);
        stop_read.setVisibility(View.GONE);
        stopFollowRead();
        mFollowRead = false;
        if (mHanziMainView != null) {
            mHanziMainView.reset();
        }
        if (mBkMediaPlayer != null) {
            mBkMediaPlayer.setPlayWhenReady(false);
        }

        super.onStop();
    }

    /**
     * When music is on, the background sound is prepared and played again through
     * MSG_PLAY_BK_MEDIA. A main view whose click flag is set has its follow view restarted.
     */
    @Override
    public void onResume() {
        if (musicFlag) {
            postMessage(MSG_PLAY_BK_MEDIA, 0, 0, null);

            close.setVisibility(View.GONE);
            open.setVisibility(View.VISIBLE);
        }
        if (mHanziMainView != null && mHanziMainView.click == true) {
            mHanziMainView.mFollowMHView.start();
            isstop = true;
        }
        super.onResume();
    }

    /**
     * The player is built on the application instance from MyApp. With playWhenReady already true,
     * it starts as soon as playAssetMedia prepares a source. The listener does nothing.
     */
    private void initializeBKPlayer() {
        // 1. Create a default TrackSelector
        AdaptiveTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory();
        DefaultTrackSelector trackSelector = new DefaultTrackSelector(MyApp.getInstance(), videoTrackSelectionFactory);

        mBkMediaPlayer = ExoPlayerFactory.newSimpleInstance(MyApp.getInstance(), trackSelector);

        // 2. Add listeners.
        mBkMediaPlayer.setPlayWhenReady(true);

        mBkMediaPlayer.addListener(new Player.Listener() {

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            }
        });
    }

    /**
     * Builds the second player the same way; only the welcome sound path is played on it.
     */
    private void initializePlayer() {
        // 1. Create a default TrackSelector
        AdaptiveTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory();
        DefaultTrackSelector trackSelector = new DefaultTrackSelector(MyApp.getInstance(), videoTrackSelectionFactory);

        mPlayer = ExoPlayerFactory.newSimpleInstance(MyApp.getInstance(), trackSelector);

        // 2. Add listeners.
        mPlayer.setPlayWhenReady(true);

        mPlayer.addListener(new Player.Listener() {

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            }
        });
    }

    /**
     * Converts dp to px by multiplying by density and adding 0.5 before truncating, which rounds
     * to the nearest pixel. Example: 50dp at density 2.75 gives 137.5 + 0.5, so 138.
     */
    public int dip2px(float dpValue) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Binds the views, attaches the listeners created earlier, sets up back-key handling and the
     * scale listener, opens the engines, then restores the music state from preferences.
     */
    private void init() {
        tv_tips = (TextView) findViewById(R.id.tv_tips);
        tv_tips2 = (TextView) findViewById(R.id.tv_tips2);
        stop_read = (ImageView) findViewById(R.id.hanzi_study_button_stop_read);
        stop_read.setOnClickListener(mOnButtonClickListener);
        mHanziListView = (HanziHorizontalPageListView) findViewById(R.id.hanzi_study_hanzi_list_view);
        mHanziListView2 = (HanziHorizontalPageListView) findViewById(R.id.hanzi_study_hanzi_list_view2);
        mIndicator = (HanziScreenIndicator) findViewById(R.id.hanzi_study_hanzi_list_indicator);
        mButtonFollowRead = (ImageView) findViewById(R.id.hanzi_study_button_follow_read);
        mButtonFollowRead.setOnClickListener(mOnButtonClickListener);
        mEnterSaveStatusGame = (Button) findViewById(R.id.hanzi_study_button_save_status_game);
        mEnterSaveStatusGame.setOnClickListener(mOnButtonClickListener);
        open = (Button) findViewById(R.id.stopmusic);
        open.setOnClickListener(mOnButtonClickListener);
        close = (Button) findViewById(R.id.startmusic);
        close.setOnClickListener(mOnButtonClickListener);
        exit = (Button) findViewById(R.id.hanzi_study_main_menu_exit);
        exit.setOnClickListener(mOnButtonClickListener);
        miaoHongNewLayout = (RelativeLayout) findViewById(R.id.hanzi_study_hanzi_miao_hong_layout_view);
        // The back key is consumed in both branches. With the enlarged character showing, it only
        // scales that character out and clears its click flag. Otherwise it stops follow-read,
        // turns music off and puts the new flag into editor.
        miaoHongNewLayout.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (miaoHongNewLayout.getVisibility() == View.VISIBLE && mHanziMainView != null) {
                        mHanziMainView.startScale(false);
                        mHanziMainView.click = false;
                    } else {
                        stopFollowRead();
                        musicFlag = false;
                        editor.putBoolean("musicFlag", musicFlag);
                        postMessage(MSG_STOP_BK_MEDIA, 0, 0, null);
                    }
                    return true;

                } else {
                    return false;
                }
            }
        });

        if (mOnScaleListener == null) {
            // A scale that reaches 0 with the view not visible resets the view and hides the whole
            // layout. A scale that reaches 100 turns the show animation on.
            mOnScaleListener = new HanziView.OnScaleListener() {

                @Override
                public void onProgress(HanziView view, int progress, boolean isVisible) {
                    if (isVisible == false && progress == 0) {
                        view.reset();
                        miaoHongNewLayout.setVisibility(View.GONE);
                    } else if (mHanziMainView != null && progress == 100) {
                        mHanziMainView.setShowAnimation(true);
                    }
                }
            };
        }

        // Needs both engine paths, which the constructor resolved before calling init().
        initEngines();

        // Defaults to true, so background sound plays when no preference has been saved yet.
        SharedPreferences mysharedpreferences = mContext.getSharedPreferences("MusicFlag",
                Context.MODE_PRIVATE);
        musicFlag = mysharedpreferences.getBoolean("musicFlag", true);
        if (musicFlag) {
            postMessage(MSG_PLAY_BK_MEDIA, 0, 0, null);

            close.setVisibility(View.GONE);
            open.setVisibility(View.VISIBLE);
        } else {

            close.setVisibility(View.VISIBLE);
            open.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the page for the new orientation: it recomputes margins and grid sizes, recreates
     * both list adapters and the miaohong adapter over the same lists, and reopens the current
     * character if it was showing. Message 10001 then restores the list screen and the indicator.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (mHanziMainView != null) {
            mHanziMainView.reset();
        }
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            mlp.topMargin = screenHeight / 7;
            mlp.bottomMargin = dip2px(260);
            mlp.width = dm.widthPixels;
            VerticalSpacing = dip2px(4);
            NumColumns = 4;
            PAGE_ITEM_COUNT = 8;
            LIST_PAGE_SIZE = 8;
        } else {
            mlp.width = dm.widthPixels;
            mlp.topMargin = dip2px(50);
            mlp.bottomMargin = dip2px(30);
            VerticalSpacing = dip2px(10);
            LIST_PAGE_SIZE = 12;
            PAGE_ITEM_COUNT = 12;
            NumColumns = 6;

        }

        // Resets every HanziView of the old miaohong adapter before that adapter is replaced.
        resetMiaohongView(indx);

        mHanziListAdapter = new HanziListAdapter(mContext, mlist, LIST_PAGE_SIZE, NumColumns,
                VerticalSpacing, PAGE_ITEM_COUNT);
        mHanziListView.setAdapter(mHanziListAdapter, LIST_OVER_SCROLL_LENGTH);
        mHanziListView.setOnPageChangedListener(mOnPageChangedListener);
        mHanziListAdapter.setOnItemClickListener(mOnItemClickListener);
        mHanziListAdapter2 = new HanziListAdapter(mContext, mlist2, 6, NumColumns, VerticalSpacing,
                6);
        mHanziListView2.setAdapter(mHanziListAdapter2, LIST_OVER_SCROLL_LENGTH);
        mHanziListView2.setOnPageChangedListener(mOnPageChangedListener2);
        mHanziListAdapter2.setOnItemClickListener(mOnItemClickListener2);
        // Builds the miaohong adapter over first-list items followed by second-list items. This is
        // the order indx and HIGH_LIGHT_IDX assume; the second click listener adds mlist.size()
        // for that reason.
        ArrayList<HanziItem> tempList1 = mHanziListAdapter.getList();
        tempList1.addAll(mHanziListAdapter2.getList());
        mMiaohongListAdapter = new MiaohongListAdapter(mContext, tempList1, mMiaoHongEng, mMagicHZEng,
                dm.widthPixels, dm.heightPixels);

        diaoyongAdapterGetView(mMiaohongListAdapter);
        rl_content.setLayoutParams(mlp);
        // Reopens the shown character without the scale animation. 400 ms later, playNewAudio
        // makes that index's view the main view and starts it with beginFromMiaoHong.
        if (miaoHongNewLayout.getVisibility() == View.VISIBLE) {
            miaohong(indx, false);

            postDelayed(new Runnable() {
                @Override
                public void run() {
                    playNewAudio(indx);
                }
            }, 400);

        }

        // Code 10001 is handled only by the field `handler`, which jumps the first list to `page`
        // and rebuilds the indicator.
        Message mes = new Message();
        mes.what = 10001;
        handler.sendMessage(mes);
    }

    public HanziView view;

    /**
     * Each call prepares a new progressive source on the given player, replacing what it held, and
     * playWhenReady starts it.
     */
    private void playAssetMedia(ExoPlayer player, String path) {
        player.prepare(buildMediaSource(Uri.parse(path)));
        player.setPlayWhenReady(true);
    }

    /**
     * Builds a progressive media source for the given uri.
     */
    private MediaSource buildMediaSource(Uri uri) {
        return new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(uri));
    }

    /**
     * Makes the view at idx the main character view and starts it with beginFromMiaoHong,
     * releasing the previous one first. Returns false, leaving the old view in place, if the
     * adapter has no view there.
     */
    private boolean playNewAudio(int idx) {
        view = mMiaohongListAdapter.getHanziView(idx);
        if (view == null) {
            return false;
        }
        view.setScaleListener(mOnScaleListener);
        view.beginFromMiaoHong();
        if (mHanziMainView != null) {
            mHanziMainView.release();
        }
        mHanziMainView = view;
        return true;
    }

    /**
     * Opens both engines. For each one that fails, it logs the path and starts a download service
     * with the extra type "miaohong". If starting the first component throws, it tries the second,
     * and a failure there is ignored. The elapsed time is logged at the end.
     */
    private void initEngines() {
        long start = SystemClock.uptimeMillis();
        if (false == mMiaoHongEng.open(MIAOHONG_ENGINE_PATH)) {
            Log.e(TAG, "open miaohong dic failed, path: " + MIAOHONG_ENGINE_PATH);
            Intent intent = new Intent();
            intent.putExtra("type", "miaohong");
            try {
                intent.setClassName("com.garsavel.online_study.nearme.gamecenter",
                        "com.garsavel.mskt.video.DownloadService");
                mContext.startService(intent);
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    intent.setClassName("com.liulishuo.filedownloader.zzj",
                            "com.liulishuo.filedownloader.zzj.DownloadService");
                    mContext.startService(intent);
                } catch (Exception e1) {
                }
            }
        }
        if (false == mMagicHZEng.open(MAGICHANZI_ENGINE_PATH)) {
            Log.e(TAG, "open magic hanzi dic failed, path: " + MAGICHANZI_ENGINE_PATH);
            Intent intent = new Intent();
            intent.putExtra("type", "miaohong");
            try {
                intent.setClassName("com.garsavel.online_study.nearme.gamecenter",
                        "com.garsavel.mskt.video.DownloadService");
                mContext.startService(intent);
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    intent.setClassName("com.liulishuo.filedownloader.zzj",
                            "com.liulishuo.filedownloader.zzj.DownloadService");
                    mContext.startService(intent);
                } catch (Exception e1) {
                }
            }
        }
        long end = SystemClock.uptimeMillis();
        Log.i(TAG, "init engines consumed: " + (end - start) + " ms");
    }

    /**
     * Does nothing before the miaohong adapter exists. Otherwise it calls reset on every non-null
     * HanziView the adapter holds.
     */
    private void resetMiaohongView(int idx) {
        if (mMiaohongListAdapter == null) {
            return;
        }
        int miaohongCount = mMiaohongListAdapter.getCount();
        for (int i = 0; i < miaohongCount; i++) {
            HanziView item = mMiaohongListAdapter.getHanziView(i);
            if (item != null) {

                item.reset();
            }
        }
    }

    /**
     * Makes the view at idx the main view and starts it with begin(), releases the previous main
     * view, then resets the view at oldIdx. Afterwards the field view points at the old index's
     * view. Returns false without changes if idx has no view.
     */
    private boolean changeHanzi(int oldIdx, int idx) {

        view = mMiaohongListAdapter.getHanziView(idx);

        if (view == null) {
            return false;
        }
        view.setScaleListener(mOnScaleListener);
        view.begin();
        if (mHanziMainView != null) {
            mHanziMainView.release();
        }
        mHanziMainView = view;
        view = mMiaohongListAdapter.getHanziView(oldIdx);
        if (view != null) {
            view.reset();
        }
        return true;

    }

    /**
     * Lays out the lists from their sizes, then calls getView once per adapter position with a
     * null convertView, calling notifyDataSetChanged after each. Example: 5 characters give the
     * first list a fixed height of 200 px and a top margin of 60 px; 0 characters hide it and its
     * tip.
     */
    private void diaoyongAdapterGetView(BaseAdapter adapter) {

        Log.e(TAG, "数量count1：" + mlist.size());
        if (mlist.size() <= 6) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, 200);
            // 左、上、右、下边距
            layoutParams.setMargins(0, 60, 0, 0);
            mHanziListView.setLayoutParams(layoutParams);
        }
        Log.e(TAG, "数量count1：" + mlist.size());
        if (mlist.size() <= 0) {
            mHanziListView.setVisibility(View.GONE);
            tv_tips.setVisibility(View.GONE);
        }
        Log.e(TAG, "数量count2：" + mlist2.size());
        if (mlist2.size() <= 0) {
            // The second list is only made invisible, so it still takes up space, while an empty
            // first list is removed from layout with GONE.
            mHanziListView2.setVisibility(View.INVISIBLE);
            tv_tips2.setVisibility(View.INVISIBLE);
        }
        // 预先创建每一项的视图
        int miaohongCount = adapter.getCount();
        for (int i = 0; i < miaohongCount; i++) {
            adapter.getView(i, null, null);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Screen of the first list that holds the current follow-read item. The NEXTPAGE and POINT
     * cases of `handler` read it to move the indicator.
     */
    private int screens;
    /**
     * Combined index of the last tapped item, where second-list items are offset by mlist.size().
     * onConfigurationChanged reopens this index.
     */
    public int indx;
    /**
     * Static, so the last tapped text is shared across every instance of this page.
     */
    public static String word;// 得到点击的文字

    public List<Integer> getIdxsList() {
        return idxs;
    }

    /**
     * Indexes opened at least once in the miaohong layout. getIdxsList returns this same list
     * rather than a copy.
     */
    private List<Integer> idxs = new ArrayList<>();
    private boolean exist = false;

    /**
     * Opens character idx in the miaohong layout: stops follow-read, swaps in that item's
     * content view and scales it in. The first open of an index is only recorded in idxs; later
     * opens of the same index also call playHanzi. Returns false if the adapter has no character
     * view at idx, after the content view was already swapped.
     */
    private boolean miaohong(int idx, boolean isacnimation) {
        stopFollowRead();
        resetMiaohongView(idx);

        // The previous content is removed before the new one is added, so repeated taps leave one
        // content view in the layout.
        if (miaoHongContent != null) {
            miaoHongNewLayout.removeView(miaoHongContent);
        }
        miaoHongContent = mMiaohongListAdapter.getView(indx, null, null);
        miaoHongNewLayout.addView(miaoHongContent);
        if (mHanziMainView != null) {
            mHanziMainView.release();
        }

        mHanziMainView = mMiaohongListAdapter.getHanziView(idx);
        if (mHanziMainView == null) {
            return false;
        }
        mHanziMainView.setScaleListener(mOnScaleListener);
        // The main view starts invisible and is scaled in; the scale listener turns on its show
        // animation when progress reaches 100.
        mHanziMainView.setVisibility(View.INVISIBLE);
        miaoHongNewLayout.setVisibility(View.VISIBLE);
        miaoHongNewLayout.requestFocus();
        mHanziMainView.setShowAnimation(isacnimation);
        mHanziMainView.startScale(true);
        if (idxs.contains(idx)) {
            mHanziMainView.playHanzi();
        } else {
            idxs.add(idx);
        }
        return true;
    }

    private View miaoHongContent;
    private RelativeLayout miaoHongNewLayout;

    /**
     * Looks up one audio block per miaohong item in JwarEngine, by the literal type "mp3 " and the
     * item's pyVoice. Each item is cast to MagicHanzi. Returns false without loading anything
     * before the first list adapter exists.
     */
    private boolean readFollowReadData() {
        if (mHanziListAdapter == null) {
            return false;
        }

        mFollowReadData = new byte[mMiaohongListAdapter.getCount()][];
        for (int i = 0; i < mMiaohongListAdapter.getCount(); i++) {
            MagicHanzi item = (MagicHanzi) mMiaohongListAdapter.getItem(i);
            if (item != null) {
                mFollowReadData[i] = JwarEngine.getInstance().getItemData("mp3 ", item.pyVoice);
            }
        }
        return true;
    }

    /**
     * Starts or resumes follow-read. A nonzero HIGH_LIGHT_IDX is moved one further before use,
     * while 0 starts from the first item. Example: with 8 characters, a stored 9 becomes 10, which
     * highlights word 2 and pages the second list there. The sound pool is created once and reused
     * by later starts.
     */
    private boolean startFollowRead() {
        if (mFollowReadData == null) {
            readFollowReadData();
        }

        if (mFollowReadData == null) {
            return false;
        }
        if (HIGH_LIGHT_IDX != 0) {
            HIGH_LIGHT_IDX += 1;
        }
        if (HIGH_LIGHT_IDX < mlist.size()) {
            screens = mHanziListAdapter.getItemScreen(HIGH_LIGHT_IDX);
            if (screens != mHanziListView.getScreen()) {
                page = screens;
                mHanziListView.gotoScreen(screens);
            }
            mHanziListAdapter.heightLight(true, HIGH_LIGHT_IDX);
        } else {
            // Entering the second list exactly at its first word clears the first list's
            // highlight.
            if (HIGH_LIGHT_IDX == mlist.size()) {
                mHanziListAdapter.heightLight(false, -1);
            }
            int m = HIGH_LIGHT_IDX - mlist.size();
            int itemScreen = mHanziListAdapter2.getItemScreen(m);
            if (itemScreen != mHanziListView2.getScreen()) {
                page2 = itemScreen;
                mHanziListView2.gotoScreen(itemScreen);
            }
            mHanziListAdapter2.heightLight(true, m);
        }

        if (mFollowReadSoundMgr == null) {
            mFollowReadSoundMgr = new HanziStudySoundPool(mContext, mFollowReadData,
                    mOnIFollowReadInfoListener);
        }
        mFollowRead = true;
        mFollowReadSoundMgr.playNext();

        return true;
    }

    // 停止跟读
    private void stopFollowRead() {
        Log.i("callback", "stopFollowRead: ");
        if (mHanziListAdapter == null) {
            return;
        }

        mFollowRead = false;
    }

    /**
     * Each member is created only when null, so calling this again keeps the existing handler and
     * listeners.
     */
    private void initHandlerAndListener() {
        Log.i("callback", "initHandlerAndListener");
        if (mHelperHandler == null) {
            // Built with the no-argument Handler constructor, so it uses the looper of the thread
            // that constructs the page; the play messages touch the players on that thread.
            mHelperHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {

                    switch (msg.what) {
                        case MSG_PLAY_BK_MEDIA: {
                            playAssetMedia(mBkMediaPlayer, BACKGRD_MEDIA_PATH);
                            break;
                        }
                        case MSG_STOP_BK_MEDIA: {
                            if (mBkMediaPlayer != null) {
                                mBkMediaPlayer.setPlayWhenReady(false);
                            }
                            break;
                        }
                        case MSG_PLAY_WELCOME_MEDIA: {
                            playAssetMedia(mPlayer, WELCOME_MEDIA_PATH);
                            break;
                        }
                        case MSG_LOAD_MIAOHONG_HANZI: {
                            break;
                        }
                        default: {
                            Log.w(TAG, "HandlerMessage@mHelperHandler, unknown message: " + msg.what);
                            break;
                        }
                    }
                }
            };
        }

        // Turns a visible position into a global index using `page`. A negative position skips
        // those updates and reopens the previous indx.
        if (mOnItemClickListener == null) {
            mOnItemClickListener = new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (position >= 0) {
                        int globalIdx = mHanziListAdapter.getGlobalIdx(page, position);
                        word = mHanziListAdapter.getList().get(globalIdx).mHanzi;
                        mButtonFollowRead.setVisibility(View.VISIBLE);
                        stop_read.setVisibility(View.GONE);
                        indx = globalIdx;
                    }
                    miaohong(indx, true);
                }
            };
        }

        // Word indexes are offset by mlist.size() into the combined miaohong order. Example: with
        // 8 characters, tapping word 1 sets indx to 9.
        if (mOnItemClickListener2 == null) {
            mOnItemClickListener2 = new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (position >= 0) {
                        int wordIdx = mHanziListAdapter2.getGlobalIdx(page2, position);
                        word = mHanziListAdapter2.getList().get(wordIdx).mHanzi;
                        mButtonFollowRead.setVisibility(View.VISIBLE);
                        stop_read.setVisibility(View.GONE);
                        indx = wordIdx + mlist.size();
                    }
                    miaohong(indx, true);
                }
            };
        }
        // Each click takes a fresh preferences editor and commits it at the end, including cases
        // that write nothing.
        if (mOnButtonClickListener == null) {
            mOnButtonClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SharedPreferences mysharedpreferences = mContext.getSharedPreferences("MusicFlag",
                            Context.MODE_PRIVATE);
                    editor = mysharedpreferences.edit();
                    switch (v.getId()) {
                        case R.id.hanzi_study_button_follow_read: {
                            mButtonFollowRead.setVisibility(View.GONE);
                            stop_read.setVisibility(View.VISIBLE);
                            startFollowRead();
                            break;
                        }
                        case R.id.hanzi_study_button_stop_read: {
                            mButtonFollowRead.setVisibility(View.VISIBLE);
                            stop_read.setVisibility(View.GONE);
                            stopFollowRead();
                            break;
                        }

                        case R.id.startmusic: {
                            musicFlag = true;
                            editor.putBoolean("musicFlag", musicFlag);
                            postMessage(MSG_PLAY_BK_MEDIA, 0, 0, null);
                            close.setVisibility(View.GONE);
                            open.setVisibility(View.VISIBLE);
                            break;
                        }

                        case R.id.stopmusic: {
                            musicFlag = false;
                            editor.putBoolean("musicFlag", musicFlag);
                            postMessage(MSG_STOP_BK_MEDIA, 0, 0, null);
                            open.setVisibility(View.GONE);
                            close.setVisibility(View.VISIBLE);
                            break;
                        }

                        case R.id.hanzi_study_main_menu_exit: {
                            requestExit();
                            break;
                        }
                        default:
                            break;
                    }
                    editor.commit();
                }
            };
        }

        // Reacts only to the first list's view id: it moves the indicator and records the new
        // screen in `page`.
        if (mOnPageChangedListener == null) {
            mOnPageChangedListener = new HanziHorizontalPageListView.OnPageChangedListener() {
                @Override
                public void onChanged(HanziHorizontalPageListView view, int oldPage, int curPage,
                                      boolean byUser) {
                    if (view.getId() == R.id.hanzi_study_hanzi_list_view) {
                        Log.e(TAG, "mOnHanziListPageChangedListener, oldPage: " + oldPage
                                + ", curPage: " + curPage);
                        mIndicator.setScreen(curPage);
                        page = curPage;
                    }
                }
            };
        }

        if (mOnPageChangedListener2 == null) {
            mOnPageChangedListener2 = new HanziHorizontalPageListView.OnPageChangedListener() {
                @Override
                public void onChanged(HanziHorizontalPageListView view, int oldPage, int curPage,
                                      boolean byUser) {
                    if (view.getId() == R.id.hanzi_study_hanzi_list_view2) {
                        page2 = curPage;
                    }
                }
            };
        }

        // Indicator taps scroll only the first list.
        if (mOnIndicatorListener == null) {
            mOnIndicatorListener = new HanziScreenIndicator.OnIndicatorClickListener() {
                @Override
                public void onClick(int idx) {
                    Log.i(TAG, "OnIndicatorClickListener, idx: " + idx);
                    mHanziListView.scrollToScreen(idx);
                }
            };
        }

        // Drives follow-read from sound pool events. On an item completion while mFollowRead is
        // set, it computes next = arg1 + 1 and stops chaining once next reaches arg2. Otherwise it
        // posts a runnable that plays the next item and highlights it, paging whichever list holds
        // it. It also sends NEXTPAGE and POINT so `handler` updates the indicator.
        if (mOnIFollowReadInfoListener == null) {
            mOnIFollowReadInfoListener = new HanziStudySoundPool.OnInfoListener() {
                @Override
                public void onInfo(HanziStudySoundPool mgr, int what, int arg1, int arg2,
                                   Object obj) {
                    Log.i("callback", "onInfo, what: " + what);
                    switch (what) {

                        case HanziStudySoundPool.INFO_ITEM_PLAY_COMPLETE: {
                            if (mFollowRead == true) {
                                int idx = arg1 + 1;
                                if (idx >= arg2) {
                                    return;
                                }
                                HIGH_LIGHT_IDX = idx;
                                post(new Runnable() {
                                    @Override
                                    public void run() {
                                        mFollowReadSoundMgr.playNext();
                                        if (HIGH_LIGHT_IDX < mlist.size()) {
                                            screens = mHanziListAdapter.getItemScreen(HIGH_LIGHT_IDX);
                                            if (screens != mHanziListView.getScreen()) {
                                                page = screens;
                                                mHanziListView.gotoScreen(screens);
                                            }
                                            mHanziListAdapter.heightLight(true, HIGH_LIGHT_IDX);
                                        } else {
                                            if (HIGH_LIGHT_IDX == mlist.size()) {
                                                mHanziListAdapter.heightLight(false, -1);
                                            }

                                            int m = HIGH_LIGHT_IDX - mlist.size();
                                            int itemScreen = mHanziListAdapter2.getItemScreen(m);
                                            if (itemScreen != mHanziListView2.getScreen()) {
                                                page2 = itemScreen;
                                                mHanziListView2.gotoScreen(itemScreen);
                                            }
                                            mHanziListAdapter2.heightLight(true, m);
                                        }
                                        Message mes = new Message();
                                        mes.what = POINT;
                                        handler.sendMessage(mes);
                                    }
                                });
                                Message msg = new Message();
                                msg.what = NEXTPAGE;
                                handler.sendMessage(msg);

                            }
                            break;
                        }
                        // On a play error, follow-read stops with both highlights cleared and the
                        // position reset to 0.
                        case HanziStudySoundPool.INFO_PLAY_ERROR: {
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    mButtonFollowRead.setImageResource(R.drawable.button_1_word);
                                    mHanziListAdapter.heightLight(false, -1);
                                    mHanziListAdapter2.heightLight(false, -1);
                                    mFollowRead = false;
                                    HIGH_LIGHT_IDX = 0;
                                }
                            });
                            break;
                        }
                        // When all items finish, both lists return to screen 0, the state is reset
                        // to 0, the follow-read button is shown again and the indicator is
                        // rebuilt.
                        case HanziStudySoundPool.INFO_ALL_PLAY_COMPLETE: {
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    mHanziListAdapter.heightLight(false, -1);
                                    mHanziListView.gotoScreen(0);
                                    mHanziListAdapter2.heightLight(false, -1);
                                    mHanziListView2.gotoScreen(0);
                                    HIGH_LIGHT_IDX = 0;
                                    mButtonFollowRead.setImageResource(R.drawable.button_1_word);
                                    mFollowRead = false;
                                    page = 0;
                                    page2 = 0;
                                    mButtonFollowRead.setVisibility(View.VISIBLE);
                                    stop_read.setVisibility(View.GONE);
                                    mIndicator.setScreenCount(mHanziListAdapter.getCount());
                                    requestLayout();

                                    mIndicator.setOnIndicatorClickListener(mOnIndicatorListener);// 重新设置列表指示器的数量等参数
                                    mIndicator.setScreen(0);
                                }
                            });
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                }
            };
        }

    }

    /**
     * Drops the request once release has nulled mHelperHandler; otherwise the message goes out
     * with its target already set by obtain.
     */
    private void postMessage(int what, int arg1, int arg2, Object obj) {
        if (mHelperHandler == null) {
            return;
        }

        Message msg = Message.obtain(mHelperHandler, what, arg1, arg2, obj);
        if (msg == null) {
            Log.e(TAG,
                    "postMessage, obtain message failed, handler: " + mHelperHandler + ", what: "
                            + what + ", arg1: " + arg1 + ", arg2: " + arg2 + ", obj: " + obj);
            return;
        }
        mHelperHandler.sendMessage(msg);
    }

    /**
     * Sends a back key press from a new thread, because Instrumentation.sendKeyDownUpSync cannot
     * be called on the main thread. The event then goes through the normal back-key handling,
     * including the miaohong layout's key listener when that layout has focus.
     */
    private void requestExit() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Instrumentation inst = new Instrumentation();
                inst.sendKeyDownUpSync(KeyEvent.KEYCODE_BACK);
            }
        }).start();
    }

    /**
     * Assigned a new editor from the "MusicFlag" preferences on every button click.
     */
    protected SharedPreferences.Editor editor;

    /**
     * Tears everything down: pending helper messages first, then the views, players, sound pool,
     * engines and adapters, and finally `handler` and its queue. Once this has run, the message
     * paths that reach `handler` must not be used.
     */
    private void release() {
        synchronized (mHelperLock) {
            if (mHelperHandler != null) {
                // Pending messages are removed before the players are released, since the play
                // messages' cases use the players without a null check.
                mHelperHandler.removeCallbacksAndMessages(null);
                mHelperHandler.removeMessages(MSG_PLAY_BK_MEDIA, null);
                mHelperHandler = null;
            }
        }
        if (mHanziMainView != null) {

            mHanziMainView.release();
            mHanziMainView = null;
        }
        if (ham != null) {

            ham.release();
            ham = null;
        }
        if (mHanziMainView != null) {
            mHanziMainView.release();
            mHanziMainView = null;
        }
        if (mBkMediaPlayer != null) {
            mBkMediaPlayer.release();
            mBkMediaPlayer = null;
        }
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        if (mFollowReadSoundMgr != null) {
            mFollowReadSoundMgr.release();
            mFollowReadSoundMgr = null;
        }
        if (mMiaoHongEng != null) {
            mMiaoHongEng.close();
            mMiaoHongEng = null;
        }
        if (mMagicHZEng != null) {
            mMagicHZEng.close();
            mMagicHZEng = null;
        }
        if (mHanziListAdapter != null) {
            mHanziListAdapter = null;
        }
        if (mHanziListAdapter2 != null) {
            mHanziListAdapter2 = null;
        }
        if (mIndicator != null) {
            mIndicator.removeAllViews();
            mIndicator = null;
        }
        if (mMiaohongListAdapter != null) {
            mMiaohongListAdapter.release();
            mMiaohongListAdapter = null;
        }
        if (miaoHongNewLayout != null) {
            miaoHongNewLayout = null;
        }
        if (miaoHongContent != null) {
            miaoHongContent = null;
        }

        if (mButtonFollowRead != null) {
            mButtonFollowRead = null;
        }

        if (view != null) {
            view.release();
            view = null;
        }

        handler.removeCallbacksAndMessages(null);
        handler = null;
        Log.e("callback", "release");
    }

    @Override
    public void onDestroy() {
        release();
    }

    /**
     * Rebuilds all list state from the loaded items. Each item's mContent is parsed, and the
     * resulting HanziItems are split by mMode. Both list adapters and the miaohong adapter are
     * recreated, the latter sized from this page's current width and height. The indicator's
     * screen count comes from the first adapter's count.
     */
    @Override
    public void onDetailInfoLoadOK(final ArrayList<ExerciseItem> exerciseItem) {
        Log.e("callback", "onDetailInfoLoadOK mlist=" + mlist);
        mlist.clear();
        mlist2.clear();
        for (ExerciseItem item : exerciseItem) {
            final HanziStudyContentParser hanziStudyContentParser = new HanziStudyContentParser(
                    item.mContent);
            ArrayList<HanziItem> itemList = hanziStudyContentParser.getItemList();
            if (itemList != null) {
                for (int i = 0; i < itemList.size(); ++i) {
                    HanziItem aitem = itemList.get(i);

                    if (aitem.mMode == 0) {
                        mlist.add(aitem);
                    } else {
                        mlist2.add(aitem);
                    }
                }
            }
        }

        mHanziListAdapter = new HanziListAdapter(mContext, mlist, LIST_PAGE_SIZE, NumColumns,
                VerticalSpacing, PAGE_ITEM_COUNT);
        mHanziListView.setAdapter(mHanziListAdapter, LIST_OVER_SCROLL_LENGTH);
        mHanziListView.setOnPageChangedListener(mOnPageChangedListener);
        mHanziListAdapter.setOnItemClickListener(mOnItemClickListener);
        mHanziListAdapter2 = new HanziListAdapter(mContext, mlist2, 6, NumColumns, VerticalSpacing,
                6);
        mHanziListView2.setAdapter(mHanziListAdapter2, LIST_OVER_SCROLL_LENGTH);
        mHanziListView2.setOnPageChangedListener(mOnPageChangedListener2);
        mHanziListAdapter2.setOnItemClickListener(mOnItemClickListener2);

        mIndicator.setScreenCount(mHanziListAdapter.getCount());
        mIndicator.setOnIndicatorClickListener(mOnIndicatorListener);
        ArrayList<HanziItem> tempList1 = mHanziListAdapter.getList();
        tempList1.addAll(mHanziListAdapter2.getList());
        mMiaohongListAdapter = new MiaohongListAdapter(mContext, tempList1, mMiaoHongEng, mMagicHZEng,
                getWidth(), getHeight());
        mMiaohongListAdapter.notifyDataSetChanged();
        diaoyongAdapterGetView(mMiaohongListAdapter);

        if (mlist.size() > 0) {
            tv_tips.setVisibility(View.VISIBLE);
            mHanziListView.setVisibility(View.VISIBLE);
        }
        if (mlist2.size() > 0) {
            tv_tips2.setVisibility(View.VISIBLE);
        }
        mButtonFollowRead.setVisibility(View.VISIBLE);
    }

    /**
     * Removes only the first list view's child views; the adapters and data stay in place.
     */
    public void Chineseremove() {
        Log.e("callback", "接收   callback");
        mHanziListView.removeAllViews();

    }

    /**
     * Returns true only for landscape; portrait and any other orientation return false.
     */
    public static boolean isScreenChange(Context context) {
        int orientation = context.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return true;
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            return false;
        }
        return false;
    }


    @Override
    public void onDetailInfoLoadFail(ArrayList<ExerciseItem> pages) {

    }

    /**
     * Runs on the thread that built the page. Code 10001 restores the first list's screen and
     * indicator after a configuration change, while NEXTPAGE and POINT move the indicator to
     * `screens` during follow-read.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 10001) {
                mHanziListView.gotoScreen(page);
                mIndicator.setScreenCount(mHanziListAdapter.getCount());
                requestLayout();

                mIndicator.setOnIndicatorClickListener(mOnIndicatorListener);// 重新设置列表指示器的数量等参数
                mIndicator.setScreen(page);
            } else if (msg.what == NEXTPAGE) {

                mIndicator.setScreen(screens);
                mIndicator.setScreenCount(mHanziListAdapter.getCount());
                requestLayout();
            } else if (msg.what == POINT) {

                mIndicator.setScreenCount(mHanziListAdapter.getCount());
                requestLayout();

                mIndicator.setOnIndicatorClickListener(mOnIndicatorListener);// 重新设置列表指示器的数量等参数
                mIndicator.setScreen(screens);
            }
        }
    };
}
