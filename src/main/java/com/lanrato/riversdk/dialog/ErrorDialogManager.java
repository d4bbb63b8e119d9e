/*
 * Builds a plain AlertDialog for an error message on the UI thread and keeps one shared
 * PrivayDialogProvider. showErrorDialog checks ErrorDialogUtil's switch on the caller's thread,
 * then posts the build to the main thread, where the activity is checked again before anything is
 * shown.
 */
package com.lanrato.riversdk.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ActivityUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.core.util.ErrorDialogUtil;
import com.lanrato.riversdk.global.resource.PrivayDialogProvider;
import com.lanrato.riversdk.web.WebViewLauncher;

/**
 * Shows the SDK's error dialogs and hands out the privacy dialog provider.
 */
public class ErrorDialogManager {
    private static final String TAG = "ErrorDialogManager";

    private static volatile ErrorDialogManager instance;

    /**
     * Static and created when the class loads, so every caller gets the same provider whether or
     * not getInstance was ever called.
     */
    private static final PrivayDialogProvider dialogProvider = new PrivayDialogProvider();

    private ErrorDialogManager() {
    }

    /**
     * Double-checked locking; the volatile field keeps other threads from seeing a half-built
     * instance.
     */
    public static ErrorDialogManager getInstance() {
        if (instance == null) {
            synchronized (ErrorDialogManager.class) {
                if (instance == null) {
                    instance = new ErrorDialogManager();
                }
            }
        }
        return instance;
    }

    public static PrivayDialogProvider getDialogProvider() {
        return dialogProvider;
    }

    /**
     * Shows msg with a close button and, when both firstBtnTxt and link are given, a button that
     * opens link in the SDK web view. Runs on the main thread; a finished activity shows nothing.
     */
    public void showErrorDialog(final Activity activity, final String msg, final String firstBtnTxt, final String link) {
        LogHelper.d(TAG, "showErrorDialog msg=" + msg + " link=" + link);
        // When the switch is on, the call returns before anything is posted, and the message is
        // only logged.
        if (ErrorDialogUtil.isHideErrorDialog()) {
            return;
        }
        TaskExecutor.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Checked inside the posted task, because the activity may finish between the post
                // and the run.
                if (!ActivityUtils.isActivityValid(activity)) {
                    return;
                }
                // The close button has a null listener, so a tap on it only dismisses the dialog.
                AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                        .setMessage(msg)
                        .setNegativeButton(ResourceUtils.getString(activity, "g1_login_close"), null);
                // Both texts must be non-empty; with only one of them the dialog offers just the
                // close button.
                if (StringUtils.isNotEmpty(firstBtnTxt) && StringUtils.isNotEmpty(link)) {
                    builder.setPositiveButton(firstBtnTxt, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            WebViewLauncher.openUrl(activity, link);
                        }
                    });
                }
                builder.show();
            }
        });
    }
}
