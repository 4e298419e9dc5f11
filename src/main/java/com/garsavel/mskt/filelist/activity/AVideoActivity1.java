/*
 * Plays the video at the "path" extra in a full-screen VideoView with a MediaController attached.
 * A progress view is shown until preparation finishes and whenever the player buffers. Immersive
 * flags are re-applied on resume, focus changes and visibility changes, immediately and again
 * after 500 ms through one handler, to keep the bars hidden. A new intent replaces the path and
 * restarts playback, and onStop finishes the activity, so returning always begins a new instance.
 */
package com.garsavel.mskt.filelist.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

import com.garsavel.mskt.video.R;

import me.jessyan.autosize.AutoSizeCompat;

public class AVideoActivity1 extends Activity {
    private VideoView urlView;
    String url;
    View showPlayerLoading;
    /**
     * Handler on the main looper whose only job is the delayed second call to
     * restoreTransparentBars.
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
        // Full-screen with sticky immersive mode: bars shown by a swipe hide themselves again. The
        // stable layout flag stops the content from resizing while they are visible.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        View decorView = window.getDecorView();
        // Bars revealed by the system trigger this listener, which hides them again right away.
        decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                restoreTransparentBars();
            }
        });
        decorView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                restoreTransparentBars();
            }
        });
        // API 21 and above get a transparent status bar, bar backgrounds drawn by the window and
        // content extending behind the bars. Below that only the keep-screen-on flag is set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                    | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
                    | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        setContentView(R.layout.activity_avideo);
        urlView = findViewById(R.id.ijkPlayer);
        showPlayerLoading = findViewById(R.id.progressBar1);
        url = getIntent().getStringExtra("path");
        Log.e("zzj", "sendShareVideo url=" + url);
        MediaController mediaController = new MediaController(this);
        urlView.setMediaController(mediaController);
        urlView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                Log.e("zzj", "onPrepared");
                showPlayerLoading.setVisibility(View.GONE);
                // 视频预处理完毕
                mediaPlayer.start(); // 开始播放
            }
        });
        urlView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                Log.e("zzj", "onInfo what=" + what + ",extra=" + extra);
                // The indicator appears when buffering starts. It is removed on buffering end only
                // if playback is running, so a stalled, non-playing player keeps it.
                if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    showPlayerLoading.setVisibility(View.VISIBLE);
                } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    if (mp.isPlaying()) {
                        showPlayerLoading.setVisibility(View.GONE);
                    }
                }
                return true;
            }
        });
        urlView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.e("zzj", "onError what=" + what + ",extra=" + extra);
                showPlayerLoading.setVisibility(View.GONE);
                // False means VideoView continues to its built-in error handling; only the
                // indicator is hidden here.
                return false;
            }
        });
        urlView.setVideoPath(url);
        urlView.start();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Called on this same instance: the new path replaces url and playback restarts from it.
        url = intent.getStringExtra("path");
        urlView.setVideoPath(url);
        urlView.start();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Finishing on stop means the video does not resume after the screen is left.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        restoreTranslucentBarsDelayed();
        super.onResume();
    }

    @Override
    public Resources getResources() {
        // Each getResources call first re-applies AutoSize's global density conversion.
        AutoSizeCompat.autoConvertDensityOfGlobal(super.getResources());//如果没有自定义需求用这个方法
        return super.getResources();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        restoreTranslucentBarsDelayed();
    }

    public void restoreTranslucentBarsDelayed() {
        // An immediate call plus a repeat 500 ms later catch any bar visibility reset that follows
        // resume or a focus change.
        restoreTransparentBars();
        mRestoreImmersiveModeHandler.postDelayed(restoreImmersiveModeRunnable, 500);
    }
}
