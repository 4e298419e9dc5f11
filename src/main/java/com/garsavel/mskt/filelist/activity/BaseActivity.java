/*
 * Starts a PlatSignatureWrapper verification when created and releases it on destroy. It keeps
 * system bars hidden on resume and on window-focus changes. The wrapper's full-screen setting and
 * custom ISBN decide whether the navigation bar is hidden along with the status bar.
 */
package com.garsavel.mskt.filelist.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.annotation.Nullable;

import com.welsara.engine.platsign.PlatSignatureWrapper;

public class BaseActivity extends Activity {
    /**
     * Set in onCreate. Until then restoreTransparentBars takes the status-bar-only branch.
     */
    private PlatSignatureWrapper mPlatformSignature = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPlatformSignature = new PlatSignatureWrapper(this);
        mPlatformSignature.start(new PlatSignatureWrapper.OnVerify() {
            @Override
            public void onError(boolean ret) {
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the wrapper started in onCreate.
        if (mPlatformSignature != null)
            mPlatformSignature.release();
    }

    /**
     * 当页面获取焦点时恢复透明的状态栏和导航栏
     */
    @Override
    public void onResume() {
        super.onResume();
        restoreTranslucentBarsDelayed();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        restoreTranslucentBarsDelayed();
    }

    /**
     * 延时隐藏状态栏
     */
    private Handler mRestoreImmersiveModeHandler = new Handler();
    private Runnable restoreImmersiveModeRunnable = new Runnable() {
        @Override
        public void run() {
            restoreTransparentBars();
        }
    };

    /**
     * Applies the bar flags at once and repeats them 500 ms later through the handler, catching
     * changes the system makes right after resume or focus.
     */
    public void restoreTranslucentBarsDelayed() {
        restoreTransparentBars();
        mRestoreImmersiveModeHandler.postDelayed(restoreImmersiveModeRunnable, 500);
    }

    private void restoreTransparentBars() {
        //全屏模式或gmyd定制版时同时隐藏导航栏
        if (mPlatformSignature != null
                && (mPlatformSignature.getFullScreen()
                || mPlatformSignature.getCustomIsbn() != null && mPlatformSignature.getCustomIsbn().contains("gmyd"))) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE // 防止状态栏显示时内容区域大小发生变化
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION // 显示导航栏时不隐藏 Activity 内容
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        } else {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE // 防止状态栏显示时内容区域大小发生变化
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }
}
