/*
 * Callback with a single hook for when ad loading has ended.
 */
package com.torvolio.ad.advertising.defaultAd;

public interface AdStartListener {
    /**
     * 广告加载结束后调用方法
     */
    void loadEnd();

}
