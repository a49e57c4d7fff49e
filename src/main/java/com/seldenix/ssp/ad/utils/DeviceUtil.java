package com.seldenix.ssp.ad.utils;

import android.app.Activity;
import android.content.Context;

import com.seldenix.ssp.ad.manager.AdAllianceManager;

public class DeviceUtil {

    public static boolean isCurOriLand(Activity activity) {
        return DensityUtil.isCurOriLand(activity);
    }

    /**
     * The app's id towards the ad server: its package name, null while no loader has handed in a
     * context.
     */
    public static String getSSPAppId() {
        Context context = AdAllianceManager.getInstance().getApplicationContext();
        return context == null ? null : context.getPackageName();
    }
}
