/*
 * Picks the submit and callback paths for a store platform and resolves both against the same host
 * function through BaseUrlManager. It shares all parameter building with DeliverSyncRequest.
 */
package com.lanrato.riversdk.global.purchase.manager.sync;

import com.lanrato.riversdk.component.core.model.PlatformInfo.Platform;
import com.lanrato.riversdk.config.ApiPaths;
import com.lanrato.riversdk.url.BaseUrlManager;

/**
 * Store requests in sync mode: each store's own submit and callback paths on the gstore host
 * (function 5).
 */
public class PurchaseSyncBase extends DeliverSyncRequest {
    /**
     * Passed as the first argument of getUrl for both the submit and the deliver URL.
     */
    private static final int GSTORE_FUNCTION = 5;

    @Override
    public String getSubmitURL(Platform platform) {
        String path;
        if (platform == Platform.ONESTORE) {
            path = ApiPaths.ONE_STORE_SUBMIT_PATH;
        } else if (platform == Platform.DMM) {
            path = ApiPaths.DMM_RECIBO_SUBMIT_PATH;
        } else {
            path = ApiPaths.GOOGLE_PLAY_SUBMIT_PATH;
        }
        return BaseUrlManager.getInstance().getUrl(GSTORE_FUNCTION, path);
    }

    @Override
    public String getDeliverURL(Platform platform) {
        String path;
        if (platform == Platform.ONESTORE) {
            path = ApiPaths.ONE_STORE_CALLBACK_PATH;
        } else if (platform == Platform.DMM) {
            path = ApiPaths.DMM_RECIBO_CALLBACK_PATH;
        } else {
            // Same fallback as the submit URL, so a platform always gets a matching submit and
            // callback pair.
            path = ApiPaths.GOOGLE_PLAY_CALLBACK_PATH;
        }
        return BaseUrlManager.getInstance().getUrl(GSTORE_FUNCTION, path);
    }
}
