/*
 * Stand-in for ExoPlayer 2's DefaultDataSourceFactory (the library is not served by a registry).
 */
package com.google.android.exoplayer2.upstream;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.IOException;
import java.util.Collections;

/**
 * Reads local and HTTP URIs; HTTP requests carry the given user agent.
 */
public final class DefaultDataSourceFactory {
    private final Context context;
    private final String userAgent;

    public DefaultDataSourceFactory(Context context, String userAgent) {
        this.context = context;
        this.userAgent = userAgent;
    }

    /**
     * Sets the URI as the player's data source.
     */
    public void open(MediaPlayer mediaPlayer, Uri uri) throws IOException {
        mediaPlayer.setDataSource(context, uri, Collections.singletonMap("User-Agent", userAgent));
    }
}
