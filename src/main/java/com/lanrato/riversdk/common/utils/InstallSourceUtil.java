/*
 * Asks PackageManager for the package that installed this app, using getInstallSourceInfo on API
 * 30 and up and getInstallerPackageName below that.
 */
package com.lanrato.riversdk.common.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Where the app was installed from.
 */
public class InstallSourceUtil {
    private static final String TAG = "InstallSourceUtil";

    /**
     * Package name of the installing store (e.g. "com.android.vending"), "" when installed
     * otherwise (adb, file) or unknown.
     */
    public static String getInstallSource(Context context) {
        PackageManager pm = context.getPackageManager();
        String installer;
        // NameNotFoundException is folded into the same "" result as an install with no recorded
        // installer, so callers never see null.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                installer = pm.getInstallSourceInfo(context.getPackageName()).getInstallingPackageName();
            } else {
                installer = pm.getInstallerPackageName(context.getPackageName());
            }
        } catch (PackageManager.NameNotFoundException e) {
            installer = null;
        }
        return installer == null ? "" : installer;
    }
}
