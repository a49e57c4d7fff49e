/*
 * Load listener for reward video ads; onAdLoad receives an SARewardVideoAd.
 */
package com.seldenix.ssp.ad.api.reward;

import com.seldenix.ssp.ad.api.SAAdLoadListener;

public interface SARewardVideoAdLoadListener extends SAAdLoadListener<SARewardVideoAd> {
}
