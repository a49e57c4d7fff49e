/*
 * Stand-in for ExoPlayer 2's Player (the library is not served by a registry): the constants and
 * listener that this project's callers use.
 */
package com.google.android.exoplayer2;

public interface Player {
    int STATE_READY = 3;
    int STATE_ENDED = 4;
    int REPEAT_MODE_OFF = 0;

    /**
     * Called on the main thread. onPlayerStateChanged comes when the player gets ready, when it
     * reaches the end, and when playWhenReady changes.
     */
    interface EventListener {
        default void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        }

        default void onPlayerError(ExoPlaybackException error) {
        }
    }
}
