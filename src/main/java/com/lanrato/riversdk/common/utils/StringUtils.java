/*
 * Offers null-safe emptiness checks and text forms of JSON and other objects, with toJson choosing
 * between toString and the shared Gson by the value's type.
 */
package com.lanrato.riversdk.common.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * String checks and the text forms of JSON and model objects used in logs.
 */
public class StringUtils {
    private static final String TAG = "StringUtils";

    /**
     * Null and "" both count as empty; a string of spaces does not.
     */
    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence str) {
        return !isEmpty(str);
    }

    /**
     * JSONObject and JSONArray give their JSON text, other objects are serialised with Gson;
     * null gives "null".
     */
    public static String toJson(Object value) {
        if (value == null) {
            return "null";
        }
        // A CharSequence is returned as it is, so a String is not quoted: "abc" gives abc, not a
        // quoted JSON string.
        if (value instanceof JSONObject || value instanceof JSONArray || value instanceof CharSequence) {
            return value.toString();
        }
        return GsonUtils.getGson().toJson(value);
    }

    /**
     * Same as {@link #toJson(Object)}.
     */
    public static String stringify(Object value) {
        return toJson(value);
    }

    public static String jsonToString(JSONObject json) {
        return json == null ? "null" : json.toString();
    }

    /**
     * The JSON indented by two spaces, one key per line.
     */
    public static String format(JSONObject json) {
        if (json == null) {
            return "null";
        }
        try {
            // toString(2) throws JSONException for values it cannot write, such as NaN, and the
            // method then falls back to the compact toString.
            return json.toString(2);
        } catch (JSONException e) {
            return json.toString();
        }
    }
}
