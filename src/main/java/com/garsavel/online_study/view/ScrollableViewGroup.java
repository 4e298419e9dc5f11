/*
 * Lays children out like wrapping text: each child is measured at its natural size and placed left
 * to right with a 2-pixel gap, starting a new row when the next child would pass the right edge. A
 * row's vertical position is computed from the current child's height, so the layout assumes
 * children of equal height. The group's own size comes from the default View measurement, not from
 * its children.
 */
package com.garsavel.online_study.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class ScrollableViewGroup extends ViewGroup {
	
	private static final String TAG = "ScrollableViewGroup";
	
	private static final int VIEW_MARGIN = 2;
	
	public ScrollableViewGroup(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ScrollableViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScrollableViewGroup(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// The raw constant UNSPECIFIED is a spec with size 0 and no limit, so each child
			// reports the size it wants.
			child.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
		}
		
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		
		// Switches to local coordinates, so r becomes the available width and placement starts at
		// 0,0.
		r -= l;
		l = 0;
		t = 0;
		int length_X = l;
		int length_Y = VIEW_MARGIN + t;
		int child_width = 0;
		int child_height = 0;
		int mCount = getChildCount();

		int row = 0;
		for (int index = 0; index < mCount; index++) {
			final View child = this.getChildAt(index);
			
			child_width = child.getMeasuredWidth();
			child_height = child.getMeasuredHeight();
			
			// calculate the left,top,right,bottom of the child view,
			// wrapping to a new row when the right edge is exceeded

			length_X = length_X + child_width + VIEW_MARGIN;
			// The bottom edge of row n is margin + height + n*(height + margin). For 40-pixel
			// children, row 1 ends at 2 + 40 + 42 = 84 and starts at 44.
			length_Y = VIEW_MARGIN + child_height + row
					* (child_height + VIEW_MARGIN) + t;

			// Example with a width of 100 and 30-pixel children: right edges fall at 32, 64 and
			// 96, the fourth would reach 128, so it wraps to row 1 with its right edge at 32 (left
			// edge 2).
			if (length_X > r) {
				row++;
				length_Y = VIEW_MARGIN + child_height + row
						* (child_height + VIEW_MARGIN) + t;
				length_X = l + child_width + VIEW_MARGIN;
			}

			child.layout(length_X - child_width, length_Y - child_height, length_X, length_Y);
		}
	}
}
