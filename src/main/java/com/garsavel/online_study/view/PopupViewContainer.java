package com.garsavel.online_study.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Root of a floating window added with FLAG_WATCH_OUTSIDE_TOUCH (layout
 * click_read_popupwindow_container_layout, holding a FrameLayout "container" for the content).
 * A touch outside the window asks the listener to dismiss it.
 */
public class PopupViewContainer extends FrameLayout {

    public interface OnDismissListener {
        /** @param clean true when the window should be removed with its content */
        void dismiss(boolean clean);
    }

    private OnDismissListener mOnDismissListener = null;

    public PopupViewContainer(Context context) {
        super(context);
    }

    public PopupViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnDismissListener(OnDismissListener listener) {
        mOnDismissListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (MotionEvent.ACTION_OUTSIDE == event.getAction()) {
            if (null != mOnDismissListener) {
                mOnDismissListener.dismiss(true);
            }
            return true;
        }
        return super.onTouchEvent(event);
    }
}
