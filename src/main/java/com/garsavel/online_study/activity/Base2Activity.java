/*
 * Builds a shell view once in onCreate: a title bar and an empty content container, with the bar's
 * return button wired to onBackPressed. Subclasses later inflate their own layout into that
 * container through setContentView2, which then shows the whole shell. A subclass must call
 * super.onCreate before setContentView2, findViewById2, setCaption or setTitleVisibility, because
 * all of them use views made there.
 */
package com.garsavel.online_study.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garsavel.online_study.nearme.gamecenter.R;

/**
 * Base of the screens that sit under a title bar: setContentView2 puts the screen's layout below
 * the bar (return button and caption), findViewById2 looks inside it.
 */
public class Base2Activity extends Activity {
    protected Context mContext;
    private View mBaseView;
    private View mTitleView;
    private TextView mCaptionView;
    private ViewGroup mContentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // Inflated without a parent; the shell only becomes the window content when
        // setContentView2 runs.
        mBaseView = LayoutInflater.from(this).inflate(R.layout.layout_base2, null);
        mTitleView = mBaseView.findViewById(R.id.view_flip_header);
        mCaptionView = (TextView) mTitleView.findViewById(R.id.text_title);
        mContentView = (ViewGroup) mBaseView.findViewById(R.id.base_content);
        mTitleView.findViewById(R.id.button_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    protected void setContentView2(int layoutResID) {
        // Clearing first makes a second call replace the earlier layout instead of stacking both
        // inside the container.
        mContentView.removeAllViews();
        LayoutInflater.from(this).inflate(layoutResID, mContentView, true);
        setContentView(mBaseView);
    }

    /**
     * Searches only the inflated screen layout, not the title bar.
     */
    protected View findViewById2(int id) {
        return mContentView.findViewById(id);
    }

    protected void setCaption(int id) {
        mCaptionView.setText(id);
    }

    protected void setTitleVisibility(int visibility) {
        mTitleView.setVisibility(visibility);
    }
}
