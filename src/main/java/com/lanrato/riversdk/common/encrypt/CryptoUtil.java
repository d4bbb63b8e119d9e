/*
 * Turns request text into its signature by hashing the UTF-8 bytes with MD5 and hex-encoding the
 * 16-byte result; encrypt is the same digest under another name.
 */
package com.lanrato.riversdk.common.encrypt;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Request signing: the MD5 digest of the UTF-8 bytes of a string, as 32 lowercase hex digits.
 * The server computes the same digest over the same concatenation to check a sign.
 */
public class CryptoUtil {
    private static final String TAG = "CryptoUtil";

    /**
     * MD5 hex digest; null is digested as the text "null".
     */
    public static String digest(String text) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] hash = md5.digest(String.valueOf(text).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(hash.length * 2);
            for (byte b : hash) {
                // Each byte gives two hex digits, high nibble first, and leading zeros are kept,
                // so the output is always 32 characters; masking with 0xF drops the sign bits, so
                // the byte -1 yields "ff" and not a negative value.
                hex.append(Character.forDigit((b >> 4) & 0xF, 16));
                hex.append(Character.forDigit(b & 0xF, 16));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // every Java and Android runtime provides MD5
            throw new IllegalStateException(e);
        }
    }

    /**
     * The sign of a purchase delivery; the same MD5 hex digest as {@link #digest(String)}.
     */
    public static String encrypt(String text) {
        return digest(text);
    }
}
