/*
 * Load listener for native feed ads; onAdLoad receives an SANativeFeedAd.
 */
package com.seldenix.ssp.ad.api.nativead;

import com.seldenix.ssp.ad.api.SAAdLoadListener;

public interface SANativeFeedAdLoadListener extends SAAdLoadListener<SANativeFeedAd> {
}
