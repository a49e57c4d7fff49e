// Stand-in for the ad SDK's FnFlowData: one placeholder feed ad.
package com.fn.sdk.api.flow.model;

import android.content.Context;
import android.view.View;

import com.fn.sdk.AdStub;
import com.fn.sdk.api.flow.FnFlowAdListener;

public class FnFlowData {
    private final FnFlowAdListener listener;
    private final View view;
    private boolean exposed;

    public FnFlowData(Context context, FnFlowAdListener listener) {
        this.listener = listener;
        view = AdStub.view(context, "关闭", () -> listener.onClick(this), () -> listener.onClose(this));
        // As wide as the screen: the list's row wraps its content.
        view.setMinimumWidth(context.getResources().getDisplayMetrics().widthPixels);
    }

    public View getViews() {
        return view;
    }

    /** Reports the exposure once. */
    public void render() {
        if (!exposed) {
            exposed = true;
            AdStub.post(() -> listener.onExposure(this));
        }
    }
}
