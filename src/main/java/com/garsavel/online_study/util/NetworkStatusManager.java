/*
 * Reports whether Wi-Fi is connected, through Config.isWifiConnected. When it is not, it can show
 * a dialog whose positive button opens the system Wi-Fi settings.
 */
package com.garsavel.online_study.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import com.welsara.engine.platsign.Config;

/**
 * Wi-Fi checks before downloads and online playback.
 */
public class NetworkStatusManager {

    public static boolean checkIsWifi(Context context) {
        return Config.isWifiConnected(context);
    }

    /** Tells the user that Wi-Fi is off and offers the Wi-Fi settings. */
    public static void showNetWraningDialog(final Context context) {
        // The builder needs a context that can host a dialog window, such as an Activity. The
        // negative button has a null listener, so it only closes the dialog.
        new AlertDialog.Builder(context)
                .setTitle("提示")
                .setMessage("当前没有连接WiFi，请先连接WiFi网络")
                .setPositiveButton("设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                        // This flag is needed when the context is not an Activity, because Android
                        // refuses to start an activity from such a context without a new task.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }
}
