package com.igexin.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.UUID;

/**
 * Stand-in for the Getui push SDK's PushManager (the push service cannot be had here). It keeps the push
 * switch, silent time and badge in the app's preferences, makes a client id once per install, and checks the
 * manifest for the GETUI_APPID meta-data.
 */
public class PushManager {
    private static final String SP = "push_standin";
    private static final String VERSION = "3.3.0.0-standin";
    private static final PushManager INSTANCE = new PushManager();
    private IUserLoggerInterface logger;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    private SharedPreferences sp(Context context) {
        return context.getSharedPreferences(SP, Context.MODE_PRIVATE);
    }

    private void log(String s) {
        if (logger != null) {
            logger.log(s);
        }
    }

    public void initialize(Context context) {
        SharedPreferences sp = sp(context);
        if (!sp.contains("cid")) {
            // The id is made on the device at the first initialize, so getClientid answers at
            // once; Getui's client id comes from its service after registration and is null until
            // then.
            String cid = UUID.nameUUIDFromBytes((context.getPackageName() + System.nanoTime()).getBytes()).toString().replace("-", "");
            sp.edit().putString("cid", cid).putBoolean("on", true).apply();
        }
        log("initialize " + context.getPackageName());
    }

    public void turnOnPush(Context context) {
        sp(context).edit().putBoolean("on", true).apply();
    }

    public void turnOffPush(Context context) {
        sp(context).edit().putBoolean("on", false).apply();
    }

    public boolean isPushTurnedOn(Context context) {
        return sp(context).getBoolean("on", false);
    }

    /** beginHour 0-23 and duration 0-23 hours; anything else is refused. */
    public boolean setSilentTime(Context context, int beginHour, int duration) {
        if (beginHour < 0 || beginHour > 23 || duration < 0 || duration > 23) {
            return false;
        }
        sp(context).edit().putInt("silentBegin", beginHour).putInt("silentDuration", duration).apply();
        return true;
    }

    public String getClientid(Context context) {
        return sp(context).getString("cid", null);
    }

    public String getVersion(Context context) {
        return VERSION;
    }

    public void checkManifest(Context context) throws Exception {
        ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        if (info.metaData == null || info.metaData.get("GETUI_APPID") == null) {
            throw new Exception("GETUI_APPID meta-data missing in AndroidManifest.xml");
        }
        log("checkManifest ok");
    }

    public boolean setHwBadgeNum(Context context, int badgeNum) {
        if (badgeNum < 0) {
            return false;
        }
        // Only stores the number; no launcher badge is shown.
        sp(context).edit().putInt("badge", badgeNum).apply();
        return true;
    }

    public void setDebugLogger(Context context, IUserLoggerInterface logger) {
        this.logger = logger;
    }
}
