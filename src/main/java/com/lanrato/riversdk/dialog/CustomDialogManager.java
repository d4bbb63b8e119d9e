package com.lanrato.riversdk.dialog;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.PrefsHelper;

/**
 * Keeps the custom dialog settings from the server config: the rule (CUSTOM_DIALOG) in
 * preferences, and the BrowserCallback that opens the dialogs' links.
 */
public class CustomDialogManager {
    private static final String TAG = "CustomDialogManager";

    private static final String SP_NAME = "RIVERSDK_CUSTOM_DIALOG_SP_STORAGE";
    private static final String PREF_CUSTOM_DIALOG_RULE = "PREF_CUSTOM_DIALOG_RULE";

    private static volatile CustomDialogManager instance;

    private BrowserCallback browserCallback;

    private CustomDialogManager() {
    }

    public static CustomDialogManager getInstance() {
        if (instance == null) {
            synchronized (CustomDialogManager.class) {
                if (instance == null) {
                    instance = new CustomDialogManager();
                }
            }
        }
        return instance;
    }

    /**
     * A null context stores nothing.
     */
    public static void setCustomDialogRule(Context context, int rule) {
        LogHelper.d(TAG, "setCustomDialogRule rule=" + rule);
        if (context == null) {
            return;
        }
        PrefsHelper.putInt(context, SP_NAME, PREF_CUSTOM_DIALOG_RULE, rule);
    }

    public void setBrowserCallback(BrowserCallback browserCallback) {
        this.browserCallback = browserCallback;
    }
}
