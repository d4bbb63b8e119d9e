/*
 * Builds the single GlobalSDKApi wrapped by SDKTrackingWrapper, lazily on the first getInstance,
 * so every game call passes through that wrapper.
 */
package com.lanrato.riversdk.core;

import com.lanrato.riversdk.global.GlobalSDKApi;
import com.lanrato.riversdk.tracking2.SDKTrackingWrapper;

/** What the game calls: the tracked SDK API over the global implementation, one per process. */
public class RiverSDKApi extends SDKTrackingWrapper {
    private static volatile RiverSDKApi instance;

    private RiverSDKApi() {
        super(new GlobalSDKApi());
    }

    public static RiverSDKApi getInstance() {
        // Double-checked locking on the volatile field gives one shared instance even when the
        // first calls are concurrent.
        if (instance == null) {
            synchronized (RiverSDKApi.class) {
                if (instance == null) {
                    instance = new RiverSDKApi();
                }
            }
        }
        return instance;
    }
}
