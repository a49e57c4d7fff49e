// Stand-in for the ad SDK's FnBannerAd: shows a placeholder, no real ads.
package com.fn.sdk.api.banner;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.fn.sdk.AdStub;

public class FnBannerAd {
    private View ad;

    /** Adds the placeholder to container; its close control removes it again. */
    public void loadAd(Activity activity, ViewGroup container, String posId, FnBannerAdListener listener) {
        if (AdStub.notInit(activity, listener::onError)) {
            return;
        }
        AdStub.post(() -> {
            ad = AdStub.view(activity, "关闭", listener::onClicked, () -> {
                container.removeView(ad);
                listener.onClosed();
            });
            container.addView(ad, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            listener.onReceive();
            listener.onExposure();
        });
    }
}
