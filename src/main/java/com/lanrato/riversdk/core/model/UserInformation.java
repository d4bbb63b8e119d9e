/*
 * Exposes the logged-in user id through a lazily built singleton that holds nothing itself. It
 * forwards each call to AccountStore, so the value is read fresh every time.
 */
package com.lanrato.riversdk.core.model;

/**
 * Read-only view of the logged-in user for the TCA actions; the values live in AccountStore.
 */
public class UserInformation {
    private static volatile UserInformation instance;

    private UserInformation() {
    }

    public static UserInformation getInstance() {
        if (instance == null) {
            synchronized (UserInformation.class) {
                if (instance == null) {
                    instance = new UserInformation();
                }
            }
        }
        return instance;
    }

    /** The logged-in user's id, "" when nobody is logged in. */
    public String getUserId() {
        return AccountStore.getInstance().getUserId();
    }
}
