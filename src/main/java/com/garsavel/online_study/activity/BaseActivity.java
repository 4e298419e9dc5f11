package com.garsavel.online_study.activity;

import android.app.Activity;
import android.view.View;

/**
 * Base of the app's plain screens: a subclass that builds its whole view in code hands it over
 * with setBaseView.
 */
public class BaseActivity extends Activity {

    protected void setBaseView(View view) {
        setContentView(view);
    }
}
