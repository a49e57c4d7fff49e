// Stand-in for the ad SDK's FnDrawAd: loads placeholders, no real ads.
package com.fn.sdk.api.draw;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import com.fn.sdk.AdStub;

public class FnDrawAd {
    /** The ad type reported to loadConfig. */
    private static final int TYPE = 1;
    private int adCount = 1;

    public int getAdCount() {
        return adCount;
    }

    public void setAdCount(int adCount) {
        this.adCount = adCount;
    }

    /** Reports adCount placeholder ads through onLoaded. */
    public void loadAd(Activity activity, String posId, FnDrawAdListener listener) {
        if (AdStub.notInit(activity, listener::onError)) {
            return;
        }
        AdStub.post(() -> {
            listener.onRequest();
            listener.loadConfig(TYPE, adCount);
            List<FnDrawData<Object>> list = new ArrayList<>();
            for (int i = 0; i < adCount; i++) {
                list.add(new FnDrawData<>(activity, listener));
            }
            listener.onLoaded(list);
        });
    }
}
