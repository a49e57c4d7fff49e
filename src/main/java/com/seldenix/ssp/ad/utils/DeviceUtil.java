package com.seldenix.ssp.ad.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.core.content.FileProvider;

import com.seldenix.ssp.ad.manager.AdAllianceManager;

import java.io.File;

public class DeviceUtil {

    /**
     * Opens the system installer on the APK {@code dir/fileName}, shared through the manifest's
     * FileProvider of authority {@code <package>.NMSSPFileProvider}.
     */
    public static void installApk(Context context, String dir, String fileName) {
        File apk = new File(dir, fileName);
        // The manifest must declare a FileProvider with this authority covering the folder, or
        // getUriForFile throws IllegalArgumentException. NEW_TASK lets a non-activity context
        // start the installer, and the read grant lets the installer open the file.
        Intent install = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(FileProvider.getUriForFile(context, context.getPackageName() + ".NMSSPFileProvider", apk),
                        "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(install);
    }

    public static boolean isCurOriLand(Activity activity) {
        return DensityUtil.isCurOriLand(activity);
    }

    /**
     * The app's id towards the ad server: its package name, null while no loader has handed in a
     * context.
     */
    public static String getSSPAppId() {
        Context context = AdAllianceManager.getInstance().getApplicationContext();
        return context == null ? null : context.getPackageName();
    }
}
