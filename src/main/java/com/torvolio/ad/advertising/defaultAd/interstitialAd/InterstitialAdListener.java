/*
 * Callbacks through which InterstitialAd reports an interstitial ad's request, error, opening,
 * close and click.
 */
package com.torvolio.ad.advertising.defaultAd.interstitialAd;

public interface InterstitialAdListener {
    void onLoad();
    void onError(Integer code, String msg, String detail);
    void onLoaded();
    void onClosed();
    void onClick();
}
