package com.nearme.game.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.nearme.game.sdk.callback.SinglePayCallback;
import com.nearme.game.sdk.common.model.biz.PayInfo;

/**
 * Stand-in for the game center billing SDK's GameCenterSDK (the SDK is not served here).
 * It NEVER answers paid: doSinglePay always calls onFailure, on the main thread, with
 * PAY_NOT_AVAILABLE, since there is no billing service here. It never calls onSuccess or
 * onCallCarrierPay.
 */
public class GameCenterSDK {
    /** The failure code this stand-in answers with: payment is not available. */
    public static final int PAY_NOT_AVAILABLE = -1;

    private static final GameCenterSDK INSTANCE = new GameCenterSDK();

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private GameCenterSDK() {
    }

    public static GameCenterSDK getInstance() {
        return INSTANCE;
    }

    public void doSinglePay(Context context, PayInfo payInfo, final SinglePayCallback callback) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure("payment not available", PAY_NOT_AVAILABLE);
            }
        });
    }
}
