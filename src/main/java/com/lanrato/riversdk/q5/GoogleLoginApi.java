/*
 * Connects a GoogleSignInService to an activity's lifecycle and turns every sign-in outcome into
 * that activity's result. init builds the service with the caller's connection listeners. onStart
 * and onStop then connect and disconnect it, and onDestroy drops it. signIn and signOut call the
 * service directly and get its answer back at once. Those two calls, and a reported connection
 * failure, all end by setting the activity's result and finishing the activity.
 */
package com.lanrato.riversdk.q5;

import android.app.Activity;
import android.content.Intent;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.requestkeys.RequestKeys;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

import standin.google.GoogleSignInService;

/**
 * Google sign-in for GoogleActivity: keeps the sign-in connection for the activity's lifetime and
 * signs in or out once connected. The outcome is the activity's result: RESULT_OK with the
 * account (RequestKeys userId, name, accessToken = id token) after a sign-in, RESULT_OK after a
 * sign-out, RESULT_CANCELED with EXTRA_ERROR_CODE and RequestKeys.msg on failure.
 */
public class GoogleLoginApi {
    private static final String TAG = "GoogleLoginApi";
    public static final String EXTRA_ERROR_CODE = "errorCode";
    /** Error code of a sign-in or sign-out the service refused. */
    public static final int CODE_SIGN_IN_FAILED = 12500;

    private GoogleSignInService signInService;

    public GoogleLoginApi() {
    }

    public void init(Activity activity, String serverClientId, GoogleApiClient.ConnectionCallbacks callbacks,
                     GoogleApiClient.OnConnectionFailedListener failedListener) {
        LogHelper.d(TAG, "init activity=" + activity + " serverClientId=" + serverClientId);
        // The activity is only logged here. The service gets just the client id and the two
        // listeners that receive the connection's events.
        signInService = new GoogleSignInService(serverClientId, callbacks, failedListener);
    }

    public void onStart() {
        // The service is null before init and after onDestroy, so onStart and onStop do nothing
        // then.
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
        // Disconnects first, then drops the service, so a later onStart finds nothing to
        // reconnect.
        onStop();
        signInService = null;
    }

    public void signIn(Activity activity) {
        LogHelper.d(TAG, "signIn");
        GoogleSignInService.Account account;
        try {
            // The service reports a refusal as an IllegalStateException. That becomes a
            // RESULT_CANCELED result with CODE_SIGN_IN_FAILED and the exception's text, and no
            // account Intent is built.
            account = signInService.signIn();
        } catch (IllegalStateException e) {
            fail(activity, CODE_SIGN_IN_FAILED, e.getMessage());
            return;
        }
        Intent data = new Intent();
        data.putExtra(RequestKeys.userId, account.id);
        data.putExtra(RequestKeys.name, account.displayName);
        data.putExtra(RequestKeys.accessToken, account.idToken);
        activity.setResult(Activity.RESULT_OK, data);
        activity.finish();
    }

    public void signOut(Activity activity) {
        LogHelper.d(TAG, "signOut");
        try {
            // A refused sign-out reports the same CODE_SIGN_IN_FAILED as a refused sign-in, so
            // callers cannot tell the two apart by code.
            signInService.signOut();
        } catch (IllegalStateException e) {
            fail(activity, CODE_SIGN_IN_FAILED, e.getMessage());
            return;
        }
        // A successful sign-out sets RESULT_OK with no data Intent, unlike sign-in.
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }

    /**
     * The sign-in service answers at once without an account picker of its own, so no activity
     * result is ever its.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        LogHelper.d(TAG, "onActivityResult requestCode=" + requestCode + " resultCode=" + resultCode);
    }

    /**
     * @param result null when the connection was suspended rather than refused
     */
    public void onConnectionFailed(Activity activity, int code, ConnectionResult result) {
        LogHelper.d(TAG, "onConnectionFailed code=" + code);
        // The connection code becomes the error code and is repeated in the text. For example,
        // code 7 gives errorCode 7 and "Google sign-in failed (7)". The ConnectionResult is not
        // read.
        fail(activity, code, "Google sign-in failed (" + code + ")");
    }

    /**
     * Every failure path ends here. The code goes under EXTRA_ERROR_CODE and the text under
     * RequestKeys.msg, then the activity finishes.
     */
    private void fail(Activity activity, int code, String msg) {
        Intent data = new Intent();
        data.putExtra(EXTRA_ERROR_CODE, code);
        data.putExtra(RequestKeys.msg, msg);
        activity.setResult(Activity.RESULT_CANCELED, data);
        activity.finish();
    }
}
