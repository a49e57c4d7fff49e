package com.seldenix.ssp.ad.common;

/**
 * The ad badge that a record's restype asks for: 1 the text badge, 2 the logo badge, else none.
 */
public class AdDisplayUtil {

    /**
     * A record without restype reads as 0, so it gets neither badge.
     */
    public static boolean isTextAd(int restype) {
        return restype == 1;
    }

    public static boolean isLogoAd(int restype) {
        return restype == 2;
    }
}
