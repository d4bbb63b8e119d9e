/*
 * Reads CPU details for device reports. The name comes from /proc/cpuinfo with Build.HARDWARE as a
 * fallback, the core count comes from the runtime, and the architecture comes from the first
 * supported ABI.
 */
package com.lanrato.riversdk.common.utils;

import android.os.Build;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * CPU name, core count and architecture of the device.
 */
public class CpuInfo {
    private static final String TAG = "CpuInfo";

    /**
     * The "Hardware" (ARM) or "model name" (x86) line of /proc/cpuinfo; Build.HARDWARE when the
     * file has neither or cannot be read.
     */
    public static String getCpuName() {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // Lines without a colon, such as the blank lines between processor blocks, are
                // skipped; the first Hardware or model name line wins.
                int colon = line.indexOf(':');
                if (colon < 0) {
                    continue;
                }
                String key = line.substring(0, colon).trim();
                if ("Hardware".equals(key) || "model name".equals(key)) {
                    return line.substring(colon + 1).trim();
                }
            }
        } catch (IOException e) {
            // fall through to Build.HARDWARE
        }
        return Build.HARDWARE;
    }

    public static int getCpuCount() {
        return Runtime.getRuntime().availableProcessors();
    }

    /**
     * The device's preferred ABI, e.g. "arm64-v8a".
     */
    public static String getCpuArchitecture() {
        String[] abis = Build.SUPPORTED_ABIS;
        if (abis != null && abis.length > 0) {
            return abis[0];
        }
        // Falls back to the JVM's os.arch property, or to "" when that is unset.
        return System.getProperty("os.arch", "");
    }
}
