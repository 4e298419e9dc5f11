/*
 * A LinearLayout subclass that adds no behaviour; its three constructors forward to LinearLayout,
 * so it can be created in code or inflated from XML with or without a default style.
 */
package com.garsavel.online_study.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 工具栏
 *
 */
public class ToolBar extends LinearLayout {
    

    public ToolBar (Context context) {
        super(context);
    }
   
    public ToolBar (Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    @SuppressLint("NewApi")
    public ToolBar (Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
}
