// Stand-in for the ad SDK's FnFlowAdListener.
package com.fn.sdk.api.flow;

import com.fn.sdk.api.flow.model.FnFlowData;

import java.util.List;

public interface FnFlowAdListener {
    void onLoaded(List<FnFlowData> list);

    void onExposure(FnFlowData data);

    void onClick(FnFlowData data);

    void onClose(FnFlowData data);

    void onError(int code, String msg, String detail);
}
