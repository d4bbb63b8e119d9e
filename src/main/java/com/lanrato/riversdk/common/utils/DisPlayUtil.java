/*
 * Reads screen properties for the device report and keeps the game's window immersive. The size
 * helpers share realMetrics, so width, height and diagonal all count the full display, system bars
 * included. The hideNavigationBar overloads narrow from activity with focus state, to activity, to
 * window, each skipping null.
 */
package com.lanrato.riversdk.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.hardware.display.DisplayManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.util.Locale;

/**
 * Screen size, density and refresh rate, and the immersive (navigation bar hidden) mode.
 */
public class DisPlayUtil {
    private static final String TAG = "DisPlayUtil";

    /**
     * The LAYOUT flags let content draw under the bars, HIDE_NAVIGATION and FULLSCREEN hide the
     * bars, and IMMERSIVE_STICKY lets a swipe show them briefly without clearing the flags.
     */
    private static final int IMMERSIVE_FLAGS = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

    /**
     * Hides the navigation and status bars of the window (sticky immersive mode).
     */
    public static void hideNavigationBar(Window window) {
        if (window == null) {
            return;
        }
        window.getDecorView().setSystemUiVisibility(IMMERSIVE_FLAGS);
    }

    public static void hideNavigationBar(Activity activity) {
        if (activity == null) {
            return;
        }
        hideNavigationBar(activity.getWindow());
    }

    /**
     * Re-applies immersive mode when the activity's window gains focus (it is lost while dialogs
     * or the keyboard are shown).
     */
    public static void hideNavigationBar(Activity activity, boolean hasFocus) {
        // Only gaining focus re-applies the flags; losing focus leaves them as they were.
        if (hasFocus) {
            hideNavigationBar(activity);
        }
    }

    public static boolean isScreenPortrait(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * Full screen size in pixels of the activity's display (including system bars).
     */
    private static DisplayMetrics realMetrics(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Unlike getMetrics, getRealMetrics gives the size without subtracting system bars.
        windowManager.getDefaultDisplay().getRealMetrics(metrics);
        return metrics;
    }

    public static int getDeviceWidth(Context context) {
        return realMetrics(context).widthPixels;
    }

    public static int getDeviceHeight(Context context) {
        return realMetrics(context).heightPixels;
    }

    public static float getScreenRefreshRate(Activity activity) {
        // Reads the refresh rate of the default display, which is not necessarily the display
        // hosting the activity.
        Display display = activity.getSystemService(DisplayManager.class).getDisplay(Display.DEFAULT_DISPLAY);
        return display.getRefreshRate();
    }

    /**
     * The screen diagonal in inches, e.g. "6.1".
     */
    public static String getScreenPhysicSize(Context context) {
        DisplayMetrics metrics = realMetrics(context);
        // Pixels divided by the physical dpi on each axis give inches; e.g. 1080 px and 2340 px at
        // 400 dpi give 2.7 and 5.85 in, a diagonal of about 6.44, printed as "6.4" with a
        // US-locale dot.
        double widthInches = metrics.widthPixels / (double) metrics.xdpi;
        double heightInches = metrics.heightPixels / (double) metrics.ydpi;
        double diagonal = Math.sqrt(widthInches * widthInches + heightInches * heightInches);
        return String.format(Locale.US, "%.1f", diagonal);
    }

    public static int getScreenDensityDpi() {
        // Uses the system resources, so the value is the device density regardless of any
        // app-level configuration.
        return Resources.getSystem().getDisplayMetrics().densityDpi;
    }
}
