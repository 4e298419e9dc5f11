package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.upstream.DataSource;

/**
 * Stand-in for ExtractorMediaSource, which ExoPlayer 2.19.1 no longer has: wraps the
 * ProgressiveMediaSource that 2.19.1 builds for the uri.
 */
public final class ExtractorMediaSource extends WrappingMediaSource {
    private ExtractorMediaSource(MediaSource progressiveMediaSource) {
        super(progressiveMediaSource);
    }

    /**
     * Unlike ExoPlayer's factory, this one offers no setters, such as for extractors or a tag.
     */
    public static final class Factory {
        private final ProgressiveMediaSource.Factory progressiveFactory;

        public Factory(DataSource.Factory dataSourceFactory) {
            progressiveFactory = new ProgressiveMediaSource.Factory(dataSourceFactory);
        }

        public ExtractorMediaSource createMediaSource(Uri uri) {
            return new ExtractorMediaSource(progressiveFactory.createMediaSource(MediaItem.fromUri(uri)));
        }
    }
}
