// Stand-in for the ad SDK's FnBannerAdListener.
package com.fn.sdk.api.banner;

public interface FnBannerAdListener {
    void onReceive();

    void onExposure();

    void onClicked();

    void onClosed();

    void onError(int code, String msg, String detail);
}
