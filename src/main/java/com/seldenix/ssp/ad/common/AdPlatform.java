/*
 * Gives common code the platform name under the name TYPE.
 */
package com.seldenix.ssp.ad.common;

public class AdPlatform {
    public static final String TYPE = com.seldenix.ssp.ad.constant.AdPlatform.NM;
}
