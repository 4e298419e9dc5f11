/*
 * Scrolls a row of caller-supplied views whose sizes are set only after the first layout pass.
 * initViews puts the views into the scroller's single child container and registers a one-shot
 * global layout listener. That listener re-adds each view at a size a SizeCallback picks from the
 * scroller's measured size, then scrolls to a chosen view. Touch input is ignored, so scrolling
 * happens only from code.
 */
package com.garsavel.online_study.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;

public class MyHorizontalScrollView extends HorizontalScrollView {

	/**
	 * Hooks called by the layout listener: onGlobalLayout before the views are re-added,
	 * getViewSize once per view, and onGlobalLayoutReady after the scroll. getViewSize must write
	 * width and height into realWidthHeight[0] and [1].
	 */
	public interface SizeCallback {
		public void getViewSize(View view, int idealWidth, int idealHeight, int[] realWidthHeight);
		public void onGlobalLayout();
		public void onGlobalLayoutReady();
	}
	
	public MyHorizontalScrollView(Context context, AttributeSet attrs,int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public MyHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public MyHorizontalScrollView(Context context) {
		super(context);
		init(context);
	}
	
	void init(Context context){
		this.setHorizontalFadingEdgeEnabled(false);
		this.setVerticalFadingEdgeEnabled(false);
	}
	
	/**
	 * Precondition: this scroller's first child is a ViewGroup, which is cast without a check. The
	 * views are added once here so the first layout pass has something to lay out; the listener
	 * then re-adds them with explicit sizes.
	 */
	public void initViews(View[] children, int scrollToViewIdx, SizeCallback sizeCallback){
		ViewGroup parent = (ViewGroup)getChildAt(0);
		parent.removeAllViewsInLayout();
		for(int i=0; i<children.length; i++){
			parent.addView(children[i]);
		}
		MyOnGlobalLayoutListener gll = new MyOnGlobalLayoutListener(parent, children, scrollToViewIdx, sizeCallback);
		getViewTreeObserver().addOnGlobalLayoutListener(gll);
	}
	
	class MyOnGlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
		
		ViewGroup parent;
		View[] children;
		int scrollToViewIdx;
		int scrollToViewPos = 0;
		SizeCallback sizeCallback;
		
		public MyOnGlobalLayoutListener(ViewGroup parent, View[] children, int scrollToViewIdx, SizeCallback sizeCallback){
			this.parent 		= parent;
			this.children 		= children;
			this.scrollToViewIdx= scrollToViewIdx;
			this.sizeCallback	= sizeCallback;
		}
		
		@Override
		public void onGlobalLayout() {
			HorizontalScrollView hsv = MyHorizontalScrollView.this;
			// Removed first so it runs once; re-adding the views below starts new layout passes
			// that would otherwise call it again.
			hsv.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			sizeCallback.onGlobalLayout();
			parent.removeAllViewsInLayout();
			
			int w = hsv.getMeasuredWidth();
			int h = hsv.getMeasuredHeight();
			// Reused for every view, so a callback that leaves an entry unwritten passes on the
			// previous view's value.
			int[] dims = new int[2];
			scrollToViewPos = 0;
			for(int i=0; i<children.length; i++){
				View view = children[i];
				sizeCallback.getViewSize(view, w, h, dims);
				parent.addView(children[i], dims[0], dims[1]);
				// Sums the widths of the children before scrollToViewIdx. For
				// example, widths 100, 200, 300 with index 1 give 100.
				if(i < scrollToViewIdx){
					scrollToViewPos += dims[0];
				}
			}
			
			// Scroll once the re-added children have been laid out
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					MyHorizontalScrollView sv = MyHorizontalScrollView.this;
					// scrollBy is relative, so the summed width is added to the current offset
					// rather than replacing it.
					sv.scrollBy(scrollToViewPos, 0);
					sizeCallback.onGlobalLayoutReady();
				}
			});
		}
	}

	/**
	 * These measuring overrides only delegate to the superclass.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void measureChildWithMargins(View child,
			int parentWidthMeasureSpec, int widthUsed,
			int parentHeightMeasureSpec, int heightUsed) {
		super.measureChildWithMargins(child, parentWidthMeasureSpec, widthUsed,
				parentHeightMeasureSpec, heightUsed);
	}

	@Override
	protected void measureChild(View child, int parentWidthMeasureSpec,
			int parentHeightMeasureSpec) {
		super.measureChild(child, parentWidthMeasureSpec, parentHeightMeasureSpec);
	}

	@Override
	protected void measureChildren(int widthMeasureSpec, int heightMeasureSpec) {
		super.measureChildren(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Returning false here and in onTouchEvent leaves every touch to the children, so the user
		// cannot drag this scroller.
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return false;
	}
	
	
}
