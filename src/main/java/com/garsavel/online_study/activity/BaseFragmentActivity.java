package com.garsavel.online_study.activity;

import android.os.Handler;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.garsavel.online_study.util.NetworkStatusManager;

/**
 * Base of the fragment screens: warns when Wi-Fi is off (unless the screen turns that off
 * through showInterntWaring) and keeps the system bars hidden.
 */
public class BaseFragmentActivity extends FragmentActivity {
    private final Handler mRestoreImmersiveModeHandler = new Handler();
    private final Runnable restoreImmersiveModeRunnable = new Runnable() {
        @Override
        public void run() {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        if (showInterntWaring() && !NetworkStatusManager.checkIsWifi(this)) {
            NetworkStatusManager.showNetWraningDialog(this);
        }
    }

    /** Whether this screen needs the network and warns when it is off. */
    public boolean showInterntWaring() {
        return true;
    }

    public void restoreTranslucentBarsDelayed() {
        restoreImmersiveModeRunnable.run();
        mRestoreImmersiveModeHandler.postDelayed(restoreImmersiveModeRunnable, 500);
    }
}
