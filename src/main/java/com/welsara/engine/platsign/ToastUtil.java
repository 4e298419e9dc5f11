/*
 * Shows a short, centered toast whose view is a custom layout holding the given message, reusing
 * one static Toast across calls.
 */
package com.welsara.engine.platsign;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.garsavel.online_study.nearme.gamecenter.R;

public class ToastUtil {

    private static Toast toast = null;


    public static void showTextToast(Context context, String reason) {
        View view = LayoutInflater.from(context.getApplicationContext()).inflate(R.layout.toast_text_layout, null);
        TextView tvMessage = view.findViewById(R.id.tv_message);
        tvMessage.setText(reason);
        // Created once from the application context, so the static field holds no Activity; later
        // calls swap in a new view and show it again.
        if (toast == null) {
            toast = new Toast(context.getApplicationContext());
        }else{
            toast.setDuration(Toast.LENGTH_SHORT);
        }
        toast.setGravity( Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(view);
        toast.show();
    }

}
