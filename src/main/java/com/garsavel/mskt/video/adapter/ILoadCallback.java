/*
 * Reports whether a page load succeeded or failed.
 */
package com.garsavel.mskt.video.adapter;

public interface ILoadCallback {
    void onSuccess();

    void onFailure();
}
