/*
 * Maps each UserType to the short lowercase key used in login and bind tracking events. get
 * returns "" for null or for any type without a key, so callers always receive a non-null string.
 */
package com.lanrato.riversdk.core.monitor.constants;

import com.lanrato.riversdk.core.login.model.UserType;

/**
 * Tracking keys of the login and bind types, the same keys SDKTrackingWrapper uses for platform
 * login.
 */
public class CallLoginType {
    public static final String GOOGLE = "google";
    public static final String FACEBOOK = "facebook";
    public static final String TWITTER = "twitter";
    public static final String GUEST = "guest";
    public static final String HUAWEI = "huawei";
    public static final String NAVER = "naver";
    public static final String LINE = "line";

    /**
     * @return the key of the type, "" for a type without one (or null)
     */
    public static String get(UserType type) {
        if (type == null) {
            return "";
        }
        switch (type) {
            case GOOGLE_TYPE:
                return GOOGLE;
            case FACEBOOK_TYPE:
                return FACEBOOK;
            case TWITTER_TYPE:
                return TWITTER;
            // The anonymous user type is reported as "guest".
            case ANYNOMOUS_TYPE:
                return GUEST;
            case HUAWEI_TYPE:
                return HUAWEI;
            case NAVER_TYPE:
                return NAVER;
            case LINE_TYPE:
                return LINE;
            // A UserType value not listed above tracks with an empty type.
            default:
                return "";
        }
    }
}
