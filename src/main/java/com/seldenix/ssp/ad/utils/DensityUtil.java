/*
 * Converts pixels to dp and tells whether a context is in landscape.
 */
package com.seldenix.ssp.ad.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

public class DensityUtil {

    /**
     * Pixels to dp at the screen's density.
     */
    public static int px2dip(int px) {
        // Adding 0.5 before truncating rounds to the nearest dp: 3 px at density 2 gives 2 dp, not
        // 1.
        return (int) (px / Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static boolean isCurOriLand(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }
}
