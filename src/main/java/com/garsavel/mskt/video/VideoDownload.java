/*
 * Plays a list of lesson videos with ExoPlayer, in a portrait player beside a scrolling list or in
 * a landscape full-screen player, and both lists share one VideoAdapter. onCreate reads intent
 * extras and starts one of three asynchronous list loads: by ISBN and page, by book id (falling
 * back to an OSS query and then an offline cache), or by a topic menu. Each load fills the
 * adapter, marks current_position and calls play_next_video. That method resolves a local or
 * online path and launches a VideoDownload component with "path" and "position" extras, which
 * onNewIntent turns into playback. Playback positions are kept per file name in the "mstk"
 * preferences, and delayed messages on a main-thread handler advance to the next video and hide
 * transient controls.
 */
package com.garsavel.mskt.video;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.garsavel.mskt.filelist.activity.BaseActivity;
import com.garsavel.mskt.filelist.utils.Logger;
import com.garsavel.mskt.video.adapter.ILoadCallback;
import com.garsavel.mskt.video.adapter.VideoAdapter;
import com.garsavel.mskt.video.util.CommonUtil;
import com.garsavel.mskt.video.util.DiskUtils;
import com.garsavel.mskt.video.util.ToastUtil;
import com.liulishuo.filedownloader.util.FileDownloadLog;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own list-load callback, ExoPlayer listener, audio-focus listener and adapter
 * callback, so network results, player state changes and no-network prompts from the adapter all
 * come back into this one instance and its shared fields.
 */
public class VideoDownload extends BaseActivity implements ILoadCallback, Player.Listener, AudioManager.OnAudioFocusChangeListener,VideoAdapter.iVideoCallback {

    /**
     * Portrait player view; only one of urlView and urlfullView holds the player at a time, and
     * enter_fullscreen and exit_fullscreen detach one before attaching the other.
     */
    private PlayerView urlView;
    private PlayerView urlfullView;
    private ImageView videoPicView;
    private TextView fileNameView;
    private TextView countView;
    private TextView publiyView;
    public RecyclerView mRecyclerView;
    private RecyclerView mRecyclerView_full;
    private VideoAdapter mAdaper;
    private RelativeLayout tv_normal_ui;
    private ImageView exo_fullscreen_enter;
    private ImageView exo_fullscreen_exit;
    /**
     * Chooses which PlayerView gets the player in initializePlayer and which of the two loading
     * spinners show_player_loading may show.
     */
    private boolean isFullscreen = false;
    private Context mContext;
    /**
     * Book id from the intent; used as the query for search(bookId, ...) and as the prefix of the
     * "<bookId>_section" preferences key that caches the loaded list.
     */
    private String bookId;
    /**
     * Text of the book_name view once it is settled; onNewIntent strips it from file names to
     * build the shorter title shown in the player.
     */
    private String bookName;
    private TextView title;
    private LinearLayout top;
    private RelativeLayout rl_video_menu_in_player;
    private AudioManager audioManager;
    private int maxVolume;
    /**
     * The "mstk" preferences hold two kinds of entries: a long play position keyed by file name
     * (or by the URL tail from the last '/'), and a JSON list keyed "<bookId>_section".
     */
    SharedPreferences sp;
    /**
     * Created once in onCreate and released in onDestroy; each new video is prepared on this same
     * instance rather than on a new player.
     */
    SimpleExoPlayer player;
    /**
     * Current playback path, set only by onNewIntent from the "path" extra; playVideo treats an
     * http: or https: prefix as a network stream and anything else as a local file path.
     */
    String url;
    /**
     * Retry counter for onPlayerError: retries happen while it is below 2, so at most two
     * automatic retries, and networkReceiver resets it to 0 after a reconnect retry.
     */
    int errorTimes;
    String strISBN;
    String strPageName;
    private LinearLayout ll_speed;
    private LinearLayout ll_speed_full;
    private LinearLayout ll_unit_list;
    TextView tv_message;
    private TextView tv_speed_switch;
    private TextView tv_speed_switch_full;
    private ImageView video_lock_icon;
    private ImageView video_menu;
    private FrameLayout player_control_ui;
    private TextView tv_player_time;
    private TextView tv_player_time_normal;
    private RelativeLayout time_bg;
    private RelativeLayout time_bg_normal;
    private FrameLayout player_control_ui_full;
    private RelativeLayout rl_full_screen;
    /**
     * Width and height used by the gesture code: half the width splits the left brightness zone
     * from the right volume zone and scales horizontal seeks; enter_fullscreen swaps the two
     * values.
     */
    private int screenWidth;
    private int screenHeight;
    ProgressBar progressbar_time;
    ProgressBar progressbar_time_normal;
    /**
     * Five-second delay used both for auto-hiding the portrait list (recyRun) and for hiding the
     * full-screen overlay after a swipe begins.
     */
    static final int DELAY_TIME=5000;
    /**
     * Separate handler that carries only recyRun, so its callbacks can be removed without touching
     * the messages queued on handler.
     */
    public Handler handlerRecy=new Handler();
    /**
     * Duration from the player, recorded when playback reaches STATE_READY; seek math scales and
     * clamps against it, and the progress bars skip updating while it is 0.
     */
    private long totalTime;
    private long unitLength;
    /**
     * Gesture start point, captured on the first ACTION_MOVE of a gesture rather than on
     * ACTION_DOWN, because setup happens while down is still true.
     */
    private double startX;
    private double startY;
    LinearLayout ll_msg_toast;
    /**
     * Dead zone in pixels: a vertical or horizontal drag must move more than 20 from the start
     * before it changes volume, brightness or the seek preview.
     */
    static final int OFFSET=20;
    /**
     * When true, full-screen controls stay hidden, swipes do not change volume, brightness or
     * position, and rl_full_screen consumes its touches.
     */
    boolean is_lock=false;
    /**
     * CLOSE_TIME and CLOSE_TIME_3000 are both three seconds; the first times the message toast,
     * the second the speed panel and the locked overlay.
     */
    static final int CLOSE_TIME=3000;
    final static int MILLI_SECOND = 1000;
    final static int CLOSE_TIME_3000=3000;
    /**
     * Brightness is handled on a 0..255 scale during gestures; setBrightness divides by this to
     * get the 0..1 window brightness.
     */
    final static int maxBriggness=255;
    /**
     * Baseline volume and brightness read at gesture start; each move adds a delta to these
     * baselines instead of to the last value set, so small moves do not accumulate.
     */
    private int currentBrightness;
    private int currentVolume;
    /**
     * Message codes for handler: close the speed panel, close the full-screen overlay, close the
     * message toast, play the next item, and replay the current item.
     */
    static final int MSG_CLOSE_SPEED_UI=1;
    static final int MSG_CLOSE_FULLSCREEN_UI=2;
    static final int MSG_CLOSE_MSG=3;
    /**
     * speedRes and speedRes_full are parallel: set_speed_color reads both with the same index, so
     * the two arrays must keep the same length and order.
     */
    int[] speedRes = {R.id.speed_05,R.id.speed_075,R.id.speed_1,R.id.speed_125,R.id.speed_15,R.id.speed_2};
    int[] speedRes_full = {R.id.speed_05_full,R.id.speed_075_full,R.id.speed_1_full,R.id.speed_125_full,R.id.speed_15_full,R.id.speed_2_full};
    String[]speedStrings={"0.5X","0.75X","1X","1.25X","1.5X","2X"};
    String currentSpeed="1X";
    private View showPlayerLoading;
    private View showPlayerLoading_normal;
    /**
     * Player position captured at ACTION_DOWN and again on the first move; the horizontal-swipe
     * preview is offset from this fixed base.
     */
    long currentPostion;
    private Handler handler;
    /**
     * True between gestures; the first ACTION_MOVE sees true, does the one-time setup and sets it
     * false, and ACTION_UP sets it true again.
     */
    private boolean down=true;
    private boolean update=false;
    static final int MSG_PLAY_NEXT=4;
    static final int MSG_PLAY_CURRENT=5;

    /**
     * Gesture direction, chosen once per gesture at the first move where the horizontal and
     * vertical distances differ, then kept until ACTION_UP resets it to NONE_TYPE.
     */
    final int NONE_TYPE=-1;
    final int LEFT_RIGHT=0;
    final int UP_DOWN=1;
    int slide_type=NONE_TYPE;
    /**
     * Shorter screen side; a vertical drag of this full length maps to the full volume or
     * brightness range.
     */
    private double touchRange;

    /**
     * Index in the adapter data set of the item being played; the loaders set it, MSG_PLAY_NEXT
     * increments it, and onNewIntent overwrites it from the "position" extra.
     */
    int current_position=0;
    private GestureDetector mGestureDetector;
    LinearLayoutManager linearLayoutManager_full;

    /**
     * First and last visible list rows; onNewIntent subtracts firstItemPosition from
     * current_position to find the child view of the playing row.
     */
    int firstItemPosition=0;
    int lastItemPosition=0;

    // 记录列表当前可见的首尾位置
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager instanceof LinearLayoutManager) {
                LinearLayoutManager linearManager = (LinearLayoutManager) layoutManager;
                // Positions are refreshed only when the scroll state changes, not on every
                // scrolled pixel, which is enough to know the visible range once scrolling
                // settles.
                firstItemPosition = linearManager.findFirstVisibleItemPosition();
                lastItemPosition = linearManager.findLastVisibleItemPosition();
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }
    };

    /**
     * Overrides no callbacks, so the detector fed in onTouchEvent reacts with the default no-op
     * behaviour of SimpleOnGestureListener.
     */
    private class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
    }


    /**
     * Applies the speed as new PlaybackParameters; does nothing while player is still null.
     */
    void setSpeed(float speed){
        if(player!=null){
            PlaybackParameters playbackParameters=new PlaybackParameters(speed);
            player.setPlaybackParameters(playbackParameters);
        }
    }

    @Override
    public void onResume() {
        Log.d("vd","VideoDownload onResume");
        super.onResume();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            //横屏

        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            //竖屏

        }
    }

    /**
     * Returns the first touchable view under the point, in the order getTouchables lists them, or
     * null if none contains it; x and y are screen coordinates to match isTouchPointInView.
     */
    private View getTouchTarget(View child, int x, int y) {
        View touchTarget = null;

        for (View view : child.getTouchables()) {
            if (isTouchPointInView(view, x, y)) {
                touchTarget = view;
                break;
            }
        }
            return touchTarget;
    }


    /**
     * 判断触摸点是否在控件的范围内
     *
     * @param view
     * @param x    触摸点相对于屏幕的左上角开始计算的x坐标
     * @param y    触摸点相对于屏幕的左上角开始计算的y坐标
     * @return
     */
    private boolean isTouchPointInView(View view, int x, int y) {
        if (view == null) {
            return false;
        }
        // The view's on-screen top-left plus its measured size gives an inclusive rectangle; for a
        // view at (100, 200) sized 50 by 40, x from 100 to 150 and y from 200 to 240 count as
        // inside.
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int left = location[0];
        int top = location[1];
        int right = left + view.getMeasuredWidth();
        int bottom = top + view.getMeasuredHeight();
        if (y >= top && y <= bottom && x >= left
                && x <= right) {
            return true;
        }
        return false;
    }


    /**
     * Order matters here: the window flags go before setContentView, every view is looked up
     * before listeners use it, and the list request is issued before the player exists, relying on
     * the response arriving later.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();

        // On Lollipop and later the layout extends behind a transparent status bar; both branches
        // keep the screen on while the activity is shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        setContentView(R.layout.video_download);
        mContext=this;
        //从当前活动的intent中取出我们之前传来额外消息
        Intent intent=getIntent();
        String imageUrl = intent.getStringExtra("imageUrl");
        String fileName = intent.getStringExtra("fileName");
        bookId = intent.getStringExtra("bookId");
        String publishStr = intent.getStringExtra("publishStr");
         strISBN = intent.getStringExtra("isbn");
         strPageName = intent.getStringExtra("pageName");
        Log.d("dz","fileName:"+fileName+" bookId:"+bookId+" publishStr:"+publishStr+" strISBN:"+strISBN+" strPageName:"+strPageName);
        // topic_filePath is the topic menu URL; search_topic fetches it, and each item's path is
        // later built by replacing "menu.json" in it.
        topic_filePath=intent.getStringExtra("url");
        topic_token=DemoApplication.getInstance().mToken;
        isTopic=intent.getBooleanExtra("isTopic",false);

        // Opened here for the book-id path and the play-position entries; isDownloadFile reopens
        // the same file.
        sp=getSharedPreferences("mstk",MODE_PRIVATE);

        // Bound to the main looper so each delayed message touches views on the UI thread.
        handler=new Handler(mContext.getMainLooper()){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what){
                    // Closing the speed panel also shows both control bars again, since opening
                    // the panel hid them.
                    case MSG_CLOSE_SPEED_UI:
                        ll_speed.setVisibility(View.INVISIBLE);
                        ll_speed_full.setVisibility(View.INVISIBLE);
                        player_control_ui.setVisibility(View.VISIBLE);
                        player_control_ui_full.setVisibility(View.VISIBLE);

                        break;
                    // Hides the full-screen overlay pieces: top bar, overlay container and both
                    // time-preview boxes.
                    case MSG_CLOSE_FULLSCREEN_UI:
                        top.setVisibility(View.GONE);
                        rl_full_screen.setVisibility(View.GONE);
                        time_bg.setVisibility(View.GONE);
                        time_bg_normal.setVisibility(View.GONE);
                        break;
                    case MSG_CLOSE_MSG:
                        ll_msg_toast.setVisibility(View.GONE);
                        break;
                    // Replays the current index without advancing it.
                    case MSG_PLAY_CURRENT:
                        play_next_video();

                        Log.d("dz", "22 current_position:"+current_position);
                        break;
                    case MSG_PLAY_NEXT:
                        // Increments first, then checks bounds: with five items and
                        // current_position 4 it becomes 5, fails the check, and the loading
                        // spinner is hidden and playback paused instead of starting anything.
                        current_position++;
                        if (current_position > 0&&current_position<mAdaper.getDataSet().size()) {
                            mAdaper.setItemChecked(current_position, true);
                            mAdaper.notifyDataSetChanged();
                            play_next_video();
                        } else {
                            show_player_loading(false);
                            player.setPlayWhenReady(false);
                        }

                        Log.d("dz", "2 current_position:"+current_position);
                        break;
                }
            }
        };
        /***********竖屏**********/
        mRecyclerView=(RecyclerView)findViewById(R.id.recycler_view);
        // Portrait list; the five-second auto-hide is posted here whenever the list starts out
        // visible.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration .VERTICAL));
        mAdaper=new VideoAdapter(this);
        mRecyclerView.setAdapter(mAdaper);
        mAdaper.setCallback(this);
        if(mRecyclerView.getVisibility()==View.VISIBLE){
            handlerRecy.postDelayed(recyRun,DELAY_TIME);
        }


        /************横屏*********/
        mRecyclerView_full=(RecyclerView)findViewById(R.id.recycler_view_full);
        // The full-screen list uses the same adapter instance, so data, checked item and
        // notifications stay in step between both lists.
        linearLayoutManager_full = new LinearLayoutManager(this);
        linearLayoutManager_full.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView_full.setLayoutManager(linearLayoutManager_full);
        mRecyclerView_full.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration .VERTICAL));
        mRecyclerView_full.setAdapter(mAdaper);

        mGestureDetector=new GestureDetector(this, new MyGestureListener());

        videoPicView = (ImageView) findViewById(R.id.videoPic);
        fileNameView = (TextView) findViewById(R.id.fileName);
        countView = (TextView) findViewById(R.id.count);
        publiyView = (TextView) findViewById(R.id.publiy);
        title = (TextView) findViewById(R.id.textView3);

        rl_video_menu_in_player = findViewById(R.id.rl_video_menu_in_player);

        // When the list starts out visible the in-player menu button is hidden and the auto-hide
        // timer is started through sendHandleRecy.
        if(mRecyclerView.getVisibility()==View.VISIBLE){
            rl_video_menu_in_player.setVisibility(View.INVISIBLE);
            sendHandleRecy();
        }else{
            rl_video_menu_in_player.setVisibility(View.VISIBLE);
        }

        showPlayerLoading_normal = findViewById(R.id.progressBar_normal);
        showPlayerLoading = findViewById(R.id.progressBar_full);


        // Memory caching is turned off for this cover image; load errors are only printed, leaving
        // the placeholder shown.
        Picasso.get().load(imageUrl).placeholder(R.drawable.pic).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).into(videoPicView, new com.squareup.picasso.Callback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(Exception e) {
                e.printStackTrace();
            }
        });
        ((TextView)findViewById(R.id.book_name)).setText(fileName);
        fileNameView.setText(fileName);
        publiyView.setText(publishStr);

        if(isTopic){
            String []strings=topic_filePath.split("/");
            String topicBookName="";

            // For topics the book label comes from the last two folders of the menu path: a path
            // split into "a", "b", "c", "menu.json" gives "b-c"; fewer than three segments keeps
            // the name from the intent.
            if(strings.length>2){
                topicBookName=strings[strings.length-3]+"-"+strings[strings.length-2];
                ((TextView)findViewById(R.id.book_name)).setText(topicBookName);
            }
        }

        // Read after the topic override so bookName matches what is shown.
        bookName=((TextView)findViewById(R.id.book_name)).getText().toString();
        //1.获取AudioManager(音频)
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        // Focus is requested as a transient gain on the music stream; onAudioFocusChange ignores
        // later focus changes.
        if (audioManager != null) {
            //获取音乐最大音量
            maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        }
        //请求焦点
        audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);

        tv_normal_ui=(RelativeLayout)findViewById(R.id.tv_normal_ui);
        urlView = (PlayerView) findViewById(R.id.ijkPlayer);
        urlfullView = (PlayerView) findViewById(R.id.tv_fullscreen_Player);
        exo_fullscreen_enter=(ImageView)findViewById(R.id.exo_fullscreen_enter);
        exo_fullscreen_exit=(ImageView)findViewById(R.id.exo_fullscreen_exit);

        top=(LinearLayout)findViewById(R.id.top) ;

        ll_speed=findViewById(R.id.ll_speed);
        ll_speed_full=findViewById(R.id.ll_speed_full);
        ll_unit_list=findViewById(R.id.ll_unit_list);
        tv_speed_switch=findViewById(R.id.tv_speed_switch);
        tv_speed_switch_full=findViewById(R.id.tv_speed_switch_full);
        video_lock_icon=(ImageView)findViewById(R.id.video_lock_icon);
        video_menu=(ImageView)findViewById(R.id.video_menu);
        player_control_ui = findViewById(R.id.player_control_ui);
        tv_player_time=findViewById(R.id.tv_player_time);
        tv_player_time_normal=findViewById(R.id.tv_player_time_normal);
        progressbar_time=findViewById(R.id.progressbar_time);
        progressbar_time_normal=findViewById(R.id.progressbar_time_normal);
        time_bg=(RelativeLayout)findViewById(R.id.time_bg);
        time_bg_normal=(RelativeLayout)findViewById(R.id.time_bg_normal);

        rl_full_screen=(RelativeLayout)findViewById(R.id.rl_full_screen);
        player_control_ui_full = findViewById(R.id.player_control_ui_full);

        // These metrics reflect the orientation at creation time; enter_fullscreen and
        // exit_fullscreen re-read them.
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;
        /**
         * 横竖屏全局变量
         */
        touchRange = Math.min(screenHeight, screenWidth);

        Log.d("dz","screenWidth = "+screenWidth+"screenHeight = "+screenHeight);
        // Highlights the 1X entries so the speed panels start matching the default playback speed.
        set_speed_color("1X");
        // While locked the overlay consumes every touch and reschedules its own hiding in three
        // seconds; unlocked it returns false so touches pass through to views beneath.
        rl_full_screen.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(is_lock){
                    handler.sendEmptyMessageDelayed(MSG_CLOSE_FULLSCREEN_UI, CLOSE_TIME_3000);
                }
                return is_lock;
            }
        });





        // Source choice: a topic with both a path and a token goes to search_topic; otherwise a
        // present ISBN and page name select the page lookup, and failing that a non-empty bookId
        // selects the book list.
        if (!isTopic||TextUtils.isEmpty(topic_filePath)||TextUtils.isEmpty(topic_token)){
            if(TextUtils.isEmpty(strISBN)||TextUtils.isEmpty(strPageName)){
                title.setText("名师课堂");
                if (!TextUtils.isEmpty(bookId))
                    search(bookId, this);
            }else{
                search(strISBN, strPageName, this);
            }
        }else if(isTopic&&!TextUtils.isEmpty(topic_filePath)&&!TextUtils.isEmpty(topic_token)){
                title.setText("专题播放");
                screenWidth = getResources().getDisplayMetrics().widthPixels;
                screenHeight = getResources().getDisplayMetrics().heightPixels;
                search_topic();
        }

        // The player is built after the list requests are sent; those requests complete
        // asynchronously and only then call play_next_video.
        player = ExoPlayerFactory.newSimpleInstance(
                new DefaultRenderersFactory(this),
                new DefaultTrackSelector(this), new DefaultLoadControl());

        // Touching the list cancels the pending auto-hide and clears currentTime, so lifting the
        // finger posts a fresh five-second timer; returning false leaves scrolling and clicks
        // working.
        mRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        Log.d("gz_down","按下");
                        handlerRecy.removeCallbacks(recyRun);
                        currentTime=0;
                        break;
                    case MotionEvent.ACTION_UP:
                        Log.d("gz_down","抬起");
                        sendHandleRecy();
                        break;
                }
                return false;
            }
        });

        // A touch on either player area hides the portrait list and brings back its menu button;
        // returning false lets the player's own controls still receive the event.
        player_control_ui.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                Log.d("gz_touch2","---");
                if(mRecyclerView.getVisibility()==View.VISIBLE){
                    mRecyclerView.setVisibility(View.GONE);
                    rl_video_menu_in_player.setVisibility(View.VISIBLE);
                }
                return false;
            }
        });

        urlView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                Log.d("gz_touch2","-urlView--");
                if(mRecyclerView.getVisibility()==View.VISIBLE){
                    mRecyclerView.setVisibility(View.GONE);
                    rl_video_menu_in_player.setVisibility(View.VISIBLE);
                }
                return false;
            }
        });

        // One receiver handles both connectivity changes and the external play/pause action; it
        // stays registered until onDestroy.
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(VideoDownload.ACTION_PLAY_FROM_AIUI);
        registerReceiver(networkReceiver, filter);
    }

    /**
     * Time of the last sendHandleRecy call; 0 means no recyRun is counted as pending.
     */
    long currentTime=0;
    /**
     * Hides the list and shows the menu button if the list is still visible, then clears
     * currentTime so the next sendHandleRecy posts anew.
     */
    Runnable recyRun= () -> {
        int visibility = mRecyclerView.getVisibility();
        if(visibility==View.VISIBLE){
            mRecyclerView.setVisibility(View.GONE);
            rl_video_menu_in_player.setVisibility(View.VISIBLE);
        }else{
            Log.d("gz_mrecy","已隐藏");
        }
        currentTime=0;
    };

    /**
     * Debounced auto-hide: the first call posts recyRun for five seconds later; a call at 2 s
     * finds 2000 ms elapsed, does not post again and moves currentTime to 2 s, so the list still
     * hides at 5 s from the first post.
     */
    public void sendHandleRecy(){
        Log.d("gz_send","-------1");
        if(currentTime==0){
            currentTime=System.currentTimeMillis();
            Log.d("gz_send","-------2:"+currentTime);
            handlerRecy.postDelayed(recyRun, DELAY_TIME);
        }else{
            Log.d("gz_send","-------3:"+(System.currentTimeMillis() - currentTime));
            if(System.currentTimeMillis() - currentTime>DELAY_TIME){
                handlerRecy.postDelayed(recyRun, DELAY_TIME);
            }
            currentTime=System.currentTimeMillis();
        }
    }

    /**
     * Restarts the auto-hide from now: drop any pending recyRun, clear the timestamp and post
     * again.
     */
    public void removeRunnable(){
        handlerRecy.removeCallbacks(recyRun);
        currentTime=0;
        sendHandleRecy();
    }

    // 隐藏或显示目录
    private void recyHiddenOrShow() {
        // Toggles between the list and the in-player menu button, so exactly one of them is
        // visible afterwards.
        if(mRecyclerView.getVisibility()==View.VISIBLE){
            mRecyclerView.setVisibility(View.GONE);
            rl_video_menu_in_player.setVisibility(View.VISIBLE);
        }else{

            mRecyclerView.setVisibility(View.VISIBLE);
            rl_video_menu_in_player.setVisibility(View.GONE);
        }

    }

    /**
     * Static, so the topic mode and path are shared by every instance of this class in the process
     * and survive across activity instances.
     */
    public static boolean isTopic;
    public static String topic_filePath;
    String topic_token;
    /**
     * Set when every list source failed while offline; networkReceiver retries playback once a
     * connection returns and then clears it.
     */
    boolean startNoNetwork;

    /**
     * Two-step topic load: GET the menu path with the token header, read data.url, decrypt it with
     * CommonUtil.decryptUrl, then GET that address for a JSON array of items with id, filename and
     * filesize.
     */
    void search_topic(){//搜索专题视频数据
        String url1 = "http://api4.lessons.example/api/jwfd/baseapp/url?filePath="+topic_filePath;

        String url=topic_filePath;
        String customISBN=DemoApplication.customISBN;
        // For one particular customISBN value every request in this class is redirected to an
        // alternate API host by swapping the host prefix.
        if ("gmydzdxt".equals(customISBN)){
            url=url.replace("http://api4.lessons.example","http://api-alt.lessons.example");
        }
        Log.d("vd","search_topic url = "+url);
        // Copied into an effectively final local so the nested callback can build item paths from
        // it.
        String finalUrl = url;
        OkHttpUtils.get().addHeader("token",topic_token).tag(this)
                .url(url).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                show_player_loading(false);
                Log.d("dz2","onSeekProcessed5");
                showAlertdialog();
            }

            @Override
            public void onResponse(String response,int i) {
                Log.d("vd", "response = " + response);
                // Filled by the inner callback; both requests run asynchronously, so the list
                // reaches the adapter only when the second response arrives.
                List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
                try {
                    JSONObject jo = null;
                    try {
                        jo = new JSONObject(response);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // If the body is not JSON, jo stays null, this line throws, and the outer
                    // catch only logs the error.
                    JSONObject jo_data = jo.optJSONObject("data");
                    String dataUrl = jo_data.optString("url");
                    if (!TextUtils.isEmpty(dataUrl)){
                        try {
                            String url = CommonUtil.decryptUrl(dataUrl);
                            OkHttpUtils.get().addHeader("token", topic_token).tag(this)
                                    .url(url).build().execute(new StringCallback() {
                                @Override
                                public void onError(Call call, Exception e, int id) {
                                    show_player_loading(false);
                                    showAlertdialog();
                                }

                                @Override
                                public void onResponse(String response, int i) {
                                    try {
                                        JSONArray ja = new JSONArray(response);
                                        int total = ja.length();
                                        Log.d("vd", "ja = " + ja.length() + ",total=" + total);
                                        for (int k = 0; k < ja.length(); k++) {
                                            JSONObject jo_unit = ja.getJSONObject(k);
                                            String ida2a2 = jo_unit.optString("id");
                                            String fileName = jo_unit.optString("filename");
                                            String fileSize = jo_unit.optString("filesize");
                                            String typeStr = mContext.getString(R.string.zhuantishiping);
                                            // Each item sits beside the menu file: a menu path
                                            // ending ".../t1/menu.json" and filename "L1.MSKT"
                                            // give ".../t1/L1.MSKT".
                                            String filePath=finalUrl.replace("menu.json",fileName);

                                            HashMap<String, String> map = new HashMap<String, String>();
                                            map.put("ida2a2", ida2a2);
                                            map.put("typeStr", typeStr);
                                            map.put("fileName", fileName);
                                            map.put("fileSize", fileSize);
                                            map.put("filePath", filePath);
                                            list.add(map);
                                        }
                                        // After the list is in place item 0 is checked and played;
                                        // any error in this inner handler is caught and ignored,
                                        // leaving the list unchanged.
                                        mAdaper.updateData(list);
                                        countView.setText(getString(R.string.count_video, mAdaper.getDataSet().size()));

                                        mAdaper.setItemChecked(0,true);
                                        mAdaper.notifyDataSetChanged();
                                        play_next_video();
                                    } catch (Exception e) {

                                    }
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }


                    // Runs as soon as the first response is handled, before the inner request
                    // returns, so the count shows the adapter's earlier contents until the inner
                    // callback updates it.
                    countView.setText(getString(R.string.count_video, mAdaper.getDataSet().size()));
                    FileDownloadLog.d(this, "list = " + mAdaper.getDataSet().size());

                } catch (Exception e) {
                    FileDownloadLog.d(this, "JSONException = " + e.getMessage());
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Offline fallback: rebuilds the list from the JSON cached under "<bookId>_section" by
     * search(bookId, ...), and if the first item's downloaded file exists launches playback with
     * it and returns true; it returns false when there is no usable cache or that file is missing.
     */
    private boolean isDownloadFile(String bookId){
        sp=getSharedPreferences("mstk",MODE_PRIVATE);
        String string_books=sp.getString(bookId+"_section","");
        Log.d("-----------0:",string_books);

        List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
        list=JSON.parseObject(string_books, new TypeReference<List<HashMap<String, String>>>(){});
        if(list!=null){
            if(list.size()>0){
                // Only logs each cached item's local file name; the check does not filter the
                // list.
                for (int k=0;k<list.size();k++){
                    String fileName = list.get(k).get("fileName");
                    String subjectStr = list.get(k).get("subjectStr");
                    String typeStr = list.get(k).get("typeStr");
                    String path = DiskUtils.getDownloadPath(DemoApplication.getInstance(), typeStr, fileName, subjectStr);
                    File file=new File(path);
                    if(file.exists()){
                        Log.d("-----------1:",file.getName());
                    }

                    Log.d("-----------2:",file.getName());
                }
                // The whole cached list goes into the adapter even when only some items are
                // downloaded; initVideoDown records that a cache was found.
                mAdaper.updateData(list);
                initVideoDown=true;

                String fileName = list.get(0).get("fileName");
                String subjectStr = list.get(0).get("subjectStr");
                String typeStr = list.get(0).get("typeStr");
                String path_down = DiskUtils.getDownloadPath(DemoApplication.getInstance(), typeStr, fileName, subjectStr);
                File file=new File(path_down);
                if(file.exists()){
                    if (TextUtils.isEmpty(path_down)) {
                        DemoApplication.getInstance().login();
                    } else {
                        Intent intent = new Intent();
                        intent.setComponent(new ComponentName("com.garsavel.online_study.nearme.gamecenter", "com.garsavel.mskt.video.VideoDownload"));
                        Log.i("vd", "path: " + path_down);
                        // Encrypted local paths are passed in their encoded form; onNewIntent
                        // takes whichever value arrives as url.
                        if (VideoAdapter.isEncryptedUrl(path_down)) {
                            intent.putExtra("path", VideoAdapter.getEncodeUrl(path_down));
                        } else {
                            intent.putExtra("path", path_down);
                        }
                        intent.putExtra("position", 0);
                        try {
                            mContext.startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    return true;
                }
            }else{
                initVideoDown=false;
            }
        }
        return false;
    }

    /**
     * Page lookup in two requests: the first lists page-linked videos for the ISBN and picks the
     * last video at or before the requested page; the second lists the book's files, keeps only
     * the lesson type, and sets current_position to the picked file's index.
     */
    private void search(String strISBN,String strPageName, ILoadCallback callback) {
        String url = "http://api4.lessons.example/api/jwar/video/list?a=1";
        String customISBN=DemoApplication.customISBN;
        if ("gmydzdxt".equals(customISBN)){
            url=url.replace("http://api4.lessons.example","http://api-alt.lessons.example");
        }
        url+="&isbn="+strISBN;

        Log.d("vd", "search url 1= " + url);
        OkHttpUtils.get().tag(this)
                .url(url).build().execute(new StringCallback() {
            @Override
            public void onResponse(String response,int i) {
                Log.d("vd", "response = " + response);
                try {
                    List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();

                    JSONObject jo_root = new JSONObject(response);
                    JSONArray ja = jo_root.getJSONArray("data");
                    // An ISBN with no page videos closes the activity and shows a toast instead of
                    // playing.
                    if (ja.length()==0){
                        VideoDownload.this.finish();
                        ToastUtil.showTextToas(mContext,"本课本没有相关视频");
                        return;
                    }
                    List<HashMap<String, String>>pageVideos=new ArrayList<>();
                    for (int k = 0; k < ja.length(); k++) {
                        JSONObject jo_unit = ja.getJSONObject(k);
                        HashMap<String, String> map=new HashMap<>();
                        map.put("id",jo_unit.optString("id"));
                        map.put("fileName",jo_unit.optString("fileName"));
                        String pageName = jo_unit.optString("pageName");
                        map.put("pageName",pageName);
                        // Drops the first and last characters of the page name, so "x12y" gives
                        // "12"; parseInt below needs the rest to be digits.
                        map.put("pageNum",pageName.substring(1,pageName.length()-1));
                        pageVideos.add(map);
                    }
                    // String order, not numeric: "x10y" sorts before "x9y".
                    Collections.sort(pageVideos, new Comparator<HashMap<String, String>>() {
                        @Override
                        public int compare(HashMap<String, String> o1, HashMap<String, String> o2) {
                            return o1.get("pageName").compareTo(o2.get("pageName"));
                        }
                    });
                    try {
                        // The book label comes from the second-to-last segment of the first item's
                        // dataUrl; any failure here keeps the current label.
                        String dataUrl = ja.getJSONObject(0).optString("dataUrl");
                        String[] strings = dataUrl.split("/");
                        if (strings.length > 2) {
                            bookName = strings[strings.length - 2];
                            ((TextView) findViewById(R.id.book_name)).setText(bookName);
                        }
                    }
                    catch (Exception e){
                        e.printStackTrace();
                    }

                    int pageNum=Integer.parseInt(strPageName.substring(1,strPageName.length()-1));

                    int position=-1;
                    String fileName_formJwar = null;
                    // Scans from the end for the first video whose page is at or before the
                    // requested one: pages 3, 8 and 15 with page 10 requested skip 15 and pick 8;
                    // if every page is later, the file name stays null and no item matches.
                    for (int s=pageVideos.size()-1;s>=0;s--){
                        int videoPageNum=Integer.parseInt(pageVideos.get(s).get("pageNum"));
                        if (videoPageNum<=pageNum){
                            position=s;
                            if (position>=0){
                                fileName_formJwar= pageVideos.get(s).get("fileName");
                            }else{
                                fileName_formJwar= pageVideos.get(0).get("fileName");
                            }
                            break;
                        }
                    }

                    String url1 = "http://api4.lessons.example/api/jxwdownload/filelist2?a=1";
                    if ("gmydzdxt".equals(customISBN)){
                        url1=url1.replace("http://api4.lessons.example","http://api-alt.lessons.example");
                    }
                    // Up to 100 files, filtered by ISBN keyword and file type 2, sorted by file
                    // name ascending.
                    url1+="&needReturnStr=true&start=0&limit=100&version=2&keyword="+strISBN+"&sidx=file_name&order=asc&fileTypeId=2";

                    Log.d("vd", "search url 2= " + url1);
                    String finalFileName_formJwar = fileName_formJwar;
                    OkHttpUtils.get().tag(this)
                            .url(url1).build().execute(new StringCallback() {
                        @Override
                        public void onResponse(String response,int i) {
                            Log.d("vd", "response = " + response);
                            try {
                                List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();

                                JSONObject jo_root = new JSONObject(response);
                                JSONObject jo_data = jo_root.optJSONObject("data");
                                JSONArray ja = jo_data.getJSONArray("list");
                                int total = jo_data.getInt("totalCount");
                                Log.d("vd", "ja = " + ja.length() + ",total=" + total);
                                for (int k = 0; k < ja.length(); k++) {
                                    JSONObject jo_unit = ja.getJSONObject(k);
                                    String ida2a2 = jo_unit.optString("id");
                                    String fileName = jo_unit.optString("fileName");
                                    String fileSize = jo_unit.optString("fileSize");
                                    String typeStr = jo_unit.optString("typeName");
                                    String imageUrl = jo_unit.optString("imageUrl");
                                    String fileTypes = jo_unit.optString("fileType");
                                    String publishStr = jo_unit.optString("publishName");
                                    String bookId = jo_unit.optString("bookId");
                                    String subjectStr = jo_unit.optString("subjectName");
                                    String gradeAnStr = jo_unit.optString("gradeName");
                                    String filePath = jo_unit.optString("filePath");

                                    HashMap<String, String> map = new HashMap<String, String>();
                                    map.put("ida2a2", ida2a2);
                                    map.put("fileName", fileName);
                                    map.put("fileSize", fileSize);
                                    map.put("gradeAnStr", gradeAnStr);
                                    map.put("typeStr", typeStr);
                                    map.put("subjectStr", subjectStr);
                                    map.put("imageUrl", imageUrl);
                                    map.put("fileType", fileTypes);
                                    map.put("filePath", filePath);

                                    // Only items of the lesson type are kept, and current_position
                                    // is the size before adding, which is exactly the index the
                                    // matching item receives.
                                    if ("名师课堂".equals(typeStr)) {
                                        if(fileName.equals(finalFileName_formJwar)){
                                            current_position=list.size();
                                        }
                                        list.add(map);
                                    }
                                }
                                mAdaper.updateData(list);

                                countView.setText(getString(R.string.count_video, mAdaper.getDataSet().size()));
                                FileDownloadLog.d(this, "list = " + mAdaper.getDataSet().size());

                                // onSuccess only refreshes the adapter; playback starts just
                                // below, only when current_position falls inside the filtered
                                // list.
                                callback.onSuccess();

                                if (current_position >= 0 && current_position < mAdaper.getDataSet().size()) {
                                    mAdaper.setItemChecked(current_position, true);
                                    mAdaper.notifyDataSetChanged();
                                    play_next_video();
                                }

                            } catch (Exception e) {
                                FileDownloadLog.d(this, "JSONException = " + e.getMessage());
                                if (callback != null) {
                                    callback.onFailure();
                                }
                                e.printStackTrace();
                            }
                        }

                        // A failure of this second request is ignored, so the list and player stay
                        // as they were with no prompt.
                        @Override
                        public void onError(Call call, Exception e, int id) {

                        }
                    });
                } catch (Exception e) {
                    FileDownloadLog.d(this, "JSONException = " + e.getMessage());
                    if (callback != null) {
                        callback.onFailure();
                    }
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(Call call, Exception e, int id) {
                // A failure of the first request hides the spinner and shows the no-network dialog
                // only when the device is offline.
                show_player_loading(false);
                showAlertdialog();
            }
        });
    }

    /**
     * Book load: fetches up to 100 files for the book, sorts them by orderIndex, caches the list
     * as JSON for isDownloadFile, and plays item 0; a network error falls through to searchOSS.
     */
    private void search(String bookId, ILoadCallback callback) {
        String url = "http://api4.lessons.example/api/jxwdownload/filelist2?a=1";
        String customISBN=DemoApplication.customISBN;
        if ("gmydzdxt".equals(customISBN)){
            url=url.replace("http://api4.lessons.example","http://api-alt.lessons.example");
        }
        url+="&needReturnStr=true&start=0&limit=100&version=2&bookId="+bookId+"&sidx=file_name&order=asc&fileTypeId=2";
        Log.d("vd", "search url = 3 " + url);
        OkHttpUtils.get().tag(this)
                .url(url).build().execute(new StringCallback() {
            @Override
            public void onResponse(String response,int i) {
                Log.d("vd", "response = " + response);
                try {
                    List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();

                    JSONObject jo_root = new JSONObject(response);
                    JSONObject jo_data = jo_root.optJSONObject("data");
                    JSONArray ja = jo_data.getJSONArray("list");
                    int total = jo_data.getInt("totalCount");
                    Log.d("vd", "ja = " + ja.length() + ",total=" + total);
                    for (int k = 0; k < ja.length(); k++) {
                        JSONObject jo_unit = ja.getJSONObject(k);
                        String ida2a2 = jo_unit.optString("id");
                        String fileName = jo_unit.optString("fileName");
                        String fileSize = jo_unit.optString("fileSize");
                        String typeStr = jo_unit.optString("typeName");
                        String imageUrl = jo_unit.optString("imageUrl");
                        String fileTypes = jo_unit.optString("fileType");
                        String publishStr = jo_unit.optString("publishName");
                        String bookId = jo_unit.optString("bookId");
                        String subjectStr = jo_unit.optString("subjectName");
                        String gradeAnStr = jo_unit.optString("gradeName");
                        String filePath = jo_unit.optString("filePath");
                        // A missing orderIndex becomes 0, which sorts that item ahead of any
                        // positive index.
                        String orderIndex = String.valueOf(jo_unit.optInt("orderIndex"));

                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("ida2a2", ida2a2);
                        map.put("fileName", fileName);
                        map.put("fileSize", fileSize);
                        map.put("gradeAnStr", gradeAnStr);
                        map.put("typeStr", typeStr);
                        map.put("subjectStr", subjectStr);
                        map.put("imageUrl", imageUrl);
                        map.put("fileType", fileTypes);
                        map.put("filePath", filePath);
                        map.put("orderIndex", orderIndex);
                        list.add(map);
                    }
                    Collections.sort(list, new Comparator<HashMap<String, String>>() {
                        @Override
                        public int compare(HashMap<String, String> o1, HashMap<String, String> o2) {
                            // Ascending numeric order: orderIndex 3 against 1 gives 2, so 1 comes
                            // first.
                            return Integer.parseInt(o1.get("orderIndex")) - Integer.parseInt(o2.get("orderIndex"));
                        }
                    });

                    mAdaper.updateData(list);
                    // This cached copy is what isDownloadFile reads when later requests fail.
                    sp.edit().putString(bookId+"_section", JSON.toJSONString(list)).apply();
                    Log.d("-------------",bookId+"_section  "+JSON.toJSONString(list));

                    countView.setText(getString(R.string.count_video, mAdaper.getDataSet().size()));
                    FileDownloadLog.d(this, "list = " + mAdaper.getDataSet().size());

                    callback.onSuccess();

                    mAdaper.setItemChecked(0, true);
                    mAdaper.notifyDataSetChanged();
                    play_next_video();

                } catch (Exception e) {
                    FileDownloadLog.d(this, "JSONException = " + e.getMessage());
                    if (callback != null) {
                        callback.onFailure();
                    }
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(Call call, Exception e, int id) {
                searchOSS(bookId, callback);
            }
        });
    }


    /**
     * Second source for a book, queried by fileBook with the oss source; it fills the list and
     * count but does not cache it or start playback.
     */
    private void searchOSS(String bookId, ILoadCallback callback) {
        String url = "http://api4.lessons.example/api/jxwdownload/filelist2?a=1";
        String customISBN=DemoApplication.customISBN;
        if ("gmydzdxt".equals(customISBN)){
            url=url.replace("http://api4.lessons.example","http://api-alt.lessons.example");
        }
        url += "&version=2&fileBook=" + bookId + "&source=oss";
        OkHttpUtils.get().tag(this).url(url).build().execute(new StringCallback() {
            @Override
            public void onResponse(String response,int i) {
                Log.d("vd", "response = " + response);
                try {
                    List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();

                    JSONObject jo_root = new JSONObject(response);
                    JSONObject jo_data = jo_root.optJSONObject("data");
                    JSONArray ja = jo_data.getJSONArray("list");
                    int total = jo_data.getInt("totalCount");
                    Log.d("vd", "ja = " + ja.length() + ",total=" + total);
                    for (int k = 0; k < ja.length(); k++) {
                        JSONObject jo_unit = ja.getJSONObject(k);
                        String ida2a2 = jo_unit.optString("id");
                        String fileName = jo_unit.optString("fileName");
                        String fileSize = jo_unit.optString("fileSize");
                        String typeStr = jo_unit.optString("typeName");
                        String imageUrl = jo_unit.optString("imageUrl");
                        String fileTypes = jo_unit.optString("fileType");
                        String publishStr = jo_unit.optString("publishName");
                        String bookId = jo_unit.optString("bookId");
                        String subjectStr = jo_unit.optString("subjectName");
                        String gradeAnStr = jo_unit.optString("gradeName");
                        String filePath = jo_unit.optString("filePath");

                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("ida2a2", ida2a2);
                        map.put("fileName", fileName);
                        map.put("fileSize", fileSize);
                        map.put("gradeAnStr", gradeAnStr);
                        map.put("typeStr", typeStr);
                        map.put("subjectStr", subjectStr);
                        map.put("imageUrl", imageUrl);
                        map.put("fileType", fileTypes);
                        map.put("filePath", filePath);
                        list.add(map);
                    }
                    mAdaper.updateData(list);

                    FileDownloadLog.d(this, "list = " + mAdaper.getDataSet().size());

                    callback.onSuccess();
                    countView.setText(getString(R.string.count_video, mAdaper.getDataSet().size()));

                } catch (Exception e) {
                    FileDownloadLog.d(this, "JSONException = " + e.getMessage());
                    if (callback != null) {
                        callback.onFailure();
                    }
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                // When this source also fails, the cached list is tried; only if that finds
                // nothing is startNoNetwork set, so a later reconnect retries, and the dialog
                // shown.
                show_player_loading(false);
                if (!isDownloadFile(bookId)) {
                    Log.d("dz2","onSeekProcessed3");
                    startNoNetwork=true;
                    showAlertdialog();
                }
            }
        });
    }

    /**
     * Intent action and boolean extra that networkReceiver reads to pause or resume playback from
     * outside this activity.
     */
    public static final String ACTION_PLAY_FROM_AIUI="com.garsavel.video.ctl";
    public static final String IS_PLAY="isPlay";

    /**
     * Both list-load outcomes only refresh the adapter; the loaders themselves decide whether to
     * start playback.
     */
    @Override
    public void onSuccess() {
        FileDownloadLog.d(this, "videoAdapter onSuccess ");
        mAdaper.notifyDataSetChanged();
    }

    @Override
    public void onFailure() {
        FileDownloadLog.d(this, "videoAdapter onFailure ");
        mAdaper.notifyDataSetChanged();
    }

    /**
     * Saves the position under the current item's file name when current_position is valid,
     * otherwise under the URL tail from the last '/', so ".../a/b.mp4" is saved under "/b.mp4";
     * initializePlayer reads the same keys.
     */
    @Override
    protected void onPause() {
        super.onPause();
        try {
            if (url != null && player != null) {
                Log.d("dz","player.getCurrentPosition():"+player.getCurrentPosition()+"player.getDuration():"+player.getDuration() +" url:"+url);
                int start=url.length();
                int end=start;
                if (url.contains(".MSKT")){
                    end=url.lastIndexOf(".MSKT");
                }else if(url.contains(".mp4")){
                    end=url.lastIndexOf(".mp4");
                }

                if (player.getCurrentPosition()<player.getDuration()){//避免播放到最后，重新播放无法跳到0
                    try {
                        if (mAdaper != null && mAdaper.getDataSet() != null && current_position >= 0 && current_position < mAdaper.getDataSet().size()) {
                            String fileName = mAdaper.getDataSet().get(current_position).get("fileName");
                            sp.edit().putLong(fileName, player.getCurrentPosition()).apply();
                        } else {
                            sp.edit().putLong(url.substring(url.lastIndexOf("/")), player.getCurrentPosition()).apply();
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                // Pauses rather than releases, so returning to the activity keeps the prepared
                // media.
                player.setPlayWhenReady(false);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onAudioFocusChange(int i) {
    }

    /**
     * Set in onDestroy and checked by play_next_video, so a late network callback does not launch
     * another video after this activity is gone.
     */
    private boolean destroyed;

    /**
     * Pending messages and callbacks are dropped first so no delayed UI update runs on destroyed
     * views; then audio focus, the player and the receiver are released.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
        handlerRecy.removeCallbacksAndMessages(null);
        if (audioManager != null) {

            audioManager.abandonAudioFocus(this);
        }
        if (player != null) {
            player.removeListener(this);
            player.release();
        }
        unregisterReceiver(networkReceiver);
    }

    /**
     * 这是我们的视屏播放工具
     */
    private void initializePlayer() {
        // Looks up the saved position with the same key choice as onPause, seeks to it before
        // playVideo prepares the source, and attaches the player to the view that matches the
        // current mode.
        int start = url.length();
        int end = start;
        if (url.contains(".MSKT")) {
            end = url.lastIndexOf(".MSKT");
        } else if (url.contains(".mp4")) {
            end = url.lastIndexOf(".mp4");
        }
        long savedPosition = 0;

        try {
            if (mAdaper != null && mAdaper.getDataSet() != null && current_position >= 0 && current_position < mAdaper.getDataSet().size()) {
                String fileName = mAdaper.getDataSet().get(current_position).get("fileName");
                savedPosition = sp.getLong(fileName, 0);
            } else if (!TextUtils.isEmpty(url)) {
                savedPosition = sp.getLong(url.substring(url.lastIndexOf("/")), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d("dz", "url:" + url + " poi:" + savedPosition);
        // Called on every onNewIntent, so addListener runs once per video on the same player
        // instance.
        player.addListener(VideoDownload.this);
        player.setPlayWhenReady(true);
        // Seeking before prepare is kept because playVideo prepares with resetPosition false; a
        // missing key yields 0, which starts from the beginning.
        player.seekTo(savedPosition);

        if (isFullscreen) {
            urlfullView.setPlayer(player);
            urlView.setPlayer(null);
        } else {
            urlfullView.setPlayer(null);
            urlView.setPlayer(player);
        }
    }

    /**
     * Network source: a default data source factory with a user agent and the shared bandwidth
     * meter, wrapped in an extractor source for a single progressive file.
     */
    private MediaSource buildMediaSource(Uri uri) {
        DefaultBandwidthMeter defaultBandwidthMeter = DefaultBandwidthMeter.getSingletonInstance(this);
        DefaultDataSourceFactory factory = new DefaultDataSourceFactory(VideoDownload.this,
                Util.getUserAgent(VideoDownload.this,
                        "com.google.android.exoplayer2"), defaultBandwidthMeter);

        ExtractorMediaSource.Factory video = new ExtractorMediaSource.Factory(factory);
        return video.createMediaSource(uri);
    }

    @Override
    public void onTimelineChanged(Timeline timeline, int reason) {
        Logger.getLogger().d("onTimelineChanged reason=" + reason);
    }

    @Override
    public void onTracksChanged(Tracks tracks) {

    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        Logger.getLogger().d("onLoadingChanged isLoading=" + isLoading);
    }


    /**
     * Time of the last accepted end-of-video event, used to ignore repeated ended callbacks.
     */
    long play_end_time=0;
    /**
     * ENDED clears the saved position so the next viewing starts at 0, then advances only if play
     * was intended; READY hides the spinner and records the duration; BUFFERING shows the spinner.
     */
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        Logger.getLogger().d("onPlayerStateChanged playbackState=" + playbackState);
        if (playbackState == Player.STATE_ENDED) {
            try {
                if (mAdaper != null && mAdaper.getDataSet() != null && current_position >= 0 && current_position < mAdaper.getDataSet().size()) {
                    String fileName = mAdaper.getDataSet().get(current_position).get("fileName");
                    sp.edit().remove(fileName).apply();
                } else {
                    sp.edit().remove(url.substring(url.lastIndexOf("/"))).apply();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.d("dz", "current_position:" + current_position + " playWhenReady:" + playWhenReady + " playbackState:" + playbackState);
            // A repeat ended callback within two seconds is dropped: an end at 10000 ms followed
            // by another at 10500 ms gives 500, which is not above 2000, so MSG_PLAY_NEXT is sent
            // once.
            if (playWhenReady) {
                // 2秒内重复的结束回调不再切换下一个
                if (System.currentTimeMillis() - play_end_time > 2000) {
                    handler.sendEmptyMessage(VideoDownload.MSG_PLAY_NEXT);
                    play_end_time = System.currentTimeMillis();
                }
            }

        } else if (playbackState == Player.STATE_READY) {
            show_player_loading(false);
            totalTime=player.getDuration();
            Log.d("dz1","总时长是:"+totalTime+"--"+screenWidth+"--"+unitLength);
        }else if (playbackState == Player.STATE_BUFFERING){
            show_player_loading(true);
        }
    }

    /**
     * Both spinners are hidden first, so after any call at most one, the one for the current mode,
     * can be visible.
     */
    void show_player_loading(boolean show){
        showPlayerLoading.setVisibility(View.GONE);
        showPlayerLoading_normal.setVisibility(View.GONE);
        if(isFullscreen){
            showPlayerLoading.setVisibility(show?View.VISIBLE:View.GONE);
        }
        else{
            showPlayerLoading_normal.setVisibility(show?View.VISIBLE:View.GONE);
        }
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {
        Log.d("dz2", "onRepeatModeChanged");
    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
        Log.d("dz2","onShuffleModeEnabledChanged");
    }

    /**
     * Shows the dialog only when offline, then retries while errorTimes is below 2: counts 0 to 1
     * and 1 to 2 both retry, and later errors only show the dialog until networkReceiver resets
     * the counter.
     */
    @Override
    public void onPlayerError(PlaybackException error) {
        Log.d("dz2","onPlayerError2 errorTimes:"+errorTimes);
        showAlertdialog();
        if(errorTimes<2){
            errorTimes++;
            startMediaService();
            playVideo();
        }
    }

    /**
     * Two-button prompt: cancel closes the dialog and finishes the activity, confirm restarts the
     * media service and the current url; a null confirm label hides that button.
     */
    private void alertDialog(String msg,String str_sure,String str_cancel) {
        final Dialog dlg = new Dialog(this, R.style.Theme_dialog);
        LayoutInflater inflater = LayoutInflater.from(VideoDownload.this);
        View v = inflater.inflate(R.layout.login_msg, null);
        TextView dialog_msg=(TextView)v.findViewById(R.id.dialog_Msg);
        dialog_msg.setText(msg);
        Button dialog_button=(Button)v.findViewById(R.id.msg_sure);
        Button dialog_button2=(Button)v.findViewById(R.id.msg_cancel);
        if(str_sure==null){
            dialog_button.setVisibility(View.GONE);
        }else{
            dialog_button.setText(str_sure);
        }
        dialog_button2.setText(str_cancel);
        dialog_button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dlg.cancel();
                finish();
            }
        });
        dialog_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dlg.cancel();
                startMediaService();
                playVideo();
            }
        });
        dlg.setContentView(v);
        dlg.show();
    }

    @Override
    public void onPositionDiscontinuity(int reason) {
        Log.d("dz2","onPositionDiscontinuity");
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        Log.d("dz2","onPlaybackParametersChanged");
    }

    public void onSeekProcessed() {
        Log.d("dz2","onSeekProcessed1");

    }

    /**
     * Created on the first offline prompt and reused afterwards, so repeated failures show the
     * same dialog instead of stacking new ones.
     */
    WIFI_Listener.MyDialog myDialog;
    private boolean initVideoDown;
    /**
     * Returns true with no dialog when a connection is active; otherwise shows the no-network
     * dialog and returns false, which callers such as noNetworkAlert pass on.
     */
    private boolean showAlertdialog() {
        if(!network()){//没网弹框
            WIFI_Listener wifiListener=new WIFI_Listener(this);
            Log.d("dz","myDialog:"+myDialog);
            if(myDialog==null){
                myDialog=wifiListener.showNoNetworkDialog();
            }else{
                myDialog.show();
            }
            return false;
        }
        else{
            return true;
        }

    }

    /**
     * On a live connection it fetches the device IP if MainActivity.ip is still null, retries
     * playback if an error or an offline start happened, and dismisses the dialog; the external
     * action sets playWhenReady from the isPlay extra, which defaults to false and so pauses.
     */
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                Log.d("dz", "CONNECTIVITY_ACTION");
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                if (networkInfo != null) {
                    if (networkInfo.isConnected()) {
                        if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                            if(MainActivity.ip==null){
                                DiskUtils.getNetIp();
                            }
                            Log.d("dz", "当前WiFi连接可用 ");
                        } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                            Log.d("dz", "当前移动网络连接可用 ");
                            if(MainActivity.ip==null){
                                DiskUtils.getNetIp();
                            }
                        }
                        Log.d("dz","errorTimes:"+errorTimes);
                        // Retries by restarting the media service and url; if url is still empty,
                        // playVideo reruns the list load chosen in onCreate.
                        if(errorTimes>=1||startNoNetwork){//出现错误且已重连
                            startMediaService();
                            playVideo();
                            errorTimes=0;
                            startNoNetwork=false;
                        }
                        if(myDialog!=null){
                            myDialog.cancel();
                        }
                    } else {
                        Log.d("dz", "当前没有网络连接，请确保你已经打开网络 ");
                    }
                } else {
                    Log.d("dz", "当前没有网络连接，请确保你已经打开网络 ");
                }
            }else if (ACTION_PLAY_FROM_AIUI.equals(intent.getAction())) {
                boolean is_play=intent.getBooleanExtra(IS_PLAY,false);
                if(player!=null){
                    player.setPlayWhenReady(is_play);
                }
            }
        }
    };

    /**
     * Entry point for each video chosen by play_next_video: takes the path and position, resets
     * speed to 1X, starts playback, sets the titles, and asks the list to focus the playing row.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        url = intent.getStringExtra("path");
        current_position = intent.getIntExtra("position", 0);
        // Speed returns to normal on every new video, and both speed buttons and the highlighted
        // entries are reset to match.
        setSpeed(1);
        set_speed_color("1X");
        tv_speed_switch.setText(getString(R.string.speed_times));
        tv_speed_switch_full.setText(getString(R.string.speed_times));

        if (!TextUtils.isEmpty(url)) {
            audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
            if (audioManager != null) {
                //获取音乐最大音量
                maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

            }
            //请求焦点
            audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            urlView = (PlayerView) findViewById(R.id.ijkPlayer);

            // The spinner stays up until the player reports READY.
            show_player_loading(true);
            Log.d("vd","videoDown url="+url);
            // initializePlayer must run before playVideo so the saved seek is in place when the
            // source is prepared.
            initializePlayer();

            startMediaService();

            playVideo();
            if (mAdaper.getDataSet().size() > 0) {
                // Title from the file name: "BookL1_ISBN9.MSKT" with bookName "Book" is cut at
                // "_ISBN" to "BookL1", loses any ".MSKT" or ".mp4", then loses "Book", leaving
                // "L1".
                String playName = mAdaper.getDataSet().get(current_position).get("fileName");
                if(playName.contains("_ISBN")){
                    int indexof=   playName.indexOf("_ISBN");
                    playName=playName.substring(0,indexof);
                }
                playName=playName.replace(".MSKT","");
                playName=playName.replace(".mp4","");
                if(playName.contains(bookName)){
                    playName=playName.replace(bookName,"");
                }

                title.setText(playName);
                ((TextView)findViewById(R.id.title_in_player)).setText(playName);
                ((TextView)findViewById(R.id.title_in_player_full)).setText(playName);

                // The row's child index is current_position minus firstItemPosition, since
                // RecyclerView children cover only visible rows; posting with delay 0 runs the
                // focus request after the current message, once the list has handled the data
                // change.
                if (mRecyclerView != null&&current_position-firstItemPosition>0) {
                    try {
                        mRecyclerView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Log.i("dz", "onNewIntent current_position: " + current_position+" firstItemPosition: "+firstItemPosition);

                                if(mRecyclerView.getChildAt(current_position - firstItemPosition)!=null)
                                mRecyclerView.getChildAt(current_position - firstItemPosition).requestFocus();
                            }
                        }, 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                Log.d("gz_video","没有数据");
            }
        }
    }

    /**
     * Starts a service in another package by explicit class name; any exception is swallowed so
     * playback goes on without it.
     */
    private void startMediaService() {
        Intent intent = new Intent();
        intent.setClassName("com.garsavel.launcher", "com.garsavel.system.mediaserver.JhtMediaService");
        try {
            startService(intent);
        } catch (Exception e) {
        }
    }

    /**
     * With a url, prepares a network source for http: or https: and a local-file source otherwise,
     * both without resetting position so the earlier seek holds; without a url it reruns the same
     * list-source choice as onCreate.
     */
    private void playVideo() {
        if (!TextUtils.isEmpty(url)) {
            Log.d("dz", "play_url" + url);
            if (url.startsWith("http:") || url.startsWith("https:")) {//播放网络视频or本地视频
                MediaSource mediaSource = buildMediaSource(Uri.parse(url));
                player.prepare(mediaSource, false, false);
                player.setPlayWhenReady(true);
            } else {
                ExtractorMediaSource mediaSource =
                        new ExtractorMediaSource.Factory(new DefaultDataSourceFactory(this, "jxw_codec"))
                                .createMediaSource(Uri.fromFile(new File(url)));
                player.prepare(mediaSource, false, false);
                player.setPlayWhenReady(true);

            }
        } else {
            if (!isTopic||TextUtils.isEmpty(topic_filePath)||TextUtils.isEmpty(topic_token)){
                if(TextUtils.isEmpty(strISBN)||TextUtils.isEmpty(strPageName)){
                    title.setText("名师课堂");
                    search(bookId, this);
                }else{
                    search(strISBN, strPageName, this);
                }
            }else if(isTopic&&!TextUtils.isEmpty(topic_filePath)&&!TextUtils.isEmpty(topic_token)){
                title.setText("专题播放");
                search_topic();
            }
        }
    }

    /**
     * Dispatches clicks by view id; the speed entries carry their factor as a string tag and their
     * label as text, and the speed panels close three seconds after the last choice.
     */
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.rl_back_in_player) {
            finish();
        } else if (id == R.id.rl_back_in_player_full) {
            exit_fullscreen();
        } else if (id == R.id.download_all) {
            mAdaper.downloadAll();
        } else if (id == R.id.rl_speed_switch || id == R.id.tv_speed_switch) {
            // Opening the speed panel hides the control bar it overlaps; MSG_CLOSE_SPEED_UI
            // restores it three seconds later.
            ll_speed.setVisibility(View.VISIBLE);
            player_control_ui.setVisibility(View.GONE);
            handler.sendEmptyMessageDelayed(MSG_CLOSE_SPEED_UI, CLOSE_TIME_3000);
        } else if (id == R.id.rl_speed_switch_full || id == R.id.tv_speed_switch_full) {
            ll_speed_full.setVisibility(View.VISIBLE);
            rl_full_screen.setVisibility(View.GONE);
            player_control_ui_full.setVisibility(View.GONE);
            handler.sendEmptyMessageDelayed(MSG_CLOSE_SPEED_UI, CLOSE_TIME_3000);
        } else if (id == R.id.speed_05 || id == R.id.speed_075 || id == R.id.speed_1
                || id == R.id.speed_125 || id == R.id.speed_15 || id == R.id.speed_2) {
            // The tag must parse as a float such as "1.5"; the text such as "1.5X" becomes the
            // button label and the key set_speed_color matches.
            setSpeed(Float.parseFloat((String) view.getTag()));
            ll_speed.setVisibility(View.GONE);
            if(view.getId()==R.id.speed_1) {
                tv_speed_switch.setText(getString(R.string.speed_times));
                tv_speed_switch_full.setText(getString(R.string.speed_times));
                show_msg_toast("已恢复正常速度播放");
                set_speed_color("1X");
            }
            else {
                String string_speed=((TextView) view).getText().toString();
                tv_speed_switch.setText(string_speed);
                tv_speed_switch_full.setText(string_speed);
                show_msg_toast(String.format("已开启%s倍速度播放", string_speed.replace("X","")));
                set_speed_color(string_speed);
            }
            // Removing first restarts the three-second timer instead of leaving an earlier,
            // shorter one pending.
            handler.removeMessages(MSG_CLOSE_SPEED_UI);
            handler.sendEmptyMessageDelayed(MSG_CLOSE_SPEED_UI,CLOSE_TIME_3000);
        } else if (id == R.id.speed_05_full || id == R.id.speed_075_full || id == R.id.speed_1_full
                || id == R.id.speed_125_full || id == R.id.speed_15_full || id == R.id.speed_2_full) {
            setSpeed(Float.parseFloat((String) view.getTag()));
            ll_speed_full.setVisibility(View.GONE);
            if(view.getId()==R.id.speed_1_full) {
                tv_speed_switch.setText(getString(R.string.speed_times));
                tv_speed_switch_full.setText(getString(R.string.speed_times));
                show_msg_toast("已恢复正常速度播放");
                set_speed_color("1X");
            }
            else {
                String string_speed=((TextView) view).getText().toString();
                tv_speed_switch.setText(string_speed);
                tv_speed_switch_full.setText(string_speed);
                show_msg_toast(String.format("已开启%s倍速度播放", string_speed.replace("X","")));
                set_speed_color(string_speed);
            }
            handler.removeMessages(MSG_CLOSE_SPEED_UI);
            handler.sendEmptyMessageDelayed(MSG_CLOSE_SPEED_UI,CLOSE_TIME_3000);
        } else if (id == R.id.exo_fullscreen_enter) {
            enter_fullscreen();
        } else if (id == R.id.exo_fullscreen_exit) {
            exit_fullscreen();
        } else if (id == R.id.rl_video_menu_in_player) {
            // The list opens only while the control bar is showing, and opening it starts the
            // auto-hide timer.
            if(player_control_ui.isShown()){
                mRecyclerView.setVisibility(View.VISIBLE);
                rl_video_menu_in_player.setVisibility(View.INVISIBLE);
                sendHandleRecy();
            }else{
                mRecyclerView.setVisibility(View.GONE);
            }
        } else if (id == R.id.rl_video_menu_in_player_full) {
            ll_unit_list.setVisibility(View.VISIBLE);
        } else if (id == R.id.rl_lock) {
            set_lock();
        }
    }

    /**
     * Moves the player from the portrait view to the full-screen one, detaching before attaching,
     * forces landscape, and swaps the width and height just read, so 1080 by 2340 becomes
     * screenWidth 2340 and screenHeight 1080.
     */
    void enter_fullscreen(){
        urlView.setVisibility(View.GONE);
        urlView.setPlayer(null);
        urlfullView.setVisibility(View.VISIBLE);
        urlfullView.setPlayer(player);

        tv_normal_ui.setVisibility(View.GONE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);//强制为横屏
        isFullscreen=true;

        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;
        //进入全屏时宽高调换-----填充全屏
        int temp = screenWidth;
        screenWidth = screenHeight;
        screenHeight = temp;

        video_menu.setVisibility(View.VISIBLE);

        Log.d("dz","land screenWidth = "+screenWidth+"screenHeight = "+screenHeight);
    }

    /**
     * Reverse of enter_fullscreen; it also clears the lock and hides the overlay, menu and unit
     * list so portrait mode starts unlocked.
     */
    void exit_fullscreen(){
        urlfullView.setVisibility(View.GONE);
        urlfullView.setPlayer(null);
        urlView.setVisibility(View.VISIBLE);
        urlView.setPlayer(player);

        tv_normal_ui.setVisibility(View.VISIBLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//强制为竖屏
        isFullscreen=false;

        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;

        Log.d("dz","port screenWidth = "+screenWidth+"screenHeight = "+screenHeight);

        is_lock=false;
        video_lock_icon.setBackgroundResource(R.drawable.video_unlock);

        rl_full_screen.setVisibility(View.INVISIBLE);
        video_menu.setVisibility(View.GONE);
        ll_unit_list.setVisibility(View.GONE);
    }

    /**
     * Locking hides the top bar, unit list and both control bars; unlocking shows only the
     * portrait control bar again, and both show a short message.
     */
    void set_lock(){
        if(is_lock){
            is_lock=false;
            video_lock_icon.setBackgroundResource(R.drawable.video_unlock);
            player_control_ui.setVisibility(View.VISIBLE);
            show_msg_toast("屏幕已解锁");
        }else{
            is_lock=true;
            video_lock_icon.setBackgroundResource(R.drawable.video_lock);
            top.setVisibility(View.GONE);
            ll_unit_list.setVisibility(View.GONE);
            player_control_ui_full.setVisibility(View.GONE);
            player_control_ui.setVisibility(View.GONE);
            show_msg_toast("屏幕已锁定");
        }
    }

    /**
     * Colors the entry whose text equals speed, for example "1.5X", in both panels and whitens the
     * others, so the labels must match the strings passed in exactly.
     */
    void set_speed_color(String speed){
        for (int i=0;i<speedRes.length;i++) {
            TextView tv = (TextView) findViewById(speedRes[i]);
            TextView tv_full = (TextView) findViewById(speedRes_full[i]);
            if(speed.equals(tv.getText().toString())){
                tv.setTextColor(mContext.getResources().getColor(R.color.color_speed_selected));
                tv_full.setTextColor(mContext.getResources().getColor(R.color.color_speed_selected));
            }else{
                tv.setTextColor(mContext.getResources().getColor(R.color.white));
                tv_full.setTextColor(mContext.getResources().getColor(R.color.white));
            }
        }
    }
    /**
     * Receives touches that no view consumed. The first move toggles the overlay and records
     * baselines; vertical drags set volume on the right half and brightness on the left;
     * horizontal drags preview a seek, and lifting the finger applies it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mGestureDetector.onTouchEvent(event);
        Logger.getLogger().d("event: "+event.getAction());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                int downX = (int) event.getX();
                int downY = (int) event.getY();

                try {
                    if(player!=null){
                        currentPostion = player.getCurrentPosition();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                Log.d("gz_left","down_x:"+downX+" down_y:"+downY);
                break;
            case MotionEvent.ACTION_MOVE:
                int moveX = (int) event.getRawX();
                int moveY = (int) event.getRawY();
                Log.d("gz_debug","down:"+down+" getRawX="+moveX+" getRawY="+moveY);
                if (down) {
                    if (rl_full_screen.getVisibility()==View.VISIBLE){
                        rl_full_screen.setVisibility(View.GONE);
                    }else{
                        rl_full_screen.setVisibility(View.VISIBLE);
                    }
                    if (is_lock) {
                        top.setVisibility(View.GONE);
                        player_control_ui.setVisibility(View.INVISIBLE);
                    }else{
                        player_control_ui.setVisibility(View.VISIBLE);
                    }
                    handler.removeMessages(MSG_CLOSE_FULLSCREEN_UI);
                    handler.sendEmptyMessageDelayed(MSG_CLOSE_FULLSCREEN_UI, DELAY_TIME);

                    startX=event.getX();
                    startY=event.getY();
                    currentVolume=audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    WindowManager.LayoutParams lp = getWindow().getAttributes();
                    // A negative window brightness means the system default is in use; it is
                    // treated as 0.8, so the baseline becomes 204 on the 0..255 scale.
                    currentBrightness = (int) ((lp.screenBrightness < 0 ? 0.8f : lp.screenBrightness) * maxBriggness);
                    Log.d("dz","currentBrightness:"+currentBrightness+" maxBriggness:"+maxBriggness+" lp.screenBrightness:"+lp.screenBrightness);
                    Logger.getLogger().d("startX: "+startX+",screenWidth="+screenWidth);

                    try {
                        if(player!=null){
                            currentPostion = player.getCurrentPosition();
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                //获取手指移动距离
                double yMove = startY - event.getY();
                // yMove is positive when dragging up, so upward drags raise volume or brightness.
                double xMove = event.getX() - startX;
                if (slide_type == NONE_TYPE) {
                    if (Math.abs(xMove) > Math.abs(yMove)) {
                        //水平方向
                        slide_type = LEFT_RIGHT;
                    } else if (Math.abs(xMove) < Math.abs(yMove)) {
                        //竖直方向
                        slide_type = UP_DOWN;
                    }
                }
                if (!is_lock&&slide_type == UP_DOWN &&(yMove>OFFSET||yMove<-OFFSET)) {
                    if (startX > screenWidth / 2) {
                        //百分比乘以最大音量得到当前要设置的音量值，百分比是按照最大触摸距离计算的，Math.min是确保设置的音量不会超过最大音量
                        int newVoice = (int) Math.floor(yMove / touchRange * maxVolume);
                        // Scaled by touchRange: with touchRange 1080 and maxVolume 15, a 540-pixel
                        // upward drag adds floor(7.5) = 7 steps, clamped to 0..maxVolume.
                        updateVoice(Math.min(maxVolume, Math.max(0, currentVolume + newVoice)));
                    } else if (startX < screenWidth / 2) {
                        int newBriggness = (int) Math.floor(yMove / touchRange * maxBriggness);

                        setBrightness(Math.min(maxBriggness, Math.max(0, currentBrightness + newBriggness)));

                    }
                } else if (!is_lock&&slide_type == LEFT_RIGHT &&(xMove>OFFSET||xMove<-OFFSET)){
                    if (Math.abs(xMove)>Math.abs(yMove)&&Math.abs(xMove)> 10.00) {
                        long fastLength= unitLength * (int)xMove;

                        // A drag of half the screen width spans the whole video: with totalTime
                        // 600000 ms and screenWidth 2340 the divisor is 1170, so 117 pixels move
                        // 60000 ms; the result is clamped to 0..totalTime.
                        long currentLength = currentPostion + (long) xMove * totalTime / (screenWidth / 2);
                        if(currentLength<0){
                            currentLength=0;
                        }
                        if(currentLength>totalTime){
                            currentLength=totalTime;
                        }
                        if(player!=null){
                            Log.d("dz","fastLength:"+fastLength+" currentLength:"+currentLength+" getCurrentPosition():"+player.getCurrentPosition()+" getDuration():"+player.getDuration());
                        }

                        if (!is_lock){
                            rl_full_screen.setVisibility(View.VISIBLE);
                            time_bg.setVisibility(View.VISIBLE);
                            // Adding 0.5 before truncating rounds to the nearest second: 61499 ms
                            // shows as 61 seconds and 61500 ms as 62.
                            tv_player_time.setText(getHour((int) (currentLength/1000f+0.5f))+"/"+getHour((int)(totalTime/1000f+0.5f)));
                            if(totalTime!=0)
                                progressbar_time.setProgress((int)(currentLength*100/totalTime));
                        }else{
                            time_bg_normal.setVisibility(View.VISIBLE);
                            tv_player_time_normal.setText(getHour((int) (currentLength/1000f+0.5f))+"/"+getHour((int)(totalTime/1000f+0.5f)));
                            if(totalTime!=0)
                                progressbar_time_normal.setProgress((int)(currentLength*100/totalTime));
                        }

                        // Each preview update pushes the overlay hide back to three seconds from
                        // now.
                        handler.removeMessages(MSG_CLOSE_FULLSCREEN_UI);
                        handler.sendEmptyMessageDelayed(MSG_CLOSE_FULLSCREEN_UI, CLOSE_TIME_3000);
                    }
                }
                down = false;
                break;
            case MotionEvent.ACTION_UP:
                double upX = (int) event.getX();
                double upY = (int) event.getY();
                Log.d("dz","up_x:"+upX+" up_y:"+upY);
                // Lifting the finger left of the unit list closes it if it is open.
                if(upX<ll_unit_list.getX()){
                    if(ll_unit_list.isShown()){
                        ll_unit_list.setVisibility(View.GONE);
                    }
                }
                    double x_Move = upX - startX;
                    if (player != null&&slide_type==LEFT_RIGHT) {
                        if(Math.abs(x_Move) > Math.abs(upY-startY) && Math.abs(x_Move)> OFFSET){
                            // The applied seek is based on the live position at lift time plus the
                            // same half-width scaling, rather than on the preview's stored base.
                            long currentLength = player.getCurrentPosition() + (long) x_Move * totalTime / (screenWidth / 2);
                            if(currentLength<0){
                                currentLength=0;
                            }
                            if(currentLength>totalTime){
                                currentLength=totalTime;
                            }
                            Log.d("dz","currentLength:"+currentLength);
                            if (!is_lock&&currentLength >= 0 && currentLength <= totalTime) {
                                player.seekTo(currentLength);
                                time_bg.setVisibility(View.INVISIBLE);
                            }
                            time_bg_normal.setVisibility(View.INVISIBLE);
                        }
                    }
                // Resetting here makes the next gesture pick its direction again and redo
                // first-move setup.
                slide_type=NONE_TYPE;
                down = true;
                break;
        }
        return super.onTouchEvent(event);
    }


    /**
     * 修改音量
     *
     * @param newVoice
     */
    private void updateVoice(int newVoice) {
        // FLAG_SHOW_UI makes the system volume panel show each change.
        if (audioManager != null) {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, newVoice, AudioManager.FLAG_SHOW_UI);
        }
    }

    /**
     * 修改屏幕亮度
     *
     * @param dim
     */
    public void setBrightness(float dim) {
        // Converts from the 0..255 scale and clamps to 0.01..1, so 0 gives 0.01 and the screen
        // never goes fully dark, while 300 gives 1.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.screenBrightness = dim / maxBriggness;
        if (lp.screenBrightness > 1) {
            lp.screenBrightness = 1;
        } else if (lp.screenBrightness < 0.01) {
            lp.screenBrightness = (float) 0.01;
        }
        Logger.getLogger().d("screenBrightness: "+lp.screenBrightness);
        getWindow().setAttributes(lp);
    }

    /**
     *
     * @param totalSecond 秒
     *                    如果播放时间小于1小时，按照 00:00 显示
     *                    如果播放时间大于一小时，按照 00:00:00 显示
     * @return
     */
    public static String getHour(int totalSecond) {

        // 3725 seconds gives hour 1, minute 2, second 5, shown as "01:02:05"; 125 seconds has no
        // hour part and shows as "02:05".
        String str = "";
        int minute = (totalSecond % 3600) / 60;
        int seconds =totalSecond % 60;
        int hour = totalSecond / 3600;

        if (hour == 0) {
            str = String.format("%02d:%02d", minute, seconds);
        } else {
            str = String.format("%02d:%02d:%02d", hour, minute, seconds);
        }
        return str;
    }

    /**
     * 没有网络吐司
     */
    @Override
    public void noNetworkToast() {
        // Shows the network error text through the same in-player toast used for speed and lock
        // messages.
        show_msg_toast(mContext.getString(R.string.network_error));
    }

    @Override
    public boolean noNetworkAlert() {
        // Returns true when online, false after showing the no-network dialog.
        Log.d("dz2","onSeekProcessed4");
       return showAlertdialog();
    }

    /**
     * Connected only when an active network exists and reports connected; no active network counts
     * as offline.
     */
    private boolean network() {
        ConnectivityManager conn = (ConnectivityManager) this.getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = conn.getActiveNetworkInfo();
        NetworkInfo mobileNetInfo = conn.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (activeNetInfo == null) {
            return false;
        } else if (!activeNetInfo.isConnected()) {
            return false;
        }else {
            return true;
        }
    }

    /**
     * Views are looked up on each call; removing the pending close message first gives every new
     * message a full three seconds.
     */
    void show_msg_toast(String message){
        ll_msg_toast = (LinearLayout) findViewById(R.id.ll_msg_toast);
        tv_message = (TextView) findViewById(R.id.tv_message);
        tv_message.setText(message);
        ll_msg_toast.setVisibility(View.VISIBLE);
        handler.removeMessages(MSG_CLOSE_MSG);
        handler.sendEmptyMessageDelayed(MSG_CLOSE_MSG,CLOSE_TIME);
    }

    /**
     * Plays the item at current_position: an existing downloaded file is launched directly;
     * otherwise an online address is requested (the topic path rewritten, or the item id for
     * books) and launched with the same extras; nothing happens after destroy or past the list
     * end.
     */
    void play_next_video(){
        if (!destroyed && current_position < mAdaper.getDataSet().size()) {
            HashMap<String, String> hashMap=mAdaper.getDataSet().get(current_position);
            String fileName = hashMap.get("fileName");
            String typeStr = hashMap.get("typeStr");
            String subjectStr = hashMap.get("subjectStr");
            String path = DiskUtils.getDownloadPath(DemoApplication.getInstance(), typeStr, fileName, subjectStr);
            String path_online = hashMap.get("filePath");
            File file=new File(path);
            // The download path is derived from type, file name and subject, so an item is treated
            // as downloaded only when those fields match the stored file.
            if(file.exists()){
                if (TextUtils.isEmpty(path)) {
                    DemoApplication.getInstance().login();
                } else {
                    Intent intent = new Intent();
                    intent.setComponent(new ComponentName("com.garsavel.online_study.nearme.gamecenter", "com.garsavel.mskt.video.VideoDownload"));
                    Log.i("vd_play_next_video", "path: " + path);
                    if (VideoAdapter.isEncryptedFile(path)) {
                        intent.putExtra("path", VideoAdapter.getEncodeUrl(path));
                    } else {
                        intent.putExtra("path", path);
                    }
                    intent.putExtra("position", current_position);
                    try {
                        mContext.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }else{
                if(isTopic){
                    // The topic item path is rewritten to ask for the mp4 form: a query
                    // "filePath=a/b.MSKT" becomes "filePath=mp4u/a/b.mp4".
                    String url = (hashMap.get("filePath")).replace(".MSKT",".mp4").replace("filePath=", "filePath=mp4u/");
                    OkHttpUtils
                            .get()
                            .url(url)
                            .addHeader("token",DemoApplication.getInstance().mToken)
                            .build().connTimeOut(15*1000)
                            .execute(new StringCallback() {
                                @Override
                                public void onError(Call call, Exception e,int id) {
                                    Logger.getLogger().d("getOnlineDownUrl onError="+e);
                                    Log.d("dz2","onSeekProcessed6");
                                    showAlertdialog();
                                }
                                @Override
                                public void onResponse(String result,int i) {
                                    Logger.getLogger().d("getOnlineDownUrl response="+result);
                                    try {
                                        JSONObject jo = new JSONObject(result);
                                        int code = jo.getInt("code");
                                        // A 401 code sends the user to login and stops here
                                        // without playing.
                                        if(code == 401){
                                            DemoApplication.getInstance().login();
                                            return;
                                        }

                                        JSONObject jo_data = jo.getJSONObject("data");
                                        String  url = jo_data.getString("url");
                                        try {
                                            // If decryption fails the address is used as returned.
                                            url= CommonUtil.decryptUrl(url);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        String fUrl = url;
                                        // startActivity is issued from a new thread; an empty
                                        // address triggers login instead.
                                        Thread thread = new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (TextUtils.isEmpty(fUrl)) {
                                                    DemoApplication.getInstance().login();
                                                } else {
                                                    Intent intent = new Intent();
                                                    intent.setComponent(new ComponentName("com.garsavel.online_study.nearme.gamecenter", "com.garsavel.mskt.video.VideoDownload"));
                                                    Log.i("vd", "_play_next_video_no down fUrl: " + fUrl);
                                                    if (VideoAdapter.isEncryptedUrl(fUrl)) {
                                                        intent.putExtra("path", VideoAdapter.getEncodeUrl(fUrl));
                                                    } else {
                                                        intent.putExtra("path", fUrl);
                                                    }
                                                    intent.putExtra("position", current_position);
                                                    try {
                                                        mContext.startActivity(intent);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }
                                        });
                                        thread.start();
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                }else {
                    // Book items are resolved by their server id, stored as ida2a2 when the list
                    // was built.
                    String resId = mAdaper.getDataSet().get(current_position).get("ida2a2");
                    String url = "http://api4.lessons.example/api/jxwdownload/url?resSource=filelist2&useFotestr=H5Online";
                    String customISBN = DemoApplication.customISBN;
                    if ("gmydzdxt".equals(customISBN)) {
                        url = url.replace("http://api4.lessons.example", "http://api-alt.lessons.example");
                    }
                    OkHttpUtils.get()
                            .url(url)
                            .addHeader("token", DemoApplication.getInstance().mToken)
                            .addParams("resId", resId)
                            .addParams("useFor", "AndroidOnline")
                            .build().connTimeOut(15 * 1000)
                            .execute(new StringCallback() {
                                @Override
                                public void onError(Call call, Exception e, int id) {
                                    Logger.getLogger().d("getOnlineDownUrl onError=" + e);
                                    show_player_loading(false);
                                    showAlertdialog();
                                }

                                @Override
                                public void onResponse(String result, int i) {
                                    Logger.getLogger().d("getOnlineDownUrl response=" + result);
                                    try {
                                        JSONObject jo = new JSONObject(result);
                                        int code = jo.getInt("code");
                                        if (code == 401) {
                                            DemoApplication.getInstance().login();
                                            return;
                                        }
                                        JSONObject jo_data = jo.getJSONObject("data");
                                        // The address is used as returned here; isEncryptedUrl
                                        // decides whether an encoded form is passed in the extras.
                                        String url = jo_data.getString("url");
                                        String fUrl = url;
                                        Thread thread = new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (TextUtils.isEmpty(fUrl)) {
                                                    DemoApplication.getInstance().login();
                                                } else {
                                                    Intent intent = new Intent();
                                                    intent.setComponent(new ComponentName("com.garsavel.online_study.nearme.gamecenter", "com.garsavel.mskt.video.VideoDownload"));
                                                    Log.i("vd3", "_play_next_video fUrl: " + fUrl);
                                                    if (VideoAdapter.isEncryptedUrl(fUrl)) {
                                                        intent.putExtra("path", VideoAdapter.getEncodeUrl(fUrl));
                                                    } else {
                                                        intent.putExtra("path", fUrl);
                                                    }
                                                    intent.putExtra("position", current_position);
                                                    try {
                                                        mContext.startActivity(intent);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }
                                        });
                                        thread.start();
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                }
            }
        }

    }
}
