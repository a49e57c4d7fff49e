/*
 * Common base for reward video loaders: it passes the activity, ids, parameters, load listener,
 * serial-request callback and alliance impl on to BaseAdLoader, and adds a local ad type and a
 * show hook.
 */
package com.seldenix.ssp.ad.impl.reward;

import android.app.Activity;

import com.seldenix.ssp.ad.api.SAAllianceAdParams;
import com.seldenix.ssp.ad.api.reward.SARewardVideoAdLoadListener;
import com.seldenix.ssp.ad.base.BaseAdLoader;
import com.seldenix.ssp.ad.manager.AdSerialRequestCallback;
import com.seldenix.ssp.ad.manager.SAAllianceAdImpl;

import java.lang.ref.WeakReference;

public class BaseRewardVideoAdImpl extends BaseAdLoader<SARewardVideoAdLoadListener> {
    /**
     * Local ad type given at construction; the NM subclass sends it with its load request and
     * writes it to its logs.
     */
    public int mLocalAdType;
    public BaseRewardVideoAdImpl(int localAdType , WeakReference<Activity> weakActivity, String appId, String entryId, SAAllianceAdParams adParams, SARewardVideoAdLoadListener rewardVideoAdListener, AdSerialRequestCallback serialRequestCallback, SAAllianceAdImpl mAllianceAdImpl) {
        super(weakActivity, appId, entryId, adParams, rewardVideoAdListener, serialRequestCallback, mAllianceAdImpl);
        this.mLocalAdType = localAdType;
    }

    /**
     * Does nothing here; the NM subclass overrides it, calls this first, then starts its own show.
     */
    public void ShowReward(Activity mActivity){

    }
}
