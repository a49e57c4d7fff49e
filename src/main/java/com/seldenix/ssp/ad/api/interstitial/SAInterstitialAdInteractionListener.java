package com.seldenix.ssp.ad.api.interstitial;

/**
 * The events of a shown interstitial, from show to dismiss.
 */
public interface SAInterstitialAdInteractionListener {

    void onAdShow();

    void onAdClick();

    /**
     * The user closed the ad.
     */
    void onAdDismiss();
}
