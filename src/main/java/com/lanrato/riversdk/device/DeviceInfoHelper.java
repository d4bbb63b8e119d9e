/*
 * Resolves one device id for the whole process and keeps it in a static field after the first
 * lookup, backed by its own preferences file under a fixed key. init and getDeviceId are both
 * static synchronized, so they share the class lock and never make two ids at once. context()
 * supplies the context getDeviceId reads and writes through when init has not run yet.
 */
package com.lanrato.riversdk.device;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.PrefsHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.model.GlobalConfigHolder;

import java.util.UUID;

/**
 * The SDK's device id: a random id made once and kept in preferences, so it stays the same for
 * the device until the app's data is cleared. getDeviceId works before init: it then uses the
 * context GlobalConfigHolder or RiverSDKApplicationProxy has; with no context at all it makes the
 * id in memory and init stores it (or, when an id is stored already, switches to that one).
 */
public class DeviceInfoHelper {
    private static final String TAG = "DeviceInfoHelper";
    private static final String STORAGE_NAME = "RIVERSDK_DEVICE_SP_STORAGE";
    private static final String KEY_DEVICE_ID = "PREF_DEVICE_ID";

    private static volatile Context appContext;
    /**
     * Guarded by the class lock; once it is non-null, getDeviceId returns it without touching
     * preferences.
     */
    private static String deviceId;

    public static synchronized void init(Context context) {
        appContext = context.getApplicationContext();
        String stored = PrefsHelper.getString(appContext, STORAGE_NAME, KEY_DEVICE_ID, "");
        // An empty stored value counts as absent, because the lookup's default is empty.
        if (StringUtils.isNotEmpty(stored)) {
            deviceId = stored;
        } else {
            // Keeps an id handed out before init, so callers that already got it see the same id
            // once it is stored.
            if (deviceId == null) {
                deviceId = UUID.randomUUID().toString();
            }
            PrefsHelper.putString(appContext, STORAGE_NAME, KEY_DEVICE_ID, deviceId);
        }
    }

    public static synchronized String getDeviceId() {
        if (deviceId != null) {
            return deviceId;
        }
        Context context = context();
        if (context == null) {
            LogHelper.w(TAG, "getDeviceId without a context: the id is kept in memory until init");
            deviceId = UUID.randomUUID().toString();
            return deviceId;
        }
        String stored = PrefsHelper.getString(context, STORAGE_NAME, KEY_DEVICE_ID, "");
        if (StringUtils.isEmpty(stored)) {
            stored = UUID.randomUUID().toString();
            PrefsHelper.putString(context, STORAGE_NAME, KEY_DEVICE_ID, stored);
        }
        deviceId = stored;
        return deviceId;
    }

    /**
     * Falls back in order: init's application context, then GlobalConfigHolder's, then
     * RiverSDKApplicationProxy's; it is null only when all three are null.
     */
    private static Context context() {
        if (appContext != null) {
            return appContext;
        }
        Context context = GlobalConfigHolder.getInstance().getContext();
        return context != null ? context : RiverSDKApplicationProxy.getContext();
    }
}
