// Stand-in for the ad SDK's FnFullScreenAdListener.
package com.fn.sdk.api.fullScreenVideo;

public interface FnFullScreenAdListener {
    void onLoad();

    void onPlayStart();

    void onPlayEnd();

    void onClick();

    void onSkipped();

    void onClose();

    void onError(int code, String msg, String detail);
}
