package com.lanrato.riversdk.page;

import android.app.Activity;

/**
 * Pages (SDK screens) that open when a tracked event happens.
 */
public class PageEventManager {
    private static final String TAG = "PageEventManager";

    private static volatile PageEventManager instance;

    private PageEventManager() {
    }

    public static PageEventManager getInstance() {
        if (instance == null) {
            synchronized (PageEventManager.class) {
                if (instance == null) {
                    instance = new PageEventManager();
                }
            }
        }
        return instance;
    }

    public void onPageEvent(Activity activity, String eventName) {
        throw new UnsupportedOperationException("pending");
    }
}
