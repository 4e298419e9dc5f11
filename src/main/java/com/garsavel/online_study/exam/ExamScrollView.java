/*
 * A ScrollView whose interception of child touch events can be switched off with enable(false),
 * which leaves gestures to the children; it starts enabled and otherwise acts as a plain
 * ScrollView.
 */
package com.garsavel.online_study.exam;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class ExamScrollView extends ScrollView {

    private static final String TAG = "ExamScrollView";
    private boolean mEnable = true;

    public ExamScrollView(Context context) {
        super(context);
    }

    public ExamScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExamScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mEnable) {
            return super.onInterceptTouchEvent(ev);
        } else {
            // When it does not intercept, the scroll view cannot take over a drag that a child
            // handles.
            return false;
        }
    }

    public void enable(boolean enable) {
        mEnable = enable;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(ev);
    }
}
