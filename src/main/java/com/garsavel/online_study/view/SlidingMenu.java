/*
 * A horizontal scroll view whose single LinearLayout child holds a menu panel and a content panel.
 * The menu is sized to the rightPadding attribute (default 50dp) and the content to the screen
 * width. Scroll position x equal to the menu width hides the menu and x of 0 shows it. The static
 * isOpen flag, shared by all instances, blocks scrolling into the menu area while false. Touch
 * handling is turned off, so only openMenu, openMenuF, closeMenu and toggle move the menu. The
 * once flag stops width assignment after the first layout with changed bounds and is cleared on
 * configuration changes so widths are recomputed.
 */
package com.garsavel.online_study.view;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.garsavel.online_study.nearme.gamecenter.R;
import com.garsavel.online_study.util.MyLog;
import com.garsavel.online_study.util.ScreenUtils;

public class SlidingMenu extends HorizontalScrollView {

	private int mScreenWidth;
	private int mMenuRightPadding;
	/**
	 * False until a layout with changed bounds. While false, each measure pass reassigns the panel
	 * widths.
	 */
	private boolean once;
	private int mMenuWidth;
	private int mHalfMenuWidth;
	/**
	 * Static, so opening or closing one instance changes the scroll limits of every SlidingMenu.
	 */
	public static boolean isOpen;

	public SlidingMenu(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SlidingMenu(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mScreenWidth = ScreenUtils.getScreenWidth(context);
		TypedArray a = context.getTheme().obtainStyledAttributes(attrs,R.styleable.SlidingMenu, defStyle, 0);
		// 50dp in pixels at the current density, for example 100 px at density 2.0. It stays in
		// effect when the attribute is absent.
		mMenuRightPadding = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 50f, getResources().getDisplayMetrics());
		int n = a.getIndexCount();
		for (int i = 0; i < n; i++) {
			int attr = a.getIndex(i);
			switch (attr) {
			case R.styleable.SlidingMenu_rightPadding:
				// 默认50dp
				mMenuRightPadding = a.getDimensionPixelSize(attr,
						(int) TypedValue.applyDimension(
								TypedValue.COMPLEX_UNIT_DIP, 50f, getResources()
										.getDisplayMetrics()));
				break;
			}
		}
		a.recycle();
	}

	public SlidingMenu(Context context) {
		this(context, null, 0);
	}

	/**
	 * 首次测量时设置菜单和内容的宽度
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Requires child 0 to be a LinearLayout whose first two children are ViewGroups, menu then
		// content. Otherwise the casts or getChildAt fail.
		if (!once) {
			mScreenWidth = ScreenUtils.getScreenWidth(getContext());
			LinearLayout wrapper = (LinearLayout) getChildAt(0);
			ViewGroup menu = (ViewGroup) wrapper.getChildAt(0);
			ViewGroup content = (ViewGroup) wrapper.getChildAt(1);
			MyLog.loge("mMe:" + mMenuWidth + " mscre:" + mScreenWidth
					+ " mpad:" + mMenuRightPadding);
			// The menu width is the rightPadding value itself, not the screen width minus it.
			mMenuWidth = mMenuRightPadding;
			mHalfMenuWidth = mMenuWidth / 2;
			menu.getLayoutParams().width = mMenuWidth;
			content.getLayoutParams().width = mScreenWidth;
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * While closed, any request to a position left of the menu width is ignored, which keeps the
	 * menu hidden.
	 */
	public void scrollTo(int x, int y) {
		// 菜单关闭时不允许滚动到菜单区域
		if (x < mMenuWidth && !isOpen)
			return;
		super.scrollTo(x, y);
	}

	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// 菜单关闭时滚回内容起始位置
		if (l < mMenuWidth && !isOpen) {
			scrollTo(mMenuWidth, 0);
			return;
		}
		super.onScrollChanged(l, t, oldl, oldt);
	}

	/**
	 * 布局变化时将菜单隐藏
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (changed) {
			// Hides the menu after a bounds change. Setting once here stops later measure passes
			// from resetting the widths.
			this.scrollTo(mMenuWidth, 0);
			once = true;
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Never intercepting or consuming touches turns off drag scrolling, while children still
		// receive their events.
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return false;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}

	
	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		String mString = ((newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) ? "横屏":"竖屏");
		MyLog.loge(">>>>" + mString + "once:" + once);
		// After a change such as rotation, the next measure rereads the screen width and reassigns
		// the panel widths.
		once = false;
	}
	
	public void openMenu() {
		if (isOpen)
			return;
		this.smoothScrollTo(0, 0);
		isOpen = true;
	}

	/**
	 * Same as openMenu but without the already-open check, so it scrolls to 0 even when isOpen is
	 * true.
	 */
	public void openMenuF() {
		this.smoothScrollTo(0, 0);
		isOpen = true;
	}

	public void closeMenu() {
		if (isOpen) {
			this.smoothScrollTo(mMenuWidth, 0);
			isOpen = false;
		}
	}


	public void toggle() {
		if (isOpen) {
			closeMenu();
		} else {
			openMenu();
		}
	}

	/**
	 * Applied only by a later measure pass while once is false, for example after a configuration
	 * change.
	 */
	public void setRightPadding(int rightPadding) {
		this.mMenuRightPadding = rightPadding;
	}
}
