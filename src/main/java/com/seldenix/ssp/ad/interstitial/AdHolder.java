package com.seldenix.ssp.ad.interstitial;

import android.graphics.Bitmap;

import com.seldenix.ssp.ad.api.interstitial.SAInterstitialAdInteractionListener;
import com.seldenix.ssp.ad.base.BaseAd;
import com.seldenix.ssp.ad.constant.AdPlatform;

/**
 * The interstitial ad handed to the app; the app sets its interaction listener here and shows it
 * with the loader's onActivityReady.
 */
public class AdHolder extends BaseAd {
    /**
     * The ad's image when it was already loaded, else null.
     */
    private final Bitmap bitmap;
    /**
     * Null until the app sets one.
     */
    private SAInterstitialAdInteractionListener interactionListener;

    public AdHolder(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * This holder always reports AdPlatform.NM as its platform.
     */
    @Override
    protected String currentAdPlatformType() {
        return AdPlatform.NM;
    }

    public void setInteractionListener(SAInterstitialAdInteractionListener interactionListener) {
        this.interactionListener = interactionListener;
    }

    public SAInterstitialAdInteractionListener getInteractionListener() {
        return interactionListener;
    }
}
