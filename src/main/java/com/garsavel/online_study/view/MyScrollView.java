/*
 * Lays its children out in a row and slides its content out or back in with a Scroller, along the
 * axis picked by setDirection. Dragging moves the content directly. On release, onTouchEvent calls
 * snapToScreen, which either finishes the slide past the edge or returns to offset zero. A slide
 * that leaves the view goes through slideView, which starts a Timer for the slide's duration. When
 * the Timer fires, mHideRunnable makes the view invisible and calls the IScrollViewGone listener;
 * resumeShow and hideView drive the same path from code.
 */
package com.garsavel.online_study.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Scroller;

import com.garsavel.online_study.model.IScrollViewGone;
import com.garsavel.online_study.util.MyLog;

import java.util.Timer;
import java.util.TimerTask;

public class MyScrollView extends ViewGroup {
	public static final int VERTICAL_DIRECTION = 2;
	public static final int HORIZONTAL_DIRECTION = 1;
	public static final int TIME = 250;
	private static final int SNAP_VELOCITY = 1000;
	private static final int TOUCH_STATE_REST = 0;
	private static final int TOUCH_STATE_SCROLLING = 1;
	private VelocityTracker mVelocityTracker = null;
	private Scroller mScroller = null;
	private int mTouchSlop = 0;
	private int mTouchState = 0;
	private IScrollViewGone onListener = null;

	private float mLastMotionX = 0.0f;
	private float mLastMotionY = 0.0f;
	/**
	 * Pending hide for the current slide; slideView cancels it before each new slide, so only the
	 * latest slide can hide the view.
	 */
	private Timer mHideTimer = null;
	private Handler mHand = new Handler();
	/**
	 * Set at ACTION_DOWN in onInterceptTouchEvent and cleared on release and in hideView; while it
	 * is set, a hide that comes due is skipped.
	 */
	private boolean mbAbortAnimation = false;
	/**
	 * Backs isShown; it becomes true in mShowRunnable and false in mHideRunnable.
	 */
	private boolean mbShown = false;
	private int mDirection = HORIZONTAL_DIRECTION;
	/**
	 * When set in vertical mode, dragging cannot push scrollY above zero.
	 */
	private boolean mCannotSlideThroughTop = false;

	public MyScrollView(Context context) {
		super(context);
		this.initView(context);
	}

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.initView(context);
	}

	public MyScrollView(Context context, AttributeSet attrs, int defStyleAttr,
			int defStyleRes) {
		super(context, attrs, defStyleAttr);
		this.initView(context);
	}

	public void setOnDisappearListener(IScrollViewGone listener) {
		onListener = listener;
	}

	private void initView(Context context) {
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
	}

	/**
	 * Reports mbShown rather than the framework's visibility chain.
	 */
	@Override
	public boolean isShown() {
		return mbShown;
	}

	/**
	 * Waits for the first layout before applying the offset; the listener removes itself so it
	 * runs only once.
	 */
	public void initScrollViewLocation(final int Width) {
		this.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						MyScrollView.this.getViewTreeObserver()
								.removeGlobalOnLayoutListener(this);
						initScrollView(Width);
					}
				});
	}

	/**
	 * Starts the Scroller toward x = -Width with its default duration and hides the view; no hide
	 * timer or listener call happens here.
	 */
	private void initScrollView(int Width) {
		mScroller.startScroll(0, 0, -Width, 0);
		this.setVisibility(View.INVISIBLE);
	}

	/**
	 * Acts only while INVISIBLE. If a slide is running it only aborts it, so the caller must call
	 * again to show the view. Otherwise it shows the view and slides one full width or height
	 * without scheduling a hide. Example: with width 400 and scrollX -400 it slides from -400 to 0
	 * over 400 ms; with scrollX 0 or more the slide starts at -400.
	 */
	public void resumeShow() {
		if (this.getVisibility() != View.INVISIBLE) {
			return;
		}
		if (!mScroller.isFinished()) {
			mScroller.abortAnimation();
		} else {
			mHand.post(mShowRunnable);
			int ix = getScrollX();
			int width = this.getWidth();

			int iy = getScrollY();
			int height = this.getHeight();
			if (mDirection == HORIZONTAL_DIRECTION) {
				slideView(ix >= 0 ? -width : ix, width, 0, 0, Math.abs(width),
						true);
			} else if (mDirection == VERTICAL_DIRECTION) {
				slideView(0, 0, iy >= 0 ? -height : iy, height,
						Math.abs(height), true);
			}
		}
	}

	/**
	 * Scroller.abortAnimation jumps to the final position; a pending hide timer keeps running.
	 */
	public void abortAnimation() {
		if (!mScroller.isFinished()) {
			mScroller.abortAnimation();
		}
	}

	/**
	 * Acts only while VISIBLE, and a running slide is only aborted. Otherwise the slide starts at
	 * offset 0, not the current scroll, and moves by -Width (or -Height) over that many
	 * milliseconds; the view is hidden when the timer fires.
	 */
	public void hideView(int Width, int Height) {
		if (this.getVisibility() != View.VISIBLE) {
			MyLog.logw("revivificationVisible --- VISIBLE");
			return;
		}
		if (!mScroller.isFinished()) {
			MyLog.logw("revivificationVisible --- not finished");
			mScroller.abortAnimation();
		} else {
			mbAbortAnimation = false;
			if (mDirection == HORIZONTAL_DIRECTION) {
				slideView(0, -Width, 0, 0, Width, false);
			} else if (mDirection == VERTICAL_DIRECTION) {
				slideView(0, 0, 0, -Height, Height, false);
			}
		}
	}

	public void setDirection(int direction) {
		this.mDirection = direction;
	}

	public void setTop(boolean isTop) {
		mCannotSlideThroughTop = isTop;
	}

	/**
	 * High means the release speed passed SNAP_VELOCITY, which always slides off the edge; a slow
	 * release is decided by the half-screen test.
	 */
	private void snapToScreen(boolean High) {
		int ix = this.getScrollX();
		int iy = this.getScrollY();

		if (mDirection == HORIZONTAL_DIRECTION) {
			if (High) {
				fastSlideByX(ix);
			} else {
				halfScreenByX(ix);
			}
		} else if (mDirection == VERTICAL_DIRECTION) {
			if (High) {
				fastSlideByY(iy);
			} else {
				halfScreenByY(iy);
			}
		}

	}

	private void fastSlideByX(int ix) {
		int remoteX = getRemoteX(ix);
		slideView(ix, remoteX, 0, 0, Math.abs(remoteX), false);
	}

	private void fastSlideByY(int iy) {
		int remoteY = getRemoteY(iy);
		slideView(0, 0, iy, remoteY, Math.abs(remoteY), false);
	}

	/**
	 * Distance from ix to a full width in the direction already moved. Example: width 400 and ix
	 * -100 give -300, ending at -400; ix 100 gives 300, ending at 400.
	 */
	private int getRemoteX(int ix) {
		int width = this.getWidth();
		if (ix < 0) {
			return -(width - Math.abs(ix));
		} else {
			return (width - ix);
		}
	}

	/**
	 * Same as getRemoteX, on the vertical axis using the height.
	 */
	private int getRemoteY(int iy) {
		int height = this.getHeight();
		if (iy < 0) {
			return -(height - Math.abs(iy));
		} else {
			return (height - iy);
		}
	}

	/**
	 * Past half the width the slide goes off the edge and hides; otherwise it returns to 0 with no
	 * hide. Example: with width 400, ix 250 is over 200 and slides by 150 to 400, while ix 150
	 * slides by -150 back to 0.
	 */
	private void halfScreenByX(int ix) {
		int width = this.getWidth();
		int resumeX = -ix;
		int distance = getRemoteX(ix);
		if (Math.abs(ix) > (width >> 1)) {
			slideView(ix, distance, 0, 0, Math.abs(distance), false);
		} else {
			slideView(ix, resumeX, 0, 0, Math.abs(resumeX), true);
		}
	}

	private void halfScreenByY(int iy) {
		int height = this.getHeight();
		int resumeY = -iy;
		int distance = getRemoteY(iy);
		if (Math.abs(iy) > (height >> 1)) {
			slideView(0, 0, iy, distance, Math.abs(distance), false);
		} else {
			slideView(0, 0, iy, resumeY, Math.abs(resumeY), true);
		}
	}

	/**
	 * time is both the Scroller duration in milliseconds and the hide delay, so the hide comes
	 * when the slide ends. The Timer runs on its own thread, so it posts mHideRunnable through
	 * mHand to change the view on the handler's thread. invalidate starts the computeScroll loop.
	 */
	private void slideView(int ix, int distance, int iy, int distanceY,
			int time, boolean resume) {
		mScroller.startScroll(ix, iy, distance, distanceY, time);
		if (mHideTimer != null) {
			mHideTimer.cancel();
			mHideTimer = null;
		}
		if (!resume) {
			mHideTimer = new Timer();
			mHideTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					mHand.post(mHideRunnable);
				}
			}, time);
		}
		invalidate();
	}

	Runnable mHideRunnable = new Runnable() {
		@Override
		public void run() {
			if (!mbAbortAnimation) {
				MyScrollView.this.setVisibility(View.INVISIBLE);
				mbShown = false;
				if (onListener != null) {
					onListener.beanGone(MyScrollView.this);
				}
			}
		}
	};

	Runnable mShowRunnable = new Runnable() {
		@Override
		public void run() {
			MyScrollView.this.setVisibility(View.VISIBLE);
			mbShown = true;
		}
	};

	/**
	 * Children are placed left to right from x 0 at their measured sizes; INVISIBLE ones take no
	 * space, while GONE ones are still placed.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int childleft = 0;
		final int childCount = getChildCount();
		for (int i = 0; i < childCount; ++i) {
			final View child = getChildAt(i);
			if (child.getVisibility() != View.INVISIBLE) {
				final int childWidth = child.getMeasuredWidth();
				child.layout(childleft, 0, childleft + childWidth,
						child.getMeasuredHeight());
				childleft += childWidth;
			}
		}
	}

	/**
	 * Each child gets this view's own measure specs, so with exact specs every child is as large
	 * as the container.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		final int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			final View child = getChildAt(i);
			child.measure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	/**
	 * Each frame applies the Scroller's position and asks for another frame until the slide ends.
	 */
	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Obtained per gesture and recycled on ACTION_UP or ACTION_CANCEL.
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);

		final int action = event.getAction();
		final float x = event.getX();
		final float y = event.getY();

		switch (action) {
		case MotionEvent.ACTION_DOWN:

			abortAnimation();

			mLastMotionX = x;
			mLastMotionY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			// Previous minus current, so moving the finger right gives a negative delta and the
			// content follows the finger.
			int deltaX = (int) (mLastMotionX - x);
			int deltaY = (int) (mLastMotionY - y);
			mLastMotionX = x;
			mLastMotionY = y;
			if (mDirection == HORIZONTAL_DIRECTION) {
				scrollBy(deltaX, 0);
			} else if (mDirection == VERTICAL_DIRECTION) {
				// Clamps an upward drag so it stops at zero. Example: scrollY -30 and deltaY 50
				// would reach 20, so deltaY becomes 30 and scrollY ends at 0.
				if (deltaY > 0 && mCannotSlideThroughTop
						&& getScrollY() + deltaY > 0) {
					deltaY = -getScrollY();
				}
				scrollBy(0, deltaY);
			}
			break;
		case MotionEvent.ACTION_UP:
			mbAbortAnimation = false;
			final VelocityTracker velocityTracker = mVelocityTracker;
			// Velocity is in pixels per second, read along the slide direction.
			velocityTracker.computeCurrentVelocity(1000);

			int velocityX = (int) velocityTracker.getXVelocity();
			if (mDirection == VERTICAL_DIRECTION) {
				velocityX = (int) velocityTracker.getYVelocity();
			}
			// Faster than 1000 px/s in either direction slides off; anything slower goes to the
			// half-screen test.
			if (velocityX > SNAP_VELOCITY || velocityX < -SNAP_VELOCITY) {
				snapToScreen(true);
			} else {
				snapToScreen(false);
			}

			if (mVelocityTracker != null) {
				mVelocityTracker.recycle();
				mVelocityTracker = null;
			}

			mTouchState = TOUCH_STATE_REST;
			break;
		case MotionEvent.ACTION_CANCEL:
			mbAbortAnimation = false;
			snapToScreen(false);
			if (mVelocityTracker != null) {
				mVelocityTracker.recycle();
				mVelocityTracker = null;
			}
			mTouchState = TOUCH_STATE_REST;
			break;
		default:
			break;
		}
		// Always consuming the event keeps this view receiving the rest of the gesture.
		return true;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Intercepts when a slide is still running at ACTION_DOWN or when movement along the
		// slide direction passes the touch slop.
		final int action = ev.getAction();
		final float x = ev.getX();
		final float y = ev.getY();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionX = x;
			mLastMotionY = y;
			mbAbortAnimation = true;
			// A DOWN during a running slide is taken at once, so onTouchEvent can abort the slide
			// and start the drag from the current content.
			mTouchState = mScroller.isFinished() ? TOUCH_STATE_REST
					: TOUCH_STATE_SCROLLING;
			break;
		case MotionEvent.ACTION_MOVE:
			int deltaX = (int) Math.abs(mLastMotionX - x);
			int deltaY = (int) Math.abs(mLastMotionY - y);
			if (mDirection == VERTICAL_DIRECTION ? deltaY > mTouchSlop
					: deltaX > mTouchSlop) {
				mTouchState = TOUCH_STATE_SCROLLING;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mTouchState = TOUCH_STATE_REST;
			break;
		default:
			break;
		}

		return mTouchState != TOUCH_STATE_REST;
	}
}
