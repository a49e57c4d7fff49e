/*
 * Ad object handed to the app: it stores the interaction listener the app sets through
 * SARewardVideoAd, and the loader reads it back through the protected getter to deliver events. It
 * stays null until set, so every caller checks it first.
 */
package com.seldenix.ssp.ad.impl.reward;

import com.seldenix.ssp.ad.api.reward.SARewardVideoAd;
import com.seldenix.ssp.ad.api.reward.SARewardVideoAdInteractionListener;
import com.seldenix.ssp.ad.base.BaseAd;

public abstract class BaseRewardVideoAdView extends BaseAd implements SARewardVideoAd{
    private SARewardVideoAdInteractionListener mRewardVideoAdInteractionListener = null;

    @Override
    public void setRewardVideoAdInteractionListener(SARewardVideoAdInteractionListener rewardVideoAdInteractionListener) {
        this.mRewardVideoAdInteractionListener = rewardVideoAdInteractionListener;
    }

    protected SARewardVideoAdInteractionListener getRewardVideoAdInteractionListener() {
        return mRewardVideoAdInteractionListener;
    }
}
