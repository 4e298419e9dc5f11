/*
 * Scroller that runs every scroll for a fixed mDuration, 1000 ms by default, whatever duration the
 * caller asks for. It can install itself into a ViewPager so page changes use that duration.
 */
package com.garsavel.online_study.view;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;

/***
 * 可以自定义滚动时间的Scroller
 *
 */
public class FixedSpeedScroller extends Scroller {

    private int mDuration = 1000;

    public FixedSpeedScroller(Context context) {
        super(context);
    }

    public FixedSpeedScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // Ignore received duration, use fixed one instead
        super.startScroll(startX, startY, dx, dy, mDuration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        // Ignore received duration, use fixed one instead
        super.startScroll(startX, startY, dx, dy, mDuration);
    }

    public void setFixedDuration(int time) {
        mDuration = time;
    }

    public int getFixedDuration() {
        return mDuration;
    }

    /**
     * 利用反射替换ViewPager中mScroller对象
     *
     * @param viewpager
     * @param duration  滚动时间
     */
    public boolean link(ViewPager viewpager, int duration) {
        boolean success = false;
        try {
            // mScroller is a private ViewPager field, so it is reached through reflection. Any
            // failure, such as the field being absent, is printed and reported as false, and the
            // pager keeps its own scroller.
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);

            // A duration of zero or less keeps the current one.
            if (duration > 0) {
                this.setFixedDuration(duration);
            }

            field.set(viewpager, this);
            success = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return success;
    }
}
