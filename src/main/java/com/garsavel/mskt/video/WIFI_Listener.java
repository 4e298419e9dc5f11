/*
 * Prompts the user to open the device network settings when there is no connection, and checks
 * whether the active network is connected. As a dialog listener it opens a named settings screen
 * on the positive button; show and showNoNetworkDialog build their own dialogs, the latter with
 * the custom MyDialog. Both of those try the Wi-Fi settings screen first and fall back to general
 * settings when starting it throws.
 */
package com.garsavel.mskt.video;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class WIFI_Listener implements DialogInterface.OnClickListener {

    /**
     * Request code passed with the explicit settings component in onClick.
     */
    private final int REQUEST = 5;
    Activity context = null;

    /**
     * Joined with NAME_XHDPI in onClick to name an explicit settings activity.
     */
    private final String PACKAGE = "com.android.settings";
    private final String NAME_XHDPI = ".Settings$WifiSettingsActivity";
    private final String NAME_DEFULT = ".WirelessSettings";

    public WIFI_Listener(Activity c) {
        context = c;
    }


    /**
     * Closes the dialog for every button, then opens settings only for the positive one; if that
     * component cannot be started the exception is printed and nothing more happens.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        if (which == DialogInterface.BUTTON_POSITIVE) {
            Intent intent = new Intent();
            intent.setClassName(PACKAGE, PACKAGE + NAME_XHDPI);

            try {
                context.startActivityForResult(intent, REQUEST);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Either button finishes the host activity after acting, so the page does not stay open
     * without a network.
     */
    private void show() {
        Resources resources = context.getResources();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(resources.getString(R.string.notify)).setMessage(resources
                .getString(R.string.to_setting))
                .setPositiveButton(resources.getString(R.string.wifi_set), new
                        DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    context.startActivity(new Intent(android.provider.Settings
                                            .ACTION_WIFI_SETTINGS));//直接进入手机中的wifi网络设置界面
                                } catch (Exception e) {
                                    context.startActivity(new Intent(android.provider.Settings
                                            .ACTION_SETTINGS));//进入手机设置界面
                                }

                                context.finish();
                            }
                        })
                .setNegativeButton(resources.getString(R.string.wifi_exit), new
                        DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                context.finish();
                            }
                        }).show();

    }

    public void showAlertDialog() {
        showNoNetworkDialog();
    }

    /**
     * The 退出 label lands on the negtive button, which only cancels, and 设置 on the positive button,
     * which opens settings.
     */
    public MyDialog showNoNetworkDialog() {
        String title = "通知";
        String yestext = "退出";
        String notext = "设置";
        String text = "无网络连接，是否进行网络设置";
        MyDialog dialog = new MyDialog(context, true, title, text, yestext, notext);
        // The platform title divider is looked up by name and made transparent when it is found.
        View divider = dialog.findViewById(dialog.getContext().getResources().getIdentifier("android:id/titleDivider", null, null));
        if (null != divider) {
            divider.setBackgroundColor(Color.TRANSPARENT);
        }

        // The back key cannot cancel this dialog; it closes through its buttons.
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawableResource(android.R
                .color.transparent);
        dialog.show();
        return dialog;
    }

    /**
     * True only when there is an active network and it reports connected; no active network gives
     * false.
     */
    public boolean network(Context context) {
        boolean result = false;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        NetworkInfo mobNetInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        if (netInfo == null) {
            result = false;
        } else {
            if (netInfo.isConnected()) {
                result = true;
            } else {
                result = false;
            }
        }

        return result;
    }


    /**
     * Dialog on the dialog_hint layout; the texts given to the constructor are applied in
     * onCreate, once the views exist.
     */
    public class MyDialog extends Dialog implements android.view.View.OnClickListener {
        private TextView title;
        private TextView message;
        private Button yes;
        private Button no;
        private String titletx;
        private String messagetx;
        private String yestx;
        private String notx;

        @Override
        public void show() {
            super.show();
        }

        public MyDialog(Context context, boolean cancelabled, String title, String message,
                         String yes, String no) {
            super(context);
            this.setCanceledOnTouchOutside(cancelabled);
            this.titletx = title;
            this.messagetx = message;
            this.yestx = yes;
            this.notx = no;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            this.setContentView(R.layout.dialog_hint);
            title = (TextView) this.findViewById(R.id.title);
            message = (TextView) this.findViewById(R.id.message);
            // The yes text goes on the negtive button and the no text on the positive one; onClick
            // acts by view id, not by label.
            yes = (Button) this.findViewById(R.id.negtive);
            no = (Button) this.findViewById(R.id.positive);

            title.setText(titletx);
            message.setText(messagetx);
            yes.setText(yestx);
            no.setText(notx);

            yes.setOnClickListener(this);
            no.setOnClickListener(this);
        }

        /**
         * context here is the enclosing listener's Activity, not the dialog's own context.
         */
        @Override
        public void onClick(View v) {
            int viewId = v.getId();
            if (viewId == R.id.negtive) {
                this.cancel();
            } else if (viewId == R.id.positive) {
                try {
                    context.startActivity(new Intent(android.provider.Settings
                            .ACTION_WIFI_SETTINGS));//直接进入手机中的wifi网络设置界面
                } catch (Exception e) {
                    context.startActivity(new Intent(android.provider.Settings
                            .ACTION_SETTINGS));//进入手机设置界面
                }
                this.cancel();
            }

        }

    }

}
