package com.seldenix.ssp.ad.http.action;

import android.app.Activity;

import com.seldenix.ssp.ad.api.SAAllianceAdParams;
import com.seldenix.ssp.ad.http.HttpCallback;

import java.lang.ref.WeakReference;

/**
 * An AdLoadRequest for the given ad type; the request does not need the activity.
 */
public class AdRequestAction extends AdLoadRequest {

    public AdRequestAction(SAAllianceAdParams params, WeakReference<Activity> activityRef, int adType, HttpCallback callback) {
        // Passes 0 as the third argument for every ad type; the activity reference stays out of
        // the request.
        super(params, adType, 0, callback);
    }
}
