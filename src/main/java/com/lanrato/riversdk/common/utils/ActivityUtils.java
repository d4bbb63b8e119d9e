/*
 * Checks whether an activity or context can still host UI, gives the second-based timestamp that
 * requests sign, and reports whether the app holds the advertising-id permission. isValidActivity
 * and isValid both rest on isActivityValid, and the three timestamp names return the same value.
 */
package com.lanrato.riversdk.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Activity state checks and the request timestamp.
 */
public class ActivityUtils {
    private static final String TAG = "ActivityUtils";

    /** Permission an app must hold to read the advertising id (Android 13 and later). */
    private static final String AD_ID_PERMISSION = "com.google.android.gms.permission.AD_ID";

    /**
     * True for an activity that is neither finishing nor destroyed.
     */
    public static boolean isActivityValid(Activity activity) {
        // Null, finishing or destroyed all give false, so callers can pass an activity that may be
        // null.
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    public static boolean isValidActivity(Activity activity) {
        return isActivityValid(activity);
    }

    /**
     * True when the context is an activity that is neither finishing nor destroyed.
     */
    public static boolean isValid(Context context) {
        return context instanceof Activity && isActivityValid((Activity) context);
    }

    /**
     * Current Unix time in seconds, as a string. Request signs include it, so a sent timestamp
     * must be the one that was signed.
     */
    public static String getTimeStamp() {
        // Integer division truncates milliseconds to whole seconds, e.g. 1234567 ms gives "1234".
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    public static String getTimestamp() {
        return getTimeStamp();
    }

    public static String getCurrentTimestamp() {
        return getTimeStamp();
    }

    /**
     * Ad tracking status of the app: 1 when it holds the advertising-id permission, else 0.
     */
    public static int getAttStatus(Context context) {
        // Any result other than PERMISSION_GRANTED, including a permission the app does not
        // declare, gives 0.
        return context.checkSelfPermission(AD_ID_PERMISSION) == PackageManager.PERMISSION_GRANTED ? 1 : 0;
    }
}
