/*
 * Thin static wrappers: the activity check is passed unchanged to ActivityUtils, and both time
 * methods return System.currentTimeMillis(), so they always agree.
 */
package com.lanrato.riversdk.util;

import android.app.Activity;

import com.lanrato.riversdk.common.utils.ActivityUtils;

/**
 * Small helpers used by the TCA actions and the touch tracker.
 */
public class CommonUtils {
    private static final String TAG = "CommonUtils";

    /**
     * Whatever ActivityUtils counts as valid is valid here.
     */
    public static boolean isActivityValid(Activity activity) {
        return ActivityUtils.isActivityValid(activity);
    }

    /** Current time in milliseconds since the epoch. */
    public static long getSystemTimeMillis() {
        return System.currentTimeMillis();
    }

    /** Current time in milliseconds since the epoch. */
    public static long currentTime() {
        return System.currentTimeMillis();
    }
}
