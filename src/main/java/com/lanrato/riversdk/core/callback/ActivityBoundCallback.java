/*
 * Wraps a game SDKCallback so that each result is first checked against a weakly held activity and
 * then posted to that activity's UI thread.
 */
package com.lanrato.riversdk.core.callback;

import android.app.Activity;

import com.lanrato.riversdk.common.log.LogHelper;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * Delivers a result on the UI thread of the activity that asked for it, without keeping that activity alive.
 * A result that arrives after the activity is gone is dropped.
 */
public class ActivityBoundCallback implements SDKCallback {
    private static final String TAG = "ActivityBoundCallback";
    private final SDKCallback callback;
    private final WeakReference<Activity> activityRef;

    public ActivityBoundCallback(SDKCallback callback, Activity activity) {
        this.callback = callback;
        this.activityRef = new WeakReference<>(activity);
    }

    @Override
    public void onResult(final int code, final Map<String, String> params) {
        Activity activity = activityRef.get();
        // isDestroyed also catches an activity that is still reachable but already destroyed and
        // not yet collected.
        if (activity == null || activity.isDestroyed()) {
            LogHelper.w(TAG, "activity gone, result dropped: code=" + code);
            return;
        }
        // runOnUiThread runs the callback at once when already on the UI thread, and otherwise
        // posts it; the activity is not checked again when the posted runnable runs.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callback.onResult(code, params);
            }
        });
    }
}
