/*
 * Keeps one child per adapter position, laid side by side at multiples of this view's width, and
 * shows screen i by setting scrollX to i * width. mCurScreen holds the page index; gotoScreen,
 * snapToScreen and onSizeChanged keep scrollX in step with it, and setCurScreen notifies the
 * listener when the index changes. onInterceptTouchEvent decides when to take a gesture,
 * onTouchEvent moves scrollX within the over-scroll margin and on release starts a Scroller that
 * computeScroll advances each frame. Any data change rebuilds all children through the
 * DataSetObserver.
 */
package com.garsavel.online_study.view.ChineseStudy;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Scroller;

/**
 * Horizontally paged list: each adapter view is one screen as wide as this view. A horizontal drag
 * moves the screens (at most overScrollLen pixels past either end) and a release snaps to the
 * nearest screen, or to the next one on a fling. Every adapter view is built when the adapter is
 * set, so HanziListAdapter can reach every page.
 */
public class HanziHorizontalPageListView extends ViewGroup {

	public interface OnPageChangedListener {
		void onChanged(HanziHorizontalPageListView view, int oldPage, int curPage, boolean byUser);
	}

	/**
	 * getCount is the number of screens and getView(i) builds screen i.
	 */
	public static abstract class HZListAdapter extends BaseAdapter {
		public abstract void setOnItemClickListener(AdapterView.OnItemClickListener listener);
	}

	private static final int SNAP_DURATION = 300;

	private HZListAdapter mAdapter;
	private int mOverScrollLen = 0;
	private int mCurScreen = 0;
	private OnPageChangedListener mOnPageChangedListener;

	private Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	private int mTouchSlop;
	private int mMinFlingVelocity;
	private float mDownX;
	private float mDownY;
	private float mLastX;
	private boolean mDragging = false;

	private DataSetObserver mDataSetObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			fillViews();
		}

		@Override
		public void onInvalidated() {
			fillViews();
		}
	};

	public HanziHorizontalPageListView(Context context) {
		super(context);
		init(context);
	}

	public HanziHorizontalPageListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public HanziHorizontalPageListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mScroller = new Scroller(context);
		ViewConfiguration config = ViewConfiguration.get(context);
		mTouchSlop = config.getScaledTouchSlop();
		// Four times the system threshold, so only a fast release turns a page; slower ones snap
		// to the nearest screen.
		mMinFlingVelocity = config.getScaledMinimumFlingVelocity() * 4;
	}

	public void setAdapter(HZListAdapter adapter, int overScrollLen) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mDataSetObserver);
		}
		mAdapter = adapter;
		mOverScrollLen = overScrollLen;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mDataSetObserver);
		}
		// Set directly, not through setCurScreen, so a new adapter fires no page-change callback.
		mCurScreen = 0;
		mScroller.forceFinished(true);
		scrollTo(0, 0);
		fillViews();
	}

	public void setOnPageChangedListener(OnPageChangedListener listener) {
		mOnPageChangedListener = listener;
	}

	public int getScreen() {
		return mCurScreen;
	}

	/**
	 * Jumps to the screen at once.
	 */
	public void gotoScreen(int screen) {
		screen = clampScreen(screen);
		mScroller.forceFinished(true);
		// Before the first layout getWidth() is 0 and this scrolls to 0; onSizeChanged later moves
		// to mCurScreen * w.
		scrollTo(screen * getWidth(), 0);
		setCurScreen(screen, false);
	}

	/**
	 * Scrolls to the screen with an animation.
	 */
	public void scrollToScreen(int screen) {
		snapToScreen(screen, false);
	}

	private int getScreenCount() {
		return mAdapter == null ? 0 : mAdapter.getCount();
	}

	private int clampScreen(int screen) {
		// With no screens max is -1 and the second test lifts the result to 0. With 5 screens, 7
		// becomes 4 and -2 becomes 0.
		int max = getScreenCount() - 1;
		if (screen > max) {
			screen = max;
		}
		if (screen < 0) {
			screen = 0;
		}
		return screen;
	}

	private void setCurScreen(int screen, boolean byUser) {
		int old = mCurScreen;
		mCurScreen = screen;
		if (old != screen && mOnPageChangedListener != null) {
			mOnPageChangedListener.onChanged(this, old, screen, byUser);
		}
	}

	private void snapToScreen(int screen, boolean byUser) {
		screen = clampScreen(screen);
		// Measured from the current scrollX, which may lie in the over-scroll margin: at width
		// 480, scrollX -60 snapping to screen 0 gives dx 60.
		int dx = screen * getWidth() - getScrollX();
		mScroller.forceFinished(true);
		mScroller.startScroll(getScrollX(), 0, dx, 0, SNAP_DURATION);
		// mCurScreen changes when the animation starts, not when it ends.
		setCurScreen(screen, byUser);
		invalidate();
	}

	private void fillViews() {
		removeAllViews();
		int count = getScreenCount();
		for (int i = 0; i < count; i++) {
			// convertView is always null, so each call builds a fresh view; one still attached
			// elsewhere is detached first, since addView rejects a view that has a parent.
			View child = mAdapter.getView(i, null, this);
			if (child == null) {
				continue;
			}
			if (child.getParent() instanceof ViewGroup) {
				((ViewGroup) child.getParent()).removeView(child);
			}
			addView(child);
		}
		// Keeps the index inside the new count; scrollX is left as it is.
		if (mCurScreen >= count) {
			mCurScreen = Math.max(count - 1, 0);
		}
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int maxHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.measure(childWidthSpec, heightMeasureSpec);
			maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
		}
		// Fills the size the parent offers unless it is unspecified, then the tallest child.
		int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
				? maxHeight : MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int left = i * width;
			// Screen i spans i * width to (i + 1) * width, the same offsets the scroll code uses.
			child.layout(left, 0, left + width, child.getMeasuredHeight());
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mScroller.forceFinished(true);
		// Re-aligns to the current screen at the new width, so a size change does not leave the
		// view between screens.
		scrollTo(mCurScreen * w, 0);
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
	}

	/**
	 * Takes the touch from the screens' item views once it becomes a horizontal drag.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastX = ev.getX();
			mDownY = ev.getY();
			// A press while a snap is still running is taken at once, letting the user catch the
			// moving pages.
			mDragging = !mScroller.isFinished();
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = Math.abs(ev.getX() - mDownX);
			float dy = Math.abs(ev.getY() - mDownY);
			// Only a mostly horizontal move past the touch slop becomes a drag; vertical moves
			// stay with the children.
			if (dx > mTouchSlop && dx > dy) {
				mDragging = true;
				mLastX = ev.getX();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			break;
		default:
			break;
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (getScreenCount() == 0) {
			return false;
		}
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
		float x = ev.getX();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mScroller.forceFinished(true);
			mDownX = mLastX = x;
			break;
		case MotionEvent.ACTION_MOVE: {
			// A finger moving left makes delta positive and scrolls forward. Example: 3 screens,
			// width 480, overScrollLen 60 keep scrollX within -60 to 1020.
			int delta = (int) (mLastX - x);
			mLastX = x;
			int min = -mOverScrollLen;
			int max = (getScreenCount() - 1) * getWidth() + mOverScrollLen;
			int target = Math.max(min, Math.min(max, getScrollX() + delta));
			scrollTo(target, 0);
			break;
		}
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL: {
			mVelocityTracker.computeCurrentVelocity(1000);
			float velocity = mVelocityTracker.getXVelocity();
			int target;
			// Positive velocity is a rightward fling, which goes back a screen; clampScreen stops
			// it at either end.
			if (velocity > mMinFlingVelocity) {
				target = mCurScreen - 1;
			} else if (velocity < -mMinFlingVelocity) {
				target = mCurScreen + 1;
			} else {
				int width = Math.max(getWidth(), 1);
				// Rounds to the nearest screen: at width 480, scrollX 250 gives (250 + 240) / 480
				// = 1, and -60 gives 0. The max keeps width from being 0.
				target = (getScrollX() + width / 2) / width;
			}
			snapToScreen(target, true);
			// A new tracker is obtained on the next touch event.
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			mDragging = false;
			break;
		}
		default:
			break;
		}
		return true;
	}
}
