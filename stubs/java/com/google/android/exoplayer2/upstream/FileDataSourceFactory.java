package com.google.android.exoplayer2.upstream;

/**
 * Stand-in for FileDataSourceFactory, which ExoPlayer 2.19.1 no longer has: makes 2.19.1's
 * FileDataSource.
 */
public final class FileDataSourceFactory implements DataSource.Factory {
    @Override
    public DataSource createDataSource() {
        return new FileDataSource();
    }
}
