/*
 * Feed ad that reports AdPlatform.TYPE as its platform and takes all content handling from
 * BaseFeedAd.
 */
package com.seldenix.ssp.ad.feed;

import com.seldenix.ssp.ad.common.AdPlatform;

/**
 * feed广告实现
 */
public class NativeFeedAd extends BaseFeedAd {

    @Override
    protected String currentAdPlatformType() {
        return AdPlatform.TYPE;
    }
}
