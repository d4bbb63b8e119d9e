/*
 * Makes the SDK WebView resolve every URL through BaseUrlManager before it loads. The constructors
 * only pass a wrapped context and an optional progress bar or progress dialog up to SDKWebView.
 */
package com.lanrato.riversdk.global.webview.view;

import android.app.Dialog;
import android.content.MutableContextWrapper;
import android.widget.ProgressBar;

import com.lanrato.riversdk.url.BaseUrlManager;
import com.lanrato.riversdk.core.webveiew.SDKWebView;

import java.util.Map;

/**
 * 国际sdk的WebView
 */

public class GlobalWebView extends SDKWebView {
    public static final String TAG = "GlobalWebView";

    public GlobalWebView(MutableContextWrapper mutableContextWrapper) {
        super(mutableContextWrapper);
    }

    public GlobalWebView(MutableContextWrapper mutableContextWrapper, ProgressBar progressBar) {
        super(mutableContextWrapper, progressBar);
    }

    public GlobalWebView(MutableContextWrapper mutableContextWrapper, Dialog progressDialog) {
        super(mutableContextWrapper, progressDialog);
    }

    @Override
    public void loadUrl(String url) {
        // Both loadUrl overloads resolve the URL first, so a load with headers follows the same
        // URL rules as one without.
        String newUrl = BaseUrlManager.getInstance().resolveUrl(url);
        super.loadUrl(newUrl);
    }

    @Override
    public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        String newUrl = BaseUrlManager.getInstance().resolveUrl(url);
        super.loadUrl(newUrl, additionalHttpHeaders);
    }
}
