/*
 * Builds a non-cancelable dialog with two WebViews stacked in a vertical layout, terms of service
 * above privacy policy. An agree-all button calls onConfirm and a refuse button calls onCancel.
 */
package com.lanrato.riversdk.global.login.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.callback.PrivacyDialogCallback;
import com.lanrato.riversdk.web.LoginLinkProvider;

/**
 * Privacy agreement for Korea (privacy rules 4 and 5): the terms of service and the privacy
 * policy pages one above the other, agreed to together.
 */
public class KoreaWebPrivacyDialog extends AlertDialog {
    private static final int PAGE_HEIGHT_DP = 160;

    public KoreaWebPrivacyDialog(Activity activity, final PrivacyDialogCallback callback) {
        super(activity);
        setCancelable(false);
        setTitle(ResourceUtils.getString(activity, "g1_login_korea_privacy_title"));
        LinearLayout pages = new LinearLayout(activity);
        pages.setOrientation(LinearLayout.VERTICAL);
        // Both pages start loading while the dialog is being built, before it is shown. Each gets
        // its own new LayoutParams.
        pages.addView(page(activity, LoginLinkProvider.serviceUrl()), pageParams(activity));
        pages.addView(page(activity, LoginLinkProvider.privacyUrl()), pageParams(activity));
        setView(pages);
        setButton(BUTTON_POSITIVE, ResourceUtils.getString(activity, "g1_login_agree_all"), new OnClickListener() {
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

    private static WebView page(Activity activity, String url) {
        WebView webView = new WebView(activity);
        // The plain WebViewClient keeps link taps inside this page's WebView.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
        return webView;
    }

    /** Each page gets the same fixed height, PAGE_HEIGHT_DP. */
    private static LinearLayout.LayoutParams pageParams(Activity activity) {
        // 160 dp in pixels: at density 2.0 each page is 320 px tall and at 1.5 it is 240. The
        // width matches the parent layout.
        int height = (int) (PAGE_HEIGHT_DP * activity.getResources().getDisplayMetrics().density);
        return new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
    }
}
