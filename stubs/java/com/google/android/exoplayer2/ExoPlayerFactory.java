/*
 * Every form builds through SimpleExoPlayer.Builder; the forms without a Context fetch the
 * application reflectively and throw IllegalStateException when none is found.
 */
package com.google.android.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.trackselection.TrackSelector;

/**
 * Stand-in for ExoPlayerFactory, which ExoPlayer 2.19.1 no longer has: each method builds the
 * player with 2.19.1's SimpleExoPlayer.Builder. The forms without a Context (as in older
 * ExoPlayer, whose players needed none) use the application's context.
 */
public final class ExoPlayerFactory {
    private ExoPlayerFactory() {
    }

    public static SimpleExoPlayer newSimpleInstance(Context context) {
        return new SimpleExoPlayer.Builder(context).build();
    }

    public static SimpleExoPlayer newSimpleInstance(Context context, TrackSelector trackSelector) {
        return new SimpleExoPlayer.Builder(context).setTrackSelector(trackSelector).build();
    }

    public static SimpleExoPlayer newSimpleInstance(RenderersFactory renderersFactory,
                                                    TrackSelector trackSelector) {
        return new SimpleExoPlayer.Builder(applicationContext(), renderersFactory)
                .setTrackSelector(trackSelector).build();
    }

    public static SimpleExoPlayer newSimpleInstance(RenderersFactory renderersFactory,
                                                    TrackSelector trackSelector, LoadControl loadControl) {
        return new SimpleExoPlayer.Builder(applicationContext(), renderersFactory)
                .setTrackSelector(trackSelector).setLoadControl(loadControl).build();
    }

    private static Context applicationContext() {
        try {
            return (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            throw new IllegalStateException("no application context", e);
        }
    }
}
