/*
 * A GridView that is measured with a very large AT_MOST height, so it takes the full height of all
 * its rows instead of scrolling on its own.
 */
package com.garsavel.online_study.exam;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class ExamScoreSheetGridView extends GridView{

    public ExamScoreSheetGridView(Context context) {
        super(context);
    }
    public ExamScoreSheetGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public ExamScoreSheetGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Shifting right by 2 keeps the size inside the bits MeasureSpec reserves for size; the
        // top two bits hold the mode.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

}
