package com.seldenix.ssp.ad.impl.reward;

import android.content.Context;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.seldenix.ssp.ad.utils.LogX;

/**
 * Builds the player for one ad video; the caller prepares it with the video's media source.
 */
public class ExoPlayerManger {
    private Context context;
    private String videoUrl;

    public void setBuilderContext(Context context) {
        this.context = context;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    /**
     * Set the context first. Each call builds a new player for the caller to release. The URL is
     * only logged.
     */
    public SimpleExoPlayer create() {
        LogX.d(this, "player for " + videoUrl);
        return new SimpleExoPlayer.Builder(context).build();
    }
}
