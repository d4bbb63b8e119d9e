/*
 * Builds the agreement dialog in code: a vertical layout holds the tip and two clickable links,
 * each opening its page through WebViewLauncher. The dialog can only be closed through its
 * buttons, which call onConfirm or onCancel. isRefusable always returns true.
 */
package com.lanrato.riversdk.global.resource;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.callback.PrivacyDialogCallback;
import com.lanrato.riversdk.web.LoginLinkProvider;
import com.lanrato.riversdk.web.WebViewLauncher;

/**
 * Builds the plain privacy agreement dialog (privacy rule 1): a tip with links to the terms of
 * service and the privacy policy, and agree and refuse buttons.
 */
public class PrivayDialogProvider {

    public Dialog createDialog(final Activity activity, final PrivacyDialogCallback callback) {
        // Converts 16 dp to pixels, so at a density of 2.0 the padding is 32 px on every side.
        int padding = (int) (16 * activity.getResources().getDisplayMetrics().density);
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(padding, padding, padding, padding);
        TextView tip = new TextView(activity);
        tip.setText(ResourceUtils.getString(activity, "g1_login_privacy_dialog_tip"));
        content.addView(tip);
        // Both URLs are read once, when the dialog is created, and stay fixed for its lifetime.
        content.addView(link(activity, "g1_login_terms_of_service", LoginLinkProvider.serviceUrl()));
        content.addView(link(activity, "g1_login_privacy_policy", LoginLinkProvider.privacyUrl()));

        // With cancelable set to false, back and outside touches do nothing, so the callback
        // always gets exactly one of onConfirm or onCancel.
        return new AlertDialog.Builder(activity)
                .setView(content)
                .setCancelable(false)
                .setPositiveButton(ResourceUtils.getString(activity, "g1_login_agree"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onConfirm();
                    }
                })
                .setNegativeButton(ResourceUtils.getString(activity, "g1_login_refuse"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onCancel();
                    }
                })
                .create();
    }

    /**
     * This dialog's refusal is asked again through RefusePrivacyDialog, where the player can go
     * back.
     */
    public boolean isRefusable() {
        return true;
    }

    /**
     * The link is a plain TextView with a click listener, so it carries no link styling unless the
     * string resource supplies it.
     */
    private static TextView link(final Activity activity, String labelResName, final String url) {
        TextView link = new TextView(activity);
        link.setText(ResourceUtils.getString(activity, labelResName));
        link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens over the same activity that the dialog belongs to.
                WebViewLauncher.openUrl(activity, url);
            }
        });
        return link;
    }
}
