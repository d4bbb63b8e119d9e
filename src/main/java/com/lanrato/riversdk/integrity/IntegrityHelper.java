/*
 * Adapts IntegrityService's listener to the SDK's FirebaseCallback. A token goes to onSuccess
 * unchanged, and a failure is logged and its code and message passed to onFailed.
 */
package com.lanrato.riversdk.integrity;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.firebase.FirebaseCallback;

import standin.integrity.IntegrityService;

/**
 * Asks the Play Integrity service for a token over a nonce; the token is sent to the server,
 * which reads the verdict.
 */
public class IntegrityHelper {
    private static final String TAG = "IntegrityHelper";

    public static void requestIntegrityToken(Context context, String nonce, final FirebaseCallback<String> callback) {
        // The application context is handed over in place of the caller's, so no activity given as
        // context reaches the service.
        IntegrityService.requestIntegrityToken(context.getApplicationContext(), nonce, new IntegrityService.Listener() {
            @Override
            public void onSuccess(String token) {
                callback.onSuccess(token);
            }

            @Override
            public void onFailure(int code, String error) {
                LogHelper.w(TAG, "integrity token failed: " + code + " " + error);
                callback.onFailed(code, error);
            }
        });
    }
}
