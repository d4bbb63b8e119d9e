/*
 * Holds one Gson built with default settings, shared by every caller such as StringUtils.toJson.
 */
package com.lanrato.riversdk.common.utils;

import com.google.gson.Gson;

/**
 * The SDK's shared Gson instance (Gson is thread-safe).
 */
public class GsonUtils {
    private static final Gson GSON = new Gson();

    public static Gson getGson() {
        return GSON;
    }
}
