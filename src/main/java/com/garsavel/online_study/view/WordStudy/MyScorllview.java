/*
 * A ScrollView that leaves mostly sideways drags to its child views and handles steep drags
 * itself. It measures the movement since the finger went down and compares the horizontal and
 * vertical travel on every move event.
 */
package com.garsavel.online_study.view.WordStudy;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class MyScorllview extends ScrollView {

	private float xDistance;
	private float yDistance;
	private float xLast;
	private float yLast;
	
	public MyScorllview(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public MyScorllview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyScorllview(Context context) {
		super(context);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			xDistance = yDistance = 0f;
			xLast = ev.getX();
			yLast = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			final float curX = ev.getX();
			final float curY = ev.getY();

			// The travel adds up over the whole gesture, not per event. For example, x 10 and y 15
			// gives 1.73 × 10 ≈ 17.3, which is more than 15, so the drag is not intercepted.
			xDistance += Math.abs(curX - xLast);
			yDistance += Math.abs(curY - yLast);
			xLast = curX;
			yLast = curY;

			// 与水平方向夹角小于60°的滑动不拦截，交给子视图处理
			if (Math.sqrt(3.0) * xDistance > yDistance) {
				return false;
			}

		}

		// Down events, steep moves and all other actions fall through to the normal ScrollView
		// decision.
		return super.onInterceptTouchEvent(ev);
	}
}
