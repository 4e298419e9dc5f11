/*
 * Shows a list of views in a ViewPager, with an optional row of dots, and can turn pages on a
 * timer. setViewList installs the adapter, resets to page 0 and builds one dot per view. start
 * posts a single delayed page advance, and the page-change listener continues the cycle by calling
 * start when scrolling goes idle and stop while the user drags. mCurrentIndex is shared by the
 * timer, the dots and the listener.
 */
package com.garsavel.online_study.view;

import android.content.Context;
import android.os.Handler;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.garsavel.online_study.nearme.gamecenter.R;
import com.garsavel.online_study.util.PubFunc;

import java.util.List;

public class TimerViewPager extends RelativeLayout {

    private static final int DEFAULT_TIME_INTERVAL = 3000;

    private Context mContext = null;

    private ChildViewPager mViewPager = null;
    private LinearLayout mDotsLayout = null;

    private List<View> mViewList = null;
    private ImageView[] mDots;

    private Handler mHandler = new Handler();
    private int mTimeInterval = DEFAULT_TIME_INTERVAL;
    private int mCurrentIndex;
    /**
     * Advances one page and wraps at the end, e.g. with 3 views index 2 goes to 0; it does not
     * repost itself, and the next advance is posted by start when the scroll returns to idle.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            int currentIndex = (TimerViewPager.this.mCurrentIndex + 1) % TimerViewPager.this.mViewList.size();
            TimerViewPager.this.mViewPager.setCurrentItem(currentIndex);
        }
    };

    public TimerViewPager(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public TimerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    private void initView () {
        mViewPager = new ChildViewPager(mContext);
        mDotsLayout = new LinearLayout(mContext);
        RelativeLayout.LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mViewPager.setLayoutParams(layoutParams);
        mViewPager.setAnimationCacheEnabled(true);
        mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.setMargins(0, 0, 0, PubFunc.dipToPixels(mContext, 10));
        mDotsLayout.setLayoutParams(layoutParams);
        // Dots stay hidden until setShowDots(true).
        mDotsLayout.setVisibility(View.INVISIBLE);
        addView(mViewPager);
        addView(mDotsLayout);
    }

    private void initDots () {
        mDotsLayout.removeAllViews();
        int size = mViewList.size();
        // mCurrentIndex must already name a valid page, which setViewList ensures by setting it to
        // 0 first, because the matching dot is enabled to mark the current page.
        mDots = new ImageView[size];
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(PubFunc.dipToPixels(mContext, 5), 0, 0, 0);
        for (int i = 0; i < size; ++i) {
            ImageView dot = new ImageView(mContext);
            dot.setBackgroundResource(R.drawable.pager_dot);
            dot.setLayoutParams(params);
            dot.setEnabled(false);
            mDotsLayout.addView(dot);
            mDots[i] = dot;
        }
        mDots[mCurrentIndex].setEnabled(true);
    }

    private void setCurrentDot (int position) {
        // Reads the old mCurrentIndex to clear the previous dot, so it must run before
        // mCurrentIndex is updated.
        mDots[mCurrentIndex].setEnabled(false);
        mDots[position].setEnabled(true);
    }

    /**
     * 开始循环滚动
     */
    public void start () {
        // Posts only with two or more views and a positive interval; each call adds a post without
        // removing an earlier one.
        if (mViewList != null && mViewList.size() > 1 && mTimeInterval > 0) {
            mHandler.postDelayed(mRunnable, mTimeInterval);
        }
    }

    /**
     * 停止循环滚动
     */
    public void stop () {
        mHandler.removeCallbacks(mRunnable);
    }

    /**
     * 设置循环滚动间隔
     * @param timeInterval 间隔时间(ms)
     */
    public void setTimeInterval(int timeInterval) {
        // Applies from the next start; zero or a negative value disables auto-scrolling.
        mTimeInterval = timeInterval;
    }

    /**
     * 设置是否显示点
     * @param showDots
     */
    public void setShowDots(boolean showDots) {
        if (showDots) {
            mDotsLayout.setVisibility(View.VISIBLE);
        } else {
            mDotsLayout.setVisibility(View.INVISIBLE);
        }
    }
    
    /**
     * 设置显示的view
     * @param viewList
     */
    public void setViewList (List<View> viewList) {
        mViewList = viewList;
        MyPagerAdapter pagerAdapter = new MyPagerAdapter(mViewList);
        mViewPager.setAdapter(pagerAdapter);
        mViewPager.setCurrentItem(0);
        mCurrentIndex = 0;
        // With a null list the adapter is still set, but no dots are built.
        if (mViewList != null) {
            initDots();
        }
    }

    public int getCurrentIndex() {
        return mCurrentIndex;
    }

    private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageSelected (int position) {
            setCurrentDot(position);
            mCurrentIndex = position;
        }

        @Override
        public void onPageScrollStateChanged (int state) {
            // Dragging cancels the pending advance; going idle after a drag or a timed page change
            // schedules the next one.
            if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                TimerViewPager.this.stop();
            } else if (state == ViewPager.SCROLL_STATE_IDLE) {
                TimerViewPager.this.start();
            }
        }

        @Override
        public void onPageScrolled (int position, float positionOffset, int positionOffsetPixels) {

        }

    }

    private class MyPagerAdapter extends PagerAdapter {

        public List<View> mListViews;
        
        public MyPagerAdapter(List<View> mListViews) {
            this.mListViews = mListViews;
        }

        /**
         * Positions index into the list passed to setViewList, so that list must keep its order
         * while the adapter uses it.
         */
        @Override
        public void destroyItem (View container, int position, Object object) {
            ((ChildViewPager) container).removeView(mListViews.get(position));
        }

        @Override
        public void finishUpdate (View container) {
        }

        @Override
        public int getCount () {
            return mListViews.size();
        }

        @Override
        public Object instantiateItem (View container, int position) {
            ((ChildViewPager) container).addView(mListViews.get(position), 0);
            return mListViews.get(position);
        }

        @Override
        public boolean isViewFromObject (View view, Object object) {
            // instantiateItem returns the page view itself, so an identity check matches a page to
            // its object.
            return view == object;
        }

        @Override
        public void restoreState (Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState () {
            // Returning null means the adapter saves no state.
            return null;
        }

        @Override
        public void startUpdate (View container) {
        }
    }

}
