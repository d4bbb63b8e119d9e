/*
 * Copies SDK settings from the app manifest's meta-data into a DataBundle. load reads the
 * application's meta-data Bundle, copies every key with the SDK prefix and then each listed game
 * parameter that is present. copy keeps booleans as booleans and turns every other value into a
 * string.
 */
package com.lanrato.riversdk.core.config;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.model.DataBundle;

/**
 * Reads the SDK's settings from the application's manifest meta-data: every key starting with
 * "RiverSDK." and the game parameters in GAME_PARAM_KEYS. GlobalConfigHolder loads this class by
 * name. Boolean values keep their type; every other value is stored as its string form. The
 * manifest turns a value that looks like a number into one, so such values (e.g. "007") should be
 * given through a string resource.
 */
public class SDKConfig {
    private static final String TAG = "SDKConfig";

    /** Prefix of the SDK's own settings. */
    public static final String SDK_KEY_PREFIX = "RiverSDK.";

    /** The game parameters given by the publisher. */
    private static final String[] GAME_PARAM_KEYS = {"GAMECODE", "PRODUCTID", "SECRETKEY", "PASSPORTKEY", "USER_MODE"};

    public SDKConfig() {
    }

    /**
     * Copies the settings into the bundle, replacing values of the same keys.
     */
    public void load(Context context, DataBundle config) {
        Bundle metaData;
        // GET_META_DATA is required; without it ApplicationInfo.metaData would be left null.
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            metaData = info.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            // the application's own package is always installed
            throw new IllegalStateException(e);
        }
        // An app without any meta-data leaves the bundle untouched instead of failing.
        if (metaData == null) {
            LogHelper.w(TAG, "the application has no meta-data");
            return;
        }
        for (String key : metaData.keySet()) {
            if (key.startsWith(SDK_KEY_PREFIX)) {
                copy(metaData, key, config);
            }
        }
        // Game parameter keys carry no prefix, so they are looked up by exact name. A missing one
        // is skipped and keeps whatever the bundle already holds.
        for (String key : GAME_PARAM_KEYS) {
            if (metaData.containsKey(key)) {
                copy(metaData, key, config);
            }
        }
        LogHelper.i(TAG, "config loaded from the manifest meta-data");
    }

    private static void copy(Bundle metaData, String key, DataBundle config) {
        Object value = metaData.get(key);
        // For example, an integer meta-data value 7 is stored as the string "7". A null value is
        // passed on as a null string.
        if (value instanceof Boolean) {
            config.putBoolData(key, (Boolean) value);
        } else {
            config.putStringData(key, value == null ? null : String.valueOf(value));
        }
    }
}
