/*
 * Immutable pair of an account name and password, both set once in the constructor.
 */
package com.lanrato.riversdk.core.login.model;

/**
 * A saved account of the account-login history: the account name and its password.
 */
public class UserInfo {
    private final String account;
    private final String password;

    /**
     * Null values are accepted and kept as given.
     */
    public UserInfo(String account, String password) {
        this.account = account;
        this.password = password;
    }

    @Override
    public String toString() {
        // the password is left out so the object can be logged
        return "UserInfo{account=" + account + "}";
    }
}
