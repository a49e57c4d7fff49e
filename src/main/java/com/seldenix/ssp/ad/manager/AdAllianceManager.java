package com.seldenix.ssp.ad.manager;

import android.content.Context;
import android.util.DisplayMetrics;

import com.seldenix.ssp.ad.api.SAAllianceAdParams;

/**
 * Holds the application context, which every loader hands in when it is created.
 */
public class AdAllianceManager {
    private static final AdAllianceManager instance = new AdAllianceManager();
    private Context applicationContext;

    public static AdAllianceManager getInstance() {
        return instance;
    }

    /**
     * Keeps the application context and sets the screen size (in dp) in SAAllianceAdParams.
     */
    public void init(Context context) {
        // The application context, so keeping it does not hold on to an activity.
        applicationContext = context.getApplicationContext();
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Pixels over density give dp; e.g. 1080 px at 3.0 gives 360. The cast drops any fraction.
        SAAllianceAdParams.Screen_Width = (int) (metrics.widthPixels / metrics.density);
        SAAllianceAdParams.Screen_Height = (int) (metrics.heightPixels / metrics.density);
    }

    /**
     * Null until the first loader was created.
     */
    public Context getApplicationContext() {
        return applicationContext;
    }
}
