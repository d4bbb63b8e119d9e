/*
 * Immutable value holder: both fields are final and set once through the constructor, so one
 * instance can be passed to any number of share calls unchanged; values, even null, are kept as
 * given.
 */
package com.lanrato.riversdk.g4;

/**
 * Settings of an award share: the social app host the share requests go to, and the key that
 * signs them.
 */
public class AwardConfig {
    private final String socialAppHost;
    private final String secretKey;

    public AwardConfig(String socialAppHost, String secretKey) {
        this.socialAppHost = socialAppHost;
        this.secretKey = secretKey;
    }

    public String getSocialAppHost() {
        return socialAppHost;
    }

    public String getSecretKey() {
        return secretKey;
    }
}
