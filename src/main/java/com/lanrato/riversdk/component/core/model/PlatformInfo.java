/*
 * Reads the publish platform from GlobalConfigHolder's SDK config on the first getInstance and
 * keeps it in an instance whose field never changes. refresh replaces that instance, so callers
 * still holding the old object keep the old value.
 */
package com.lanrato.riversdk.component.core.model;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.model.GlobalConfigHolder;

import java.util.Locale;

/**
 * The platforms the SDK works with, and the store platform this install is published on, read
 * from the config's "RiverSDK.PublishPlatform" (e.g. "googleplay"). refresh() reads it again.
 */
public class PlatformInfo {
    private static final String TAG = "PlatformInfo";
    private static final String PUBLISH_PLATFORM_KEY = "RiverSDK.PublishPlatform";

    /** Store platforms (purchases) and social platforms (sign-in and sharing). */
    public enum Platform {
        GOOGLEPLAY,
        ONESTORE,
        DMM,
        FACEBOOK,
        MESSENGER,
        TWITTER,
        KAKAO,
        LINE,
        NAVER,
        HUAWEI
    }

    /**
     * volatile, so an instance set by refresh on one thread is seen by getInstance on another.
     */
    private static volatile PlatformInfo instance;

    private final Platform publishPlatform;

    private PlatformInfo(Platform publishPlatform) {
        this.publishPlatform = publishPlatform;
    }

    public static PlatformInfo getInstance() {
        if (instance == null) {
            synchronized (PlatformInfo.class) {
                if (instance == null) {
                    instance = new PlatformInfo(readPublishPlatform());
                }
            }
        }
        return instance;
    }

    /** Reads the config again, so a changed publish platform is seen. */
    public static void refresh() {
        synchronized (PlatformInfo.class) {
            // Assigns unconditionally under the same lock as getInstance, so a first creation and
            // a refresh never write the field at the same time.
            instance = new PlatformInfo(readPublishPlatform());
        }
    }

    /** The store platform this install is published on; GOOGLEPLAY when the config names none. */
    public Platform getPublishPlatform() {
        return publishPlatform;
    }

    private static Platform readPublishPlatform() {
        String value = GlobalConfigHolder.getInstance().getSdkConfig().getStringData(PUBLISH_PLATFORM_KEY, "");
        for (Platform platform : Platform.values()) {
            // The comparison ignores case, so "googleplay" or "GooglePlay" both give GOOGLEPLAY;
            // social platform names such as "line" are accepted here too.
            if (platform.name().equals(value.toUpperCase(Locale.ROOT))) {
                return platform;
            }
        }
        // Reached for an empty or unmatched value, so a config without the key also logs this
        // warning.
        LogHelper.w(TAG, "unknown publish platform \"" + value + "\", using GOOGLEPLAY");
        return Platform.GOOGLEPLAY;
    }
}
