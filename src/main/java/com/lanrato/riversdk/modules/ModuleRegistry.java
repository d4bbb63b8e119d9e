/*
 * Keeps the SDK's application context and latest base URL in one process-wide instance.
 * BaseUrlManager calls InitNotifier on each host change, which reaches the registry's private
 * onHostChanged; that stores the URL and forwards the same value to WebOperationTrackManager.
 */
package com.lanrato.riversdk.modules;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.monitor.WebOperationTrackManager;
import com.lanrato.riversdk.url.BaseUrlManager;

/**
 * Holds the SDK modules' shared start state: the application context and the current base URL,
 * which InitNotifier passes on to the modules that use it.
 */
public class ModuleRegistry {

    private static final String TAG = "ModuleRegistry";

    private static volatile ModuleRegistry instance;

    /**
     * Volatile, so a value written on one thread is seen by readers on any other.
     */
    private volatile Context appContext;
    private volatile String baseUrl;

    /**
     * Listens to BaseUrlManager and hands every base URL change to the registry.
     */
    public static class InitNotifier implements BaseUrlManager.OnHostChangeListener {
        @Override
        public void onHostChanged(String baseUrl) {
            ModuleRegistry.getInstance().onHostChanged(baseUrl);
        }
    }

    private ModuleRegistry() {
    }

    public static ModuleRegistry getInstance() {
        if (instance == null) {
            synchronized (ModuleRegistry.class) {
                if (instance == null) {
                    instance = new ModuleRegistry();
                }
            }
        }
        return instance;
    }

    public void init(Context context) {
        // Keeps the application context rather than the given one, so a passed Activity is not
        // held for the life of the process.
        appContext = context.getApplicationContext();
        LogHelper.i(TAG, "init");
    }

    private void onHostChanged(String newBaseUrl) {
        baseUrl = newBaseUrl;
        LogHelper.i(TAG, "base url " + newBaseUrl);
        WebOperationTrackManager.getInstance().setSDKBaseUrl(newBaseUrl);
    }
}
