/*
 * Enum of login methods plus a lenient parser that maps stored or received text back to a
 * constant.
 */
package com.lanrato.riversdk.core.login.model;

import java.util.Locale;

/**
 * How the user logged in. toString() is the constant's name, and toUserType reads back both
 * name() and toString().
 */
public enum UserType {
    /** Not logged in. */
    NULL_TYPE,
    /** SDK account with name and password. */
    NORMAL_TYPE,
    /** Guest login bound to the device (spelling as used across the SDK). */
    ANYNOMOUS_TYPE,
    GOOGLE_TYPE,
    FACEBOOK_TYPE,
    TWITTER_TYPE,
    LINE_TYPE,
    NAVER_TYPE,
    HUAWEI_TYPE;

    /**
     * The constant of that name (case and surrounding blanks ignored); NULL_TYPE for null, empty
     * or unknown text.
     */
    public static UserType toUserType(String value) {
        if (value == null) {
            return NULL_TYPE;
        }
        // Locale.US keeps upper-casing the same under any device locale, so " line_type " becomes
        // "LINE_TYPE" and matches. Text such as "" or "apple" matches nothing and falls through to
        // NULL_TYPE.
        String name = value.trim().toUpperCase(Locale.US);
        for (UserType type : values()) {
            if (type.name().equals(name)) {
                return type;
            }
        }
        return NULL_TYPE;
    }
}
