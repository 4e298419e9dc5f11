package com.nearme.game.sdk.callback;

/**
 * Stand-in for the game center SDK's ApiCallback: the outcome of one account call.
 */
public interface ApiCallback {
    void onSuccess(String resultMsg);

    void onFailure(String resultMsg, int resultCode);
}
