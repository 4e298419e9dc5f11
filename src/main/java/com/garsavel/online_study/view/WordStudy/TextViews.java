package com.garsavel.online_study.view.WordStudy;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The remark lines under the charts of the score report (word_tongjipage: remark1..remark3).
 */
public class TextViews extends TextView {

    public TextViews(Context context) {
        super(context);
    }

    public TextViews(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextViews(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
