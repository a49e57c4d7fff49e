/*
 * Receives banner events from BannerAd; onLoaded fires on SDK exposure.
 */
package com.torvolio.ad.advertising.defaultAd.BannerAd;

public interface BannerAdListener {
    void onLoaded();

    void onClick();

    void onClosed();

    void onError(int code, String msg, String detail);
}
