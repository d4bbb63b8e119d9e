package com.lanrato.riversdk.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.DataBundle;
import com.lanrato.riversdk.functions.googleplay.login.GoogleActivity;

import java.util.Map;

/**
 * Login manager of user mode "1": the SDK's own login view with account and platform logins.
 */
public class NormalLoginManager implements LoginManager {
    private static final String TAG = "NormalLoginManager";

    /**
     * Callback of the login in progress. dispose drops it, so no result reaches a game activity
     * that is gone.
     */
    protected ResultCallback<Map<String, String>> loginCallback;

    public NormalLoginManager() {
    }

    /**
     * Shows the login view. The bundle may carry "HIDE_PRIVACY" (true when the privacy terms were
     * already accepted before this view).
     */
    public void startLogin(Activity activity, Bundle intentData) {
        LogHelper.d(TAG, "startLogin activity=" + activity + " intentData=" + intentData);
        throw new UnsupportedOperationException("pending");
    }

    @Override
    public void presentLoginView(Activity activity) {
        LogHelper.d(TAG, "presentLoginView activity=" + activity);
        startLogin(activity, null);
    }

    @Override
    public void autoLogin(Activity activity, ResultCallback<Map<String, String>> callback) {
        LogHelper.d(TAG, "autoLogin activity=" + activity);
        throw new UnsupportedOperationException("pending");
    }

    @Override
    public void login(Activity activity, UserType userType, DataBundle extraParams, ResultCallback<Map<String, String>> callback) {
        LogHelper.d(TAG, "login activity=" + activity + " userType=" + userType);
        throw new UnsupportedOperationException("pending");
    }

    @Override
    public void logout(Context context, UserType userType, ResultCallback<Map<String, String>> callback) {
        LogHelper.d(TAG, "logout userType=" + userType);
        throw new UnsupportedOperationException("pending");
    }

    /**
     * Only the Google sign-in and sign-out requests belong to login; results of other requests
     * are left to their owners.
     */
    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode != GoogleActivity.REQUEST_GOOGLE_SIGNIN && requestCode != GoogleActivity.REQUEST_GOOGLE_SIGNOUT) {
            return;
        }
        LogHelper.d(TAG, "onActivityResult requestCode=" + requestCode + " resultCode=" + resultCode);
        throw new UnsupportedOperationException("pending");
    }

    @Override
    public void dispose(Context context) {
        LogHelper.d(TAG, "dispose");
        loginCallback = null;
    }

    @Override
    public void platformLogout(Context context, UserType userType, ResultCallback<Map<String, String>> callback) {
        LogHelper.d(TAG, "platformLogout userType=" + userType);
        throw new UnsupportedOperationException("pending");
    }

    @Override
    public void register(Activity activity, DataBundle extraParams, ResultCallback<Map<String, String>> callback) {
        LogHelper.d(TAG, "register activity=" + activity);
        throw new UnsupportedOperationException("pending");
    }
}
