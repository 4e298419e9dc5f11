/*
 * Plays a list of videos full screen with ExoPlayer. The list is built from intent extras or from
 * server responses, and the user can pick items, change speed, lock the screen, and drag to seek
 * or to adjust volume and brightness. Startup runs in this order: onCreate, the
 * PlatSignatureWrapper callback, requestPermission, then initDatas, which fills VideoTopicAdapter
 * and creates the player. Each item is played through play_next_video, which resolves a local or
 * remote path and starts this same activity with "path" and "position" extras; onNewIntent reads
 * those extras, restores the saved position from SharedPreferences and prepares the media. A
 * main-looper Handler carries the delayed UI hiding, auto-advance and retry steps, and a
 * BroadcastReceiver restarts playback when the network returns.
 */
package com.garsavel.mskt.video;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.welsara.engine.platsign.PlatSignatureWrapper;
import com.jm.kid.sdklib.JmkidResourcesManager;
import com.garsavel.mskt.filelist.activity.BaseActivity;
import com.garsavel.mskt.filelist.utils.Logger;
import com.garsavel.mskt.video.adapter.VideoTopicAdapter;
import com.garsavel.mskt.video.performance.JimeiVideoParcel;
import com.garsavel.mskt.video.util.CommonUtil;
import com.garsavel.mskt.video.util.DiskUtils;
import com.liulishuo.filedownloader.util.FileDownloadLog;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：专题视频播放
 */
public class VideoTopicActivity extends BaseActivity implements Player.Listener , AudioManager.OnAudioFocusChangeListener, VideoTopicAdapter.iVideoCallback{
    private String TAG = "dz";
    private PlayerView urlView;
    private Context mContext;
    private PlayerView urlfullView;
    /**
     * Minimum drag distance in pixels before a move counts as a volume, brightness or seek
     * gesture; the seek preview uses half of it, which is 10 after integer division.
     */
    static final int OFFSET = 20;
    private VideoTopicAdapter mAdaper;
    /**
     * Milliseconds per second, used to turn player positions into whole seconds for getHour.
     */
    static final int MILLI_SECOND = 1000;
    private RelativeLayout tv_normal_ui;
    private LinearLayout ll_unit_list;
    private RecyclerView mRecyclerView;
    /**
     * Set to true in onCreate and not cleared anywhere in this class, so initializePlayer binds
     * the player to the full-screen view.
     */
    private boolean isFullscreen = false;
    /**
     * Read in onCreate and then swapped, so the value used for the seek scale and for the
     * left/right split of drags is the display's height reading.
     */
    private int screenWidth , screenHeight;
    private double startX, startY;
    private ProgressBar progressbar_time;
    /**
     * Shared focus animation for views that register it. A focused view grows to 1.5 times in both
     * directions, except exo_progress, which only grows vertically so its width stays put. Losing
     * focus restores scale 1 and drops the Z lift. Both branches run only on API 21 and above.
     */
    public static View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
        public void onFocusChange(View v, boolean b) {
            Log.e("dz", "hasFocus: view:"+v);
            if (b) {//获得焦点
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    if(v.getId() == R.id.exo_progress) {
                        ViewCompat.animate(v)
                                .scaleX(1.0f)
                                .scaleY(1.5f)
                                .translationZ(1)
                                .start();
                    }else {
                        ViewCompat.animate(v)
                                .scaleX(1.5f)
                                .scaleY(1.5f)
                                .translationZ(1)
                                .start();
                    }

                }
            } else { //失去焦点
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    ViewCompat.animate(v)
                            .scaleX(1.0f)
                            .scaleY(1.0f)
                            .translationZ(0)
                            .start();
                }
            }
        }
    };
    private LinearLayout top;
    /**
     * These static fields are overwritten from intent extras in every onCreate, and code reads
     * them through the class name, as play_next_video does with isMSKT and isYYGJ.
     */
    public static String topic_filePath = null;
    public static boolean isYYGJ = false;
    public static boolean isMSKT = false;
    public static boolean isTopic = false;
    public static boolean isNamiVideo = false;
    public static boolean isJimeiVideo = false;
    public static boolean isDirectPlay = false;
    /**
     * Set in initDatas when the custom ISBN is one of HIDE_CUSTOMISBN.
     */
    public static boolean hideDownloadButton = false;
    private FrameLayout player_control_ui_full;
    private TextView title;
    private RelativeLayout time_bg;
    private RelativeLayout rl_full_screen;
    private LinearLayout ll_speed, ll_speed_full;
    private TextView tv_speed_switch_full;
    private TextView tv_speed_switch;
    private ImageView exo_fullscreen_exit, exo_fullscreen_enter;
    private ImageView video_lock_icon;
    private ImageView video_menu;
    /**
     * Read from the intent and then replaced by the application's token; search_topic sends it as
     * the "token" header.
     */
    String topic_token = null;
    LinearLayout ll_msg_toast;
    TextView tv_message;
    private GestureDetector mGestureDetector;
    private View showPlayerLoading;
    private TextView tv_player_time;
    /**
     * Player position captured when a finger goes down and again on the first move of a drag; the
     * seek preview is measured from it.
     */
    long currentPostion;
    /**
     * Duration in milliseconds, read when the player reaches STATE_READY. It stays zero until
     * then, which is why the progress-bar division checks it first.
     */
    private long totalTime;
    private RecyclerView mRecyclerView_full;
    /**
     * Top of the brightness scale: window brightness 0..1 is handled as 0..255.
     */
    static final int maxBriggness = 255;
    private int currentVolume, maxVolume, currentBrightness;
    private AudioManager audioManager;
    SimpleExoPlayer player;
    private Handler handler;
    /**
     * Length of the shorter screen side in pixels; a drag of this length spans the full volume or
     * brightness range.
     */
    private double touchRange;
    /**
     * Delays in ms. DELAY_TIME hides the overlays after a drag starts; CLOSE_TIME hides the speed
     * panel, the toast and the overlays after other actions.
     */
    static final int DELAY_TIME = 5000;
    static final int CLOSE_TIME = 3000;
    /**
     * Handler message codes. MSG_JIMEI_RESULT equals the literal 100 that the certificate worker
     * threads put in msg.what.
     */
    static final int MSG_CLOSE_SPEED_UI = 1;
    static final int MSG_CLOSE_FULLSCREEN_UI = 2;
    static final int MSG_CLOSE_MSG = 3;
    static final int MSG_AUTO_REPLAY = 200;
    static final int MSG_JIMEI_RESULT = 100;
    String real_path;
    DefaultDataSourceFactory mediaDataSourceFactory;
    /**
     * Playback failures since the last restart. onPlayerError retries while the count is below 2.
     * The network receiver and MSG_AUTO_REPLAY restart playback when it is at least 1, then reset
     * it to 0.
     */
    int errorTimes;
    /**
     * Path or URL of the item being played, set from the "path" extra in onNewIntent. playVideo
     * picks the media source from its form, and the resume key falls back to its last segment.
     */
    String url;
    private long unitLength;
    String origning_path;
    static final int MSG_PLAY_NEXT = 4;
    static final int MSG_PLAY_CURRENT = 5;
    /**
     * Index into the adapter's data set of the item being played. It is updated by auto-advance,
     * by play_jimei and by the "position" extra.
     */
    int current_position = 0;
    ArrayList<JimeiVideoParcel> list_jimei_video = new ArrayList<>();
    ArrayList<HashMap<String, String>> list_nami_video = new ArrayList<>();
    String jimei_video_category = null;
    String jimei_video_name = null;
    String jimei_video_album = null;
    public static boolean isTeacherStyle = false;
    /**
     * No-network dialog, created once by showAlertdialog and shown again on later calls; the
     * receiver cancels it when a connection appears.
     */
    WIFI_Listener.MyDialog myDialog = null;
    /**
     * Store of resume positions, keyed by file name or by URL tail; it is obtained in onNewIntent
     * before initializePlayer reads it.
     */
    SharedPreferences sp;
    /**
     * Counts playVideo calls that reached a prepare. In plain mode the first call loads without
     * starting, and later calls start playback and hide the list.
     */
    int is_boot = 0;
    /**
     * Set when onCreate finds no network, so the receiver starts playback once a connection
     * appears even if no error was recorded.
     */
    boolean startNoNetwork = false;
    private String customIsbn = null;
    /**
     * Custom ISBN values for which initDatas sets hideDownloadButton.
     */
    String[] HIDE_CUSTOMISBN = {"dsxttb"};
    private static final int PAGE = 2;
    JmkidResourcesManager mJmkidResourcesManager;
    private PlatSignatureWrapper mPlatformSignature;
    private static final int PERMISSIONS_CODE = 1;
    private static final int RESUIL_PERMISSIONS_CODE = 100;
    /**
     * Three permissions requested together; onRequestPermissionsResult expects one result for each
     * of them.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Extra key and values carried by ACTION_CLOSE_SYSTEM_DIALOGS; the receiver finishes the
     * activity only for the home-key reason.
     */
    final String SYSTEM_DIALOG_REASON_KEY = "reason";
    final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";
    final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
    /**
     * First visible list row, refreshed when the list's scroll state changes. onNewIntent
     * subtracts it from current_position because getChildAt counts only attached rows; for
     * example, with rows 4..9 on screen, item 7 is child 3.
     */
    int firstItemPosition = 0;
    int lastItemPosition = 0;
    /**
     * Keeps firstItemPosition and lastItemPosition current. Only a LinearLayoutManager offers the
     * lookup, so any other manager leaves the old values in place.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // 记录当前可见条目范围
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager instanceof LinearLayoutManager) {
                LinearLayoutManager linearManager = (LinearLayoutManager) layoutManager;
                firstItemPosition = linearManager.findFirstVisibleItemPosition();
                lastItemPosition = linearManager.findLastVisibleItemPosition();
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }
    };
    private BroadcastReceiver networkReceiver;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On API 21 and above, lays content out behind a transparent status bar; every version
        // keeps the screen on during playback.
        Window window = getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            int flag = WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
            window.addFlags(flag);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        setContentView(R.layout.activity_video_topic);
        mContext = this;
        Intent intent = getIntent();

        showPlayerLoading = findViewById(R.id.progressBar1);
        // Reads the launch extras. The static flags decide which data source initDatas uses and
        // how playVideo builds the media.
        topic_filePath = intent.getStringExtra("url");
        topic_token = intent.getStringExtra("token");
        isTopic = intent.getBooleanExtra("isTopic", false);
        isYYGJ = intent.getBooleanExtra("isYYGJ", false);
        isMSKT =  intent.getBooleanExtra("isMSKT", false);
        isTeacherStyle =  intent.getBooleanExtra("isTeacherStyle", false);
        isNamiVideo =  intent.getBooleanExtra("isNamiVideo", false);
        isDirectPlay =  intent.getBooleanExtra("isDirectPlay", false);
        isJimeiVideo = intent.getBooleanExtra("isJimeiVideo", false);
        if(isTeacherStyle){
            // Teacher-style launches pass an encrypted URL, which initDatas decrypts.
            origning_path =  intent.getStringExtra("url");
        }
        topic_token = DemoApplication.getInstance().mToken;
        // Handler on the main looper, so messages from OkHttp callbacks and worker threads can
        // touch views.
        handler = new Handler(mContext.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what){
                    // Speed panel timeout: hides both speed panels and shows the full-screen
                    // controls again.
                    case MSG_CLOSE_SPEED_UI:
                        ll_speed.setVisibility(View.INVISIBLE);
                        ll_speed_full.setVisibility(View.INVISIBLE);
                        player_control_ui_full.setVisibility(View.VISIBLE);
                        break;
                    // Overlay timeout, scheduled by touches and drags.
                    case MSG_CLOSE_FULLSCREEN_UI:
                    {
                        top.setVisibility(View.GONE);
                        time_bg.setVisibility(View.GONE);
                        rl_full_screen.setVisibility(View.GONE);
                    }
                        break;
                    case MSG_CLOSE_MSG:
                    {
                        ll_msg_toast.setVisibility(View.GONE);
                    }
                        break;
                    // Auto-advance after an item ends. The index moves first and the bound check
                    // comes after. With 3 items and current_position 2, the index becomes 3, fails
                    // the check, and playback pauses instead of loading another item.
                    case MSG_PLAY_NEXT:
                        current_position++;
                        if(current_position>0 && current_position<mAdaper.getDataSet().size()){
                            mAdaper.setItemChecked(current_position, true);
                            mAdaper.notifyDataSetChanged();
                            play_next_video();
                        }else {
                            showPlayerLoading.setVisibility(View.GONE);
                            player.setPlayWhenReady(false);
                        }
                        Log.d(TAG, "2 current_position:"+current_position);
                        break;

                    // Replays the item at the current index without moving it.
                    case MSG_PLAY_CURRENT:
                    {
                        play_next_video();
                        Log.d(TAG, "22 current_position:"+current_position);
                    }
                        break;
                        // Restart after an error, only when at least one failure is recorded;
                        // errorTimes returns to 0 after the restart.
                        case MSG_AUTO_REPLAY:
                {
                    if(errorTimes>=1) {
                        startMediaService();
                        playVideo();
                        errorTimes = 0;
                    }
                }
                break;
                // Result of initCertInfo from a worker thread. Zero makes play_jimei build the
                // list and start the chosen item; any other value is only logged.
                case MSG_JIMEI_RESULT:
                    Log.e(TAG, "msg.arg1:"+msg.arg1);
                    if(msg.arg1 == 0){
                        play_jimei();
                    }
                    break;
                     default:
                        break;
                }
            }
        };

        // Adapter shared by the list and play_next_video; it receives this activity as its
        // callback.
        mAdaper = new VideoTopicAdapter(this);

        mAdaper.setCallback(this);

        mRecyclerView_full = (RecyclerView) findViewById(R.id.recycler_view_full);

        linearLayoutManager_full = new LinearLayoutManager(this);
        linearLayoutManager_full.setOrientation(LinearLayoutManager.VERTICAL);

        mRecyclerView_full.setLayoutManager(linearLayoutManager_full);
        mRecyclerView_full.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        mRecyclerView_full.setAdapter(mAdaper);
        // The same RecyclerView serves as both the full-screen list and mRecyclerView, so the
        // scroll listener and the focus logic in onNewIntent act on it.
        mRecyclerView = mRecyclerView_full;
        mRecyclerView.addOnScrollListener(scrollListener);

        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        if (audioManager != null) {

            // Upper bound for the volume gesture.
            maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        } // 获取系统最大音量
        if(isTeacherStyle){
            findViewById(R.id.rl_video_menu_in_player_full).setVisibility(View.GONE);
        }
        findViewById(R.id.exo_fullscreen_exit).setVisibility(View.GONE);
        // Requests transient audio focus for music. onAudioFocusChange ignores later changes, and
        // onDestroy abandons the focus.
        audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        errorTimes = 0;

        tv_normal_ui = (RelativeLayout) findViewById(R.id.tv_normal_ui);
        urlView = (PlayerView) findViewById(R.id.ijkPlayer);
        urlfullView = (PlayerView) findViewById(R.id.tv_fullscreen_Player);
        exo_fullscreen_exit = (ImageView) findViewById(R.id.exo_fullscreen_exit);
        mGestureDetector = new GestureDetector(this, new MyGestureListener());

        tv_normal_ui = (RelativeLayout) findViewById(R.id.tv_normal_ui);
        urlView = (PlayerView) findViewById(R.id.ijkPlayer);
        urlfullView = (PlayerView) findViewById(R.id.tv_fullscreen_Player);
        exo_fullscreen_exit = (ImageView) findViewById(R.id.exo_fullscreen_exit);

        if(isTopic){
            exo_fullscreen_exit.setVisibility(View.INVISIBLE);
        }
        top = (LinearLayout) findViewById(R.id.top);
        ll_speed = (LinearLayout) findViewById(R.id.ll_speed);
        ll_speed_full = (LinearLayout) findViewById(R.id.ll_speed_full);
        ll_unit_list = (LinearLayout) findViewById(R.id.ll_unit_list);

        tv_speed_switch_full = (TextView) findViewById(R.id.tv_speed_switch_full);
        video_lock_icon = (ImageView) findViewById(R.id.video_lock_icon);
        video_menu = (ImageView) findViewById(R.id.video_menu);
        tv_player_time = (TextView) findViewById(R.id.tv_player_time);
        progressbar_time = (ProgressBar) findViewById(R.id.progressbar_time);
        time_bg = (RelativeLayout) findViewById(R.id.time_bg);
        rl_full_screen = (RelativeLayout) findViewById(R.id.rl_full_screen);
        player_control_ui_full = (FrameLayout) findViewById(R.id.player_control_ui_full);

        // touchRange uses the shorter side, so a drag across it covers the whole volume or
        // brightness range whatever the orientation.
        this.screenWidth = this.getResources().getDisplayMetrics().widthPixels;
        screenHeight = this.getResources().getDisplayMetrics().heightPixels;
        touchRange = Math.min(screenHeight, screenWidth);
        // Highlights the 1X entry as the starting speed.
        set_speed_color("1X");

        // While locked, touches on the overlay are consumed and the overlay hide is scheduled;
        // while unlocked, the touch passes on.
        rl_full_screen.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (is_lock) {
                    handler.sendEmptyMessageDelayed(MSG_CLOSE_FULLSCREEN_UI, CLOSE_TIME);
                }
                return is_lock;
            }
        });

        // Starts straight in full-screen mode: the full-screen PlayerView is shown and the normal
        // view and its UI are hidden.
        urlfullView.setVisibility(View.VISIBLE);
        urlView.setVisibility(View.GONE);
        tv_normal_ui.setVisibility(View.GONE);
        isFullscreen = true;
        this.screenWidth = this.getResources().getDisplayMetrics().widthPixels;
        screenHeight = this.getResources().getDisplayMetrics().heightPixels;
        // 切换成全屏的情况下，屏幕的高度就是手机屏幕的宽度
        int temp = screenWidth;
        // After this swap, screenWidth holds heightPixels; the seek scale and the left/right split
        // of vertical drags both use it.
        screenWidth = screenHeight;
        screenHeight = temp;


        video_menu.setVisibility(View.VISIBLE);
        // Registration check runs first. A positive result stores the custom ISBN and moves on to
        // the permission check, which leads to initDatas. A negative result shows a dialog whose
        // button finishes the activity and exits the process.
        mPlatformSignature = new PlatSignatureWrapper(this);
        mPlatformSignature.start(new PlatSignatureWrapper.OnVerify() {
            @Override
            public void onError(boolean result) {
                if (result){
                    customIsbn = mPlatformSignature.getCustomIsbn();

                    requestPermission();
                }else{
                    PlatSignatureWrapper.showDialog(VideoTopicActivity.this,"提示","系统未注册授权，请注册正版软件","确定",new Runnable() {
                        @Override
                        public void run() {
                            finish();
                            System.exit(0);
                        }
                    });
                }
            }
        });
        // Handles connectivity changes, the close-system-dialogs broadcast and a custom play/pause
        // action.
        networkReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                    ConnectivityManager connectivityManager = (ConnectivityManager) context
                            .getSystemService(Context.CONNECTIVITY_SERVICE);
                    Log.d(TAG, "CONNECTIVITY_ACTION");
                    NetworkInfo networkInfo = connectivityManager
                            .getActiveNetworkInfo();
                    if (networkInfo != null) {
                        if (networkInfo.isConnected()) {
                            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                                // The IP lookup runs only while no address is known yet, on either
                                // Wi-Fi or mobile.
                                if(MainActivity.ip == null) {
                                    DiskUtils.getNetIp();
                                }
                                Log.d(TAG, "当前WiFi连接可用 ");
                            } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                                Log.d(TAG, "当前移动网络连接可用 ");
                                if(MainActivity.ip == null) {
                                    DiskUtils.getNetIp();
                                }
                            }

                            Log.d(TAG, "errorTimes:"+errorTimes);

                            // Recovers only when something is waiting: a recorded playback error
                            // or a start without network. In jimei mode after an offline start,
                            // the certificate is initialised first on a worker thread and the
                            // result comes back through MSG_JIMEI_RESULT. Otherwise the media
                            // service is started and the current item is replayed through
                            // play_next_video.
                            if (errorTimes>=1 || startNoNetwork){
                                if(isJimeiVideo && startNoNetwork){
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            int result = mJmkidResourcesManager.initCertInfo(2, "");
                                            Log.e(TAG, "result = " + result);
                                            Message msg = new Message();
                                            msg.what = 100;
                                            msg.arg1 = result;
                                            handler.sendMessage(msg);
                                        }
                                    }).start();
                                }else {
                                    startMediaService();
                                    play_next_video();
                                }
                                errorTimes = 0;
                                startNoNetwork = false;
                            }
                            // Closes the no-network dialog once any connection is up.
                            if(myDialog != null){
                                myDialog.cancel();
                            }
                        } else {
                            Log.d(TAG, "当前没有网络连接，请确保你已经打开网络 ");
                        }
                    } else {   // 无网络
                        Log.d(TAG, "当前没有网络连接，请确保你已经打开网络 ");
                    }
                }else  if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
                    String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
                    if (reason != null) {
                        // A home press finishes the activity; the recent-apps reason is only
                        // logged.
                        if (reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY)) {
                            // 短按Home键
                            Log.e(TAG, "home key down....");
                            finish();
                        }else if (reason.equals(SYSTEM_DIALOG_REASON_RECENT_APPS)) {
                            // 长按Home键或 activity切换键
                            Log.e(TAG, "home long key down...");
                        }
                    }
                }else if("com.garsavel.video.ctl".equals(action)) {
                    // Custom control broadcast: isPlay true resumes and false pauses. A broadcast
                    // that arrives before the player exists has no effect.
                    boolean isPlay = intent.getBooleanExtra("isPlay", false);
                    if(player!=null) {
                        player.setPlayWhenReady(isPlay);
                    }
                }
            }
        };
        // 注册广播
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        filter.addAction("com.garsavel.video.ctl");
        // Registered here and unregistered in onDestroy.
        registerReceiver(networkReceiver, filter);
        // With no network the dialog shows now, and startNoNetwork lets the receiver start
        // playback later.
        if(!showAlertdialog()){
            startNoNetwork = true;
        }
    }
    /**
     * Builds the playlist for the launch mode and creates the player; it runs after permissions
     * are granted. The topic/teacher branches and the jimei/nami branches are separate if-chains,
     * so one from each can run. The player is created last, after a branch may already have
     * started an asynchronous request; playback itself begins in onNewIntent.
     */
    void initDatas(){
        Intent intent = getIntent();
        if(MainActivity.isInList(customIsbn, HIDE_CUSTOMISBN)){
            hideDownloadButton = true;
        }else {
            hideDownloadButton = false;
        }
        // Topic mode needs a token, a URL and the flag; the list then arrives asynchronously
        // through search_topic.
        if(!TextUtils.isEmpty(topic_token) && !TextUtils.isEmpty(topic_filePath) && isTopic){
            search_topic();
        }else if(!TextUtils.isEmpty(origning_path) && isTeacherStyle){
            try {
                real_path = CommonUtil.decryptUrl(origning_path);
                Log.d(TAG, "real_path ="+real_path);
                real_path = URLDecoder.decode(real_path, "utf-8");
                // Switches https to http before playing.
                real_path = real_path.replace("https://", "http://");
                Log.i("zzj", "path: "+real_path);
                // The path needs at least two segments, because typeStr is the second-to-last one.
                String[] arr = real_path.split("/");
                String fileName = arr[arr.length-1];
                if(fileName.contains(".mp4")){
                    fileName = fileName.substring(0, fileName.indexOf(".mp4"));
                }
                if(fileName.contains(".MSKT")){
                    fileName = fileName.substring(0, fileName.indexOf(".MSKT"));
                }
                if(fileName.contains("_ISBN")){
                    fileName = fileName.substring(0, fileName.indexOf("_ISBN"));
                }

                List<HashMap<String, String>> list = new ArrayList<>();
                String typeStr = arr[arr.length-2];
                HashMap<String, String> item = new HashMap<String, String>();
                item.put("ida2a2", "");
                item.put("typeStr", typeStr);
                item.put("fileName", fileName);
                item.put("fileSize", "1000");
                item.put("filePath", real_path);
                list.add(item);
                mAdaper.updateData(list);
                intent = new Intent();
                intent.setComponent(new ComponentName("com.garsavel.online_study.nearme.gamecenter", "com.garsavel.mskt.video.VideoTopicActivity"));
                if (VideoTopicAdapter.isEncryptedFile(real_path) || real_path.contains(".MSKT")) {
                    intent.putExtra("path", VideoTopicAdapter.getEncodeUrl(real_path));
                }else {
                    intent.putExtra("path", real_path);
                }
                intent.putExtra("position", current_position);
                try {
                    mContext.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        // Jimei mode receives the whole catalogue as a JSON array extra. When no category is
        // passed, a fixed category, album and name are used. The resource manager's certificate
        // init runs off the main thread, and its result drives play_jimei through
        // MSG_JIMEI_RESULT.
        if(isJimeiVideo) {//集美视频
            jimei_video_category = intent.getStringExtra("jimei_video_category");
            jimei_video_album = intent.getStringExtra("jimei_video_album");
            jimei_video_name = intent.getStringExtra("jimei_video_name");
            String strJsonArray = intent.getStringExtra("jimei_video_array");
            Log.e(TAG, "strJsonArray:" + strJsonArray);
            try {
                list_jimei_video.clear();
                list_jimei_video = (ArrayList<JimeiVideoParcel>) JSON.parseArray(strJsonArray, JimeiVideoParcel.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (TextUtils.isEmpty(jimei_video_category)) {
                jimei_video_category = "视频动画";
                jimei_video_album = "古诗新唱";
                jimei_video_name = "梅花";
            }
            mJmkidResourcesManager = JmkidResourcesManager.getInstance(getApplicationContext());
            mAdaper.setmJmkidResourcesManager(mJmkidResourcesManager);

            new Thread(new Runnable() {
                @Override
                public void run() {
                    int result = mJmkidResourcesManager.initCertInfo(2, "");
                    Log.e(TAG, "result = " + result);
                    Message msg = new Message();
                    msg.what = 100;
                    msg.arg1 = result;
                    handler.sendMessage(msg);
                }
            }).start();
        }else if(isNamiVideo) {//纳米视频
            String interfaceData = intent.getStringExtra("listData");
            JSON.parse(interfaceData);
            try {
                list_nami_video.clear();
                JSONArray ja = new JSONArray(interfaceData);
                for (int i = 0; i < ja.length(); i++) {
                    HashMap<String, String> item = new HashMap<String, String>();
                    item.put("ida2a2", String.valueOf(i));
                    item.put("typeStr", "纳米视频");
                    item.put("fileName", ja.getJSONObject(i).optString("title"));
                    if(isDirectPlay) { //直接播放
                        item.put("filePath", ja.getJSONObject(i).optString("video_url")+"&vga=FHD");
                    }else{
                        item.put("filePath", ja.getJSONObject(i).optString("video_url"));
                    }
                    list_nami_video.add(item);
                }

                mAdaper.updateData(list_nami_video);
                if(isDirectPlay) {
                    ll_unit_list.setAnimation(AnimationUtils.loadAnimation(mContext, R.anim.pop_right_to_left));
                    ll_unit_list.setVisibility(View.VISIBLE);
                }
                // Starting row from the "position" extra, defaulting to the first row.
                current_position = intent.getIntExtra("position", 0);

                play_next_video();
                mAdaper.setItemChecked(current_position, true);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        // Jimei mode uses an adaptive track selector, a user agent built from the app label, and
        // extension renderers preferred. The mediaDataSourceFactory built here is the one
        // playVideo needs for HLS. Other modes use the default renderers, selector and load
        // control.
        if(isJimeiVideo) {

            DefaultBandwidthMeter bandwidthMeter = DefaultBandwidthMeter.getSingletonInstance(this);
            String userAgent = Util.getUserAgent(this, getApplicationName());
            mediaDataSourceFactory = new DefaultDataSourceFactory(this, bandwidthMeter,
                    new DefaultHttpDataSourceFactory(userAgent, bandwidthMeter));

            AdaptiveTrackSelection.Factory videoTrackSelectionFactory =
                    new AdaptiveTrackSelection.Factory();
            DefaultTrackSelector trackSelector = new DefaultTrackSelector(this, videoTrackSelectionFactory);
            player = ExoPlayerFactory.newSimpleInstance(new DefaultRenderersFactory(this).setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER), trackSelector);
        }else {
            player = ExoPlayerFactory.newSimpleInstance(new DefaultRenderersFactory(this), new DefaultTrackSelector(this), new DefaultLoadControl());

        }
    }
    /**
     * Two chained GETs, both with the token header. The first returns JSON whose data.url, once
     * decrypted, points at a menu; the second returns an array of {id, filename, filesize}. Each
     * entry's filePath is the topic URL with "menu.json" replaced by the filename, so
     * ".../t1/menu.json" and "a.MSKT" give ".../t1/a.MSKT". The rows then replace the adapter
     * data, row 0 is checked, the list slides in, and play_next_video starts the current index.
     */
    void search_topic() {
        String url = topic_filePath;
        // For this one custom ISBN the request goes to the other host.
        if("gmydzdxt".equals(DemoApplication.customISBN)){
            url = url.replace("http://api.primary.example","http://api.secondary.example");
        }
        Log.e("zzj", "search_topic url = " + url + " customIsbn = " + customIsbn);
        String finalUrl = url;
        OkHttpUtils
                .get()
                .addHeader("token",topic_token)
                .tag(this)
                .url(url)
                .build()
                .execute(new StringCallback()
                {
                    @Override
                    public void onError(Call call, Exception e, int id)
                    {
                        // On a request failure the spinner hides and the no-network dialog appears
                        // only if the device is offline.
                        showPlayerLoading.setVisibility(View.GONE);
                        showAlertdialog();

                    }

                    @Override
                    public void onResponse(String response, int id)
                    {
                        Log.e("zzj", "response = " + response);
                       List<HashMap<String, String>> list = new ArrayList<>();
                        try
                        {
                            JSONObject jo = null;
                            try {
                                jo = new JSONObject(response);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // A missing or unparsable body leaves jo or data null, and the outer
                            // catch logs the exception.
                            String dataUrl = jo.optJSONObject("data").optString("url");
                            if(!TextUtils.isEmpty(dataUrl)) {
                                try {
                                    String url = CommonUtil.decryptUrl(dataUrl);
                                    OkHttpUtils
                                            .get()
                                            .addHeader("token",topic_token)
                                            .tag(this)
                                            .url(url)
                                            .build()
                                            .execute(new StringCallback()
                                            {
                                                @Override
                                                public void onError(Call call, Exception e, int id)
                                                {
                                                    Logger.getLogger().e("1 getOnlineDownUrl onError=" + e);
                                                }
                                                @Override
                                                public void onResponse(String response, int id)
                                                {
                                                    // A malformed array keeps the rows gathered so far,
                                                    // and the list is still applied. With no rows at
                                                    // all, play_next_video does nothing because its
                                                    // bound check fails.
                                                    try
                                                    {
                                                        JSONArray ja = new JSONArray(response);
                                                        int total = ja.length();
                                                        Log.e("zzj", "ja = " + ja.length() + ",total=" + total);
                                                        for (int i =0;i<ja.length();i++){
                                                            JSONObject js = ja.getJSONObject(i);
                                                            String itemId = js.optString("id");
                                                            String filename = js.optString("filename");
                                                            String filesize = js.optString("filesize");
                                                            String url = finalUrl.replace("menu.json",filename);
                                                            HashMap<String, String> item = new HashMap<String, String>();
                                                            item.put("ida2a2", itemId);
                                                            item.put("typeStr", mContext.getString(R.string.zhuantishiping));
                                                            item.put("fileName", filename);
                                                            item.put("fileSize", filesize);
                                                            item.put("filePath", url);
                                                            list.add(item);
                                                        }
                                                    } catch (Exception e)
                                                    {

                                                    }
                                                    mAdaper.updateData(list);
                                                    mAdaper.setItemChecked(0, true);
                                                    mAdaper.notifyDataSetChanged();
                                                    ll_unit_list.setAnimation(AnimationUtils.loadAnimation(mContext, R.anim.pop_right_to_left));
                                                    ll_unit_list.setVisibility(View.VISIBLE);
                                                    play_next_video();
                                                }
                                            });
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            // Logged before the inner request answers, so the size reflects the
                            // earlier data.
                            FileDownloadLog.d(this, "list = " +mAdaper.getDataSet().size());
                        } catch (Exception e)
                        {
                            FileDownloadLog.d(this, "JSONException = " + e.getMessage());
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Screen lock state. While true, gestures do not change volume, brightness or position,
     * overlay touches are consumed, and the controls stay hidden.
     */
    private boolean is_lock = false;
    /**
     * Toggles the lock. Unlocking shows the controls again; locking hides the top bar, slides the
     * list out if it is showing, and hides the controls. Each change shows a short message in the
     * in-layout toast.
     */
    void set_lock(){
        if(is_lock){
            is_lock = false;
            video_lock_icon.setBackgroundResource(R.drawable.video_unlock);
            player_control_ui_full.setVisibility(View.VISIBLE);
            show_msg_toast("屏幕已解锁");
        }else{
            is_lock = true;
            video_lock_icon.setBackgroundResource(R.drawable.video_lock);
            top.setVisibility(View.GONE);
            if(ll_unit_list.getVisibility()==View.VISIBLE) {
                ll_unit_list.setAnimation(AnimationUtils.loadAnimation(mContext, R.anim.pop_left_to_right));
                ll_unit_list.setVisibility(View.GONE);
            }
            player_control_ui_full.setVisibility(View.GONE);
            show_msg_toast("屏幕已锁定");
        }
    }
    /**
     * Parallel arrays: index i in both id arrays is the same speed as speedStrings[i].
     */
    int[] speedRes = new int[] {R.id.speed_05,R.id.speed_075,R.id.speed_1,R.id.speed_125,R.id.speed_15,R.id.speed_2};
    int[] speedRes_full = new int[] {R.id.speed_05_full,R.id.speed_075_full,R.id.speed_1_full,R.id.speed_125_full,R.id.speed_15_full,R.id.speed_2_full};
    String[] speedStrings = new String[] {"0.5X","0.75X","1X","1.25X","1.5X","2X"};
    String currentSpeed = "1X";
    /**
     * Colours the entry whose label text equals str in both panels and sets the rest to white. str
     * must match the label exactly, e.g. "1.5X".
     */
    void set_speed_color(String str){
        for (int i=0;i<speedRes.length;i++)
        {
            TextView tv = (TextView) findViewById(speedRes[i]);
            TextView tv1 = (TextView) findViewById(speedRes_full[i]);
            if (str.equals(tv.getText().toString())){
                tv.setTextColor(mContext.getResources().getColor(R.color.color_speed_selected));
                tv1.setTextColor(mContext.getResources().getColor(R.color.color_speed_selected));
            }else {
                tv.setTextColor(mContext.getResources().getColor(R.color.white));
                tv1.setTextColor(mContext.getResources().getColor(R.color.white));
            }
        }
    }
    /**
     * Shows msg in the in-layout toast and restarts its 3 s hide timer, so a quick second call
     * stays visible for the full time.
     */
    void show_msg_toast(String msg){
        ll_msg_toast = (LinearLayout) findViewById(R.id.ll_msg_toast);
        tv_message = (TextView) findViewById(R.id.tv_message);
        tv_message.setText(msg);
        ll_msg_toast.setVisibility(View.VISIBLE);
        handler.removeMessages(MSG_CLOSE_MSG);
        handler.sendEmptyMessageDelayed(MSG_CLOSE_MSG,CLOSE_TIME);
    }
    /**
     * Time of the last auto-advance, used to ignore a second ended report that arrives within 2 s.
     */
    private long play_end_time = 0;
    @Override
    public void onPlayerStateChanged(boolean playWhenReady,int playbackState) {
        Logger.getLogger().e("onPlayerStateChanged playbackState=" + playbackState);
        if(playbackState == Player.STATE_ENDED){//播放完成后 清理poi数据
            try{
                if(mAdaper!=null &&  mAdaper.getDataSet()!=null && current_position>=0 && current_position<mAdaper.getDataSet().size()) {
                    String k = mAdaper.getDataSet().get(current_position).get("fileName");
                    sp.edit().remove(k).apply();
                }else{
                    // Fallback key is the URL from its last "/", e.g. "/b.mp4" for ".../a/b.mp4".
                    // Any exception here is only logged.
                    sp.edit().remove(url.substring(url.lastIndexOf("/"))).apply();
                }
            }catch (Exception e) {
                e.printStackTrace();
            }
            Log.d(TAG,"current_position:"+current_position+" playWhenReady:"+playWhenReady+" playbackState:"+playbackState);
            // 2 s debounce: two ended reports 500 ms apart queue only one advance.
            if(playWhenReady && (System.currentTimeMillis() - play_end_time > 2000)){ //播放完成自动播放下一个节目
                handler.sendEmptyMessage(MSG_PLAY_NEXT);
                play_end_time = System.currentTimeMillis();
            }
        }else if(playbackState == Player.STATE_READY){
            showPlayerLoading.setVisibility(View.GONE);
            totalTime = player.getDuration();
            int length_bar = screenWidth;
            Log.e(TAG+"1", "总时长是:" + totalTime+"--"+length_bar+"--"+unitLength);
        }else if(playbackState == Player.STATE_BUFFERING){
            showPlayerLoading.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPlayerError(PlaybackException error) {
        showAlertdialog();
        if(errorTimes < 2) {
            errorTimes++;
            startMediaService();
            playVideo();
        }
    }
    /**
     * Two-button dialog. Passing null for btn1 hides the retry button. The cancel button closes
     * the dialog and finishes the activity; the retry button restarts the service and prepares the
     * current url again.
     */
    private void alertDialog(String msg, final String btn1, String btn2){
        final Dialog dlg = new Dialog(this, R.style.Theme_dialog);
        View view = LayoutInflater.from(this).inflate(R.layout.login_msg, null);
        TextView tv_msg = (TextView) view.findViewById(R.id.dialog_Msg);
        tv_msg.setText(msg);
        final Button btn_sure = (Button) view.findViewById(R.id.msg_sure);
        final Button btn_cancel = (Button) view.findViewById(R.id.msg_cancel);
        if(btn1 == null){
            btn_sure.setVisibility(View.GONE);
        }else{
            btn_sure.setText(btn1);
        }
        btn_cancel.setText(btn2);
        btn_cancel.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View view)
            {
                dlg.cancel();
                finish();
            }
        });

        btn_sure.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View view)
            {
                dlg.cancel();
                startMediaService();
                playVideo();
            }
        });

        dlg.setContentView(view);
        dlg.show();
    }
    @Override
    protected void onPause() {
        super.onPause();
        try {
            if(player!=null) {
                Log.d(TAG,"onPause XXXX player.getCurrentPosition():"+player.getCurrentPosition() + "player.getDuration():"+player.getDuration()+" url:"+url);
                // At the end position nothing is saved, so the removal made when the item ended
                // stays in effect.
                if(player.getCurrentPosition() < player.getDuration()) {
                    try {
                        if(mAdaper!=null && mAdaper.getDataSet()!=null && current_position>=0 && current_position<mAdaper.getDataSet().size()) {
                            String k = mAdaper.getDataSet().get(current_position).get("fileName");
                            sp.edit().putLong(k, player.getCurrentPosition()).apply();
                        }else{
                            sp.edit().putLong(url.substring(url.lastIndexOf("/")), player.getCurrentPosition()).apply();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                player.setPlayWhenReady(false);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");

        // Redraws every row when the activity returns to the front.
        if(mAdaper!=null){
            mAdaper.notifyDataSetChanged();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Releases the audio focus, the player, the signature helper and the receiver registered
        // in onCreate.
        super.onDestroy();
        if(audioManager!=null) {
            audioManager.abandonAudioFocus(this);
        }
        if (player != null) {
            player.removeListener(this);
            player.release();
        }
        if (mPlatformSignature != null)
        {
            mPlatformSignature.release();
        }
        unregisterReceiver(networkReceiver);
    }

    /**
     * True only when an active network exists and reports connected.
     */
    private boolean network() {
        ConnectivityManager cm = (ConnectivityManager) VideoTopicActivity.this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (info == null) {
            return false;
        }
        if (info.isConnected()) {
            return true;
        }

        return false;
    }
    /**
     * Returns true when online. When offline it shows the no-network dialog, creating it on first
     * use and re-showing it afterwards, and returns false.
     */
    private boolean showAlertdialog(){
        if(!network()) {
            WIFI_Listener wifi_listener = new WIFI_Listener(VideoTopicActivity.this);
            Log.d(TAG, "myDialog:"+myDialog);
            if(myDialog==null) {
                myDialog = wifi_listener.showNoNetworkDialog();
            }else{
                myDialog.show();
            }
            return false;
        }
        return true;
    }
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        url = intent.getStringExtra("path");
        if(!TextUtils.isEmpty(url)) {
            try {
                Log.d(TAG, "onNewIntent url:" + URLDecoder.decode(url, "utf-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        current_position = intent.getIntExtra("position", 0);
        errorTimes = 0;
        setSpeed(1.0f);
        set_speed_color("1X");
        tv_speed_switch_full.setText(getString(R.string.speed_times));
        Log.d(TAG, "3 current_position:"+current_position);

        // An intent that arrives before the list has rows changes only the resets above.
        if(!TextUtils.isEmpty(url) && mAdaper.getDataSet().size()>0) {
            audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
            if (audioManager != null) {

                maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            } // 获取系统最大音量
            audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            urlView = (PlayerView) findViewById(R.id.ijkPlayer);
            urlfullView = (PlayerView) findViewById(R.id.tv_fullscreen_Player);
            showPlayerLoading.setVisibility(View.VISIBLE);
            sp = getSharedPreferences("mstk", MODE_PRIVATE);
            Log.e("zzj", " url=" + url);
            initializePlayer();
            startMediaService();
            playVideo();
            String currentName = null;
            try {
                currentName = mAdaper.getDataSet().get(current_position).get("fileName");
                // Strips "_ISBN..." and the ".MSKT" and ".mp4" extensions for display, e.g.
                // "Poem_ISBN12.mp4" becomes "Poem".
                if(currentName.contains("_ISBN")){
                    currentName = currentName.substring(0,currentName.indexOf("_ISBN"));
                }
                currentName = currentName.replace(".MSKT","");
                currentName = currentName.replace(".mp4","");
            }catch (Exception e){
                e.printStackTrace();
            }
            ((TextView)findViewById(R.id.title_in_player_full)).setText(Html.fromHtml(currentName));
            // Focus is posted to run after layout, because getChildAt counts only rows attached to
            // the screen; the index is taken relative to the first visible row.
            if(mRecyclerView != null &&  current_position-firstItemPosition>0){
                try {
                    mRecyclerView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Log.i(TAG,"onNewIntent current_position: "+current_position+" firstItemPosition: "+firstItemPosition);
                            if( mRecyclerView.getChildAt(current_position - firstItemPosition)!=null) {
                                mRecyclerView.getChildAt(current_position - firstItemPosition).requestFocus();
                            }
                        }
                    }, 0);
                }catch (Exception e){
                    e.printStackTrace();
                }
        }
            Log.d(TAG, "4 current_position:"+current_position);
        }
    }
    /**
     * Looks up the saved resume position, attaches the listener, sets play-when-ready and seeks,
     * all before playVideo prepares the source. It then binds the player to the view for the
     * current mode. onNewIntent calls it for every item.
     */
    private void initializePlayer() {

        long poi = 0;
        try {
            // Same key rule as onPause and onPlayerStateChanged: the row's fileName when the index
            // is valid, else the URL tail. A missing key gives 0, the start.
            if(mAdaper!=null && mAdaper.getDataSet()!=null && current_position>=0 && current_position<mAdaper.getDataSet().size()){
                String k = mAdaper.getDataSet().get(current_position).get("fileName");
                poi =  sp.getLong(k, 0);
            }else if(!TextUtils.isEmpty(url)) {
                poi =  sp.getLong(url.substring(url.lastIndexOf("/")), 0);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        Log.d(TAG,"initializePlayer XXXX  url:"+url+" poi:"+poi);

        player.addListener(this);
        player.setPlayWhenReady(true);
        player.seekTo(poi);

        // isFullscreen is true from onCreate, so the full-screen view gets the player; only one of
        // the two views holds it at a time.
        if (isFullscreen) {
            urlfullView.setPlayer(player);
            urlView.setPlayer(null);
        } else {
            urlfullView.setPlayer(null);
            urlView.setPlayer(player);
        }
    }
    /**
     * Starts a media service in another package by explicit class name; any failure to start is
     * swallowed so playback continues.
     */
    private void startMediaService() {
        /* 启动底层播放服务 */
        Intent intent = new Intent();
        intent.setClassName("com.garsavel.launcher", "com.garsavel.system.mediaserver.JhtMediaService");
        try {
            startService(intent);
        }catch (Exception e){

        }
    }
    /**
     * Builds and prepares a source for url according to mode. Jimei prepares HLS only when url
     * contains ".m3u8"; otherwise nothing is prepared. Nami uses a progressive source over HTTP
     * with 15 s timeouts and cross-protocol redirects. Other modes use buildMediaSource for
     * http/https and a local file source for anything else. prepare is called with (false, false),
     * which keeps the position, so the seek from initializePlayer holds.
     */
    private void playVideo() {
        if(!TextUtils.isEmpty(url)) {
            MediaSource mediaSource = null;
            if(isJimeiVideo) {
                Uri uri = Uri.parse(url);
                if (url.contains(".m3u8")) {
                    mediaSource = new HlsMediaSource.Factory(mediaDataSourceFactory).createMediaSource(MediaItem.fromUri(uri));
                }
                if (mediaSource != null) {
                    player.prepare(mediaSource, false, false);
                }
            }else if(isNamiVideo) {
                Uri uri = Uri.parse(url);
                DefaultBandwidthMeter bandwidthMeter = DefaultBandwidthMeter.getSingletonInstance(this);
                DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this, bandwidthMeter, new DefaultHttpDataSourceFactory("exoplayer-codelab", null,
                        15000 /* connectTimeoutMillis in milliseconds */,
                        15000 /* readTimeoutMillis in milliseconds */,
                        true/* allowCrossProtocolRedirects */));
                ExtractorMediaSource.Factory sour = new ExtractorMediaSource.Factory(dataSourceFactory);
                mediaSource = sour.createMediaSource(uri);
                player.prepare(mediaSource, false, false);
            }else{
                if (url.startsWith("http:") || url.startsWith("https:")) {
                    mediaSource = buildMediaSource(Uri.parse(url));
                    player.prepare(mediaSource, false, false);
                } else {
                    ExtractorMediaSource.Factory mediaSourceFactory = new ExtractorMediaSource.Factory(
                            new DefaultDataSourceFactory(this, "jxw_codec"));
                    mediaSource = mediaSourceFactory.createMediaSource(Uri.fromFile(new File(url)));
                    player.prepare(mediaSource, false, false);
                }

            }
            Log.d(TAG, "is_boot:"+is_boot);

            // Teacher, jimei and nami modes start playing at once; the list panel hides only on
            // later loads in direct play. Plain mode loads the first item paused and starts later
            // items.
            if(isTeacherStyle || isJimeiVideo || isNamiVideo) {
                player.setPlayWhenReady(true);
                if(is_boot>0 && isDirectPlay){
                    ll_unit_list.setAnimation(AnimationUtils.loadAnimation(mContext, R.anim.pop_left_to_right));
                    ll_unit_list.setVisibility(View.GONE);
                }
                is_boot++;
            }
            else{
                if(is_boot>0){
                    player.setPlayWhenReady(true);
                    ll_unit_list.setAnimation(AnimationUtils.loadAnimation(mContext, R.anim.pop_left_to_right));
                    ll_unit_list.setVisibility(View.GONE);
                }else{
                    player.setPlayWhenReady(false);
                }
                is_boot++;
            }
        }
    }
    /**
     * Progressive source for http(s) URLs, using the library's user agent and the shared bandwidth
     * meter.
     */
    private MediaSource buildMediaSource(Uri uri) {
        DefaultBandwidthMeter bandwidthMeter = DefaultBandwidthMeter.getSingletonInstance(this);
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, "com.google.android.exoplayer2"), bandwidthMeter);
        return new ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
    }
    /**
     * Changes the speed only; PlaybackParameters built from one value keeps the default pitch.
     */
    void setSpeed(float speed){
        if(player!=null){
            PlaybackParameters playbackParameters = new PlaybackParameters(speed);
            player.setPlaybackParameters(playbackParameters);
        }
    }
    /**
     * Dispatches clicks by view id.
     */
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.back:
            case R.id.rl_back_in_player_full:
                finish();
                break;
            case R.id.download_all:
                break;
            // Opens the full-screen speed panel, hides the overlay and the controls, and schedules
            // the panel to close after 3 s.
            case R.id.rl_speed_switch_full:
            case R.id.tv_speed_switch_full:
                ll_speed_full.setVisibility(View.VISIBLE);
                rl_full_screen.setVisibility(View.GONE);
                player_control_ui_full.setVisibility(View.GONE);
                handler.sendEmptyMessageDelayed(MSG_CLOSE_SPEED_UI, CLOSE_TIME);
                break;
            // Speed rows carry the numeric speed in their tag, e.g. "1.5". The label text, e.g.
            // "1.5X", drives both the toast (with "X" removed) and the highlight. The timer is
            // reset so the panel closes 3 s after the last pick.
            case R.id.speed_05:
            case R.id.speed_075:
            case R.id.speed_1:
            case R.id.speed_125:
            case R.id.speed_15:
            case R.id.speed_2:
                setSpeed(Float.parseFloat((String)v.getTag()));
                ll_speed.setVisibility(View.GONE);
                if(v.getId() == R.id.speed_1){
                    tv_speed_switch_full.setText(getString(R.string.speed_times));
                    show_msg_toast("已恢复正常速度播放");
                    set_speed_color("1X");
                }else{
                    String tmp = ((TextView)v).getText().toString();
                    show_msg_toast(String.format("已开启%s倍速度播放",tmp.replace("X","")));
                    set_speed_color(tmp);
                }
                player_control_ui_full.setVisibility(View.VISIBLE);
                handler.removeMessages(MSG_CLOSE_SPEED_UI);
                handler.sendEmptyMessageDelayed(MSG_CLOSE_SPEED_UI, CLOSE_TIME);
                break;
            // Same as the normal panel but for the full-screen one. The controls are not shown
            // here; MSG_CLOSE_SPEED_UI shows them when the panel closes.
            case R.id.speed_05_full:
            case R.id.speed_075_full:
            case R.id.speed_1_full:
            case R.id.speed_125_full:
            case R.id.speed_15_full:
            case R.id.speed_2_full:
                setSpeed(Float.parseFloat((String)v.getTag()));
                ll_speed_full.setVisibility(View.GONE);
                if(v.getId() == R.id.speed_1_full){
                    tv_speed_switch_full.setText(getString(R.string.speed_times));
                    show_msg_toast("已恢复正常速度播放");
                    set_speed_color("1X");
                }else{
                    String tmp = ((TextView)v).getText().toString();
                    show_msg_toast(String.format("已开启%s倍速度播放",tmp.replace("X","")));
                    set_speed_color(tmp);
                }
                handler.removeMessages(MSG_CLOSE_SPEED_UI);
                handler.sendEmptyMessageDelayed(MSG_CLOSE_SPEED_UI, CLOSE_TIME);
                break;
            case R.id.rl_video_menu_in_player_full:
            case R.id.video_menu:
                // Slides the list in only when it is not already shown.
                if (ll_unit_list.isShown() == false)
                {
                    ll_unit_list.setAnimation(AnimationUtils.loadAnimation(mContext, R.anim.pop_right_to_left));
                    ll_unit_list.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.rl_lock:
                set_lock();
                break;
            default:
                break;
        }
    }
    /**
     * Drag direction. It is chosen on the first move whose horizontal and vertical distances
     * differ, and it is kept until the finger lifts.
     */
    final int NONE_TYPE = -1;
    final int LEFT_RIGHT = 0;
    final int UP_DOWN = 1;
    int slide_type = NONE_TYPE;
    /**
     * True until the first move after a lift; that move toggles the overlays and records the start
     * values.
     */
    private boolean down = true;
    private boolean update = false;
    /**
     * Drag handling. The first move records the start point, volume, brightness and position, and
     * toggles the overlays. Vertical drags set volume on the right half and brightness on the
     * left, scaled so touchRange pixels span the whole range. Horizontal drags show a preview time
     * and progress, and the seek itself happens on lift. Locking blocks every change.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        //将事件传递给手势识别类,用于其他事件判断
        mGestureDetector.onTouchEvent(event);
        Logger.getLogger().e("event: "+event.getAction());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            {
                int down_x = (int) event.getX();
                int down_y = (int) event.getY();
                Log.e(TAG, "down_x:"+down_x+" down_y:"+down_y);
                try {
                    if(player!=null) {
                        currentPostion = player.getCurrentPosition();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }


                Log.e(TAG, "down_x:"+down_x+" down_y:"+down_y+" currentPostion:"+currentPostion);
            }
            break;
            case MotionEvent.ACTION_UP: {
                int up_x = (int) event.getX();
                int up_y = (int) event.getY();
                Log.e(TAG, "up_x:"+up_x+" up_y:"+up_y);
                // A lift to the left of the list panel slides the panel out, like tapping outside
                // it.
                if(up_x<ll_unit_list.getX()){
                    if(ll_unit_list.isShown()) {
                        ll_unit_list.setAnimation(AnimationUtils.loadAnimation(mContext, R.anim.pop_left_to_right));
                        ll_unit_list.setVisibility(View.GONE);
                    }
                }
                // Seek on lift, counted from the player's position at that moment; half the stored
                // width spans the full duration. Example: width 1080, duration 600000 ms, a 270 px
                // drag to the right adds 270*600000/540 = 300000 ms. The result is clamped to
                // 0..duration.
                double distanceX = up_x - startX;
                double distanceY = up_y - startY;
                if (player != null && (slide_type == LEFT_RIGHT) && Math.abs(distanceX) > Math.abs(distanceY) && Math.abs(distanceX) > OFFSET) {
                    long currentLength = player.getCurrentPosition() + (long)distanceX * totalTime / (screenWidth / 2);
                    if (currentLength < 0) {
                        currentLength = 0;
                    }
                    if (currentLength > totalTime) {
                        currentLength = totalTime;
                    }
                    Log.e(TAG, "currentLength:" + currentLength);
                    if(!is_lock) {
                        if (currentLength >= 0 && currentLength <= totalTime) {
                            player.seekTo(currentLength);
                            time_bg.setVisibility(View.INVISIBLE);
                        }
                    }
                }
                // Lifting ends the gesture: the time box hides and the direction and first-move
                // state reset.
                time_bg.setVisibility(View.GONE);
                down = true;
                slide_type = NONE_TYPE;
            }
            break;
            case MotionEvent.ACTION_MOVE:
                int move_x = (int) event.getX();
                int move_y = (int) event.getY();
                Log.d("DEBUG", "getX=" + move_x + "getY=" + move_y+"\n" + "getRawX=" + (int) event.getRawX() + "getRawY=" + (int) event.getRawY()+"\n");
                Log.e(TAG, "move_x:"+move_x+" move_y:"+move_y);
                if(down) {
                    if (rl_full_screen.isShown()) {
                        rl_full_screen.setVisibility(View.GONE);
                    } else {
                        top.setVisibility(View.VISIBLE);
                        if(isFullscreen) {
                            rl_full_screen.setVisibility(View.VISIBLE);
                        }
                    }
                    // While locked, the first move shows no top bar and keeps the controls
                    // invisible, even though the overlay visibility was toggled above.
                    if(is_lock){
                        top.setVisibility(View.GONE);
                        player_control_ui_full.setVisibility(View.INVISIBLE);
                    }else{
                        player_control_ui_full.setVisibility(View.VISIBLE);
                    }

                    handler.removeMessages(MSG_CLOSE_FULLSCREEN_UI);
                    handler.sendEmptyMessageDelayed(MSG_CLOSE_FULLSCREEN_UI, DELAY_TIME);
                    startX = event.getX();
                    startY = event.getY();
                    currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    WindowManager.LayoutParams lp = getWindow().getAttributes();
                    // A screenBrightness below zero means the window follows the system setting;
                    // the code then starts from 0.8, which is 204 on the 0..255 scale.
                    currentBrightness = (int) ((lp.screenBrightness < 0 ? 0.8f : lp.screenBrightness) * maxBriggness);
                    Log.e(TAG, "currentBrightness:"+currentBrightness+" maxBriggness:"+maxBriggness+" lp.screenBrightness:"+lp.screenBrightness);
                    Logger.getLogger().e("startX: "+startX+",screenWidth="+screenWidth);
                    try {
                        if(player!=null) {
                            currentPostion = player.getCurrentPosition();
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                Log.e(TAG, "startX:"+startX+" startY:"+startY);
                down = false;
                double moveY = event.getY();
                // Dragging up gives a positive distanceY, so upward drags raise volume and
                // brightness.
                double distanceY = startY - moveY;
                Log.e(TAG, "moveY:"+moveY+" startY:"+startY+" distanceY:"+distanceY);
                double moveX = event.getX();
                double distanceX = startX - moveX;
                // Equal distances leave the type unset, and a later move decides it.
                if (slide_type == NONE_TYPE) {
                    if (Math.abs(distanceX) > Math.abs(distanceY)) {
                        slide_type = LEFT_RIGHT;
                    } else if (Math.abs(distanceX) < Math.abs(distanceY)) {
                        slide_type = UP_DOWN;
                    }
                }
                if(!is_lock){
                    if (slide_type == UP_DOWN && (distanceY > OFFSET || distanceY < -OFFSET)) {
                        // Example: maxVolume 15, touchRange 1080, a 540 px drag up gives
                        // floor(7.5) = 7 steps added to the start volume, clamped to 0..15. The
                        // same drag on the left gives floor(127.5) = 127 brightness units.
                        if (startX > (screenWidth / 2)) {
                            // 按下的点位于屏幕右侧，滑动是音量加减
                            int volumeDelta = (int) Math.floor(distanceY / touchRange * (double)maxVolume);
                            updateVoice(Math.min(maxVolume, Math.max(0, currentVolume + volumeDelta)));
                        } else {
                            // 按下的点位于屏幕左侧，是屏幕亮度调节
                            int brightnessDelta = (int) Math.floor(distanceY / touchRange * (double)maxBriggness);
                            Log.e(TAG, "distanceY:"+distanceY+" touchRange:"+touchRange+" delta:"+brightnessDelta);
                            Log.e(TAG, "currentBrightness:"+currentBrightness+" delta:"+brightnessDelta);
                            setBrightness(Math.min(maxBriggness, Math.max(0, currentBrightness + brightnessDelta)));
                        }

                    } else  if (slide_type == LEFT_RIGHT && (distanceX > OFFSET || distanceX < -OFFSET)) {
                        long fastLength = 0;
                        moveX = event.getX();
                        // distanceX is recomputed as move minus start, so rightward is positive
                        // for the preview; the direction check above uses the opposite sign.
                        distanceX = moveX - startX;
                        moveY = event.getY();
                        distanceY = moveY - startY;
                        if (Math.abs(distanceX) > Math.abs(distanceY) && Math.abs(distanceX) > OFFSET / 2) {
                            fastLength = unitLength * (int)(distanceX);
                            // Preview position is measured from the position at drag start, using
                            // the same scale as the seek on lift.
                            long currentLength = currentPostion + (long)distanceX * totalTime / (screenWidth / 2);
                            if (currentLength < 0) {
                                currentLength = 0;
                            }
                            if (currentLength > totalTime) {
                                currentLength = totalTime;
                            }
                            if(player!=null){
                                Log.e(TAG, "fastLength:"+fastLength+" currentLength:"+currentLength+" getCurrentPosition():"+player.getCurrentPosition() +" getDuration():"+player.getDuration());
                            }
                            if(!is_lock) {
                                rl_full_screen.setVisibility(View.VISIBLE);
                                time_bg.setVisibility(View.VISIBLE);
                                // The label rounds milliseconds to seconds, e.g. 299600 becomes
                                // 300, shown as "05:00". Progress is a percentage: 300000 of
                                // 600000 gives 50.
                                tv_player_time.setText(getHour((int) ((float) currentLength / MILLI_SECOND + 0.5f)) + "/" + getHour((int) ((float) totalTime / MILLI_SECOND + 0.5f)));
                                // The duration stays zero until STATE_READY, so the bar is skipped
                                // rather than divided by zero.
                                if (totalTime != 0) {
                                    progressbar_time.setProgress((int) ((currentLength * 100) / totalTime));
                                }
                            }
                            handler.removeMessages(MSG_CLOSE_FULLSCREEN_UI);
                            handler.sendEmptyMessageDelayed(MSG_CLOSE_FULLSCREEN_UI, CLOSE_TIME);
                        }
                    }
                }
                break;
        }
        return super.onTouchEvent(event);
    }
    // no network prompt box
    @Override
    public void  noNetworkToast(){
        show_msg_toast(mContext.getString(R.string.network_error));
    }

    // no network alert
    @Override
    public void  noNetworkAlert()
    {
        showAlertdialog();
    }

    /**
     * Formats seconds as mm:ss, or as hh:mm:ss from one hour up. Example: 3725 gives 1 h with 125
     * s left, so 2 min, and 3725 % 60 = 5 s, producing "01:02:05"; 125 gives "02:05".
     */
    public static String getHour(int ss){
        int hh = ss / 3600;
        int rs = ss % 3600;
        int mm = rs / 60;
        rs = ss % 60;
        return (hh == 0) ? String.format("%02d:%02d", mm, rs) : String.format("%02d:%02d:%02d", hh, mm, rs);
    }
    /**
     * Sets the music volume and shows the system volume UI.
     */
    private void updateVoice(int voice) {
        if (audioManager != null) {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, voice, AudioManager.FLAG_SHOW_UI);
        }
    }
    /**
     * Maps 0..255 to window brightness, clamped to 0.01..1 so the screen is not set fully dark;
     * for example, 127 becomes about 0.498.
     */
    public void setBrightness(float brightness) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.screenBrightness = brightness / (float) maxBriggness;
        if (lp.screenBrightness > 1) {
            lp.screenBrightness = 1;
        } else if (lp.screenBrightness < 0.01) {
            lp.screenBrightness = (float) 0.01;
        }
        Logger.getLogger().e("screenBrightness: "+lp.screenBrightness);
        getWindow().setAttributes(lp);
    }
    /**
     * Receives the events passed in from onTouchEvent; it overrides nothing, so all gesture logic
     * sits in onTouchEvent.
     */
    private class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
    }
    /**
     * Resolves where the current item comes from and restarts this activity with that path, so
     * onNewIntent plays it. A downloaded file is used first. Otherwise nami and jimei items are
     * handed to the adapter, and other items ask the server for a play URL. An index at or past
     * the end does nothing.
     */
    void play_next_video(){
        if(current_position<mAdaper.getDataSet().size()) {
            HashMap<String, String> item = mAdaper.getDataSet().get(current_position);
            String fileName = item.get("fileName");
            String typeStr = item.get("typeStr");
            String subjectStr = item.get("subjectStr");
            // The download path depends on type, name and subject. Rows built in this class carry
            // no subjectStr, so that lookup returns null for them.
            String path = DiskUtils.getDownloadPath(DemoApplication.getInstance(),typeStr,fileName,subjectStr);

            if(new File(path).exists()){//文件已存在
                    if (!TextUtils.isEmpty(path)) {
                        Intent intent  = new Intent();
                        intent.setComponent(new ComponentName("com.garsavel.online_study.nearme.gamecenter", "com.garsavel.mskt.video.VideoTopicActivity"));
                        Log.i("zzj", "path: " + path);
                        if (VideoTopicAdapter.isEncryptedFile(path)) {
                            intent.putExtra("path", VideoTopicAdapter.getEncodeUrl(path));
                        } else {
                            intent.putExtra("path", path);
                        }
                        intent.putExtra("position", current_position);
                        try {
                            mContext.startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        DemoApplication.getInstance().login();
                    }
            }else{
                if(isNamiVideo){
                    mAdaper.play_nami_video(current_position);
                    return;
                }else if(isJimeiVideo){
                    mAdaper.play_jimei_video(current_position);
                    return;
                }
                String filePath = mAdaper.getDataSet().get(current_position).get("filePath");
                // Outside MSKT and YYGJ modes, the request is rewritten to ask for the mp4:
                // "...filePath=x/a.MSKT" becomes "...filePath=mp4u/x/a.mp4".
                if (!VideoTopicActivity.isMSKT && !VideoTopicActivity.isYYGJ)
                {
                    filePath = filePath.replace(".MSKT", ".mp4");
                    filePath = filePath.replace("filePath=", "filePath=mp4u/");
                }
                Log.e("zzj", "3 filePath: " + filePath);

                // Request with the token header and a 15 s connect timeout; a failure only runs
                // the offline dialog check.
                OkHttpUtils.get().url(filePath).addHeader("token", DemoApplication.getInstance().mToken).build().connTimeOut(15000).execute(new StringCallback()
                {
                    @Override
                    public void onError(Call call, Exception e, int id)
                    {
                        Logger.getLogger().e("2 getOnlineDownUrl onError=" + e);
                        showAlertdialog();
                    }

                    @Override
                    public void onResponse(String response, int id)
                    {
                        Logger.getLogger().e("getOnlineDownUrl response=" + response);
                        try
                        {
                            JSONObject object = new JSONObject(response);
                            int code = object.getInt("code");
                            // A 401 code sends the user to login and stops here.
                            if (code == 401)
                            {
                                DemoApplication.getInstance().login();
                                return;
                            }
                            String playUrl = object.getJSONObject("data").getString("url");

                            // If decryption fails, the URL is used as received.
                            try {
                                playUrl = CommonUtil.decryptUrl(playUrl);
                            } catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                            Log.e("zzj", "3 url: " + playUrl);
                            String finalUrl = playUrl;
                            // startActivity runs on a new thread, which reads current_position
                            // only when it runs; an empty URL leads to login instead.
                            new Thread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    if (!TextUtils.isEmpty(finalUrl)) {
                                        Intent intent = new Intent();
                                        intent.setComponent(new ComponentName("com.garsavel.online_study.nearme.gamecenter", "com.garsavel.mskt.video.VideoTopicActivity"));
                                        Log.i("zzj", "fUrl: " + finalUrl);
                                        if (VideoTopicAdapter.isEncryptedUrl(finalUrl)) {
                                            intent.putExtra("path", VideoTopicAdapter.getEncodeUrl(finalUrl));
                                        } else {
                                            intent.putExtra("path", finalUrl);
                                        }
                                        intent.putExtra("position", current_position);
                                        try {
                                            mContext.startActivity(intent);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        DemoApplication.getInstance().login();
                                    }
                                }
                            }).start();
                        }catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {

    }
    @Override
    public void onTimelineChanged(Timeline timeline, int reason) {
    }
    @Override
    public void onTracksChanged(Tracks tracks) {
    }
    @Override
    public void onRepeatModeChanged(int repeatMode) {

    }
    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

    }
    /**
     * Audio focus changes do not affect playback.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {

    }
    LinearLayoutManager linearLayoutManager_full;
    /**
     * Builds the playlist from the catalogue, keeping entries whose album equals
     * jimei_video_album, or all entries when the album is empty. current_position becomes the
     * index, within the kept entries, of the one named jimei_video_name. With several matches the
     * last one wins; with none the old index stays. Example: albums A, B, A, A with the wanted
     * name on the last A gives index 2.
     */
    void play_jimei(){
        try {
            List<HashMap<String, String>> list = new ArrayList<>();
            int count = 0;
            for (int i = 0; i < list_jimei_video.size(); i++) {
                if(TextUtils.isEmpty(jimei_video_album) || jimei_video_album.equals(list_jimei_video.get(i).getAlbum())) {
                    HashMap<String, String> item = new HashMap<String, String>();
                    item.put("ida2a2", String.valueOf(list_jimei_video.get(i).getResourceId()));
                    item.put("typeStr", "视频动画");
                    item.put("fileName", list_jimei_video.get(i).getName());
                    item.put("category", list_jimei_video.get(i).getCategory());
                    item.put("album", list_jimei_video.get(i).getAlbum());
                    if(list_jimei_video.get(i).getName().equals(jimei_video_name)){
                        current_position = count;
                    }
                    list.add(item);
                    count++;
                }
            }

            mAdaper.updateData(list);
            mAdaper.setItemChecked(current_position, true);
            mAdaper.notifyDataSetChanged();
            play_next_video();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
    }
    @Override
    public void onPositionDiscontinuity(int reason) {

    }
    public void onSeekProcessed() {

    }

    /**
     * Returns the app label from the package manager; it feeds the user agent in jimei mode.
     */
    public String getApplicationName() {
        PackageManager packageManager = null;
        ApplicationInfo applicationInfo = null;
        try {
            packageManager = getApplicationContext().getPackageManager();
            applicationInfo = packageManager.getApplicationInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            applicationInfo = null;
        }
        String applicationName =
                (String) packageManager.getApplicationLabel(applicationInfo);
        Log.d(TAG, "applicationName = " + applicationName);
        return applicationName;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back with the list open closes only the list and moves focus to the play button; in
        // every other case the default back handling runs.
        if(ll_unit_list.isShown() && keyCode == KeyEvent.KEYCODE_BACK)
        {
            ll_unit_list.setAnimation(AnimationUtils.loadAnimation(mContext, R.anim.pop_left_to_right));
            ll_unit_list.setVisibility(View.GONE);
            findViewById(R.id.exo_play).requestFocus();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Checks only the two storage permissions. If both are granted, data loading starts.
     * Otherwise, on API 23 and above, all three in PERMISSIONS are requested and the answer
     * arrives in onRequestPermissionsResult.
     */
    private void requestPermission() {
        Log.d(TAG, "requestPermission");
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            initDatas();
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Log.d(TAG, "requestPermission PERMISSIONS");
                ActivityCompat.requestPermissions(this, PERMISSIONS, PERMISSIONS_CODE);
            }
        }

    }
    @SuppressLint("NeedOnRequestPermissionsResult")
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSIONS_CODE) {
            Log.d(TAG, "requestPermission PERMISSIONS 2");
            // Continues only when one result per requested permission came back. Any denial opens
            // the settings prompt, shows a toast and stops. A result array of another length, such
            // as an interrupted request with none, leads to nothing.
            if(grantResults.length == PERMISSIONS.length){
                for (int result : grantResults) {
                    Log.e(TAG, "result=" + result);
                    Log.d(TAG, "requestPermission PERMISSIONS 4");
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        showDialog();
                        Toast.makeText(this,"请求权限被拒绝",Toast.LENGTH_LONG).show();
                        return;
                    }
                }
                Log.d(TAG, "requestPermission 3");
                initDatas();
            }
        }

    }

    /**
     * The prompt cannot be dismissed without a choice: "yes" opens the app settings and "no" asks
     * for the permissions again.
     */
    private void showDialog() {
        new AlertDialog.Builder(mContext).setMessage("本应用需要读写存储空间权限，是否去设置？")
                .setPositiveButton("是", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        goToAppSetting();
                    }
                }).setNegativeButton("否", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                requestPermission();
            }
        }).setCancelable(false).show();
    }
    /**
     * Opens this app's details page in system settings; the return arrives in onActivityResult
     * with RESUIL_PERMISSIONS_CODE.
     */
    private void goToAppSetting() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivityForResult(intent, RESUIL_PERMISSIONS_CODE);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "requestPermission 4");
        // On return from settings the permission check runs again, which leads to initDatas once
        // storage access is granted.
        if(requestCode == RESUIL_PERMISSIONS_CODE){
            requestPermission();
        }
    }
}
