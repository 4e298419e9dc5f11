/*
 * Wraps a PopupWindow that shows a content view at a point over a parent view while keeping it
 * inside the parent's width. setContentView must come first: it measures the content and caches
 * its size, and show and pointTo return without effect while there is no content view.
 */
package com.garsavel.online_study.view.webview;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

public class SelectMenu {
	private PopupWindow mContainer = new PopupWindow();
	private int width = 0;
	private int height = 0;

	public void setContentView(View container) {
		mContainer.setContentView(container);
		mContainer.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		mContainer.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		mContainer.setClippingEnabled(false);
		// measure(0, 0) passes UNSPECIFIED specs, so the cached size is the content's natural
		// size, as returned by getWidth and getHeight.
		container.measure(0, 0);
		width = container.getMeasuredWidth();
		height = container.getMeasuredHeight();
		return;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public boolean isShowing() {
		return mContainer.isShowing();
	}

	public void show(View parent, int x, int y) {
		View container = mContainer.getContentView();
		if (null == container) {
			return;
		}
		// Clamps x to the parent: with a parent 1080 wide and a menu 300 wide, x 900 becomes 780,
		// and a menu wider than the parent is pinned at 0.
		int parentW = parent.getMeasuredWidth();
		int selfW = container.getMeasuredWidth();
		if (x + selfW >= parentW) {
			x = parentW - selfW;
		}
		if (0 > x) {
			x = 0;
		}
		mContainer.showAtLocation(parent, Gravity.NO_GRAVITY, x, y);
	}
		
	public void pointTo(View parent, int x, int y) {
		// Only moves a menu that is already shown; the -1 arguments keep its current width and
		// height.
		if (isShowing()) {
			View container = mContainer.getContentView();
			if (null == container) {
				return;
			}
			int parentW = parent.getMeasuredWidth();
			int selfW = container.getMeasuredWidth();
			if (x + selfW >= parentW) {
				x = parentW - selfW;
			}
			if (0 > x) {
				x = 0;
			}
			mContainer.update(x, y, -1, -1);
		}
	}

	public void hide() {
		mContainer.dismiss();
	}

	/**
	 * Unlike hide, also runs the onDetached hook after dismissing.
	 */
	public void dismiss() {
		mContainer.dismiss();
		onDetached();
	}

	private void onDetached() {
	}
}
