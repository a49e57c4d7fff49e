package com.seldenix.ssp.ad.utils;

/**
 * The SDK's threads log an uncaught exception through {@link #handler} instead of taking the app
 * down with them.
 */
public class SADefaultThreadFactory {

    /**
     * A thread uses this only when it is set as that thread's handler, and the thread still ends.
     */
    public static final Thread.UncaughtExceptionHandler handler = new Thread.UncaughtExceptionHandler() {
        @Override
        public void uncaughtException(Thread thread, Throwable e) {
            LogX.e("SADefaultThreadFactory", "uncaught in " + thread.getName() + ": " + e);
        }
    };
}
