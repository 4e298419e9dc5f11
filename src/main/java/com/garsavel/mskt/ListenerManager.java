package com.garsavel.mskt;

import android.util.SparseArray;

/**
 * Keeps one BridgeListener per task id, so every start of the same task reports to the callbacks
 * added for it before.
 */
class ListenerManager {
    private final SparseArray<BridgeListener> mListeners = new SparseArray<>();

    ListenerManager() {
    }

    synchronized BridgeListener getBridgeListener(int id) {
        BridgeListener listener = mListeners.get(id);
        if (listener == null) {
            listener = new BridgeListener();
            mListeners.put(id, listener);
        }
        return listener;
    }
}
