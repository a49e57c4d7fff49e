/*
 * Base loader for native feed ads. It passes the request data and the SANativeFeedAdLoadListener
 * to BaseAdLoader, and keeps two extra values for subclasses: the container the ad is placed in
 * and a local ad type.
 */
package com.seldenix.ssp.ad.impl.nativefeed;

import android.app.Activity;
import android.view.ViewGroup;

import com.seldenix.ssp.ad.api.SAAllianceAdParams;
import com.seldenix.ssp.ad.api.nativead.SANativeFeedAdLoadListener;
import com.seldenix.ssp.ad.base.BaseAdLoader;
import com.seldenix.ssp.ad.manager.AdSerialRequestCallback;
import com.seldenix.ssp.ad.manager.SAAllianceAdImpl;

import java.lang.ref.WeakReference;

public class BaseNativeFeedAdImpl extends BaseAdLoader<SANativeFeedAdLoadListener> {
    protected ViewGroup mContainer;
    /**
     * This is public and not final, unlike the protected mContainer, so outside code can change
     * the type after construction.
     */
    public int mLocalAdType;

    public BaseNativeFeedAdImpl(int localAdType, WeakReference<Activity> weakReference, String positionId,
                                ViewGroup container, String sessionId, SAAllianceAdParams adParams,
                                SANativeFeedAdLoadListener listener, AdSerialRequestCallback callback
            , SAAllianceAdImpl adManager) {
        // Every argument except the container and the local type goes to the superclass, which
        // runs before those two fields are assigned.
        super(weakReference, positionId, sessionId, adParams, listener, callback, adManager);
        this.mContainer = container;
        this.mLocalAdType = localAdType;
    }
}
