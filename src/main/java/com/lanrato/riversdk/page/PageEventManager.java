/*
 * Asks the server which page to open for a tracked event and opens it in the SDK web view.
 * onPageEvent posts the event name with the TCA base params to the webview_op pull path of the TCA
 * function host, and the JsonCallback opens the named page only when the reply and the activity
 * both allow it.
 */
package com.lanrato.riversdk.page;

import android.app.Activity;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ActivityUtils;
import com.lanrato.riversdk.config.ApiPaths;
import com.lanrato.riversdk.core.callback.JsonCallback;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.net.NetworkClient;
import com.lanrato.riversdk.core.tca.TcaManager;
import com.lanrato.riversdk.url.BaseUrlManager;
import com.lanrato.riversdk.web.WebViewLauncher;

import org.json.JSONObject;

/**
 * Pages (SDK screens) that open when a tracked event happens: the server names the page of an
 * event (webview_op/pull) and it opens in the SDK web view.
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

    /**
     * Nothing opens without an activity or when the server names no page ("url" empty).
     */
    public void onPageEvent(final Activity activity, final String eventName) {
        if (activity == null) {
            return;
        }
        Bundle bundle = TcaManager.baseParams();
        bundle.putString("eventName", eventName);
        String url = BaseUrlManager.getInstance().getUrl(TcaManager.TCA_FUNCTION, ApiPaths.WEBVIEW_OP_PULL_PATH);
        NetworkClient.getInstance().request(activity, url, RequestEntity.obtain(bundle), true, new JsonCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject result) {
                JSONObject data = result.optJSONObject("data");
                // A missing data object and a missing url both become an empty page, which the
                // check below treats as nothing to open.
                String page = data == null ? "" : data.optString("url");
                // All three must hold: result 1, a page, and an activity that ActivityUtils still
                // counts as valid when the reply is handled, since it may have closed meanwhile.
                if (result.optInt("result") == 1 && !page.isEmpty() && ActivityUtils.isActivityValid(activity)) {
                    LogHelper.i(TAG, "page of " + eventName + ": " + page);
                    WebViewLauncher.openUrl(activity, page);
                }
            }

            @Override
            public void callbackError(String msg) {
                // A failed request only logs; no page opens and nothing is retried.
                LogHelper.w(TAG, "page of " + eventName + " failed: " + msg);
            }
        });
    }
}
