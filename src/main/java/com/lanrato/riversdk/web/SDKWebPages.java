/*
 * Each open method builds its page URL and passes it to show. show drops an empty URL on the
 * caller's thread and posts the rest to the UI thread, where the callback's extras and any float
 * extras are merged before WebViewLauncher opens the page. Fixed pages are paths under function 3
 * from BaseUrlManager, wrapped by LoginLinkProvider helpers. The game helper and the notice bypass
 * show: one starts its activity directly, the other goes through CustomDialogManager.
 */
package com.lanrato.riversdk.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.callback.ShowViewCallback;
import com.lanrato.riversdk.core.webveiew.WebViewActivity;
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil;
import com.lanrato.riversdk.dialog.CustomDialogManager;
import com.lanrato.riversdk.global.floatview.GameHelperActivity;
import com.lanrato.riversdk.globallogin.GlobalLoginDao;
import com.lanrato.riversdk.url.BaseUrlManager;

/**
 * The SDK pages the game opens. Each url is built by LoginLinkProvider / WebViewLauncher at the
 * configured base and opened in WebViewActivity on the main thread; the ShowViewCallback is told
 * when the page shows and when it closes. An empty url opens nothing and tells the callback nothing.
 */
public class SDKWebPages {
    private static final String TAG = "SDKWebPages";

    /**
     * Pages (function 3) that have no builder of their own in LoginLinkProvider.
     */
    private static final String BIND_CENTER_PAGE = "platform/passport.html#/bind";
    /**
     * Like the bind page, the part after # stays in the path handed to getUrl, so it ends up as
     * the URL's fragment.
     */
    private static final String ONLINE_CHAT_PAGE = "platform/support.html#/chat";
    private static final String NAVER_MAIN_PAGE = "platform/community.html#/naver";

    /**
     * FAQ: the support list behind dirLogin.
     */
    public static void openFAQ(Activity activity, ShowViewCallback callback) {
        show(activity, WebViewLauncher.buildUrl(activity, WebViewUtil.WebType.FAQ, null), null, callback);
    }

    /**
     * The same support list with the common params only, without dirLogin.
     */
    public static void openLocalFAQ(Activity activity, ShowViewCallback callback) {
        show(activity, LoginLinkProvider.faqUrl(), null, callback);
    }

    public static void openUserCenter(Activity activity, ShowViewCallback callback) {
        show(activity, WebViewLauncher.buildUrl(activity, WebViewUtil.WebType.ACCOUNT, null), null, callback);
    }

    /**
     * The account binding page of the user center, with the user center params.
     */
    public static void openBindCenter(Activity activity, ShowViewCallback callback) {
        // The page URL is built first, then the user center params are added and buildParamUrl
        // turns the result into the final URL.
        String page = BaseUrlManager.getInstance().getUrl(3, BIND_CENTER_PAGE);
        show(activity, WebViewUtil.buildParamUrl(LoginLinkProvider.userCenterParams(page)), null, callback);
    }

    /**
     * The support chat behind dirLogin.
     */
    public static void openOnlineChat(Activity activity) {
        // webUrl wraps the page first and dirLoginUrl wraps that result, so the order of the two
        // calls matters.
        String page = LoginLinkProvider.webUrl(BaseUrlManager.getInstance().getUrl(3, ONLINE_CHAT_PAGE));
        // No callback, so nothing is told when the page shows or closes.
        show(activity, LoginLinkProvider.dirLoginUrl(page), null, null);
    }

    public static void openNaverMain(Activity activity) {
        show(activity, LoginLinkProvider.webUrl(BaseUrlManager.getInstance().getUrl(3, NAVER_MAIN_PAGE)), null, null);
    }

    /**
     * The game's own link, as given.
     */
    public static void openLink(Activity activity, String url, ShowViewCallback callback) {
        show(activity, url, null, callback);
    }

    /**
     * The float view's page as a window at position ("left", "right", "top", "bottom", "center")
     * of width x height pixels over the game.
     */
    public static void openFloatView(Activity activity, String position, String width, String height) {
        // These keys are merged over the callback's extras inside show, so a clash is won by the
        // float values.
        Bundle extras = new Bundle();
        extras.putString(WebViewActivity.FLOAT_POSITION, position);
        extras.putString(WebViewActivity.FLOAT_WIDTH, width);
        extras.putString(WebViewActivity.FLOAT_HEIGHT, height);
        // While no function list has given a float view page, floatViewUrl returns "" and show
        // opens nothing.
        show(activity, floatViewUrl(activity), extras, null);
    }

    public static void openGameHelper(final Activity activity) {
        // Posted to the UI thread like show, but with no URL check and no callback.
        TaskExecutor.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.startActivity(new Intent(activity, GameHelperActivity.class));
            }
        });
    }

    /**
     * The server's notice, shown as a CustomDialog over the context's activity (or the current
     * activity when the context is not one).
     */
    public static void openNotice(Context context, ShowViewCallback callback) {
        // The notice is shown over the current activity whenever the context is not an Activity.
        Activity activity = context instanceof Activity ? (Activity) context : RiverSDKApplicationProxy.getCurrentActivity();
        CustomDialogManager.getInstance().showNotice(activity, callback);
    }

    /**
     * The float view's own page (the function list's sdk_url) with the float menu params behind
     * dirLogin; "" while no function list has given one.
     */
    public static String floatViewUrl(Context context) {
        String page = GlobalLoginDao.getInstance().getFloatViewUrl(context);
        if (TextUtils.isEmpty(page)) {
            LogHelper.w(TAG, "no float view url yet");
            return "";
        }
        Bundle data = new Bundle();
        data.putString("url", page);
        // The stored page goes in under "url", and the FLOATVIEW_MENU builder adds the menu params
        // around it.
        return WebViewLauncher.buildUrl(context, WebViewUtil.WebType.FLOATVIEW_MENU, data);
    }

    private static void show(final Activity activity, final String url, final Bundle extras, final ShowViewCallback callback) {
        if (TextUtils.isEmpty(url)) {
            LogHelper.i(TAG, "show the url is empty!");
            return;
        }
        TaskExecutor.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The callback's extras are built first so the caller's extras can overwrite keys
                // they share.
                Bundle bundle = WebViewActivity.showViewExtras(callback);
                if (extras != null) {
                    bundle.putAll(extras);
                }
                WebViewLauncher.openUrl(activity, url, bundle);
            }
        });
    }
}
