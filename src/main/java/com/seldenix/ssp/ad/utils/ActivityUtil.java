package com.seldenix.ssp.ad.utils;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.Map;

public class ActivityUtil {

    /**
     * The activity, or null when the reference or the activity is gone.
     */
    public static Activity getActivity(WeakReference<Activity> weakActivity) {
        return weakActivity == null ? null : weakActivity.get();
    }

    /**
     * The activity in front (not paused) of this process, read from the framework's ActivityThread
     * by reflection; null when there is none or the framework does not allow the read.
     */
    public static Activity getCurrentActivity() {
        try {
            // Reads hidden framework fields by reflection. Where a name differs, the catch below
            // makes the result null.
            Class<?> threadClass = Class.forName("android.app.ActivityThread");
            Object thread = threadClass.getMethod("currentActivityThread").invoke(null);
            Field activities = threadClass.getDeclaredField("mActivities");
            activities.setAccessible(true);
            // Returns the first record that is not paused; the others are not looked at.
            for (Object record : ((Map<?, ?>) activities.get(thread)).values()) {
                Field paused = record.getClass().getDeclaredField("paused");
                paused.setAccessible(true);
                if (!paused.getBoolean(record)) {
                    Field activity = record.getClass().getDeclaredField("activity");
                    activity.setAccessible(true);
                    return (Activity) activity.get(record);
                }
            }
        } catch (Exception e) {
            LogX.e("ActivityUtil", "current activity not readable: " + e);
        }
        return null;
    }
}
