/*
 * A ViewFlipper whose detach handling stops flipping even if the parent's detach fails.
 */
package com.garsavel.online_study.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ViewFlipper;

public class ViewFlipper6191 extends ViewFlipper {
    public ViewFlipper6191(Context context) {
        super(context);
    }

    public ViewFlipper6191(Context context, AttributeSet attrs) {
        super(context, attrs);

    }
    @Override
    protected void onDetachedFromWindow() {
        // Above API 7, any exception from the parent's onDetachedFromWindow is swallowed, and
        // stopFlipping in finally still stops the auto-flip timer.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
            try {
                super.onDetachedFromWindow();
            } catch (Exception e) {

            }finally{
                super.stopFlipping();
            }
        } else {
            super.onDetachedFromWindow();
        }
    }

}
