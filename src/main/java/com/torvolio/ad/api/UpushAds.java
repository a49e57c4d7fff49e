/*
 * Runs a check before in-app ads: when OsUtil detects a Wi-Fi proxy, an alert asks the user to
 * switch networks.
 */
package com.torvolio.ad.api;

import android.app.Activity;

import com.fn.sdk.api.AdCallback;
import com.torvolio.ad.util.OsUtil;

public class UpushAds {
    public void showInAppAd(Activity activity, AdCallback callback) {
        /* 代理网络环境下提示更换网络 */
        if (OsUtil.isWifiProxy(activity)) {
            // The alert needs a live activity, so a null or finishing one returns silently.
            if (activity == null || activity.isFinishing()) {
                return;
            }
            OsUtil.alertShow("禁止代理网络使用，请更换网络", activity);
        }

    }
}
