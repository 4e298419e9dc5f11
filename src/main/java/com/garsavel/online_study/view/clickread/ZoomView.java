/*
 * Shows one bitmap zoomed and panned inside the view, with tap, pinch, drag and fling handling.
 * mDispRectF holds the visible part of the bitmap in bitmap pixels, mScreenRect holds the view
 * size, and mCurScale is view pixels per bitmap pixel. onDraw stretches mDispRect onto
 * mScreenRect. Size changes and new bitmaps recompute the minimum scale through adjustScale.
 * Gestures move the window through zoomByScale and dragByOffset, which keep it inside the bitmap.
 * Taps are reported to OnActionListener in bitmap coordinates, and flings at an edge call the
 * onTurnPage hook.
 */
package com.garsavel.online_study.view.clickread;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.Scroller;

import com.garsavel.online_study.MyApp;

public class ZoomView extends View {
	private static final String TAG = "ZoomView";
	
	/**
	 * Zoom range above the minimum. mMaxScale is raised to mMinScale + 1.4 only when the minimum
	 * passes it; it is never lowered.
	 */
	private static final float 		SCALE_MAX = 1.4f;
	
	private float	mMinScale = 0.0f;
	private float	mMaxScale = mMinScale+SCALE_MAX;
	private float	mCurScale = 1.3f;
	
	private Bitmap 	mCurBmp = null;
	/**
	 * mDispRect is the integer copy of mDispRectF used for drawing. Both are updated together
	 * after every zoom or drag.
	 */
	private Rect	mDispRect = null;		// size is same as src bitmap
	private RectF	mDispRectF = null;		// size is same as src bitmap
	private RectF	mScreenRect = null;		// size is same as screen
	
	Paint			mPaint;
	private ScaleGestureDetector	mScaleGestureDetector = null;
	private GestureDetector			mGestureDetector = null;
	private float					mTurnPageDistance = 0;
	
	private Scroller	mScroller = null;
	private int			mLastScrollX = 0;
	private int			mLastScrollY = 0;
	
	private OnActionListener		mOnActionListener = null;
	private OnShowListener 			mOnShowListener = null;
	
	
	public ZoomView(Context context) {
		super(context);
		init(context);
	}

	public ZoomView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ZoomView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	public void	loadLocalPic(String filePath){
		setCurBmp(BitmapFactory.decodeFile(filePath));
	}
	
	/**
	 * The view takes ownership of the bitmap and recycles the one it held before.
	 */
	public void		setCurBmp(Bitmap bmp){
		if(mCurBmp != null){
			mCurBmp.recycle();
			mCurBmp = null;
		}
		
		mCurBmp = bmp;
		
		adjustScale();
	}
	
	
	
	public void	setToMinScale(){
		// A zero minimum means no bitmap or no size yet, so the scale is set directly; adjustScale
		// later clamps it up to the real minimum.
		if(0 == mMinScale){
			mCurScale = mMinScale;
		}else{
			Log.e("zzj", "setToMinScale="+mMinScale+",mCurScale="+mCurScale);
			zoomByScale(mMinScale,new PointF(0,0));
			postInvalidate();
		}
	}
	
	public void	setOnActionListener(OnActionListener onActionListener){
		mOnActionListener = onActionListener;
	}

	public void	setOnShowListener(OnShowListener onShowListener){
		mOnShowListener = onShowListener;
	}
	
	@Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    	// Only right and bottom are set, so mScreenRect always starts at (0,0) and equals the view
    	// size. The page-turn threshold is a fifth of the width, for example 216 px on a 1080 px
    	// view.
    	if(w != mScreenRect.right || h != mScreenRect.bottom){
    		mScreenRect.right = w;
    		mScreenRect.bottom = h;
    		
			adjustScale();
			mTurnPageDistance = mScreenRect.width() / 5;
    	}
    	Log.e("zzj", "onSizeChanged w="+w+",h="+h+",oldw="+oldw+",oldh="+oldh);
        super.onSizeChanged(w, h, oldw, oldh);
    }
	
    @Override
    protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if(mCurBmp != null){
			mCurBmp.setDensity(getResources().getDisplayMetrics().densityDpi);
			canvas.drawBitmap(mCurBmp, mDispRect, mScreenRect, mPaint);
			if(mOnShowListener != null){
				mOnShowListener.OnShowDone();
			}
		}
	}
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	if(mCurBmp != null){
	    	this.mScaleGestureDetector.onTouchEvent(event);
	    	this.mGestureDetector.onTouchEvent(event);
    	}
    	// Always claims the event so the detectors receive the whole gesture stream, even with no
    	// bitmap loaded.
    	return true;
    }
    
    @Override
    public void computeScroll() {
        super.computeScroll();
        if(mScroller.computeScrollOffset()){
        	int nowX = mScroller.getCurrX();
        	int nowY = mScroller.getCurrY();
        	
        	// Uses the same sign as GestureDetector scroll distances (last minus current), so
        	// fling steps pan the content with the finger just as onScroll does.
        	int moveX = mLastScrollX - nowX;
        	int moveY = mLastScrollY - nowY;
        	
        	dragByOffset(moveX, moveY);
        	
        	mLastScrollX = nowX;
        	mLastScrollY = nowY;
        	
        	postInvalidate();
        }
    }
    
    /**
     * Hook for subclasses. Here it only logs; the view keeps its bitmap.
     */
    protected void onTurnPage(boolean turnToNext){
    	Log.i(TAG, "onTurnPage(): ==============turnToNext:"+turnToNext);
    }
    
    protected Bitmap getDispRectBmp(){
    	return getDispRectBmp(mCurBmp);
    }
    
    protected Bitmap getDispRectBmp(Bitmap bmp){
    	if(null == bmp){
    		return null;
    	}
    	
    	// Renders the visible window at view size into a new bitmap. The source bitmap is recycled
    	// after drawing, so the caller must not draw it again.
    	int width = (int)mScreenRect.width();				// float -> int
		int height = (int)mScreenRect.height();
    	if(width == 0 || height == 0){
    		return null;
    	}
    	
    	Log.i(TAG, "createBitmap(): width = "+width+",height="+height+",mDispRect="+mDispRect.width());
    	Bitmap disBmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    	if(null == disBmp){
    		return null;
    	}
    	Canvas canvas = new Canvas(disBmp);
       	Rect drawRect = new Rect(0,0,width,height);
       	bmp.setDensity(getResources().getDisplayMetrics().densityDpi);
    	canvas.drawBitmap(bmp, mDispRect, drawRect, null);
    	bmp.recycle();
    	
    	return disBmp;
    }
    
    private void	dragByOffset(float offsetX, float offsetY){
    	if(mCurBmp == null){
    		Log.i(TAG, "dragByOffset(): null == mCurBmp");
    		return;
    	}
    	
    	// Screen-pixel offsets are divided by the scale to get bitmap pixels. At scale 2, a 100 px
    	// drag moves the window 50 bitmap pixels, clamped so the window stays inside the bitmap.
    	float xOff = mDispRectF.left+offsetX/mCurScale;
    	float yOff = mDispRectF.top+offsetY/mCurScale;
    	if(0 > xOff){
    		xOff = 0;
    	}else if(mDispRectF.width()+xOff > mCurBmp.getWidth()){
    		xOff = mCurBmp.getWidth()-mDispRectF.width();
    	}
    	
    	if(0 > yOff){
    		yOff = 0;
    	}else if(mDispRectF.height()+yOff > mCurBmp.getHeight()){
    		yOff = mCurBmp.getHeight() - mDispRectF.height();
    	}
    	
    	mDispRectF.offsetTo(xOff, yOff);
    	mDispRect.set((int)mDispRectF.left,(int)mDispRectF.top,(int)mDispRectF.right,(int)mDispRectF.bottom);
    }
    
    private void	zoomByScale(float scale, PointF focus){
		// Does nothing until adjustMinScale has run with a bitmap and a non-zero view size.
		if (mCurBmp == null || 0 == mMinScale) {
			return;
		}

		if (scale < mMinScale) {
			scale = mMinScale;
		} else if (scale > mMaxScale) {
			scale = mMaxScale;
		}

		float newLeft, newTop;
		// Finds the bitmap point under the focus at the old scale, so that the same point stays
		// under the focus after zooming.
		float xFocus = mDispRectF.left + focus.x / mCurScale;
		float yFocus = mDispRectF.top + focus.y / mCurScale;

		mCurScale = scale;

		Log.i(TAG, "zoomByScale(): mCurScale:" + mCurScale);

		float dstW = mCurBmp.getWidth() * mCurScale;
		float dstH = mCurBmp.getHeight() * mCurScale;

		// newLeft is the window's left edge in scaled-bitmap pixels. Going from scale 1 to 2 with
		// focus x 100 and left 0: xFocus is 100 and newLeft is 200 - 100 = 100, so the bitmap left
		// becomes 50, and (100 - 50) * 2 puts point 100 back at x 100.
		newLeft = xFocus * mCurScale - focus.x;
		newTop = yFocus * mCurScale - focus.y;
		// Clamping in scaled space keeps the window within the scaled bitmap, which is never
		// smaller than the view at or above the minimum scale.
		if (0 > newLeft) {
			newLeft = 0;
		} else if (mScreenRect.width() + newLeft > dstW) {
			newLeft = dstW - mScreenRect.width();
		}

		if (0 > newTop) {
			newTop = 0;
		} else if (mScreenRect.height() + newTop > dstH) {
			newTop = dstH - mScreenRect.height();
		}

		// Converts back to bitmap pixels. The window's size follows from the view size divided by
		// the new scale.
		mDispRectF.left = newLeft / mCurScale;
		mDispRectF.top = newTop / mCurScale;
		mDispRectF.right = (newLeft + mScreenRect.width()) / mCurScale;
		mDispRectF.bottom = (newTop + mScreenRect.height()) / mCurScale;

		mDispRect.set((int) mDispRectF.left, (int) mDispRectF.top, (int) mDispRectF.right, (int) mDispRectF.bottom);
    }

    private void adjustScale(){
		if (!adjustMinScale()) {
			return;
		}
		
		if(mMaxScale < mMinScale){
			mMaxScale = mMinScale+SCALE_MAX;
		}
		
		if(mCurScale < mMinScale){
			mCurScale = mMinScale;
		}else if(mCurScale > mMaxScale){
			mCurScale = mMaxScale;
		}
		// Re-applies the current scale with the focus at the top-left, so the window is resized
		// and clamped for the new bitmap or view size.
		zoomByScale(mCurScale, new PointF(0, 0));
    }
    
	private boolean adjustMinScale() {
		if (mCurBmp == null || 0 == mScreenRect.width() || 0 == mScreenRect.height()) {
			return false;
		}

		float horScale = (mScreenRect.width() / (float) mCurBmp.getWidth());
		float verScale = (mScreenRect.height() / (float) mCurBmp.getHeight());
		Log.i(TAG, "adjustMinScale(): mScreenRect:"+mScreenRect+",mCurBmp="+mCurBmp.getWidth()+",horScale="+horScale+",verScale="+verScale);
		// The larger ratio makes the bitmap cover the view in both directions. For a 1080x1920
		// view and a 1000x2000 bitmap: 1.08 vs 0.96 gives a minimum of 1.08.
		mMinScale = Math.max(horScale,verScale);
		Log.i(TAG, "adjustMinScale(): mMinScale:"
				+",mCurScale="+mCurScale+",mMaxScale="+mMaxScale);
		
		return true;
	}

    
    private void	init(Context context){
    	mDispRect = new Rect();
    	mDispRectF = new RectF();
    	mScreenRect = new RectF();
    	
    	mPaint = new Paint();
		mPaint.setAntiAlias(false);
		mPaint.setFilterBitmap(true);
		mPaint.setDither(true);
    	
		mScaleGestureDetector = new ScaleGestureDetector(context, new ScaleGestureListener());
		mGestureDetector = new GestureDetector(context, new GestureListener());
		mScroller = new Scroller(context);
		
		if(MyApp.customApk.startsWith("dsxt")){
			mCurScale = 1;
	    }else{
	    	mCurScale = 1;
	    }
    }
    
    private class ScaleGestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
    	private PointF mFocusPoint = new PointF();
    	
		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			mFocusPoint.x = detector.getFocusX();
			mFocusPoint.y = detector.getFocusY();
			Log.e("zzj", "s="+detector.getScaleFactor());
			zoomByScale(mCurScale*detector.getScaleFactor(), mFocusPoint);
			postInvalidate();
			
			return true;
		}
	}
    
    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
    	@Override
    	public boolean onDown(MotionEvent e) {
    		// A new touch stops any running fling.
    		mScroller.forceFinished(true);
    		postInvalidate();
    		
    		return true;
    	}

    	@Override
    	public boolean onSingleTapUp(MotionEvent e) {
    		if (mOnActionListener != null && 0 != mCurScale) {

				float xpos = e.getX();
				float ypos = e.getY();
    			// Maps the tap to bitmap pixels. At left 50 and scale 2, a tap at x 100 gives
    			// bitmap x 100. Screen coordinates are passed along as well.
    			float xPicPos = mDispRectF.left+xpos/mCurScale;
    			float yPicPos = mDispRectF.top+ypos/mCurScale;
    			
    			mOnActionListener.onClickReadClick(xPicPos, yPicPos, (int)xpos, (int)ypos);
    		}
    		
    		return true;
    	}

    	@Override
    	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
    		dragByOffset(distanceX, distanceY);
    		postInvalidate();
    		
    		return true;
    	}

        @Override
    	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
    		if(null == e1 || null == e2){
    			return true;
    		}
    		
			float moveX = e2.getX() - e1.getX();
			float moveY = e2.getY() - e1.getY();
			// A page turn needs a mostly horizontal move of at least mTurnPageDistance.
			boolean isJudgeTurnPage = (Math.abs(moveX) >= mTurnPageDistance && Math.abs(moveX) > Math.abs(moveY));
    		// A page turn needs the window at the matching edge plus a swipe toward it. Swiping
    		// right at the left edge goes back, and swiping left at the right edge goes forward.
    		if(mDispRect.left == 0 && 0 < moveX && isJudgeTurnPage){
    			Log.i(TAG, "onFling(): =======turn to previous========");
    			onTurnPage(false);
    		}else if(Math.round(mDispRectF.right) >= mCurBmp.getWidth() && 0 > moveX && isJudgeTurnPage){
    			Log.i(TAG, "onFling(): =======turn to next========");
    			onTurnPage(true);
    		}else{
    			// Otherwise a kinetic scroll starts from (0,0). Its travel is limited to one view
    			// size in each direction, and computeScroll applies it step by step.
    			int canScrollX = (int)mScreenRect.width();
    			int canScrollY = (int)mScreenRect.height();
    			
	    		mLastScrollX = 0;
	    		mLastScrollY = 0;
	    		mScroller.forceFinished(true);
	            mScroller.fling(mLastScrollX, mLastScrollY, (int) velocityX, (int) velocityY,
	                            -canScrollX, canScrollX,
	                            -canScrollY, canScrollY);
	            postInvalidate();
    		}
    		
    		return true;
    	}
    }
    
    public interface OnActionListener {
    	void onClickReadClick(float x, float y, int cx, int cy);
    }

	public interface OnShowListener {
		void OnShowDone();
	}
}
