/*
 * Gives the global web screens their navigation, caching and error reporting, each through one
 * WebViewClient override. Navigation decisions keep web pages in the view and hand every other
 * link to the system. Resource requests ask WebViewManager first. Load errors are reported to
 * RiverDataMonitor. The Activity given at construction is used only to launch other apps.
 */
package com.lanrato.riversdk.global.webview;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.webveiew.WebViewManager;

/**
 * WebViewClient of the global web screens: http(s) pages load in the web view (answered from
 * the web cache when an interceptor has them), other schemes go to the app that handles them. A
 * failed request is tracked as a net error (RiverDataMonitor leaves out the urls its
 * interceptors, e.g. PreloadUrlInterceptor for the cached pages, claim).
 */
public class GlobalWebviewClient extends WebViewClient {
    private static final String TAG = "GlobalWebviewClient";

    private final Activity activity;

    public GlobalWebviewClient(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        Uri uri = request.getUrl();
        String scheme = uri.getScheme();
        // Returning false lets the web view load http and https itself. The check ignores case, so
        // "HTTPS" also stays in the view. A uri with no scheme (getScheme null) falls through to
        // the intent below.
        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            return false;
        }
        try {
            // Any other scheme, such as mailto: or tel:, goes to the system as ACTION_VIEW. The
            // web view never loads it, because true is returned even when no app could be found.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException e) {
            LogHelper.w(TAG, "no app can open " + uri);
        }
        return true;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        // WebViewManager answers by url. Null means nothing serves it, and super, which returns
        // null, lets the web view fetch it from the network as usual.
        WebResourceResponse response = WebViewManager.getInstance().interceptRequest(request.getUrl().toString());
        return response != null ? response : super.shouldInterceptRequest(view, request);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // Called for failing subresources as well as the page itself, so each one is tracked.
        // getDescription is a CharSequence, hence String.valueOf.
        super.onReceivedError(view, request, error);
        RiverDataMonitor.getInstance().trackNetErrorEvent("webview_net_error", request.getUrl().toString(),
                String.valueOf(error.getErrorCode()), String.valueOf(error.getDescription()));
    }
}
