// Stand-in for the ad SDK's FnSplashAd: shows a placeholder, no real ads.
package com.fn.sdk.api.splash;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.fn.sdk.AdStub;

public class FnSplashAd {
    private View ad;
    private boolean closed;

    /** Fills container with the placeholder until its close control or 5 s closes it. */
    public void loadAd(Activity activity, ViewGroup container, String posId, FnSplashAdListener listener) {
        if (AdStub.notInit(activity, listener::onError)) {
            return;
        }
        AdStub.post(() -> {
            Runnable close = () -> {
                if (!closed) {
                    closed = true;
                    container.removeView(ad);
                    listener.onClose();
                }
            };
            ad = AdStub.view(activity, "关闭", listener::onClick, close);
            container.addView(ad, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            listener.onLoaded();
            listener.onExposure();
            AdStub.postDelayed(close, 5000);
        });
    }
}
