/*
 * Base for the view that WebViewActivity puts on screen, tying together the web view, its
 * JavaScript bridge and the display options. A subclass creates sdkWebView through
 * createSDKWebView, and then initJSData builds and injects the bridge; loadUrl and the bridge both
 * assume that order. It is declared as a click listener and a scroll callback so subclasses can
 * register it on their widgets and on the web view. On destruction it returns the web view to
 * WebViewManager instead of destroying it, so a kept view can be reused.
 */
package com.lanrato.riversdk.core.webveiew.view;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.model.DataBundle;
import com.lanrato.riversdk.core.webveiew.SDKWebView;
import com.lanrato.riversdk.core.webveiew.WebViewActivity;
import com.lanrato.riversdk.core.webveiew.WebViewManager;
import com.lanrato.riversdk.core.webveiew.model.SDKJSMethod;

/**
 * The content of WebViewActivity: a view holding the SDK web view. The constructor only keeps
 * the activity, the data and the options; subclasses build their views and call createSDKWebView.
 */
public abstract class IContentView extends FrameLayout implements View.OnClickListener, SDKWebView.WebViewScrollCallback {
    private static final String TAG = "IContentView";

    protected Activity mActivity;
    protected DataBundle dataBundle;
    protected Options options;
    protected SDKWebView sdkWebView;
    protected SDKJSMethod sdkJSMethod;

    public IContentView(Activity activity, DataBundle dataBundle) {
        super(activity);
        this.mActivity = activity;
        this.dataBundle = dataBundle;
        // Options are read once here, so later changes to the data do not affect them.
        this.options = new Options(dataBundle);
    }

    public Activity getActivity() {
        return mActivity;
    }

    /**
     * Makes sdkWebView (and puts it in this view).
     */
    public abstract void createSDKWebView();

    public abstract void addChild(View view);

    public abstract void onBackPressed();

    public void loadUrl(String url) {
        // sdkWebView is null until createSDKWebView runs and again after onDestroy, so a call
        // outside that span throws a NullPointerException.
        sdkWebView.loadUrl(url);
    }

    /**
     * Makes the JS bridge named by JS_METHOD_CLASS_PATH (a plain SDKJSMethod when none is named)
     * and injects it into sdkWebView under INJECT_OBJECT_NAME.
     */
    protected void initJSData() {
        // A null data bundle is treated like an unnamed class and gives the plain bridge.
        String className = dataBundle == null ? null : dataBundle.getStringData(WebViewActivity.JS_METHOD_CLASS_PATH, "");
        if (TextUtils.isEmpty(className)) {
            sdkJSMethod = new SDKJSMethod();
        } else {
            try {
                // The class needs a public no-arg constructor; reflection errors surface as
                // IllegalStateException.
                sdkJSMethod = (SDKJSMethod) Class.forName(className).getConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot create JS bridge " + className, e);
            }
        }
        // Attached before injection, so the bridge has its activity and web view before the page
        // can reach it.
        sdkJSMethod.attach(mActivity, sdkWebView);
        String name = dataBundle == null ? null : dataBundle.getStringData(WebViewActivity.INJECT_OBJECT_NAME, "");
        // An empty name leaves the bridge attached but unreachable from the page.
        if (!TextUtils.isEmpty(name)) {
            sdkWebView.addJavascriptInterface(sdkJSMethod, name);
        }
    }

    /**
     * Hands the web view back to WebViewManager.
     */
    public void onDestroy(Activity activity) {
        if (sdkWebView != null) {
            // The manager decides whether to keep or destroy the view; clearing the field makes a
            // second call do nothing.
            WebViewManager.getInstance().releaseWebView(sdkWebView);
            sdkWebView = null;
        }
    }

    /**
     * Content views that react to page scrolling override this; the base only logs it.
     */
    @Override
    public void onWebViewScrolled(int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        LogHelper.d(TAG, "web view scrolled to " + scrollX + "," + scrollY);
    }

    /**
     * Display options read from the data: HIDE_TOOLBAR, TRANSPARENT (both default false) and
     * BACK_TO_FINISH (back on the first page closes the screen; default true).
     */
    public static class Options {
        public static final String HIDE_TOOLBAR = "HIDE_TOOLBAR";
        public static final String TRANSPARENT = "TRANSPARENT";
        public static final String BACK_TO_FINISH = "BACK_TO_FINISH";

        private final boolean hideToolbar;
        private final boolean transparent;
        private final boolean backToFinish;

        public Options(DataBundle dataBundle) {
            // A null bundle gives false, false and true, the same as a bundle without these keys.
            hideToolbar = dataBundle != null && dataBundle.getBoolData(HIDE_TOOLBAR, false);
            transparent = dataBundle != null && dataBundle.getBoolData(TRANSPARENT, false);
            backToFinish = dataBundle == null || dataBundle.getBoolData(BACK_TO_FINISH, true);
        }

        public boolean isHideToolbar() {
            return hideToolbar;
        }

        public boolean isTransparent() {
            return transparent;
        }

        public boolean isBackToFinish() {
            return backToFinish;
        }
    }
}
