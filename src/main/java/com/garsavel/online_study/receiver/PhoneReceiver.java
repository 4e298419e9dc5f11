/*
 * Reacts to call broadcasts: an outgoing-call action goes straight to startPhoneCalling, and any
 * other action registers the listener field with the TelephonyManager so that later call-state
 * changes reach it. The listener maps ringing to startPhoneCalling and idle to endPhoneCalling,
 * and ignores off-hook and any other state.
 */
package com.garsavel.online_study.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

// 专门用来接收电话来电的广播接收者;
public class PhoneReceiver extends BroadcastReceiver {
    public static final String PAUSE_MUSIC = "PAUSE_MUSIC";
    public static final String RESUME_MUSIC = "RESUME_MUSIC";
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // getAction() is called on the left side of equals, so an intent without an action throws
        // here instead of reaching the else branch.
        if(action.equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
            // 播出电话, call phone;
            this.startPhoneCalling();
        }else {
            // 来电, phone 挂断
            // 需要监测电话是在响铃还是接通的状态;
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // The listener is the single instance held in the field, so every broadcast passes the
            // same object to listen().
            tm.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

    // 用来监听电话状态的监听者;
    PhoneStateListener listener = new PhoneStateListener() {

        @Override
        // 使用该方法监听电话状态的变化情况;
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            switch (state) {
            case TelephonyManager.CALL_STATE_RINGING: // 电话响铃状态,对应来电;
                startPhoneCalling();
                break;
            case TelephonyManager.CALL_STATE_IDLE: // 电话空闲状态,对应电话完毕;
                endPhoneCalling();
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK: // 摘机状态, 接起电话;
                break;
            default:
                break;
            }
        }
    };

    private void startPhoneCalling() {
    }

    private void endPhoneCalling() {
    }
}
