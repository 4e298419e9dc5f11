package com.garsavel.mskt.filelist.utils;

import android.content.Context;

import com.google.android.exoplayer2.database.StandaloneDatabaseProvider;
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;

import java.io.File;

/**
 * The one player cache of the app (a SimpleCache may only be opened once per folder). Streamed
 * video is kept in the app's cache folder, up to 512 MB, dropping the least recently used first.
 */
public class VideoCache {
    private static final long MAX_BYTES = 512L * 1024 * 1024;
    private static SimpleCache sCache;

    private VideoCache() {
    }

    public static synchronized SimpleCache getInstance(Context context) {
        if (sCache == null) {
            Context app = context.getApplicationContext();
            sCache = new SimpleCache(new File(app.getCacheDir(), "video"),
                    new LeastRecentlyUsedCacheEvictor(MAX_BYTES),
                    new StandaloneDatabaseProvider(app));
        }
        return sCache;
    }
}
