/*
 * Keeps static references that activities update: setCurrentActivity records the application
 * context and the activity, and clearCurrentActivity forgets that activity.
 */
package com.lanrato.riversdk.core;

import android.app.Activity;
import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;

import java.lang.ref.WeakReference;

/** Gives SDK parts the application context and the activity in front. */
public class RiverSDKApplicationProxy {
    private static final String TAG = "RiverSDKApplicationProxy";
    private static volatile Context context;
    /**
     * Held weakly so a destroyed activity is not kept alive; get() can return null once the
     * activity is collected.
     */
    private static volatile WeakReference<Activity> currentActivity = new WeakReference<>(null);

    public static Context getContext() {
        // null until the first setCurrentActivity call.
        return context;
    }

    public static Activity getCurrentActivity() {
        return currentActivity.get();
    }

    public static void setCurrentActivity(Activity activity) {
        context = activity.getApplicationContext();
        currentActivity = new WeakReference<>(activity);
    }

    public static void clearCurrentActivity(Activity activity) {
        // Clears only when the given activity is still the current one, so a late clear from an
        // activity already replaced does not erase the newer one.
        if (currentActivity.get() == activity) {
            currentActivity = new WeakReference<>(null);
        }
    }

    /**
     * Announces an SDK lifecycle event (3: the player logged out). No part of the SDK listens for
     * these events, so dispatching records the event only.
     */
    public static void dispatchSDKLifecycleCallbacks(int event) {
        LogHelper.d(TAG, "dispatchSDKLifecycleCallbacks event=" + event);
    }
}
