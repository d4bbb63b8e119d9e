/*
 * Holds the install's attribution id as a process-wide singleton. init asks
 * InstallAttributionService for the id, and getAfId serves it to request builders such as
 * ConversionDataManager's install post.
 */
package com.lanrato.riversdk.attribution;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;

import standin.attribution.InstallAttributionService;

/**
 * The install's attribution id (afid), read from the attribution service at init.
 */
public class AfIdProvider {
    private static final String TAG = "AfIdProvider";

    private static volatile AfIdProvider instance;

    /**
     * Volatile, so a value written by init on one thread is seen by readers on other threads; it
     * stays "" until init runs.
     */
    private volatile String afId = "";

    public static AfIdProvider getInstance() {
        if (instance == null) {
            synchronized (AfIdProvider.class) {
                if (instance == null) {
                    instance = new AfIdProvider();
                }
            }
        }
        return instance;
    }

    public void init(Context context) {
        afId = InstallAttributionService.getAttributionId(context.getApplicationContext());
        LogHelper.d(TAG, "afid: " + afId);
    }

    /**
     * @return the attribution id, "" before init
     */
    public String getAfId() {
        return afId;
    }
}
