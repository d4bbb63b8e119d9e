package com.lanrato.riversdk.q5;

import android.app.Activity;
import android.content.Intent;

import com.lanrato.riversdk.common.log.LogHelper;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

import standin.google.GoogleSignInService;

/**
 * Google sign-in for GoogleActivity: keeps the sign-in connection for the activity's lifetime and
 * signs in or out once connected.
 */
public class GoogleLoginApi {
    private static final String TAG = "GoogleLoginApi";

    private GoogleSignInService signInService;

    public GoogleLoginApi() {
    }

    public void init(Activity activity, String serverClientId, GoogleApiClient.ConnectionCallbacks callbacks,
                     GoogleApiClient.OnConnectionFailedListener failedListener) {
        LogHelper.d(TAG, "init activity=" + activity + " serverClientId=" + serverClientId);
        signInService = new GoogleSignInService(serverClientId, callbacks, failedListener);
    }

    public void onStart() {
        if (signInService != null) {
            signInService.connect();
        }
    }

    public void onStop() {
        if (signInService != null) {
            signInService.disconnect();
        }
    }

    public void onDestroy() {
        onStop();
        signInService = null;
    }

    public void signIn(Activity activity) {
        LogHelper.d(TAG, "signIn");
        throw new UnsupportedOperationException("pending");
    }

    public void signOut(Activity activity) {
        LogHelper.d(TAG, "signOut");
        throw new UnsupportedOperationException("pending");
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        LogHelper.d(TAG, "onActivityResult requestCode=" + requestCode + " resultCode=" + resultCode);
        throw new UnsupportedOperationException("pending");
    }

    /**
     * @param result null when the connection was suspended rather than refused
     */
    public void onConnectionFailed(Activity activity, int code, ConnectionResult result) {
        LogHelper.d(TAG, "onConnectionFailed code=" + code);
        throw new UnsupportedOperationException("pending");
    }
}
