/*
 * A ListView that reports the full height of its content, so a surrounding ScrollView can lay it
 * out without inner scrolling.
 */
package com.garsavel.online_study.view.WordStudy;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * @function 按全部内容高度测量，便于嵌在ScrollView中显示
 *
 */

public class NoScrollListview extends ListView {

	public NoScrollListview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// A MeasureSpec keeps its size in 30 bits, so MAX_VALUE >> 2 is the largest size that
		// fits. AT_MOST lets the list grow to all of its rows.
		int expandSpec = View.MeasureSpec.makeMeasureSpec(
				Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
