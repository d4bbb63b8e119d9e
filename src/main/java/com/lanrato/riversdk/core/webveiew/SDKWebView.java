/*
 * Wraps a WebView that has JavaScript and DOM storage turned on, and sends its progress and scroll
 * events to optional listeners. Every constructor runs initSettings, which installs a
 * WebChromeClient whose progress reports drive showProgress. The progress widget is either a
 * ProgressBar or a Dialog, given at construction or later through setProgressBar. Scroll changes
 * go to the single callback set with setWebviewScroolCallback. Because the MutableContextWrapper
 * is kept, an owner can swap the activity behind a kept view without rebuilding it.
 */
package com.lanrato.riversdk.core.webveiew;

import android.app.Dialog;
import android.content.MutableContextWrapper;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

/**
 * The SDK's WebView. It is built on a MutableContextWrapper so a kept instance can move between
 * activities, shows the page progress on a ProgressBar or a Dialog, and reports scrolling.
 */
public class SDKWebView extends WebView {
    private static final String TAG = "SDKWebView";
    /**
     * Evaluates to true only when the page defines sdkHideDialog and that function returns exactly
     * true; otherwise it is false, so a page without the function reports that nothing was hidden.
     */
    private static final String HIDE_DIALOG_SCRIPT = "(window.sdkHideDialog ? window.sdkHideDialog() === true : false)";

    /**
     * Told about every scroll of the page.
     */
    public interface WebViewScrollCallback {
        void onWebViewScrolled(int scrollX, int scrollY, int oldScrollX, int oldScrollY);
    }

    private final MutableContextWrapper contextWrapper;
    private ProgressBar progressBar;
    private Dialog progressDialog;
    private WebViewScrollCallback scrollCallback;

    public SDKWebView(MutableContextWrapper contextWrapper) {
        super(contextWrapper);
        this.contextWrapper = contextWrapper;
        initSettings();
    }

    public SDKWebView(MutableContextWrapper contextWrapper, ProgressBar progressBar) {
        // Chains to the main constructor, so the settings and the chrome client are in place
        // before the widget is stored.
        this(contextWrapper);
        this.progressBar = progressBar;
    }

    public SDKWebView(MutableContextWrapper contextWrapper, Dialog progressDialog) {
        this(contextWrapper);
        this.progressDialog = progressDialog;
    }

    private void initSettings() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Replaces any earlier chrome client; a caller that later sets its own WebChromeClient
        // loses this progress display.
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                showProgress(newProgress);
            }
        });
    }

    /**
     * Shows the progress while the page loads (below 100) and hides it once loaded.
     */
    private void showProgress(int progress) {
        // WebView reports progress from 0 to 100. For example, 40 sets the bar to 40, makes it
        // visible and shows the dialog, while 100 hides the bar and dismisses the dialog.
        boolean loading = progress < 100;
        if (progressBar != null) {
            progressBar.setProgress(progress);
            progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        }
        if (progressDialog != null) {
            // The isShowing checks stop repeated progress events from calling show or dismiss more
            // than once per load.
            if (loading && !progressDialog.isShowing()) {
                progressDialog.show();
            } else if (!loading && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    public void setProgressBar(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    public void setWebviewScroolCallback(WebViewScrollCallback scrollCallback) {
        this.scrollCallback = scrollCallback;
    }

    public MutableContextWrapper getContextWrapper() {
        return contextWrapper;
    }

    /**
     * Asks the page to hide a dialog it shows (its HIDE_DIALOG_SCRIPT function); the callback gets
     * true when one was hidden, false when the page has none.
     */
    public void canHideDialog(final ValueCallback<Boolean> callback) {
        evaluateJavascript(HIDE_DIALOG_SCRIPT, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                // evaluateJavascript returns the result as JSON text, so a boolean true arrives as
                // the string "true"; anything else, including null, becomes false.
                callback.onReceiveValue("true".equals(value));
            }
        });
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // super runs first, so the view's own scroll handling is finished before the callback sees
        // the new position.
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollCallback != null) {
            scrollCallback.onWebViewScrolled(l, t, oldl, oldt);
        }
    }
}
