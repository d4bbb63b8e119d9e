/*
 * Builds a StatFs over Environment.getDataDirectory on each call to read the data partition's
 * sizes, and formats byte counts as text.
 */
package com.lanrato.riversdk.common.utils;

import android.os.Environment;
import android.os.StatFs;

import java.util.Locale;

/**
 * Size of the device's data partition.
 */
public class StorageUtil {
    private static final String TAG = "StorageUtil";

    /**
     * A new StatFs is built each time, so every read reflects current usage.
     */
    private static StatFs dataStat() {
        return new StatFs(Environment.getDataDirectory().getPath());
    }

    /** Total bytes of the data partition. */
    public static long getTotalStorage() {
        return dataStat().getTotalBytes();
    }

    /** Bytes of the data partition free for the app. */
    public static long getAvailableStorage() {
        return dataStat().getAvailableBytes();
    }

    /**
     * Byte count in the largest unit that keeps the number at 1 or more, two decimals, e.g.
     * 1536 gives "1.50KB".
     */
    public static String toSizeString(long bytes) {
        String[] units = {"B", "KB", "MB", "GB", "TB"};
        double size = bytes;
        int unit = 0;
        // Divides by 1024 while the value is at least 1024, stopping at TB. For example, 1048576
        // ends at 1.00MB, and a count under 1024 stays in B.
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        // Locale.US keeps the decimal separator a period on every device.
        return String.format(Locale.US, "%.2f%s", size, units[unit]);
    }
}
