package com.seldenix.ssp.ad.utils;

import android.app.Activity;

import java.lang.ref.WeakReference;

public class ActivityUtil {

    /**
     * The activity, or null when the reference or the activity is gone.
     */
    public static Activity mWeakActivityGet(WeakReference<Activity> weakActivity) {
        return weakActivity == null ? null : weakActivity.get();
    }
}
