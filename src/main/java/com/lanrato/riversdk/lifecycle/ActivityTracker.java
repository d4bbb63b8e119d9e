/*
 * Keeps RiverSDKApplicationProxy's current activity up to date. init records the calling activity
 * at once and, the first time for an Application, registers lifecycle callbacks. Those callbacks
 * record each activity as it is created or resumed and clear it on destroy.
 */
package com.lanrato.riversdk.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.lanrato.riversdk.core.RiverSDKApplicationProxy;

/** Follows the application's activities so the SDK always knows the one in front; enabled by init. */
public class ActivityTracker {
    private static volatile Application tracked;

    public static synchronized void init(Activity activity) {
        RiverSDKApplicationProxy.setCurrentActivity(activity);
        // Callbacks are registered once per Application object, so repeated init calls from
        // several activities update the current activity but add no second set. synchronized keeps
        // two racing calls from both registering.
        if (tracked == activity.getApplication()) {
            return;
        }
        tracked = activity.getApplication();
        tracked.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity a, Bundle savedInstanceState) {
                RiverSDKApplicationProxy.setCurrentActivity(a);
            }

            @Override
            public void onActivityStarted(Activity a) {
            }

            @Override
            public void onActivityResumed(Activity a) {
                RiverSDKApplicationProxy.setCurrentActivity(a);
            }

            @Override
            public void onActivityPaused(Activity a) {
            }

            @Override
            public void onActivityStopped(Activity a) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity a, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity a) {
                RiverSDKApplicationProxy.clearCurrentActivity(a);
            }
        });
    }

    /**
     * True from the first init on. volatile lets other threads read it without taking the lock.
     */
    public static boolean isEnabled() {
        return tracked != null;
    }
}
