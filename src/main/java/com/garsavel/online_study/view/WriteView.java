/*
 * A bare View subclass that adds nothing to View; its constructors forward to View, so it can be
 * created in code or inflated from layout XML.
 */
package com.garsavel.online_study.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class WriteView extends View{

    public WriteView (Context context) {
        super(context);
    }

    public WriteView (Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressLint("NewApi") public WriteView (
            Context context,
            AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

}
