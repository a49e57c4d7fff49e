/*
 * Callback for the draw reward video flow, covering load, playback stages, exposure, reward,
 * close, click and error. DrawRewardVideoAds keeps the instance passed to its load and hands it
 * out through getDrawAdListener.
 */
package com.torvolio.ad.advertising.defaultAd.DrawRewardAd;

public interface DrawAdListener {

    /**
     * 视频广告加载完成
     */
    void onLoaded();

    /**
     * 视频播放开始
     */
    void onVideoPlayStart();


    /**
     * 视频播放完毕
     */
    void onVideoPlayEnd();


    /**
     * 视频播放暂停
     */
    void onVideoPlayPause();

    /**
     * 视频播放恢复
     */

    void onVideoPlayResume();


    /**
     * 视频播放错误.
     */

    void onVideoPlayError();

    /**
     * 视频广告暴露
     */
    void onExposure();

    /**
     * 视频广告已获得奖励
     *
     */

    void onReward();

    /**
     * 视频广告关闭
     */
    void onClosed();

    /**
     * 广告被点击
     */
    void onClick();

    /**
     * 广告加载失败
     */
    void onError(int code, String msg, String detail);
}
