/*
 * Full-screen video player that plays the media named by the intent's "path" extra with ExoPlayer.
 * An http or https path is streamed through a disk cache, and any other path is opened as a local
 * file. onCreate builds the player and seeks to a saved position. onResume prepares the media,
 * onPause saves the position and stops, and onDestroy releases everything. Vertical touch slides
 * change music volume on the right half of the screen and window brightness on the left half;
 * horizontal slides preview a seek time and seek on release. A broadcast receiver restarts
 * playback when the network returns after an error or an offline start, and it also handles a
 * play/pause control action.
 */
package com.garsavel.mskt.filelist.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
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
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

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
import com.google.android.exoplayer2.upstream.DataSink;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.FileDataSourceFactory;
import com.google.android.exoplayer2.upstream.cache.CacheDataSinkFactory;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.google.android.exoplayer2.upstream.cache.CacheDataSourceFactory;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;
import com.google.android.exoplayer2.util.Util;
import com.garsavel.mskt.filelist.utils.Logger;
import com.garsavel.mskt.filelist.utils.VideoCache;
import com.garsavel.mskt.video.MainActivity;
import com.garsavel.mskt.video.R;
import com.garsavel.mskt.video.WIFI_Listener;
import com.garsavel.mskt.video.util.DiskUtils;

import java.io.File;
import java.net.URLDecoder;

public class VideoActivity extends Activity implements Player.Listener,AudioManager.OnAudioFocusChangeListener {
    /**
     * Dead zone in pixels: a slide must move more than 20 px from its origin, in either direction,
     * before it changes volume or brightness or seeks.
     */
    static final int OFFSET = 20;    //偏移基数
    RelativeLayout ib_back;
    RelativeLayout rl_video_menu_in_player;
    /**
     * Loading indicator; onPlayerStateChanged shows it while buffering and hides it on READY.
     */
    View showPlayerLoading;
    Handler handler;
    Context mContext;
    TextView tv_player_time,video_title;
    ProgressBar progressbar_time;
    //控制screen显示
    RelativeLayout time_bg;
    /**
     * No-network dialog, created once by showAlertdialog and shown again on later calls; the
     * network receiver cancels it when a connection is up.
     */
    WIFI_Listener.MyDialog myDialog;
    String fileTitle;
    /**
     * Gesture origin, captured on the first ACTION_MOVE after a release (while down is true), not
     * on ACTION_DOWN.
     */
    private double startX, startY;
    /**
     * Music volume at gesture start; vertical slides add a delta to this snapshot instead of to
     * the live volume.
     */
    private int currentVolume;
    /**
     * Brightness at gesture start on the 0..255 scale of maxBriggness.
     */
    private int currentBrightness;
    private int screenWidth;
    private int screenHeight;
    /**
     * Shorter screen side in pixels; a vertical slide across this whole distance maps to the full
     * volume or brightness range.
     */
    private double touchRange;
    private AudioManager audioManager;
    private int maxVolume;
    private long unitLength;
    /**
     * Duration in ms, captured on the first READY state; it scales horizontal seeks and is the
     * divisor for the time progress bar.
     */
    private long totalTime;
    private GestureDetector mGestureDetector;
    /**
     * Upper end of the brightness scale; setBrightness divides by it to get the window's 0..1
     * fraction.
     */
    final static int maxBriggness=255;
    /**
     * Set when onCreate finds no network, so the receiver starts playback once a connection
     * appears.
     */
    boolean startNoNetwork=false;
    static final int MILLI_SECOND=1000;
    static final int DELAY_TIME=5000;
    private PlayerView urlView;

    /**
     * Main-thread handler that re-applies the immersive flags 500 ms after
     * restoreTranslucentBarsDelayed runs.
     */
    private Handler mRestoreImmersiveModeHandler = new Handler();
    private Runnable restoreImmersiveModeRunnable = new Runnable() {
        @Override
        public void run() {
            restoreTransparentBars();
        }
    };
    @SuppressLint("NewApi")
    private void restoreTransparentBars() {
        Window window=getWindow();
        int visibilityNext = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
        window.getDecorView().setSystemUiVisibility(visibilityNext);
    }
    /**
     * Adds no overrides, so the detector built in onCreate reacts to nothing; all gesture handling
     * is in onTouchEvent.
     */
    private class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
    }

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        Window mWindow=getWindow();
        mContext=this;
        // Message 1 hides the back button and title; onResume shows them again, and onDestroy
        // drops any pending messages.
        handler = new Handler(mContext.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    ib_back.setVisibility(View.INVISIBLE);
                    video_title.setVisibility(View.INVISIBLE);
                }
            }
        };

        View decorView=mWindow.getDecorView();
        //很关键，判断view是不是拥有了焦点，系统UI才会显示
        decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility){
                restoreTransparentBars();
            }
        });
        decorView.setOnFocusChangeListener(new View.OnFocusChangeListener(){
            @Override
            public void onFocusChange(View v,boolean hasFocus){
                //当window获取或者失去焦点的时候，重新判断一次
                restoreTransparentBars();
            }
        });
        //Android 5.0以上请使用以下代码
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            // On 5.0 and later the translucent flags are cleared so the status bar can be drawn
            // transparent over the content; FLAG_KEEP_SCREEN_ON is set in both branches so the
            // screen stays on during playback.
            mWindow.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS|WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            View vDecorView=mWindow.getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            vDecorView.setSystemUiVisibility(option);
            mWindow.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS|WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            mWindow.setStatusBarColor(Color.TRANSPARENT);
        }
        else {
            mWindow.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        setContentView(R.layout.activity_video);
        View rlSpeed=findViewById(R.id.rl_speed_switch);
        rlSpeed.setVisibility(View.INVISIBLE);
        // Error retry counter; onPlayerError allows at most two retries per video.
        errorTimes=0;
        screenWidth = this.getResources().getDisplayMetrics().widthPixels;
        screenHeight = this.getResources().getDisplayMetrics().heightPixels;
        touchRange = Math.min(screenHeight , screenWidth);
        audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        }
        // Requests transient focus for the music stream; onDestroy abandons it, and
        // onAudioFocusChange ignores focus changes.
        audioManager.requestAudioFocus(this,
                AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        urlView=findViewById(R.id.ijkPlayer);
        showPlayerLoading=findViewById(R.id.progressBar1);
        showPlayerLoading.setVisibility(View.VISIBLE);
        // Private prefs that hold resume positions keyed by the last path segment of each url.
        sp=getSharedPreferences("mstk", Context.MODE_PRIVATE);
        // Either an http(s) URL or a local file path; playVideo picks the data source by the
        // scheme prefix.
        url=getIntent().getStringExtra("path");
        Log.e("zzj"," url="+url);
        tv_player_time=(TextView) findViewById(R.id.tv_player_time);
        progressbar_time=(ProgressBar) findViewById(R.id.progressbar_time);

        time_bg=(RelativeLayout) findViewById(R.id.time_bg);

        video_title = findViewById(R.id.title_in_player);
        rl_video_menu_in_player = findViewById(R.id.rl_video_menu_in_player);
        rl_video_menu_in_player.setVisibility(View.GONE);
        ib_back =  findViewById(R.id.rl_back_in_player);
        ib_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Log.e("zzj","VideoActivity apkIsbn:"+ Settings.System.getString(getContentResolver(), "apkIsbn")+" seris:"+
                Settings.System.getString(getContentResolver(), "seris")+" customIsbn:"+
                Settings.System.getString(getContentResolver(), "customIsbn"));
        // Must run after sp and url are set, because initializePlayer reads the saved position
        // with url as the key.
        initializePlayer();
        //手势监听
        mGestureDetector = new GestureDetector(this, new MyGestureListener());

        // Listens for connectivity changes and the app's play/pause control action; onDestroy
        // unregisters it.
        IntentFilter filter=new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction("com.garsavel.video.ctl");
        registerReceiver(networkReceiver,filter);
        // If offline at start, the dialog is shown and startNoNetwork makes the receiver start
        // playback once the network is back.
        if(!showAlertdialog()){
            startNoNetwork =true;
        }
    }
    SimpleExoPlayer player;
    SharedPreferences sp;
    String url;
    /**
     * Creates a new player and seeks it to the saved position before any media is prepared. The
     * key is the url from its last "/" on, so "/a/b/lesson.mp4" is stored as "/lesson.mp4", and
     * files with the same final name share one saved position.
     */
    private void initializePlayer() {
        player = ExoPlayerFactory.newSimpleInstance(
                new DefaultRenderersFactory(this),
                new DefaultTrackSelector(this),new DefaultLoadControl());
        long lastP=0;
        try {
            // A null url throws inside this try, and playback then starts from 0.
            lastP = sp.getLong(url.substring(url.lastIndexOf("/")), 0);
        }catch (Exception e){
            e.printStackTrace();
        }
        player.addListener(this);
        urlView.setPlayer(player);
        player.setPlayWhenReady(true);
        // The seek is kept because playVideo later prepares with resetPosition false, so playback
        // resumes here.
        player.seekTo(lastP);//历史位置
    }
    /**
     * Cache-backed source: reads are served from the VideoCache SimpleCache, and fetched data is
     * written back through a sink whose Long.MAX_VALUE fragment size keeps each cached span
     * unsplit. FLAG_BLOCK_ON_CACHE waits while another reader holds a span, and
     * FLAG_IGNORE_CACHE_ON_ERROR bypasses the cache after a cache read error.
     */
    private MediaSource buildMediaSource(Uri uri) {
        SimpleCache cache = VideoCache.getInstance(this);
        DataSink.Factory dataSinkFactory = new CacheDataSinkFactory(cache, Long.MAX_VALUE);
        DefaultBandwidthMeter bandwidthMeter=DefaultBandwidthMeter.getSingletonInstance(this);
        DefaultDataSourceFactory upstreamFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, "com.google.android.exoplayer2"),bandwidthMeter);
        CacheDataSourceFactory dataSourceFactory = new CacheDataSourceFactory(cache, upstreamFactory,
                new FileDataSourceFactory(), dataSinkFactory,
                CacheDataSource.FLAG_BLOCK_ON_CACHE | CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR,
                null);
        return new ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
    }

    /**
     * Handles a new path while this activity is reused: counters and totalTime are reset so the
     * duration is captured again, and the old player is released and replaced; onResume then
     * prepares the new media.
     */
    @Override
    protected void onNewIntent(Intent intent){
        super.onNewIntent(intent);
        url=intent.getStringExtra("path");
        errorTimes=0;
        totalTime=0;
        player.release();
        initializePlayer();//重新初始化
    }
    @Override
    protected void onPause(){
        super.onPause();
        // getDuration is negative while the duration is unknown, so no position is saved then. A
        // finished video also saves nothing, and its entry was already removed on ENDED. Example:
        // pausing at 30000 of 60000 ms stores 30000.
        long currentPosition = player.getCurrentPosition();
        if (currentPosition<player.getDuration()){
            sp.edit().putLong(url.substring(url.lastIndexOf("/")), currentPosition).apply();
        }
        // Stopping drops the prepared media, so onResume must prepare it again through playVideo.
        player.stop();
    }
    @Override
    protected void onStop(){
        super.onStop();
    }
    @Override
    protected void onDestroy(){
        super.onDestroy();
        audioManager.abandonAudioFocus(this);
        //addListener要removeListener
        player.removeListener(this);
        player.release();//destroy player
        handler.removeCallbacksAndMessages(null);
        unregisterReceiver(networkReceiver);
    }
    @Override
    public void onResume(){
        super.onResume();
        restoreTranslucentBarsDelayed();
        fileTitle=getIntent().getStringExtra("fileName");
        // Without a fileName extra the title comes from the url. It is decoded up to three times
        // to undo nested percent-encoding, then cut to the last path segment and trimmed at
        // ".mp4", ".MSKT" and "_ISBN" in that order. Example: ".../Lesson%25201_ISBN9.mp4" gives
        // "Lesson%201_ISBN9.mp4", then "Lesson 1_ISBN9.mp4", then "Lesson 1". If decoding throws,
        // fileTitle keeps the value it had at that point.
        if (TextUtils.isEmpty(fileTitle)) {
            try {
                String s = URLDecoder.decode(url, "utf-8");
                s = URLDecoder.decode(s, "utf-8");
                Log.e("zzj"," strArray="+s);
                fileTitle = URLDecoder.decode(s, "utf-8");
                String[] strArray = fileTitle.split("/");
                fileTitle = strArray[strArray.length - 1];
                if (fileTitle.contains(".mp4")) {
                    fileTitle = fileTitle.substring(0, fileTitle.indexOf(".mp4"));
                }
                if (fileTitle.contains(".MSKT")) {
                    fileTitle = fileTitle.substring(0, fileTitle.indexOf(".MSKT"));
                }
                if (fileTitle.contains("_ISBN")) {
                    fileTitle = fileTitle.substring(0, fileTitle.indexOf("_ISBN"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Log.e("zzj"," fileTitle="+fileTitle);
        video_title.setText(fileTitle);
        // Marquee lets a long title scroll inside the single-line header.
        setTextMarquee(video_title);

        playVideo();
        ib_back.setVisibility(View.VISIBLE);
        video_title.setVisibility(View.VISIBLE);
    }
    /**
     * Any url that does not start with "http:" or "https:" is treated as a file path. Preparing
     * with resetPosition and resetState false keeps the seek set in initializePlayer. This method
     * is also the retry path for player errors, the dialog's confirm button and the network
     * receiver.
     */
    private void playVideo() {
        if (url.startsWith("http:") || url.startsWith("https:")) {
            MediaSource mediaSource = buildMediaSource(Uri.parse(url));
            player.prepare(mediaSource, false, false);
            player.setPlayWhenReady(true);
        } else {
            // This is the MediaSource representing the media to be played.
            DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(this, "jxw_codec");
            MediaSource videoSource = new ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.fromFile(new File(url)));
            // Prepare the player with the source.
            player.prepare(videoSource, false, false);
            player.setPlayWhenReady(true);
        }
    }
    @Override
    public void onWindowFocusChanged(boolean hasFocus){
        super.onWindowFocusChanged(hasFocus);
        //获得焦点时重新隐藏
        restoreTranslucentBarsDelayed();
    }
    /**
     * Applies the flags now and again 500 ms later through mRestoreImmersiveModeHandler.
     */
    public void restoreTranslucentBarsDelayed(){
        restoreTransparentBars();
        mRestoreImmersiveModeHandler.postDelayed(restoreImmersiveModeRunnable,500);
    }
    @Override
    public void onTimelineChanged(Timeline timeline, int reason) {
        Logger.getLogger().e("onTimelineChanged reason="+reason);
        Log.d("dz","onTimelineChanged");
    }
    @Override
    public void onTracksChanged(Tracks tracks) {
        Log.d("dz","onTracksChanged");
    }
    @Override
    public void onLoadingChanged(boolean isLoading) {
        Logger.getLogger().e("onLoadingChanged isLoading="+isLoading);
        Log.d("dz","onTracksChanged");
    }
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        Logger.getLogger().e("onPlayerStateChanged playbackState="+playbackState);
        if (playbackState==Player.STATE_ENDED){
            sp.edit().remove(url.substring(url.lastIndexOf("/"))).apply();//播放完成，清除以保存的播放位置
        }else if(playbackState==Player.STATE_READY){//准备状态
            showPlayerLoading.setVisibility(View.GONE);
            // The duration is captured on the first READY state of each video, while totalTime
            // is still 0 (onNewIntent resets it).
            if (totalTime==0){
                totalTime = player.getDuration();
                Log.e("dz1","总时长是:"+totalTime+"--"+screenWidth+"--"+unitLength);
            }
        }else if(playbackState==Player.STATE_BUFFERING){
            showPlayerLoading.setVisibility(View.VISIBLE);
        }
    }
    @Override
    public void onRepeatModeChanged(int repeatMode) {
        Log.d("dz","onRepeatModeChanged");
    }
    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
        Log.d("dz","onShuffleModeEnabledChanged");
    }
    @Override
    public void onPlayerError(PlaybackException error) {
        Log.d("dz","onPlayerError");
        showAlertdialog();
        error.printStackTrace();
        Logger.getLogger().e("onPlayerError error="+error+",errorTimes="+errorTimes);
        if (errorTimes<2){
            errorTimes++;
            startMediaService();
            playVideo();
        }
    }
    int errorTimes;
    /**
     * Starts a service in another package by explicit class name before each retry; any exception
     * is swallowed so the retry still goes ahead.
     */
    private void startMediaService() {
        Intent intent=new Intent();
        intent.setClassName("com.garsavel.launcher","com.garsavel.system.mediaserver.JhtMediaService");
        try {
            startService(intent);
        }catch (Exception e){

        }
    }

    @Override
    public void onPositionDiscontinuity(int reason) {
        Logger.getLogger().e("onPositionDiscontinuity reason="+reason);
    }
    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

    }

    public void onSeekProcessed() {

    }
    /**
     * Dialog with a confirm button that retries playback and a cancel button that closes the
     * dialog and finishes the activity; a null ok hides the confirm button.
     */
    private void alertDialog(String msg,String ok,String cancel){
        final Dialog dlg = new Dialog(this, R.style.Theme_dialog);
        LayoutInflater inflater=LayoutInflater.from(this);
        View view=inflater.inflate(R.layout.login_msg,null);
        TextView tv_msg=((TextView)view.findViewById(R.id.dialog_Msg));
        tv_msg.setText(msg);
        Button btnSure=(Button)view.findViewById(R.id.msg_sure);
        Button btnCancel=(Button)view.findViewById(R.id.msg_cancel);
        if (ok==null){
            btnSure.setVisibility(View.GONE);
        }else btnSure.setText(ok);
        btnCancel.setText(cancel);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.cancel();
                finish();
            }
        });
        btnSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.cancel();
                startMediaService();
                playVideo();
            }
        });
        dlg.setContentView(view);
        dlg.show();
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mGestureDetector.onTouchEvent(event);
        final int action = event.getAction();
        Logger.getLogger().e("event: "+action);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                int x_down=(int) event.getX();
                int y_down=(int) event.getY();
                Log.e("dz","down_x:"+x_down+" down_y:"+y_down);
                int left_distance = (int) event.getRawX();
                int top_distance = (int) event.getRawY();
                Log.d("dz","getRawX=" + left_distance + "getRawY=" + top_distance + "\n");
                break;
            case MotionEvent.ACTION_MOVE:
                int x_move=(int) event.getX();
                int y_move=(int) event.getY();
                int left = (int) event.getRawX();
                int top = (int) event.getRawY();
                Log.d("dz","getX=" + x_move + "getY=" + y_move + "\ngetRawX=" + left + "getRawY=" + top + "\n");
                Log.e("dz","move_x:"+x_move+" move_y:"+y_move);
                if (down) {
                    startX = event.getX();
                    startY = event.getY();
                    currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    WindowManager.LayoutParams lp = getWindow().getAttributes();
                    // A negative screenBrightness means the window follows the system setting and
                    // is taken as 0.8, so the snapshot is 204; an explicit 0.5 gives 127.
                    currentBrightness =(int)( maxBriggness*(lp.screenBrightness<0?0.8f:lp.screenBrightness));
                    Log.e("dz","currentBrightness:"+currentBrightness+" maxBriggness:"+maxBriggness+" lp.screenBrightness:"+lp.screenBrightness);
                    Logger.getLogger().e("startX: "+startX+",screenWidth="+screenWidth);
                }
                Log.e("dz","startX:"+startX+" startY:"+startY);
                down=false;
                double moveY = event.getY();
                double dY = startY - moveY;
                double moveX=event.getX();
                double dX = startX - moveX;
                Log.e("dz","moveX:"+moveX+"moveY:"+moveY+"distanceX:"+dX+" distanceY:"+dY);
                if (slide_type == NONE_TYPE) {
                    // When both offsets are equal, for example both 0, the type stays undecided
                    // until a later MOVE.
                    if (Math.abs(dX) > Math.abs(dY)) {
                        slide_type = LEFT_RIGHT;
                    } else if (Math.abs(dX) < Math.abs(dY)) {
                        slide_type = UP_DOWN;
                    }
                }
                if (slide_type == UP_DOWN) {
                    if (dY > OFFSET || dY < -OFFSET) {
                        // The right half of the screen controls volume and the left half controls
                        // brightness, judged from the gesture origin.
                        if (startX > screenWidth/2) {
                            int maxVol=maxVolume;
                            // dY is positive when the finger moves up, so an upward slide raises
                            // the volume. Example: touchRange 1080, maxVolume 15, 216 px up gives
                            // floor(3) = 3; 100 px down gives floor(-1.39) = -2. The result is
                            // clamped to 0..maxVolume.
                            int delta = (int) Math.floor(dY / touchRange * maxVol);
                            int vol = Math.min(maxVol, Math.max(0, currentVolume + delta));
                            updateVoice(vol);
                        } else {
                            // Example: 540 px up on a 1080 px range gives delta 127; 204 + 127 =
                            // 331, clamped to 255.
                            int delta = (int) Math.floor(dY / touchRange * maxBriggness);
                            Log.e("dz","distanceY:"+dY+" touchRange:"+touchRange+" delta:"+delta);
                            Log.e("dz","currentBrightness:"+currentBrightness+" delta:"+delta);
                            setBrightness(Math.min(maxBriggness, Math.max(0, currentBrightness + delta)));
                        }
                    }
                }
                else if (slide_type == LEFT_RIGHT) {
                    if (dX > OFFSET || dX < -OFFSET) {
                        if ((Math.abs(dX) > Math.abs(dY))&&(Math.abs(dX)>10)) {
                            // seek offset follows the finger direction
                            double dX_move = moveX - startX;
                            long offsetTime=unitLength*(int) dX_move;
                            long currentLength=player.getCurrentPosition();
                            // A swipe across half the screen width equals the whole duration,
                            // added to the live position. Example: width 1920 (half 960), duration
                            // 600000 ms, 96 px right gives +60000 ms. The preview is clamped to
                            // 0..totalTime.
                            currentLength=(long) dX_move * totalTime / (screenWidth/2)+currentLength;
                            if (currentLength<0){
                                currentLength=0;
                            }
                            if (currentLength>totalTime){
                                currentLength=totalTime;
                            }
                            Log.e("dz","fastLength:"+offsetTime+" currentLength:"+currentLength+" getCurrentPosition():"+player.getCurrentPosition()+" getDuration():"+player.getDuration());
                            time_bg.setVisibility(View.VISIBLE);
                            // Milliseconds are rounded to the nearest second before formatting, so
                            // 61500 ms becomes 62 s, shown as "01:02".
                            tv_player_time.setText(getHour((int) (((float)currentLength / (float) MILLI_SECOND) + 0.5f)) + "/" + getHour((int) (((float)totalTime / (float) MILLI_SECOND) + 0.5f)));
                            if (totalTime!=0) {
                                // Integer percent of the duration; it is skipped while totalTime
                                // is 0 to avoid dividing by zero.
                                progressbar_time.setProgress((int) (currentLength * 100 / totalTime));
                            }
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // The release repeats the MOVE formula from origin to release point. The seek
                // happens only if the horizontal travel exceeds 20 px and is larger than the
                // vertical travel, and the time overlay is hidden only when it does.
                double x_up=(int) event.getX();
                double y_up=(int) event.getY();
                Log.e("dz","up_x:"+x_up+" up_y:"+y_up);
                double dX_up= x_up - startX;
                double dY_up = y_up - startY;
                if (slide_type == LEFT_RIGHT) {//快进
                    if ( dX_up > OFFSET || dX_up < -OFFSET) {
                        if ((Math.abs(dX_up) > Math.abs(dY_up))&&(Math.abs(dX_up)>OFFSET)) {
                            long currentLength=player.getCurrentPosition();
                            currentLength=currentLength+(long) dX_up * totalTime / (screenWidth/2);
                            if (currentLength<0){
                                currentLength=0;
                            }
                            if (currentLength>totalTime){
                                currentLength=totalTime;
                            }
                            Log.e("dz","currentLength:"+currentLength);
                            if((currentLength<0)||(currentLength>totalTime)){
                                //显示超过xx分钟且时间控制不在视野
                            }else {
                                player.seekTo(currentLength);
                                time_bg.setVisibility(View.INVISIBLE);
                            }
                        }
                    }
                }
                // Arms the next gesture so its first MOVE captures a new origin.
                down=true;
                slide_type = NONE_TYPE;//重置滑动的类型
                break;
        }
        return super.onTouchEvent(event);
    }
    /**
     * FLAG_SHOW_UI shows the system volume panel while sliding.
     */
    private void updateVoice(int currentVolume){
        if (audioManager != null) {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, AudioManager.FLAG_SHOW_UI);
        }
    }
    /**
     * Converts 0..255 to this window's 0..1 brightness and clamps it to [0.01, 1] so the screen
     * never goes fully dark. Example: 127 gives about 0.498.
     */
    public void setBrightness(float brightness) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.screenBrightness = brightness/ maxBriggness;
        if (lp.screenBrightness > 1) {
            lp.screenBrightness = 1;
        } else if (lp.screenBrightness < 0.01) {
            lp.screenBrightness = (float) 0.01;
        }
        Logger.getLogger().e("screenBrightness: "+lp.screenBrightness);
        getWindow().setAttributes(lp);
    }

    private void onVolumeSlide(float percent) {
        currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // percent is a fraction of the full range. Example: 0.2 with maxVolume 15 and current 5
        // gives 3 + 5 = 8, clamped to 0..maxVolume.
        int index = (int) (percent * maxVolume) + currentVolume;
        if (index > maxVolume) {
            index = maxVolume;
        } else if (index < 0) {
            index = 0;
        }
        // 变更声音
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, index, AudioManager.FLAG_SHOW_UI);
    }
    private void onBrightnessSlide(float percent) {
        float brightness = getWindow().getAttributes().screenBrightness;
        // A value of 0 or below, including the "follow system" value, is taken as a 0.5 base
        // before percent is added.
        if (brightness <= 0.00f) {
            brightness = 0.50f;
        } else if (brightness < 0.01f) {
            brightness = 0.01f;
        }
        WindowManager.LayoutParams lpa = getWindow().getAttributes();
        lpa.screenBrightness = brightness + percent;
        if (lpa.screenBrightness > 1.0f) {
            lpa.screenBrightness = 1.0f;
        } else if (lpa.screenBrightness < 0.01f) {
            lpa.screenBrightness = 0.01f;
        }
        getWindow().setAttributes(lpa);
    }

    /**
     * NONE_TYPE until the first decisive MOVE, then LEFT_RIGHT or UP_DOWN until ACTION_UP.
     */
    int slide_type = -1;//标记：用来区分是左右滑动还是上下滑动
    /**
     * True between gestures; the first MOVE clears it and ACTION_UP sets it again.
     */
    private boolean down = true;
    private boolean update = false;
    final int NONE_TYPE = -1, LEFT_RIGHT = 0, UP_DOWN = 1;
    /**
     * The argument is in seconds. For example, 3725 gives "01:02:05", and values under an hour
     * give "MM:SS".
     */
    public static String getHour(int seconds) {
        int hour = seconds / 3600;
        int minute = seconds % 3600 / 60;
        int second = seconds % 60;
        return hour == 0 ? String.format("%02d:%02d", minute, second) : String.format("%02d:%02d:%02d", hour, minute, second);
    }

    /**
     * 动态改变TextView的属性
     * @param mTextView
     */
    public static void setTextMarquee(final TextView mTextView){
        if (mTextView != null) {
            mTextView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            mTextView.setSingleLine(true);
            mTextView.setSelected(true);
            mTextView.setFocusable(true);
            mTextView.setFocusableInTouchMode(true);
        }
    }
    /**
     * On a connectivity change with a connected network, DiskUtils.getNetIp is called for wifi or
     * mobile when MainActivity.ip is null. Then, for any connected type, playback restarts if an
     * error happened or the activity started offline, and the dialog is closed. The control action
     * sets play or pause from "isPlay", so a missing extra pauses.
     */
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                Log.d("dz","CONNECTIVITY_ACTION");
                NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
                if (activeNetInfo != null) {
                    if (activeNetInfo.isConnected()) {
                        if (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                            if (MainActivity.ip == null) {
                                DiskUtils.getNetIp();
                            }
                            Log.d("dz", "当前WiFi连接可用 ");
                        } else if (activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                            Log.d("dz", "当前移动网络连接可用 ");
                            if (MainActivity.ip == null) {
                                DiskUtils.getNetIp();
                            }
                        }
                        Log.d("dz","errorTimes:"+errorTimes);
                        if(errorTimes>=1||startNoNetwork){
                            startMediaService();
                            playVideo();
                            errorTimes=0;
                            startNoNetwork=false;
                        }
                        if (myDialog != null) {
                            myDialog.cancel();
                        }

                    } else {
                        Log.d("dz", "当前没有网络连接，请确保你已经打开网络 ");
                    }
                } else {   // 当前无活动的网络,网络连接不可用，这些都表示当前设备未联网
                    Log.d("dz", "当前没有网络连接，请确保你已经打开网络 ");
                }
            } else if ("com.garsavel.video.ctl".equals(intent.getAction())) {
                boolean isPlay = intent.getBooleanExtra("isPlay", false);
                if (player != null) {
                    player.setPlayWhenReady(isPlay);
                }
            }
        }
    };

    /**
     * Returns true when online. When offline it shows the no-network dialog, building it on the
     * first call only, and returns false.
     */
    private boolean showAlertdialog() {
        if (!network(mContext)) {  //没有网络
            WIFI_Listener wifiListener = new WIFI_Listener(this);
            Log.d("dz","myDialog:"+myDialog);
            if (null == myDialog) {
                myDialog = wifiListener.showNoNetworkDialog();
            }
            else {
                myDialog.show();
            }
            return false;
        }
        return true;
    }
    private static  boolean network(Context context) {
        // The device counts as online only when an active network exists and reports itself
        // connected.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        NetworkInfo gprs = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (activeNetworkInfo == null) {
            return false;
        } else if (!activeNetworkInfo.isConnected()) {
            return false;
        } else {
            return true;
        }
    }
    @Override
    public void onAudioFocusChange(int focusChange) {
    }
}
