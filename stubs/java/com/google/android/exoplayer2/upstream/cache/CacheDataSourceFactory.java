package com.google.android.exoplayer2.upstream.cache;

import com.google.android.exoplayer2.upstream.DataSink;
import com.google.android.exoplayer2.upstream.DataSource;

/**
 * Stand-in for CacheDataSourceFactory, which ExoPlayer 2.19.1 no longer has: hands on to
 * 2.19.1's CacheDataSource.Factory with the same cache, upstream, cache read and write factories,
 * flags and event listener.
 */
public final class CacheDataSourceFactory implements DataSource.Factory {
    private final CacheDataSource.Factory factory;

    public CacheDataSourceFactory(Cache cache, DataSource.Factory upstreamFactory,
                                  DataSource.Factory cacheReadDataSourceFactory,
                                  DataSink.Factory cacheWriteDataSinkFactory, int flags,
                                  CacheDataSource.EventListener eventListener) {
        factory = new CacheDataSource.Factory()
                .setCache(cache)
                .setUpstreamDataSourceFactory(upstreamFactory)
                .setCacheReadDataSourceFactory(cacheReadDataSourceFactory)
                .setCacheWriteDataSinkFactory(cacheWriteDataSinkFactory)
                .setFlags(flags)
                .setEventListener(eventListener);
    }

    @Override
    public CacheDataSource createDataSource() {
        return factory.createDataSource();
    }
}
