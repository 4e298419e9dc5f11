package com.garsavel.online_study.util;

import android.content.Context;

/**
 * Screen sizes and dp conversion for the context's display.
 */
public class ScreenUtils {

    /**
     * dp to px, rounded: 20dp at density 1.5 gives 30.
     */
    public static int dp2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Screen width in px.
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
