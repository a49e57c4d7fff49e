// Stand-in for the ad SDK's FnInterstitialAdListener.
package com.fn.sdk.api.interstitial;

public interface FnInterstitialAdListener {
    void onCached();

    void onOpen();

    void onExposure();

    void onClick();

    void onClose();

    void onError(int code, String msg, String detail);
}
