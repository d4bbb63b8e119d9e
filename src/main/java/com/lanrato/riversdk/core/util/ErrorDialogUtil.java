/*
 * Holds a single process-wide flag, false until set.
 */
package com.lanrato.riversdk.core.util;

/** Whether SDK error dialogs are hidden (config RiverSDK.HideErrorDialog). */
public class ErrorDialogUtil {
    /**
     * Volatile, so a change made on one thread is seen by readers on other threads.
     */
    private static volatile boolean hideErrorDialog;

    public static void setHideErrorDialog(boolean hide) {
        hideErrorDialog = hide;
    }

    public static boolean isHideErrorDialog() {
        return hideErrorDialog;
    }
}
