/*
 * The single place where web views are obtained and returned, and a registry of cache
 * interceptors. createWebView and releaseWebView work as a pair: a tagged web view outlives its
 * screen by moving between contexts, while an untagged one is destroyed on release. Views are
 * built by reflection from the class set through setWebViewClass, so that call must come before
 * the first createWebView to take effect. Interceptors are also built by reflection, and
 * interceptRequest consults them in registration order.
 */
package com.lanrato.riversdk.core.webveiew;

import android.app.Activity;
import android.content.Context;
import android.content.MutableContextWrapper;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.WebResourceResponse;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.webveiew.manager.WebViewCacheInterceptor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Makes the SDK's web views (of the class registered at init), keeps the ones created under a
 * tag for reuse, and holds the web cache interceptors registered by name.
 */
public class WebViewManager {
    private static final String TAG = "WebViewManager";

    /**
     * volatile, so the double-checked locking in getInstance never hands out a partly built
     * manager.
     */
    private static volatile WebViewManager instance;

    private Class<? extends SDKWebView> webViewClass = SDKWebView.class;
    /**
     * Maps each tag to its reusable web view; guarded by this manager's monitor through the
     * synchronized methods.
     */
    private final Map<String, SDKWebView> keptWebViews = new HashMap<>();
    /**
     * Insertion-ordered, so interceptRequest asks interceptors in the order they were first
     * registered; guarded by locking the map itself.
     */
    private final Map<String, WebViewCacheInterceptor> interceptors = new LinkedHashMap<>();

    private WebViewManager() {
    }

    public static WebViewManager getInstance() {
        if (instance == null) {
            synchronized (WebViewManager.class) {
                if (instance == null) {
                    instance = new WebViewManager();
                }
            }
        }
        return instance;
    }

    /**
     * Sets the SDKWebView subclass createWebView makes; it needs a (MutableContextWrapper) constructor.
     */
    public void setWebViewClass(Class<? extends SDKWebView> webViewClass) {
        this.webViewClass = webViewClass;
    }

    /**
     * Returns a web view for the activity. With a non-empty tag, the web view kept under that tag is
     * moved to this activity (or made and kept); without one, a new web view is made.
     */
    public synchronized SDKWebView createWebView(Activity activity, String tag) {
        if (!TextUtils.isEmpty(tag)) {
            SDKWebView kept = keptWebViews.get(tag);
            if (kept != null) {
                // Rebases the kept view on the new activity, which undoes the application context
                // set by releaseWebView.
                kept.getContextWrapper().setBaseContext(activity);
                // A view can have only one parent, so it is detached from any old layout;
                // otherwise the caller's addView would throw.
                if (kept.getParent() instanceof ViewGroup) {
                    ((ViewGroup) kept.getParent()).removeView(kept);
                }
                return kept;
            }
        }
        // Reached for an empty tag or the first request under a tag. For example, tag "faq" makes
        // and keeps a view the first time and returns that same view afterwards.
        SDKWebView webView = newWebView(activity);
        if (!TextUtils.isEmpty(tag)) {
            keptWebViews.put(tag, webView);
        }
        return webView;
    }

    private SDKWebView newWebView(Activity activity) {
        try {
            // Each view gets its own MutableContextWrapper, so each kept view can be moved
            // independently. The class needs a public constructor that takes exactly that type.
            return webViewClass.getConstructor(MutableContextWrapper.class).newInstance(new MutableContextWrapper(activity));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create web view " + webViewClass.getName(), e);
        }
    }

    /**
     * Called when a screen is done with its web view: a kept web view is detached and moved to the
     * application context, any other one is destroyed.
     */
    public synchronized void releaseWebView(SDKWebView webView) {
        if (webView.getParent() instanceof ViewGroup) {
            ((ViewGroup) webView.getParent()).removeView(webView);
        }
        // containsValue compares the kept views using equals, which for views means identity, so
        // only a view that was handed out under a tag is kept.
        if (keptWebViews.containsValue(webView)) {
            // The application context replaces the finishing activity, so the kept view does not
            // hold on to that activity after it is destroyed.
            webView.getContextWrapper().setBaseContext(webView.getContext().getApplicationContext());
        } else {
            // Untagged views are destroyed here and must not be used again.
            webView.destroy();
        }
    }

    /**
     * Makes the interceptor of the given class (a WebViewCacheInterceptor subclass with a
     * (WebViewCacheInterceptor.Config) constructor) and registers it under name, replacing an
     * earlier one of that name.
     */
    public WebViewCacheInterceptor registerInterceptor(Context context, String name, Class<?> interceptorClass) {
        WebViewCacheInterceptor.Config config = new WebViewCacheInterceptor.Config(context);
        WebViewCacheInterceptor interceptor;
        try {
            // Reflection errors become IllegalStateException; a class that is not a
            // WebViewCacheInterceptor fails here with ClassCastException instead.
            interceptor = (WebViewCacheInterceptor) interceptorClass
                    .getConstructor(WebViewCacheInterceptor.Config.class).newInstance(config);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create web interceptor " + interceptorClass.getName(), e);
        }
        synchronized (interceptors) {
            // Replacing a name keeps its original place in the order, because LinkedHashMap does
            // not move a key when it is put again.
            interceptors.put(name, interceptor);
        }
        LogHelper.d(TAG, "web interceptor registered: " + name + " -> " + interceptorClass.getName());
        return interceptor;
    }

    public WebViewCacheInterceptor getInterceptor(String name) {
        synchronized (interceptors) {
            return interceptors.get(name);
        }
    }

    public List<WebViewCacheInterceptor> getInterceptors() {
        synchronized (interceptors) {
            // Returns a copy, so callers can iterate while others register without a
            // ConcurrentModificationException.
            return new ArrayList<>(interceptors.values());
        }
    }

    /**
     * Asks the registered interceptors, in registration order, for a cached response to url;
     * null when none has one.
     */
    public WebResourceResponse interceptRequest(String url) {
        // Iterates the copy, so the lock is not held while interceptors read their files. The
        // first non-null response wins; for example, with "a" then "b" registered, b is asked only
        // when a returns null.
        for (WebViewCacheInterceptor interceptor : getInterceptors()) {
            WebResourceResponse response = interceptor.interceptRequest(url);
            if (response != null) {
                return response;
            }
        }
        return null;
    }
}
