/*
 * Mutable holder of one friend entry, filled through setters and printed in full by toString.
 * Every field is null until its setter runs.
 */
package com.lanrato.riversdk.core.facebook.social.model;

/**
 * A Facebook friend: invitable friends carry an invite token, taggable ones their Facebook id.
 */
public class Friend {
    private String token;
    private String fbId;
    private String name;
    /**
     * Kept as given; the string is not checked or fetched here.
     */
    private String picture;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getFbId() {
        return fbId;
    }

    public void setFbId(String fbId) {
        this.fbId = fbId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    @Override
    public String toString() {
        // Includes the token, so logging a Friend also writes its invite token.
        return "Friend{token=" + token + ", fbId=" + fbId + ", name=" + name + ", picture=" + picture + "}";
    }
}
