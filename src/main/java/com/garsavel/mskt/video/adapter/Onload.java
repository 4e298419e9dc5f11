/*
 * Loads the page at an index for a text and reports through the callback.
 */
package com.garsavel.mskt.video.adapter;

public interface Onload {
    void load(int pageposition, String text, ILoadCallback iLoadCallback);
}
