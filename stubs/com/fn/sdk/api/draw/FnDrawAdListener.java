// Stand-in for the ad SDK's FnDrawAdListener.
package com.fn.sdk.api.draw;

import java.util.List;

public interface FnDrawAdListener {
    void onRequest();

    void loadConfig(int type, int count);

    void onLoaded(List<FnDrawData<Object>> data);

    void onExposure(FnDrawData<?> data);

    void onClick(FnDrawData<?> data);

    void onVideoPlayStart(FnDrawData<?> data);

    void onVideoPlayPause(FnDrawData<?> data);

    void onVideoPlayResume(FnDrawData<?> data);

    void onVideoPlayEnd(FnDrawData<?> data);

    void onVideoPlayError(FnDrawData<?> data);

    void onReward();

    void onError(int code, String msg, String detail);
}
