// Stand-in for the ad SDK's FnInterstitialAd: shows a placeholder, no real ads.
package com.fn.sdk.api.interstitial;

import android.app.Activity;

import com.fn.sdk.AdStub;

public class FnInterstitialAd {
    /** Shows the placeholder full screen until its close control is tapped. */
    public void loadAd(Activity activity, String posId, FnInterstitialAdListener listener) {
        if (AdStub.notInit(activity, listener::onError)) {
            return;
        }
        AdStub.post(() -> {
            listener.onCached();
            AdStub.dialog(activity, "关闭", listener::onClick, listener::onClose);
            listener.onOpen();
            listener.onExposure();
        });
    }
}
