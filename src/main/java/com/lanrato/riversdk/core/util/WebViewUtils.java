/*
 * Lets a web content view take the system window insets as padding, and asks for the insets again
 * at once so the change does not wait for a later inset pass.
 */
package com.lanrato.riversdk.core.util;

import android.app.Activity;
import android.view.View;

/**
 * Layout helpers for the web view screens.
 */
public class WebViewUtils {

    /**
     * Keeps an opaque web content view clear of the status and navigation bars by letting it take
     * the system window insets as padding.
     */
    public static void adjustContentView(Activity activity, View contentView) {
        contentView.setFitsSystemWindows(true);
        contentView.requestApplyInsets();
    }
}
