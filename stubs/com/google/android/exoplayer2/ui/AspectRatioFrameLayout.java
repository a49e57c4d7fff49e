/*
 * Stand-in for ExoPlayer 2's AspectRatioFrameLayout (the library is not served by a registry):
 * the one resize mode that this project uses.
 */
package com.google.android.exoplayer2.ui;

public final class AspectRatioFrameLayout {
    /**
     * The video keeps its aspect ratio and fits inside the view.
     */
    public static final int RESIZE_MODE_FIT = 0;

    private AspectRatioFrameLayout() {
    }
}
