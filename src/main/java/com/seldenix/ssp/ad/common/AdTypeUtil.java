package com.seldenix.ssp.ad.common;

/**
 * The ad badge by restype, as AdDisplayUtil tells it.
 */
public class AdTypeUtil {

    /**
     * Delegates, so both classes always agree for a restype.
     */
    public static boolean isTextAdType(int restype) {
        return AdDisplayUtil.isTextAd(restype);
    }

    public static boolean isLogoAdType(int restype) {
        return AdDisplayUtil.isLogoAd(restype);
    }
}
