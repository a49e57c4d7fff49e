// Stand-in for the ad SDK's FnRewardAd: shows a placeholder, no real ads.
package com.fn.sdk.api.reward;

import android.app.Activity;

import java.util.UUID;

import com.fn.sdk.AdStub;

public class FnRewardAd {
    private String userId;
    private String extraInfo;
    /** The loaded, not yet shown ad; listener is null when there is none. */
    private Activity activity;
    private FnRewardAdListener listener;
    private String code;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public void loadAd(Activity activity, String posId, FnRewardAdListener listener) {
        loadOnly(activity, posId, listener);
        showOnly();
    }

    /** Loads an ad, with its own reward code, for a later {@link #showOnly()}. */
    public void loadOnly(Activity activity, String posId, FnRewardAdListener listener) {
        if (AdStub.notInit(activity, listener::onError)) {
            return;
        }
        this.activity = activity;
        this.listener = listener;
        code = UUID.randomUUID().toString();
        AdStub.post(() -> {
            listener.onCached();
            listener.onLoaded();
        });
    }

    /** Shows the loaded ad once; closing it rewards with the load's code. */
    public void showOnly() {
        FnRewardAdListener l = listener;
        if (l == null) {
            return;
        }
        listener = null;
        Activity a = activity;
        String c = code;
        AdStub.post(() -> {
            AdStub.dialog(a, "关闭", l::onClick, () -> {
                l.onReward(c);
                l.onComplete();
                l.onClose();
            });
            l.onShow();
            l.onExpose();
        });
    }
}
