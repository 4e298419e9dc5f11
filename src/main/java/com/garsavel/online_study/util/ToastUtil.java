package com.garsavel.online_study.util;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * One shared toast, so a new text replaces the one still showing.
 */
public class ToastUtil {

    private static Toast sToast = null;

    /**
     * Short toast in the middle of the screen, where it is not hidden behind a dialog's buttons.
     */
    public static void showTextToastDia(Context context, String text) {
        if (sToast != null) {
            sToast.cancel();
        }
        sToast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
        sToast.setGravity(Gravity.CENTER, 0, 0);
        sToast.show();
    }
}
