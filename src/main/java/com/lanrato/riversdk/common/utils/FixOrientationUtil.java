/*
 * Holds two orientation helpers for activities. FixOrientionBug resets the requested orientation
 * of translucent or floating activities on API 26 by writing Activity's private mActivityInfo
 * through reflection. isTranslucentOrFloating reads the activity theme's window attributes to
 * decide whether that reset applies. setScreenOrientation maps the game's orientation codes onto
 * setRequestedOrientation.
 */
package com.lanrato.riversdk.common.utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.os.Build;

import com.lanrato.riversdk.common.log.LogHelper;

import java.lang.reflect.Field;

/**
 * Works around the Android 8.0 (API 26) fault where a translucent or floating activity with a
 * fixed orientation crashes in onCreate ("Only fullscreen opaque activities can request
 * orientation"): before super.onCreate the activity's requested orientation is cleared.
 */
public class FixOrientationUtil {
    private static final String TAG = "FixOrientationUtil";

    /**
     * Call before super.onCreate. Does nothing on versions other than API 26 or for opaque
     * activities.
     */
    public static void FixOrientionBug(Activity activity) {
        // Both conditions must hold; on other versions, or with an opaque theme, the method
        // returns at once and the orientation from the manifest stays.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O || !isTranslucentOrFloating(activity)) {
            return;
        }
        try {
            // The field is private to Activity, so reflection is needed; if it cannot be found or
            // read, the exception is logged and the orientation stays as it was.
            Field field = Activity.class.getDeclaredField("mActivityInfo");
            field.setAccessible(true);
            ActivityInfo info = (ActivityInfo) field.get(activity);
            // The object read from the field is changed in place, so nothing has to be written
            // back through the field.
            info.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        } catch (Exception e) {
            LogHelper.w(TAG, e);
        }
    }

    /**
     * Applies the orientation the game set (SDKApi.setScreenOrientation) as GoogleActivity does:
     * -1 keeps the current orientation, 0 unspecified, 2 sensor portrait, 3 sensor, any other
     * value sensor landscape.
     */
    public static void setScreenOrientation(Activity activity, int orientation) {
        // For example, 1 or any unlisted code such as 5 falls to the default and gives sensor
        // landscape.
        switch (orientation) {
            case -1:
                break;
            case 0:
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                break;
            case 2:
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                break;
            case 3:
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                break;
            default:
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                break;
        }
    }

    private static boolean isTranslucentOrFloating(Activity activity) {
        // The attributes are read in array order, so index 0 is windowIsTranslucent and index 1 is
        // windowIsFloating; an attribute the theme does not set reads as false.
        TypedArray array = activity.obtainStyledAttributes(new int[]{
                android.R.attr.windowIsTranslucent, android.R.attr.windowIsFloating});
        try {
            return array.getBoolean(0, false) || array.getBoolean(1, false);
        } finally {
            // recycle runs in finally, so the TypedArray is given back even if getBoolean throws.
            array.recycle();
        }
    }
}
