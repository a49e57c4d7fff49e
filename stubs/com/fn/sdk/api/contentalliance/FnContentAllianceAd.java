// Stand-in for the ad SDK's FnContentAllianceAd: loads a placeholder page, no real content.
package com.fn.sdk.api.contentalliance;

import android.app.Activity;

import com.fn.sdk.AdStub;

public class FnContentAllianceAd {
    /** Hands a {@link ContentFragment} to onLoadView. */
    public void loadAd(Activity activity, String posId, AllianceListener listener) {
        if (AdStub.notInit(activity, listener::onError)) {
            return;
        }
        AdStub.post(() -> {
            ContentFragment fragment = new ContentFragment();
            fragment.listener = listener;
            listener.onLoadView(new FnContentAllianceData<>(fragment));
        });
    }
}
