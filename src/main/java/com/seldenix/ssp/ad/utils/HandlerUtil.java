package com.seldenix.ssp.ad.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * The main thread's handler, which brings results back to the app's thread.
 */
public class HandlerUtil {
    /**
     * Created with the main looper when the class loads, so any thread can post to it.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static Handler getHandler() {
        return handler;
    }
}
