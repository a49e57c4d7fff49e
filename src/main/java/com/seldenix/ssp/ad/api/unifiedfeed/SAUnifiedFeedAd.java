package com.seldenix.ssp.ad.api.unifiedfeed;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * A feed ad whose views the app draws itself.
 */
public interface SAUnifiedFeedAd {

    /**
     * Kept for video events, but SAUnifiedFeedAdVideoListener declares none yet.
     */
    void setUnifiedFeedAdVideoListener(SAUnifiedFeedAdVideoListener videoListener);

    /**
     * Call it inside the load callback: clicks are wired on adViews (or on the container when
     * adViews is empty), and the show is reported when the container attaches to a window.
     */
    void bindAdToView(ViewGroup adContainer, List<View> adViews, SAUnifiedFeedAdInteractionListener interactionListener);

    /**
     * The "ad" badge (text or logo), or null when the ad has none.
     */
    Bitmap getAdLogo();

    String getDescription();

    /**
     * 3 opens a landing page or deeplink, 4 downloads an app, -1 unknown.
     */
    int getFeedAdInteractionType();

    /**
     * 40 when the ad has a video, else 10 or 20 by the ad's template.
     */
    int getFeedAdMode();

    List<String> getImageList();

    String getTitle();

    void resume();
}
