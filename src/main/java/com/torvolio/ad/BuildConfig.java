package com.torvolio.ad;

/**
 * Build constants (the Android Gradle Plugin would generate this class).
 */
public final class BuildConfig {
    /** Whether the ad SDK uses its test ad positions. */
    public static final boolean AD_DEBUG = false;
}
