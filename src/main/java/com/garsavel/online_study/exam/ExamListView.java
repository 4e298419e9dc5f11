/*
 * A ListView that, when it has a background drawable, takes that drawable's intrinsic size along
 * any axis the parent leaves unspecified. Otherwise measurement is left entirely to ListView.
 */
package com.garsavel.online_study.exam;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class ExamListView extends ListView {

    private static final String TAG = "Examlist";

    public ExamListView(Context context) {
        super(context);
        init(context);
    }

    public ExamListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ExamListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example: inside a ScrollView the height mode is usually UNSPECIFIED, so a background
        // with intrinsic height 600 makes the list exactly 600 high. An AT_MOST or EXACTLY width
        // from the parent is passed through unchanged.
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = 0;
        int heightSize = 0;
        Drawable background = getBackground();
        if (background != null) {
            widthSize = background.getIntrinsicWidth();
            heightSize = background.getIntrinsicHeight();
            if (widthMode == MeasureSpec.UNSPECIFIED) {
                widthMeasureSpec = MeasureSpec
                        .makeMeasureSpec(widthSize, MeasureSpec.EXACTLY);
            }
            if (heightMode == MeasureSpec.UNSPECIFIED) {
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(heightSize,
                        MeasureSpec.EXACTLY);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
