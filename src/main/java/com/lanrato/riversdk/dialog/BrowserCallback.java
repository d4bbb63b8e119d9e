package com.lanrato.riversdk.dialog;

import android.app.Activity;
import android.os.Bundle;

/**
 * Opens links from SDK dialogs. needLogin wraps the url in a login link, appendParams adds the
 * common request params first.
 */
public interface BrowserCallback {

    /**
     * Opens the url outside the app.
     */
    void openBrowser(Activity activity, String url, boolean needLogin, boolean appendParams);

    /**
     * Opens the url in the SDK web view, configured by configBundle.
     */
    void openWebview(Activity activity, String url, boolean needLogin, boolean appendParams, Bundle configBundle);
}
