/*
 * Stand-in for ExoPlayer 2's SimpleExoPlayer (the library is not served by a registry): the
 * members that this project calls, handing playback on to android.media.MediaPlayer.
 */
package com.google.android.exoplayer2;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.TextureView;

import com.google.android.exoplayer2.source.MediaSource;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Plays one media source. Once MediaPlayer has prepared it, the listeners hear STATE_READY; at
 * the end STATE_ENDED; a source that cannot be opened or played comes as onPlayerError.
 * Create and use it on the main thread.
 */
public class SimpleExoPlayer implements Player {
    private final MediaPlayer mediaPlayer = new MediaPlayer();
    private final List<EventListener> listeners = new CopyOnWriteArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * 0 until prepared and once released, else STATE_READY or STATE_ENDED.
     */
    private int state;
    private boolean playWhenReady;
    private float volume = 1;

    SimpleExoPlayer() {
        mediaPlayer.setOnPreparedListener(mp -> {
            // Listeners hear only STATE_READY and STATE_ENDED in this stub, while ExoPlayer also
            // reports STATE_BUFFERING and STATE_IDLE.
            state = STATE_READY;
            if (playWhenReady) {
                mp.start();
            }
            notifyState();
        });
        mediaPlayer.setOnCompletionListener(mp -> {
            state = STATE_ENDED;
            notifyState();
        });
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            fail(what == MediaPlayer.MEDIA_ERROR_SERVER_DIED ? ExoPlaybackException.TYPE_RENDERER
                    : ExoPlaybackException.TYPE_SOURCE, "MediaPlayer error " + what + "/" + extra);
            return true;
        });
    }

    /**
     * MediaPlayer needs no context: the builder takes it as ExoPlayer's does.
     */
    public static final class Builder {
        public Builder(Context context) {
        }

        public SimpleExoPlayer build() {
            return new SimpleExoPlayer();
        }
    }

    /**
     * Opens the source and prepares it in the background. A fresh player starts at the beginning,
     * so the two reset flags change nothing here.
     */
    public void prepare(MediaSource mediaSource, boolean resetPosition, boolean resetState) {
        try {
            mediaSource.prepareSource(mediaPlayer);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            handler.post(() -> fail(ExoPlaybackException.TYPE_SOURCE, String.valueOf(e)));
        }
    }

    /**
     * Plays while true and the player is ready; pauses while false.
     */
    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) {
            return;
        }
        this.playWhenReady = playWhenReady;
        if (state == STATE_READY) {
            if (playWhenReady) {
                mediaPlayer.start();
            } else {
                mediaPlayer.pause();
            }
        }
        notifyState();
    }

    public float getVolume() {
        return volume;
    }

    public void setVolume(float volume) {
        this.volume = volume;
        mediaPlayer.setVolume(volume, volume);
    }

    public void setRepeatMode(int repeatMode) {
        mediaPlayer.setLooping(repeatMode != REPEAT_MODE_OFF);
    }

    /**
     * In milliseconds; 0 until the player is ready.
     */
    public long getDuration() {
        // Before the player is ready this stub gives 0, while ExoPlayer gives C.TIME_UNSET as long
        // as the duration is unknown.
        return state == 0 ? 0 : mediaPlayer.getDuration();
    }

    public int getVideoWidth() {
        return state == 0 ? 0 : mediaPlayer.getVideoWidth();
    }

    public int getVideoHeight() {
        return state == 0 ? 0 : mediaPlayer.getVideoHeight();
    }

    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    public void removeListener(EventListener listener) {
        listeners.remove(listener);
    }

    /**
     * Draws the video into the view's surface, now or once it is available.
     */
    public void setVideoTextureView(TextureView textureView) {
        if (textureView.isAvailable()) {
            mediaPlayer.setSurface(new Surface(textureView.getSurfaceTexture()));
        }
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                mediaPlayer.setSurface(new Surface(surface));
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                mediaPlayer.setSurface(null);
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            }
        });
    }

    public void release() {
        state = 0;
        listeners.clear();
        mediaPlayer.release();
    }

    private void notifyState() {
        for (EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, state);
        }
    }

    private void fail(int type, String message) {
        ExoPlaybackException error = new ExoPlaybackException(type, message);
        for (EventListener listener : listeners) {
            listener.onPlayerError(error);
        }
    }
}
