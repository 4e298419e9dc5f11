package com.google.android.exoplayer2.upstream.cache;

import com.google.android.exoplayer2.upstream.DataSink;

/**
 * Stand-in for CacheDataSinkFactory, which ExoPlayer 2.19.1 no longer has: makes 2.19.1's
 * CacheDataSink writing into the cache in fragments of the given size.
 */
public final class CacheDataSinkFactory implements DataSink.Factory {
    private final Cache cache;
    private final long fragmentSize;

    public CacheDataSinkFactory(Cache cache, long fragmentSize) {
        this.cache = cache;
        this.fragmentSize = fragmentSize;
    }

    @Override
    public DataSink createDataSink() {
        return new CacheDataSink(cache, fragmentSize);
    }
}
