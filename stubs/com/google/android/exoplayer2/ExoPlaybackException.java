/*
 * Stand-in for ExoPlayer 2's ExoPlaybackException (the library is not served by a registry).
 */
package com.google.android.exoplayer2;

/**
 * A playback failure: TYPE_SOURCE when the media could not be opened or read, TYPE_RENDERER when
 * the media server (the decoder) failed.
 */
public final class ExoPlaybackException extends Exception {
    public static final int TYPE_SOURCE = 0;
    public static final int TYPE_RENDERER = 1;

    public final int type;

    ExoPlaybackException(int type, String message) {
        super(message);
        this.type = type;
    }
}
