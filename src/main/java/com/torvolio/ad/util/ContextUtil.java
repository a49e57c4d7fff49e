package com.torvolio.ad.util;

import android.app.Activity;
import android.content.Context;

public class ContextUtil {
    /**
     * A context can show a window when it is not null and, for an activity, not finishing or
     * destroyed.
     */
    public static boolean isContextValid(Context context) {
        // A null context is not an Activity, so it falls through to the null check and gives
        // false.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return !activity.isFinishing() && !activity.isDestroyed();
        }
        // Any context that is not an activity counts as valid once it is not null.
        return context != null;
    }
}
