/*
 * Groups string constants used as key names for request and response fields; each field's value is
 * the literal key text that callers pass.
 */
package com.lanrato.riversdk.requestkeys;

public class RequestKeys {

    public static final String postId = "postId";
    public static final String fbid = "fbid";
    public static final String name = "name";
    public static final String picture = "picture";
    public static final String friendsId = "friendsId";
    public static final String businessToken = "businessToken";

    /**
     * Unlike the other constants, this value does not match its field name, so code must use the
     * constant rather than retyping the name.
     */
    public static final String loginBehavior = "FB_LOGINBEHAVIOR";
    public static final String expiration = "expiration";
    public static final String accessToken = "accessToken";
    public static final String permissions = "permissions";

    public static final String inviteToken = "inviteToken";

    public static final String request = "request";
    public static final String userId = "userId";
    public static final String msg = "msg";
}
