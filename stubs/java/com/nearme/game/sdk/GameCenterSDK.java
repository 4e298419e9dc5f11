package com.nearme.game.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.nearme.game.sdk.callback.ApiCallback;
import com.nearme.game.sdk.callback.SinglePayCallback;
import com.nearme.game.sdk.common.model.biz.PayInfo;

/**
 * Stand-in for the game center SDK's GameCenterSDK (the SDK is not served here): its account
 * sign-in and its billing.
 * Sign-in: one stand-in account is signed in on the device; doGetTokenAndSsoid hands back its
 * token and ssoid as {"token","ssoid"} at once, on the caller's thread (there is no account
 * service to wait for). stubs/server/data/account/accounts.json lists the same account.
 * Billing: it NEVER answers paid: doSinglePay always calls onFailure, on the main thread, with
 * PAY_NOT_AVAILABLE and a message naming the order and its amount in fen, since there is no
 * billing service here. It never calls onSuccess or onCallCarrierPay.
 */
public class GameCenterSDK {
    /** The failure code this stand-in answers with: payment is not available. */
    public static final int PAY_NOT_AVAILABLE = -1;

    private static final String SSOID = "2086100001";
    private static final String TOKEN = "TOKEN_STANDIN_2086100001";

    private static final GameCenterSDK INSTANCE = new GameCenterSDK();

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private GameCenterSDK() {
    }

    public static GameCenterSDK getInstance() {
        return INSTANCE;
    }

    public void doGetTokenAndSsoid(ApiCallback callback) {
        callback.onSuccess("{\"token\":\"" + TOKEN + "\",\"ssoid\":\"" + SSOID + "\"}");
    }

    public void doSinglePay(Context context, final PayInfo payInfo, final SinglePayCallback callback) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure("payment not available (order " + payInfo.getOrder() + ", "
                        + payInfo.getAmount() + " fen)", PAY_NOT_AVAILABLE);
            }
        });
    }
}
