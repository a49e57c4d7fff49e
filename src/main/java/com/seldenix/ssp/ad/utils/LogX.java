package com.seldenix.ssp.ad.utils;

import android.util.Log;

/**
 * Logs under a string tag, or under the simple class name of any other tag object.
 */
public class LogX {

    public static void d(Object tag, String msg) {
        Log.d(tag(tag), msg);
    }

    public static void i(Object tag, String msg) {
        Log.i(tag(tag), msg);
    }

    public static void e(Object tag, String msg) {
        Log.e(tag(tag), msg);
    }

    private static String tag(Object tag) {
        // The tag must not be null. E.g. LogX.d(this, msg) logs under this class's simple name.
        return tag instanceof String ? (String) tag : tag.getClass().getSimpleName();
    }
}
