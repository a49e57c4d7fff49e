/*
 * Click and show events of a feed ad bound with bindAdToView.
 */
package com.seldenix.ssp.ad.api.unifiedfeed;

public interface SAUnifiedFeedAdInteractionListener {

    void onAdClick();

    void onAdShow();
}
