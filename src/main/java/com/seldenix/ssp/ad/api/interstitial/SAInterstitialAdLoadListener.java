package com.seldenix.ssp.ad.api.interstitial;

import com.seldenix.ssp.ad.api.SAAdLoadListener;
import com.seldenix.ssp.ad.base.BaseAd;

public interface SAInterstitialAdLoadListener extends SAAdLoadListener<BaseAd> {
}
