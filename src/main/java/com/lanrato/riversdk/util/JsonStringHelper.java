/*
 * Null-tolerant helpers for log text and string checks: null JSON prints as "null", and isNotEmpty
 * is the exact negation of isEmpty, so null counts as empty.
 */
package com.lanrato.riversdk.util;

import org.json.JSONObject;

/**
 * Empty checks and the JSON text of objects for logs.
 */
public class JsonStringHelper {
    private static final String TAG = "JsonStringHelper";

    /**
     * The JSON text, "null" for null.
     */
    public static String toJsonString(JSONObject json) {
        return json == null ? "null" : json.toString();
    }

    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence str) {
        return !isEmpty(str);
    }
}
