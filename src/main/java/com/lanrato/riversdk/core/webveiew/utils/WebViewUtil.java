/*
 * Gathers the SDK's entry points for showing a url. buildParamUrl turns a parameter map into one
 * url. The open methods start either WebViewActivity with only the URL extra, or an ACTION_VIEW
 * intent for the browser. The WebType values name the pages callers can ask for. Empty urls are
 * logged and ignored instead of being started.
 */
package com.lanrato.riversdk.core.webveiew.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.webveiew.WebViewActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Builds web urls with parameters and opens them in the SDK web view or in the browser.
 */
public class WebViewUtil {
    private static final String TAG = "WebViewUtil";

    /**
     * The pages the SDK opens; each maps to a url builder in WebViewLauncher.buildUrl.
     */
    public enum WebType {
        RECHARGE,
        SELECT_RECHARGE,
        FAQ,
        ACCOUNT,
        NOTIFICATION_FUNCTION,
        FLOATVIEW_MENU,
        WRITE_USER_INFO
    }

    /**
     * The map's "url" followed by every other entry as an encoded query parameter (a null value
     * is sent empty). The parameters start with "?", or with "&" when the url has a query already;
     * nothing is added after a url ending in "?" or "&". E.g. {url=a/b.html, x=1} gives
     * "a/b.html?x=1".
     */
    public static String buildParamUrl(Map<String, String> params) {
        // The url is read first and skipped in the loop, so it never becomes a parameter. A map
        // without a url gives only the parameters; for example, {x=1} gives "x=1".
        String url = params.get("url");
        StringBuilder builder = new StringBuilder(url == null ? "" : url);
        boolean first = true;
        // Parameters follow the map's iteration order, which is insertion order for a
        // LinkedHashMap and unspecified for a HashMap.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if ("url".equals(entry.getKey())) {
                continue;
            }
            // Only the first parameter needs the separator; later ones join with '&'. For example,
            // {url=a?k=v, x=1, y=2} gives "a?k=v&x=1&y=2".
            if (first) {
                builder.append(separator(builder));
                first = false;
            } else {
                builder.append('&');
            }
            builder.append(encode(entry.getKey())).append('=').append(encode(entry.getValue()));
        }
        return builder.toString();
    }

    private static String separator(CharSequence url) {
        if (url.length() == 0) {
            return "";
        }
        char last = url.charAt(url.length() - 1);
        // A trailing '?' or '&' already separates, so "a?" with x=1 gives "a?x=1".
        if (last == '?' || last == '&') {
            return "";
        }
        return url.toString().contains("?") ? "&" : "?";
    }

    private static String encode(String value) {
        if (value == null) {
            return "";
        }
        try {
            // Uses form encoding, so a space becomes "+" and "&" becomes "%26". Every Java
            // platform supports UTF-8, so the catch is not reached in practice.
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Opens url in WebViewActivity with the default content view; an empty url opens nothing.
     */
    public static void openWebView(Activity activity, String url) {
        if (TextUtils.isEmpty(url)) {
            LogHelper.i(TAG, "openWebView the url is empty!");
            return;
        }
        // Only URL is set, so WebViewActivity also falls back to its global JS bridge and bridge
        // name.
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra(WebViewActivity.URL, url);
        activity.startActivity(intent);
    }

    /**
     * Opens url in the device's browser; an empty url, or no app to show it, opens nothing.
     */
    public static void openBrowser(Activity activity, String url) {
        if (TextUtils.isEmpty(url)) {
            LogHelper.i(TAG, "openBrowser the url is empty!");
            return;
        }
        // Uri.parse does not validate the url; when no app can handle it,
        // ActivityNotFoundException is thrown and caught below.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogHelper.w(TAG, "no app can open " + url);
        }
    }

    /**
     * Same as openWebView.
     */
    public static void openInWebView(Activity activity, String url) {
        openWebView(activity, url);
    }

    /**
     * Same as openBrowser.
     */
    public static void openInBrowser(Activity activity, String url) {
        openBrowser(activity, url);
    }
}
