/*
 * Callbacks through which RewardVideoAds reports a reward ad's load, error, close and reward.
 */
package com.torvolio.ad.advertising.defaultAd.RewardVideoAd;

public interface RewardListener {
    void onLoad();
    void onError(int code, String msg, String detail);
    void onLoaded();
    void onClosed();
    void onReward();
}
