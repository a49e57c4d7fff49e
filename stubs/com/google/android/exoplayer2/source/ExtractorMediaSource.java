/*
 * Stand-in for ExoPlayer 2's ExtractorMediaSource (the library is not served by a registry).
 */
package com.google.android.exoplayer2.source;

import android.media.MediaPlayer;
import android.net.Uri;

import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

import java.io.IOException;

/**
 * A media file (MP4 and the other formats MediaPlayer reads) at a URI.
 */
public final class ExtractorMediaSource implements MediaSource {
    private final DefaultDataSourceFactory dataSourceFactory;
    private final Uri uri;

    private ExtractorMediaSource(DefaultDataSourceFactory dataSourceFactory, Uri uri) {
        this.dataSourceFactory = dataSourceFactory;
        this.uri = uri;
    }

    @Override
    public void prepareSource(MediaPlayer mediaPlayer) throws IOException {
        dataSourceFactory.open(mediaPlayer, uri);
    }

    public static final class Factory {
        private final DefaultDataSourceFactory dataSourceFactory;

        public Factory(DefaultDataSourceFactory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        public ExtractorMediaSource createMediaSource(Uri uri) {
            return new ExtractorMediaSource(dataSourceFactory, uri);
        }
    }
}
