/*
 * Sends SDK log lines to logcat and, while logging is on, appends them to a file in app storage.
 * The on/off state is a cached mode, read lazily from preferences the first time it is needed and
 * written back by saveLogMode. Every d, i, w, e and exception call passes through keep, which
 * writes to the file only when a context exists and the mode is 1.
 */
package com.lanrato.riversdk.common.log;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * SDK log output. Debug and info lines are written only when logging is turned on (log mode 1, set by a long
 * press on the web view logo and kept in preferences); warnings and errors are always written. While logging is on,
 * every line is also kept in the log file that a log upload (TaskScheduler) sends.
 */
public class LogHelper {
    private static final String SP_NAME = "RIVERSDK_LOG_SP_STORAGE";
    private static final String KEY_LOG_MODE = "log_mode";
    private static final String LOG_FILE = "riversdk_log.txt";
    /**
     * -1 means the mode is not loaded yet; isLogOn replaces it with the stored value, or with 0
     * when none was saved.
     */
    private static volatile int logMode = -1;

    public static File getLogFile(Context context) {
        return new File(context.getFilesDir(), LOG_FILE);
    }

    /**
     * Synchronized so that lines from several threads are appended whole; each line has the form
     * "<millis> W/Tag: msg".
     */
    private static synchronized void keep(String level, String tag, String msg) {
        Context context = com.lanrato.riversdk.core.RiverSDKApplicationProxy.getContext();
        if (context == null || !isLogOn()) {
            return;
        }
        try (FileWriter writer = new FileWriter(getLogFile(context), true)) {
            writer.write(System.currentTimeMillis() + " " + level + "/" + tag + ": " + msg + "\n");
        } catch (IOException e) {
            Log.w("LogHelper", e);
        }
    }

    public static void saveLogMode(Context context, int mode) {
        logMode = mode;
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putInt(KEY_LOG_MODE, mode).apply();
    }

    private static boolean isLogOn() {
        // Until the application context exists, the mode stays -1 and debug output is suppressed;
        // it is loaded on the first call after the context is available.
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
        keep("D", tag, msg);
    }

    public static void i(String tag, String msg) {
        if (isLogOn()) Log.i(tag, String.valueOf(msg));
        keep("I", tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
        keep("W", tag, msg);
    }

    public static void w(String tag, Throwable t) {
        Log.w(tag, t);
        keep("W", tag, String.valueOf(t));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
        keep("E", tag, msg);
    }

    public static void exception(String tag, Throwable t) {
        Log.e(tag, String.valueOf(t), t);
        keep("E", tag, Log.getStackTraceString(t));
    }
}
