// Stand-in for the ad SDK's FnFullScreenVideoAd: shows a placeholder, no real video.
package com.fn.sdk.api.fullScreenVideo;

import android.app.Activity;

import com.fn.sdk.AdStub;

public class FnFullScreenVideoAd {
    /** Shows the placeholder full screen until its skip control is tapped. */
    public void loadFullAd(Activity activity, String posId, FnFullScreenAdListener listener) {
        if (AdStub.notInit(activity, listener::onError)) {
            return;
        }
        AdStub.post(() -> {
            listener.onLoad();
            AdStub.dialog(activity, "跳过", listener::onClick, () -> {
                listener.onSkipped();
                listener.onClose();
            });
            listener.onPlayStart();
        });
    }
}
