/*
 * Wraps android.util.Base64 with NO_WRAP, so encoded text is a single line; decode uses the same
 * flag and throws on invalid input.
 */
package com.lanrato.riversdk.common.encrypt;

import android.util.Base64;

/**
 * Standard Base64 (RFC 4648 alphabet with padding, no line breaks).
 */
public class Base64Util {
    private static final String TAG = "Base64Util";

    public static String encodeToString(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static byte[] decode(String text) {
        return Base64.decode(text, Base64.NO_WRAP);
    }
}
