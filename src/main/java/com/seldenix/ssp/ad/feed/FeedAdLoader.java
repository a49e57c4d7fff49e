/*
 * Base loader for feed ads. It passes the activity, platform, ad type, params, load listener,
 * serial-request callback and ad implementation to BaseAdLoader, and keeps a position index that
 * subclasses send with their requests.
 */
package com.seldenix.ssp.ad.feed;

import android.app.Activity;

import com.seldenix.ssp.ad.api.SAAllianceAdParams;
import com.seldenix.ssp.ad.api.unifiedfeed.SAUnifiedFeedAdLoadListener;
import com.seldenix.ssp.ad.base.BaseAdLoader;
import com.seldenix.ssp.ad.manager.AdSerialRequestCallback;
import com.seldenix.ssp.ad.manager.SAAllianceAdImpl;

import java.lang.ref.WeakReference;

/**
 * feed广告加载器
 **/

public class FeedAdLoader extends BaseAdLoader<SAUnifiedFeedAdLoadListener> {
    /**
     * Starts empty, and the native loader only writes it into its log line.
     */
    protected String thirdPosId = "";
    public int position = 0;
    public FeedAdLoader(int position, WeakReference<Activity> activity, String platform, String adType, SAAllianceAdParams allianceAdParams, SAUnifiedFeedAdLoadListener mListener, AdSerialRequestCallback mAdSerialRequestCallback, SAAllianceAdImpl mAllianceAdImpl) {
        super(activity, platform, adType, allianceAdParams, mListener, mAdSerialRequestCallback, mAllianceAdImpl);
        // Set after super returns, so code run inside the BaseAdLoader constructor sees 0.
        this.position = position;
    }

}
