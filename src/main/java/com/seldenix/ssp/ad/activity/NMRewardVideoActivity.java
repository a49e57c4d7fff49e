package com.seldenix.ssp.ad.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;
import com.seldenix.ssp.ad.bean.SAAllianceAdData;
import com.seldenix.ssp.ad.impl.reward.NMRewardVideoAdImpl;

/**
 * The reward video page: plays the prepared player of the ad in the extra
 * "extra_name_land_page_ad_data" (from NMRewardVideoAdImpl.videoMap) and reports to rewardAdImpl:
 * show when it opens, click on a tap on the video, completion then verify at the end, error, and
 * close from the close control or the back key. The video pauses while the page is hidden.
 */
public class NMRewardVideoActivity extends Activity {
    /**
     * The ad that opens this page sets itself here first.
     */
    public static NMRewardVideoAdImpl rewardAdImpl;

    private String videoUrl;
    private SimpleExoPlayer player;
    /**
     * Set on the first STATE_ENDED so that complete and verify are reported once, even if the
     * player reports the end again.
     */
    private boolean ended;

    private final Player.EventListener listener = new Player.EventListener() {
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            if (playbackState == Player.STATE_ENDED && !ended) {
                ended = true;
                // Complete is reported before verify.
                rewardAdImpl.onNMRewardVideoComplete(NMRewardVideoActivity.this);
                rewardAdImpl.onNMRewardVideoVerify();
            }
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            rewardAdImpl.onNMRewardVideoError(NMRewardVideoActivity.this);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The player was prepared under the ad's video URL before this page opened. The URL is
        // kept so that onDestroy can remove it from videoMap.
        SAAllianceAdData adData = (SAAllianceAdData) getIntent().getSerializableExtra("extra_name_land_page_ad_data");
        videoUrl = adData.getMaterial().getVideourl();
        player = NMRewardVideoAdImpl.videoMap.get(videoUrl);

        FrameLayout root = new FrameLayout(this);
        PlayerView playerView = new PlayerView(this);
        playerView.setOnClickListener(v -> rewardAdImpl.onNMRewardVideoAdClick(this));
        root.addView(playerView);
        ImageView close = new ImageView(this);
        close.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        close.setOnClickListener(v -> rewardAdImpl.onNMRewardVideoAdClose(this));
        // The close control sits over the video in the top end corner.
        root.addView(close, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        setContentView(root);

        // The player is attached to the view and the listener added before show is reported. Show
        // is reported once per creation of the page.
        playerView.setPlayer(player);
        player.addListener(listener);
        rewardAdImpl.onNMRewardVideoAdShow();
    }

    /**
     * Plays on; after a click that left the page, with the volume from before the click.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (rewardAdImpl.isClickEnterBackground) {
            rewardAdImpl.isClickEnterBackground = false;
            // Restores the volume kept when the click left the page. The flag is cleared first, so
            // the restore happens once per click.
            player.setVolume(rewardAdImpl.originVolume);
        }
        // Plays only while the page is in front; onPause stops it.
        player.setPlayWhenReady(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        player.setPlayWhenReady(false);
    }

    @Override
    public void onBackPressed() {
        rewardAdImpl.onNMRewardVideoAdClose(this);
    }

    /**
     * The ad's video is shown once: its player is released.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The entry is removed from videoMap before release, so the map no longer holds this
        // released player.
        NMRewardVideoAdImpl.videoMap.remove(videoUrl);
        player.release();
    }
}
