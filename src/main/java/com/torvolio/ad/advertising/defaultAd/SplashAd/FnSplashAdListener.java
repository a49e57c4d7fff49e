/*
 * Callbacks through which SplashAd reports a splash ad's load, close, error, exposure and click.
 */
package com.torvolio.ad.advertising.defaultAd.SplashAd;

public interface FnSplashAdListener {
    void onAdLoaded();

    void onAdClosed();

    void onAdError(int code, String message);

    void onAdShow();

    void onAdClick();
}
