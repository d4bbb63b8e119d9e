/*
 * Builds a non-cancelable dialog around a single WebView that loads the privacy URL. Its two
 * buttons map straight onto the callback: agree calls onConfirm and refuse calls onCancel.
 */
package com.lanrato.riversdk.global.login.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.callback.PrivacyDialogCallback;
import com.lanrato.riversdk.web.LoginLinkProvider;

/**
 * Privacy agreement shown as the privacy policy web page with agree and refuse buttons (privacy
 * rule 3).
 */
public class GlobalWebPrivacyDialog extends AlertDialog {

    public GlobalWebPrivacyDialog(Activity activity, final PrivacyDialogCallback callback) {
        super(activity);
        // Not cancelable, so back or an outside touch gives no answer; the player has to press a
        // button.
        setCancelable(false);
        setTitle(ResourceUtils.getString(activity, "g1_login_privacy_policy"));
        WebView webView = new WebView(activity);
        // Setting a plain WebViewClient keeps link navigation inside this WebView instead of
        // handing it to a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(LoginLinkProvider.privacyUrl());
        setView(webView);
        setButton(BUTTON_POSITIVE, ResourceUtils.getString(activity, "g1_login_agree"), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                callback.onConfirm();
            }
        });
        setButton(BUTTON_NEGATIVE, ResourceUtils.getString(activity, "g1_login_refuse"), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                callback.onCancel();
            }
        });
    }
}
