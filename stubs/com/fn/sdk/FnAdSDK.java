// Stand-in for the ad SDK's FnAdSDK (no real ads).
package com.fn.sdk;

import android.content.Context;

import com.fn.sdk.config.FnConfig;

public class FnAdSDK {
    /** Records the application whose activities may then load (placeholder) ads. */
    public static void initFnSDK(Context context, FnConfig config) {
        AdStub.app = context.getApplicationContext();
    }
}
