/*
 * Reward video ad object for the NM platform; it reports that platform type and adds nothing to
 * destroy beyond the base.
 */
package com.seldenix.ssp.ad.impl.reward;

import com.seldenix.ssp.ad.constant.AdPlatform;

public class NMRewardVideoAdView extends BaseRewardVideoAdView {

    @Override
    protected String currentAdPlatformType() {
        return AdPlatform.NM;
    }

    @Override
    public void destroy() {
        super.destroy();
    }
}
