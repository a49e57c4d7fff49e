/*
 * Stand-in for ExoPlayer 2's PlayerView (the library is not served by a registry): the members
 * that this project calls.
 */
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;

/**
 * Shows a player's video in a TextureView, centred and fitted to the view with its aspect ratio
 * kept. The shutter colour shows where no video is drawn.
 */
public class PlayerView extends FrameLayout {
    private final TextureView textureView;
    private SimpleExoPlayer player;

    public PlayerView(Context context) {
        this(context, null);
    }

    public PlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xFF000000);
        textureView = new TextureView(context);
        addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    /**
     * RESIZE_MODE_FIT is the only mode here, and the view always fits.
     */
    public void setResizeMode(int resizeMode) {
    }

    public View getVideoSurfaceView() {
        return textureView;
    }

    public void setShutterBackgroundColor(int color) {
        setBackgroundColor(color);
    }

    /**
     * Draws the player's video here; the layout follows its video size once it is ready. Takes a
     * SimpleExoPlayer, the only Player there is here.
     */
    public void setPlayer(Player player) {
        if (player == this.player) {
            return;
        }
        // ExoPlayer's PlayerView takes null to detach and takes its listener off the previous
        // player; this stub needs a SimpleExoPlayer and leaves the old listener attached.
        this.player = (SimpleExoPlayer) player;
        this.player.setVideoTextureView(textureView);
        this.player.addListener(new Player.EventListener() {
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                requestLayout();
            }
        });
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int videoWidth = player == null ? 0 : player.getVideoWidth();
        int videoHeight = player == null ? 0 : player.getVideoHeight();
        if (videoWidth > 0 && videoHeight > 0) {
            float scale = Math.min(getMeasuredWidth() / (float) videoWidth, getMeasuredHeight() / (float) videoHeight);
            textureView.measure(MeasureSpec.makeMeasureSpec((int) (videoWidth * scale), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec((int) (videoHeight * scale), MeasureSpec.EXACTLY));
        }
    }
}
