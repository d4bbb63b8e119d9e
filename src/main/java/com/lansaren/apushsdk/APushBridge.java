/*
 * Wraps the push SDK's PushManager singleton in static methods that each make one call, so callers
 * need no instance. Init must run first, because it stores the Activity in shared static state
 * that every other method reads. Most methods pass its application context, while OpenPush and
 * ClosePush pass the Activity itself.
 */
package com.lansaren.apushsdk;

import android.app.Activity;
import android.util.Log;

import com.igexin.sdk.IUserLoggerInterface;
import com.igexin.sdk.PushManager;

public class APushBridge {
    /**
     * Null until Init runs, so calling any other method before Init throws NullPointerException.
     */
    static Activity activity;

    public static void Init(Activity _activity){
        activity = _activity;
        PushManager.getInstance().initialize(activity.getApplicationContext());
    }

    public static void OpenPush(){
        // 动态开启
        PushManager.getInstance().turnOnPush(activity);
    }

    public static void ClosePush(){
        // 动态关闭
        PushManager.getInstance().turnOffPush(activity);
    }

    public static boolean SetSilentTime(int beginHour, int duration) {
        return PushManager.getInstance().setSilentTime(activity.getApplicationContext(), beginHour, duration);
    }

    public static String GetClientId(){
        return PushManager.getInstance().getClientid(activity.getApplicationContext());
    }

    public static boolean IsPushOpen(){
        return PushManager.getInstance().isPushTurnedOn(activity.getApplicationContext());
    }

    public static String GetVersion(){
        return PushManager.getInstance().getVersion(activity.getApplicationContext());
    }

    /**
     * Unlike the other calls, a failure here is caught and only logged under PUSH_ERROR, so the
     * caller gets no result and no exception.
     */
    public static void CheckManifest(){
        try {
            PushManager.getInstance().checkManifest(activity.getApplicationContext());
        } catch (Exception e) {
            Log.e("PUSH_ERROR", "CheckManifest Error", e);
        }
    }

    public static boolean SetHwBadgeNum(int badgeNum){
        return PushManager.getInstance().setHwBadgeNum(activity.getApplicationContext(), badgeNum);
    }

    public static void SetDebugLogger(final String tag){
        // Every SDK log line is written at info level under the caller's tag.
        PushManager.getInstance().setDebugLogger(activity.getApplicationContext(), new IUserLoggerInterface() {
            @Override
            public void log(String message) {
                Log.i(tag, message);
            }
        });
    }
}
