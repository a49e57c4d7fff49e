/*
 * A loaded reward video ad, with its event listener and a destroy call.
 */
package com.seldenix.ssp.ad.api.reward;

public interface SARewardVideoAd {

    void setRewardVideoAdInteractionListener(SARewardVideoAdInteractionListener rewardVideoAdInteractionListener);

    void destroy();
}
