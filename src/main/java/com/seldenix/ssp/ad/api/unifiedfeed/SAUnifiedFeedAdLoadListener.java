/*
 * Load listener for feed ads; onAdLoad receives an SAUnifiedFeedAd.
 */
package com.seldenix.ssp.ad.api.unifiedfeed;

import com.seldenix.ssp.ad.api.SAAdLoadListener;

public interface SAUnifiedFeedAdLoadListener extends SAAdLoadListener<SAUnifiedFeedAd> {
}
