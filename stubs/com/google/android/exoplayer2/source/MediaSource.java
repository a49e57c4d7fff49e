/*
 * Stand-in for ExoPlayer 2's MediaSource (the library is not served by a registry).
 */
package com.google.android.exoplayer2.source;

import android.media.MediaPlayer;

import java.io.IOException;

/**
 * Media that SimpleExoPlayer can play: it hands its data source to the player's MediaPlayer.
 */
public interface MediaSource {
    void prepareSource(MediaPlayer mediaPlayer) throws IOException;
}
