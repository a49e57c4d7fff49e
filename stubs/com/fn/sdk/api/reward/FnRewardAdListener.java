// Stand-in for the ad SDK's FnRewardAdListener.
package com.fn.sdk.api.reward;

public interface FnRewardAdListener {
    void onCached();

    void onLoaded();

    void onShow();

    void onExpose();

    void onClick();

    void onReward(String code);

    void onComplete();

    void onClose();

    void onError(int code, String msg, String detail);
}
