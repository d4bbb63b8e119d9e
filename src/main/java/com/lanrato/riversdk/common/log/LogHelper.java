package com.lanrato.riversdk.common.log;

import android.content.Context;
import android.util.Log;

/**
 * SDK log output. Debug and info lines are written only when logging is turned on (log mode 1, set by a long
 * press on the web view logo and kept in preferences); warnings and errors are always written.
 */
public class LogHelper {
    private static final String SP_NAME = "RIVERSDK_LOG_SP_STORAGE";
    private static final String KEY_LOG_MODE = "log_mode";
    private static volatile int logMode = -1;

    public static void saveLogMode(Context context, int mode) {
        logMode = mode;
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putInt(KEY_LOG_MODE, mode).apply();
    }

    private static boolean isLogOn() {
        if (logMode == -1) {
            Context context = com.lanrato.riversdk.core.RiverSDKApplicationProxy.getContext();
            if (context == null) {
                return false;
            }
            logMode = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getInt(KEY_LOG_MODE, 0);
        }
        return logMode == 1;
    }

    public static void d(String tag, String msg) {
        if (isLogOn()) Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        if (isLogOn()) Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void w(String tag, Throwable t) {
        Log.w(tag, t);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void exception(String tag, Throwable t) {
        Log.e(tag, String.valueOf(t), t);
    }
}
