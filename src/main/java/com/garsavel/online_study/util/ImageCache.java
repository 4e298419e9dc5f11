/*
 * Holds bitmaps keyed by URL in a WeakHashMap, so an entry lasts only while its key string is
 * strongly referenced elsewhere.
 */
package com.garsavel.online_study.util;

import android.graphics.Bitmap;

import java.util.WeakHashMap;

/**
 * 〈缓存图片对象〉
 */
public class ImageCache extends WeakHashMap<String, Bitmap> {

	/**
	 * A key mapped to null counts as not cached.
	 */
	public boolean isCached(String url) {
    	if(this.containsKey(url) && this.get(url) != null) {
    		return true;
        }
    	return false;
    }
}
