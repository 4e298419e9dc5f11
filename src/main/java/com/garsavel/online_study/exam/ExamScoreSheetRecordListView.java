/*
 * A ListView that reports the full height of every row instead of a scrolling window, so a
 * scrolling parent can hold all the records.
 */
package com.garsavel.online_study.exam;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class ExamScoreSheetRecordListView extends ListView{

    public ExamScoreSheetRecordListView(Context context) {
        super(context);
    }
    public ExamScoreSheetRecordListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public ExamScoreSheetRecordListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The AT_MOST mode with a huge bound lets the list grow to the total height of its rows.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
