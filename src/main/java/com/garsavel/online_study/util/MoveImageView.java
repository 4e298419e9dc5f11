/*
 * An ImageView moved by setting its frame directly, either to given coordinates or to the point of
 * a touch move.
 */
package com.garsavel.online_study.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * ImageView支持位置调整。
 */
public class MoveImageView extends ImageView {

	public MoveImageView(Context context) {
		super(context);
	}

	public MoveImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MoveImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * 改变ImageView位置。
	 * @param x 横坐标。
	 * @param y 纵坐标。
	 */
	public void setLocation(int x, int y) {
		// (x, y) becomes the bottom-left corner and the size is kept: a 40×30 view at (100, 200)
		// gets left 100, top 170, right 140, bottom 200.
		setFrame(x, y - getHeight(), x + getWidth(), y);
	}

	/**
	 * 根据触屏移动事件调整ImageView位置。
	 * @param event 触屏事件。
	 * @return 处理了移动事件返回true，否则返回false。
	 */
	public boolean autoMouse(MotionEvent event) {
		// Only ACTION_MOVE repositions the view; down, up and other actions return false.
		int action = event.getAction();
		if (action == MotionEvent.ACTION_MOVE) {
			setLocation((int) event.getX(), (int) event.getY());
			return true;
		}
		return false;
	}
}
