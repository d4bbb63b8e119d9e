/*
 * Persists the current AuthInfo as a JSON string through AuthTokenStore, and can read it back or
 * clear it. A new store object is created for each call.
 */
package com.lanrato.riversdk.auth;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.login2.AuthTokenStore;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthInfoManager {

    private static final String TAG = "AuthInfoManager";

    public static void updateCache(Context context, AuthInfo current) {
        // current must be non-null, since toString is called before the try block.
        LogHelper.d(TAG, "updateCacheToken" + current.toString());
        // Any failure while serializing or writing is logged and swallowed, so the caller gets no
        // sign that the cache was left unchanged.
        try {
            JSONObject json = current.toJson();
            new AuthTokenStore().setAuthLogin(context, json.toString());
        } catch (Exception ex) {
            LogHelper.exception(TAG, ex);
        }
    }

    public static AuthInfo loadCachedAuthInfo(Context context) {
        AuthInfo current = null;
        String currentToken = new AuthTokenStore().getAuthLogin(context);
        // Returns null when nothing is stored, or when the stored text fails to parse or lacks a
        // required key.
        if (StringUtils.isNotEmpty(currentToken)) {
            LogHelper.d(TAG, "loadCachedAuthToken current authToken exist!" + currentToken);
            try {
                JSONObject json = new JSONObject(currentToken);
                current = AuthInfo.fromJson(json);
            } catch (JSONException e) {
                LogHelper.exception(TAG, e);
            }
        }
        return current;
    }


    public static void clear(Context context) {
        LogHelper.d(TAG, "clearAuthInfo");
        new AuthTokenStore().clearAuthLogin(context);
    }


}
