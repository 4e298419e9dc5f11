package com.garsavel.mskt.video.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts through one shared Toast, so a new message replaces the one still showing.
 */
public class ToastUtil {
    private static Toast toast;

    public static void showTextToas(Context context, String text) {
        if (toast == null) {
            toast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
        } else {
            toast.setText(text);
            toast.setDuration(Toast.LENGTH_SHORT);
        }
        toast.show();
    }
}
