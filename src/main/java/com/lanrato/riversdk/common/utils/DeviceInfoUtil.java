/*
 * Collects device and system facts for the device report, each through its own static call on a
 * platform service: Build fields, ActivityManager, SensorManager, package lookups, MediaDrm,
 * TelephonyManager, global settings and the sticky battery broadcast. The version, DRM and
 * operator lookups return "" when nothing is found, so callers can put the result straight into
 * string fields.
 */
package com.lanrato.riversdk.common.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaDrm;
import android.os.BatteryManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.lanrato.riversdk.common.encrypt.CryptoUtil;

import java.util.List;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Hardware and system details of the device for the device report.
 */
public class DeviceInfoUtil {
    private static final String TAG = "DeviceInfoUtil";

    /** Widevine DRM scheme. */
    private static final UUID WIDEVINE_UUID = new UUID(0xEDEF8BA979D64ACEL, 0xA3C827DCD51D21EDL);
    private static final String GMS_PACKAGE = "com.google.android.gms";

    public static String getPhoneBrand() {
        return Build.BRAND;
    }

    /**
     * "tablet" for a large or extra-large screen layout, else "phone".
     */
    public static String getDeviceType(Context context) {
        // The masked size is compared as an ordered constant: SCREENLAYOUT_SIZE_LARGE and XLARGE
        // give tablet, while SMALL, NORMAL and UNDEFINED give phone.
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE ? "tablet" : "phone";
    }

    /**
     * Total RAM, e.g. "3.60GB".
     */
    public static String getTotalMemory(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        // totalMem is the RAM visible to the kernel, in bytes; formatting is left to StorageUtil.
        return StorageUtil.toSizeString(info.totalMem);
    }

    /**
     * The OpenGL ES version the device supports, e.g. "3.2".
     */
    public static String getOpenGLVersion(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        return am.getDeviceConfigurationInfo().getGlEsVersion();
    }

    public static List<Sensor> getSensorList(Context context) {
        SensorManager sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        return sm.getSensorList(Sensor.TYPE_ALL);
    }

    /**
     * Version name of the WebView implementation package, "" when none is installed.
     */
    public static String getWebViewVersion(Context context) {
        // Reads the package the system currently uses for WebView, so the version follows any
        // change of provider.
        PackageInfo info = WebView.getCurrentWebViewPackage();
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    /**
     * Version name of Google Play services, "" when it is not installed.
     */
    public static String getGmsVersion(Context context) {
        try {
            // Flags of 0 fetch only the basic package info, which includes versionName; a missing
            // package throws NameNotFoundException, which maps to "".
            PackageInfo info = context.getPackageManager().getPackageInfo(GMS_PACKAGE, 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getUserAgent(Context context) {
        return WebSettings.getDefaultUserAgent(context);
    }

    /**
     * Digest of the Widevine device unique id, "" when the device has no Widevine DRM.
     */
    public static String getDrmId() {
        MediaDrm mediaDrm = null;
        try {
            // Creating MediaDrm throws when the scheme is unsupported; the catch turns that and
            // any property failure into "", and finally always closes the object.
            mediaDrm = new MediaDrm(WIDEVINE_UUID);
            byte[] id = mediaDrm.getPropertyByteArray(MediaDrm.PROPERTY_DEVICE_UNIQUE_ID);
            if (id == null) {
                return "";
            }
            // The raw id bytes become lowercase hex, two digits per byte, and that hex text is
            // digested, so the raw id is never returned.
            StringBuilder hex = new StringBuilder();
            for (byte b : id) {
                hex.append(String.format("%02x", b));
            }
            return CryptoUtil.digest(hex.toString());
        } catch (Exception e) {
            return "";
        } finally {
            if (mediaDrm != null) {
                mediaDrm.close();
            }
        }
    }

    public static String getTimeZone() {
        return TimeZone.getDefault().getID();
    }

    /**
     * Name of the mobile network operator, "" without a SIM.
     */
    public static String getOperator(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // getNetworkOperatorName gives the name of the registered network; a missing service or a
        // null name maps to "".
        String name = tm == null ? null : tm.getNetworkOperatorName();
        return name == null ? "" : name;
    }

    /** Whether developer options are turned on. */
    public static boolean isDebugMode(Context context) {
        // Reads the global setting with a default of 0, so a device that never set it reports
        // false.
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0) != 0;
    }

    /** Whether the device is plugged into USB (from the sticky battery broadcast). */
    public static boolean isUsbConnected(Context context) {
        // Registering a null receiver returns the last sticky battery intent without subscribing;
        // only USB power counts, so AC or wireless power gives false.
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        return battery != null
                && battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) == BatteryManager.BATTERY_PLUGGED_USB;
    }
}
