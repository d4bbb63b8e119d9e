/*
 * Gives the SDK's own settings as a snapshot read from the shared config bundle on each call.
 * getInstance returns a lazily built singleton that keeps no state of its own.
 */
package com.lanrato.riversdk.core.model;

import android.content.Context;

import com.lanrato.riversdk.h.ParamConstants;

/**
 * The SDK's own settings, read from the config (the application's RiverSDK.* meta-data).
 */
public class SDKInformation {

    private static volatile SDKInformation instance;

    private SDKInformation() {
    }

    public static SDKInformation getInstance() {
        if (instance == null) {
            synchronized (SDKInformation.class) {
                if (instance == null) {
                    instance = new SDKInformation();
                }
            }
        }
        return instance;
    }

    public RiverSDKSettings getRiverSDKSettings(Context context) {
        DataBundle config = GlobalConfigHolder.getInstance().getConfig();
        // The key is the ParamConstants name prefixed with "RiverSDK.". A new settings object is
        // built on each call, so a config reload shows on the next call, and an unset key gives
        // null.
        return new RiverSDKSettings(config.getStringData("RiverSDK." + ParamConstants.openWebPreload, null));
    }

    /**
     * Settings values; null when not configured.
     */
    public static class RiverSDKSettings {
        private final String openWebPreload;

        public RiverSDKSettings(String openWebPreload) {
            this.openWebPreload = openWebPreload;
        }

        /**
         * "0" turns web page preloading off.
         */
        public String getOpenWebPreload() {
            return openWebPreload;
        }
    }
}
