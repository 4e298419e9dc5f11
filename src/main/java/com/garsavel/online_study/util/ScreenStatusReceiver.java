/*
 * Turns four system broadcasts into calls on one ScreenStateListener. begin stores the listener
 * and registers this receiver on the constructor's context, onReceive dispatches each action to
 * its callback, and unregisterListener undoes both. mRegistered ensures unregisterReceiver is only
 * called while this receiver is registered, so calling unregisterListener twice, or before begin,
 * does nothing harmful.
 */
package com.garsavel.online_study.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Reports screen on/off, unlock and the system-dialog close that the Home key sends (extra
 * "reason" = "homekey") to one listener. begin registers it, unregisterListener removes it.
 */
public class ScreenStatusReceiver extends BroadcastReceiver {

    public interface ScreenStateListener {
        void onScreenOn();

        void onScreenOff();

        void onUserPresent();

        void onHome(Intent data);
    }

    private Context mContext;
    private ScreenStateListener mListener;
    private boolean mRegistered = false;

    public ScreenStatusReceiver(Context context) {
        mContext = context;
    }

    public void begin(ScreenStateListener listener) {
        mListener = listener;
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        mContext.registerReceiver(this, filter);
        mRegistered = true;
    }

    public void unregisterListener() {
        if (mRegistered) {
            mContext.unregisterReceiver(this);
            mRegistered = false;
        }
        // Cleared in both cases, so onReceive, which tests it first, reports nothing once this has
        // run.
        mListener = null;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (mListener == null) {
            return;
        }
        String action = intent.getAction();
        if (Intent.ACTION_SCREEN_ON.equals(action)) {
            mListener.onScreenOn();
        } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            mListener.onScreenOff();
        } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
            mListener.onUserPresent();
        } else if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
            // The whole intent is passed so the listener can read the "reason" extra itself,
            // because every system-dialog close lands here, not only the Home key.
            mListener.onHome(intent);
        }
    }
}
