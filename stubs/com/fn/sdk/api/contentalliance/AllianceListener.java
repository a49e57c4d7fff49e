// Stand-in for the ad SDK's AllianceListener.
package com.fn.sdk.api.contentalliance;

public interface AllianceListener {
    void onLoadView(FnContentAllianceData<?> data);

    void onError(int code, String msg, String detail);

    void onTimeOut(String placement, int code, String msg);

    void onPageEnter(FnContentAllianceData.ContentItem item);

    void onPageResume(FnContentAllianceData.ContentItem item);

    void onPagePause(FnContentAllianceData.ContentItem item);

    void onPageLeave(FnContentAllianceData.ContentItem item);

    void onVideoPlayStart(FnContentAllianceData.ContentItem item);

    void onVideoPlayPaused(FnContentAllianceData.ContentItem item);

    void onVideoPlayResume(FnContentAllianceData.ContentItem item);

    void onVideoPlayError(FnContentAllianceData.ContentItem item);

    void onVideoPlayCompleted(FnContentAllianceData.ContentItem item);
}
