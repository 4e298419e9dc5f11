/*
 * A ViewPager subclass that adds nothing but the two standard constructors, so it behaves as a
 * plain ViewPager.
 */
package com.garsavel.online_study.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

public class ModifyFitCenterImageView extends ViewPager {

    public ModifyFitCenterImageView(Context context) {
        super(context);
    }

    public ModifyFitCenterImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

}
