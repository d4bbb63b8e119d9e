/*
 * Supplies the page before the web view activity starts. When the launching intent has no URL
 * extra, the float view URL is built into the intent's extras so that super.onCreate reads it.
 */
package com.lanrato.riversdk.global.floatview;

import android.os.Bundle;
import android.text.TextUtils;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.config.GlobalConfig;
import com.lanrato.riversdk.core.webveiew.WebViewActivity;
import com.lanrato.riversdk.web.SDKWebPages;
import com.lanrato.riversdk.web.WebViewLauncher;

/**
 * The game helper screen opened from the float menu: the float view's own page in the SDK web
 * view. It closes at once while no function list has given that page.
 */
public class GameHelperActivity extends WebViewActivity {
    private static final String TAG = "GameHelperActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // An intent that already names a page keeps it; only a missing URL extra is filled in.
        if (!getIntent().hasExtra(URL)) {
            String url = SDKWebPages.floatViewUrl(this);
            if (!TextUtils.isEmpty(url)) {
                getIntent().putExtras(WebViewLauncher.buildIntent(this, url, GlobalConfig.GLOBAL_WEB_VIEW_CLASS, null));
            }
        }
        super.onCreate(savedInstanceState);
        // Checked after super.onCreate, so the activity is fully created before it finishes. An
        // empty floatViewUrl ends up here.
        if (TextUtils.isEmpty(getIntent().getStringExtra(URL))) {
            LogHelper.w(TAG, "no game helper page");
            finish();
        }
    }
}
