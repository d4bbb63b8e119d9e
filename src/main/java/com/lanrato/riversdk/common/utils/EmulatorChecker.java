/*
 * Decides whether the app runs on an emulator by matching lowercased Build fields against known
 * emulator markers, and any single match is enough.
 */
package com.lanrato.riversdk.common.utils;

import android.content.Context;
import android.os.Build;

/**
 * Tells emulators apart from devices by the build fields emulator images carry.
 */
public class EmulatorChecker {
    private static final String TAG = "EmulatorChecker";

    public static boolean isEmulator(Context context) {
        String fingerprint = lower(Build.FINGERPRINT);
        String model = lower(Build.MODEL);
        String product = lower(Build.PRODUCT);
        String hardware = lower(Build.HARDWARE);
        // The fields are lowercased once with the US locale, so the tests ignore case. For
        // example, a fingerprint starting "Generic/" becomes "generic/" and passes the first test.
        // BRAND and DEVICE count only when both start with "generic".
        return fingerprint.startsWith("generic")
                || fingerprint.startsWith("unknown")
                || fingerprint.contains("emulator")
                || fingerprint.contains("vbox")
                || model.contains("emulator")
                || model.contains("android sdk built for")
                || lower(Build.MANUFACTURER).contains("genymotion")
                || (lower(Build.BRAND).startsWith("generic") && lower(Build.DEVICE).startsWith("generic"))
                || product.equals("sdk")
                || product.equals("google_sdk")
                || product.startsWith("sdk_gphone")
                || product.contains("emulator")
                || hardware.equals("goldfish")
                || hardware.equals("ranchu")
                || hardware.contains("vbox");
    }

    /**
     * A null field becomes "", which fails every startsWith, contains and equals test, so a
     * missing field never marks the device as an emulator and never throws.
     */
    private static String lower(String value) {
        return value == null ? "" : value.toLowerCase(java.util.Locale.US);
    }
}
