package com.seldenix.ssp.ad.constant;

/**
 * The platform that fills the ads of this SDK.
 */
public class AdPlatform {
    /**
     * common.AdPlatform.TYPE takes its value from here.
     */
    public static final String NM = "NM";
}
