package com.seldenix.ssp.ad.utils;

import android.content.Context;

import com.seldenix.ssp.ad.manager.AdAllianceManager;

/**
 * The SDK's own preferences file, in the application context that AdAllianceManager holds.
 */
public class SharedHelper {
    private static final SharedHelper instance = new SharedHelper();

    public static SharedHelper getInstance() {
        return instance;
    }

    /**
     * Does nothing while no loader has handed in a context.
     */
    public void clearPreferences() {
        Context context = AdAllianceManager.getInstance().getApplicationContext();
        if (context != null) {
            // clear removes every key of this file only, and apply writes in the background and
            // returns at once.
            context.getSharedPreferences("nmssp_sdk", Context.MODE_PRIVATE).edit().clear().apply();
        }
    }
}
