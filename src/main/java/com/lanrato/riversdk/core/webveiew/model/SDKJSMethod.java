/*
 * Base JavaScript bridge that only remembers the screen and the web view it serves, for subclasses
 * to use.
 */
package com.lanrato.riversdk.core.webveiew.model;

import android.app.Activity;

import com.lanrato.riversdk.core.webveiew.SDKWebView;

/**
 * The object injected into the page as its JavaScript bridge. Subclasses (named by the
 * JS_METHOD_CLASS_PATH extra and made by reflection) need a public no-arg constructor.
 */
public class SDKJSMethod {

    /**
     * Null until attach is called; IContentView.initJSData attaches the bridge before injecting
     * it, so methods the page calls see both fields set.
     */
    protected Activity mActivity;
    protected SDKWebView mWebView;

    /**
     * Binds the bridge to the screen and the web view it is injected into.
     */
    public void attach(Activity activity, SDKWebView webView) {
        this.mActivity = activity;
        this.mWebView = webView;
    }
}
