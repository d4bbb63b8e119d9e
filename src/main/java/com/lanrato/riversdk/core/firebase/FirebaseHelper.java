/*
 * Wraps FirebaseService lookups in FirebaseCallback answers and checks the instance id at init.
 * getInstanceId and getToken pass success values through unchanged and report every failure as
 * ERROR_CODE with the service's message. fetchFirebaseId builds on getInstanceId: it saves and
 * tracks the id only when it differs from the stored one. On failure it posts the caller's retry
 * runnable to the main thread and counts attempts in a static counter.
 */
package com.lanrato.riversdk.core.firebase;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;

import java.util.HashMap;
import java.util.Map;

import standin.firebase.FirebaseService;

/**
 * Reads the Firebase instance id and messaging token.
 */
public class FirebaseHelper {
    private static final String TAG = "FirebaseHelper";
    private static final String STORAGE_NAME = "RIVERSDK_FIREBASE_SP_STORAGE";
    private static final String KEY_FIREBASE_ID = "FIREBASE_ID";

    /**
     * The service gives failures no code of their own, so every one is reported as -1.
     */
    public static final int ERROR_CODE = -1;
    /**
     * A failed fetch is retried at most this many times, RETRY_DELAY_MILLIS apart.
     */
    private static final int MAX_RETRY = 3;
    private static final long RETRY_DELAY_MILLIS = 30 * 1000;
    /**
     * Static, so it counts failures across every fetchFirebaseId call in the process; a success
     * resets it to 0.
     */
    private static int retryCount = 0;

    public static void getInstanceId(Context context, final FirebaseCallback<String> callback) {
        FirebaseService.getInstallationId(context, new FirebaseService.Listener() {
            @Override
            public void onSuccess(String value) {
                callback.onSuccess(value);
            }

            @Override
            public void onFailure(String error) {
                callback.onFailed(ERROR_CODE, error);
            }
        });
    }

    /**
     * The messaging token, as the game receives it from sqSDKGetFirebaseToken.
     */
    public static void getToken(Context context, final FirebaseCallback<String> callback) {
        FirebaseService.getToken(context, new FirebaseService.Listener() {
            @Override
            public void onSuccess(String value) {
                callback.onSuccess(value);
            }

            @Override
            public void onFailure(String error) {
                callback.onFailed(ERROR_CODE, error);
            }
        });
    }

    /**
     * Fetches the instance id at init. A new or changed id is stored and tracked, so the server
     * links it to this device. On failure, retry runs after a delay (at most MAX_RETRY times).
     *
     * @param retry fetches again
     */
    public static void fetchFirebaseId(Context context, final Runnable retry) {
        // The listener captures the application context, so an activity passed in is not held
        // while the lookup runs.
        final Context appContext = context.getApplicationContext();
        getInstanceId(appContext, new FirebaseCallback<String>() {
            @Override
            public void onSuccess(String id) {
                retryCount = 0;
                SharedPreferences prefs = appContext.getSharedPreferences(STORAGE_NAME, Context.MODE_PRIVATE);
                // An id equal to the stored one returns here, so the track event is sent only when
                // the id is new or has changed.
                if (id.equals(prefs.getString(KEY_FIREBASE_ID, ""))) {
                    return;
                }
                prefs.edit().putString(KEY_FIREBASE_ID, id).apply();
                LogHelper.i(TAG, "firebase id: " + id);
                Map<String, Object> data = new HashMap<>();
                data.put("firebaseInstanceId", id);
                RiverDataMonitor.getInstance().trackEvent("custom_sdk_func", "firebase", data);
            }

            @Override
            public void onFailed(int code, String msg) {
                LogHelper.w(TAG, "firebase id failed: " + code + " " + msg);
                // Trace: failures one to three raise the count from 0 to 3, and each posts retry
                // 30 s later. The fourth failure finds 3, which is not below MAX_RETRY, and stops.
                // That gives four attempts in all when retry fetches again.
                if (retryCount < MAX_RETRY) {
                    retryCount++;
                    // A main-looper Handler is used so the delay works whatever thread the failure
                    // arrives on.
                    new Handler(Looper.getMainLooper()).postDelayed(retry, RETRY_DELAY_MILLIS);
                }
            }
        });
    }
}
