/*
 * Lazily created singleton, with double-checked locking on a volatile field. Its init asks every
 * cache interceptor that WebViewManager holds to load its static resource list, logging each
 * interceptor's class first.
 */
package com.lanrato.riversdk.webconfig;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.webveiew.WebViewManager;
import com.lanrato.riversdk.core.webveiew.manager.WebViewCacheInterceptor;

/**
 * Starts the web services at init: every web cache interceptor registered with WebViewManager
 * loads its static resource list (which, when the server turns preloading on, opens interception
 * and preloads the pages).
 */
public class WebConfigManager {
    private static final String TAG = "WebConfigManager";

    private static volatile WebConfigManager instance;

    private WebConfigManager() {
    }

    public static WebConfigManager getInstance() {
        if (instance == null) {
            synchronized (WebConfigManager.class) {
                if (instance == null) {
                    instance = new WebConfigManager();
                }
            }
        }
        return instance;
    }

    public void init(Context context) {
        // Loads start on the caller's thread, in the order getInterceptors returns; only
        // interceptors already registered at this point are asked.
        for (WebViewCacheInterceptor interceptor : WebViewManager.getInstance().getInterceptors()) {
            LogHelper.d(TAG, "loading static resources of " + interceptor.getClass().getSimpleName());
            interceptor.loadStaticResourceList();
        }
    }
}
