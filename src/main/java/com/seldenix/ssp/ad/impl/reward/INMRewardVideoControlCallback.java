/*
 * Calls the playback screen makes back into the loader for show, click, close, completion, error,
 * reward verification and render results; the NM loader forwards most of them to the app's
 * listener.
 */
package com.seldenix.ssp.ad.impl.reward;

import android.app.Activity;

public interface INMRewardVideoControlCallback {


    void onNMRewardVideoAdShow();

    /**
     * Returns whether the click was handled.
     */
    boolean onNMRewardVideoAdClick(Activity activity);

    /**
     * 视频广告关闭时回调
     */
    void onNMRewardVideoAdClose(Activity activity);

    /**
     * 视频广告播放完毕时回调
     */
    void onNMRewardVideoComplete(Activity activity);

    /**
     * 视频广告播放失败时回调
     */
    void onNMRewardVideoError(Activity activity);

    /**
     * 奖励验证时回调
     */
    void onNMRewardVideoVerify();

    void onNMRewardVideoAdRenderFail();

    void onNMRewardVideoAdRenderSuccess();
}
