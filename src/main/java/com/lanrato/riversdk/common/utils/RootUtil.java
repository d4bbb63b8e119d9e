/*
 * Reports a device as rooted when any listed su path, or the Superuser package file, exists on
 * disk.
 */
package com.lanrato.riversdk.common.utils;

import java.io.File;

/**
 * Tells rooted devices apart by the presence of an su binary in the usual places.
 */
public class RootUtil {
    private static final String TAG = "RootUtil";

    private static final String[] SU_PATHS = {
            "/system/bin/su",
            "/system/xbin/su",
            "/sbin/su",
            "/system/sd/xbin/su",
            "/system/bin/failsafe/su",
            "/data/local/su",
            "/data/local/bin/su",
            "/data/local/xbin/su",
            "/su/bin/su",
            "/system/app/Superuser.apk"
    };

    public static boolean isRooted() {
        // Stops at the first path that exists; a path the app cannot inspect makes File.exists
        // return false, so it counts as absent.
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }
}
