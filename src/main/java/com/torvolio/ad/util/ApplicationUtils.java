/*
 * Builds a user-agent suffix from the app's own package name and versionCode.
 */
package com.torvolio.ad.util;

import android.content.Context;
import android.content.pm.PackageInfo;

public class ApplicationUtils {

    public static String getUserAgentSuffix(Context context) {
        try {
            String packageName = context.getPackageName();
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            // Package a.b at versionCode 7 gives " a.b/7" with a leading space; any failure gives
            // an empty string.
            return " " + packageName + "/" + pInfo.versionCode;
        } catch (Exception e) {

        }
        return "";
    }

}
