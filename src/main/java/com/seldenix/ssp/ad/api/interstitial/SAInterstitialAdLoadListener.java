/*
 * Load listener for interstitial ads; each filled ad arrives as an AdHolder.
 */
package com.seldenix.ssp.ad.api.interstitial;

import com.seldenix.ssp.ad.api.SAAdLoadListener;
import com.seldenix.ssp.ad.interstitial.AdHolder;

public interface SAInterstitialAdLoadListener extends SAAdLoadListener<AdHolder> {
}
