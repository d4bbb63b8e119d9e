/*
 * Builds a non-cancelable two-button alert whose message is either the caller's text or a resource
 * default. Each button only forwards to the callback, and what happens next is left to the caller.
 */
package com.lanrato.riversdk.global.login.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.callback.PrivacyDialogCallback;

/**
 * Asks whether the player really refuses the privacy terms. onConfirm confirms the refusal,
 * onCancel goes back.
 */
public class RefusePrivacyDialog extends AlertDialog {

    /**
     * @param message text to show; null or empty shows the default refusal tip
     */
    public RefusePrivacyDialog(Activity activity, String message, final PrivacyDialogCallback callback) {
        super(activity);
        // With cancel off, back presses and outside touches give no answer; the buttons are the
        // only answers the callback gets.
        setCancelable(false);
        setMessage(StringUtils.isNotEmpty(message) ? message : ResourceUtils.getString(activity, "g1_login_privacy_refuse_tip"));
        setButton(BUTTON_POSITIVE, ResourceUtils.getString(activity, "g1_login_refuse_confirm"), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Needs a non-null callback; it is called without a check.
                callback.onConfirm();
            }
        });
        setButton(BUTTON_NEGATIVE, ResourceUtils.getString(activity, "g1_login_back"), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                callback.onCancel();
            }
        });
    }
}
