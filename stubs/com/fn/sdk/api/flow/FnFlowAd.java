// Stand-in for the ad SDK's FnFlowAd: loads placeholders, no real ads.
package com.fn.sdk.api.flow;

import android.app.Activity;

import com.fn.sdk.AdStub;
import com.fn.sdk.api.flow.model.FnFlowData;

import java.util.ArrayList;
import java.util.List;

public class FnFlowAd {
    /** Reports count placeholder feed ads through onLoaded. */
    public void loadAd(Activity activity, String posId, int count, FnFlowAdListener listener) {
        if (AdStub.notInit(activity, listener::onError)) {
            return;
        }
        AdStub.post(() -> {
            List<FnFlowData> list = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                list.add(new FnFlowData(activity, listener));
            }
            listener.onLoaded(list);
        });
    }
}
