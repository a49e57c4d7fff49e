package com.seldenix.ssp.ad.manager;

import com.seldenix.ssp.ad.base.BaseAdLoader;

/**
 * Handed to each loader by the app; the interstitial and reward video loaders register
 * themselves here.
 */
public class SAAllianceAdImpl {
    /**
     * Null until a loader of that kind registers itself.
     */
    public BaseAdLoader<?> interstitialAdImpl;
    public BaseAdLoader<?> rewardAdImpl;
}
