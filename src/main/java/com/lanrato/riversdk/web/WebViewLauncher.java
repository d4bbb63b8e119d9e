/*
 * Opens SDK web pages, mostly inside WebViewActivity. buildUrl picks the LoginLinkProvider builder
 * for a WebType and converts its parameter map into one address. open, openForResult and
 * openSelectRecharge pass that address through buildIntent. launch and openBrowser hand it to
 * WebViewUtil instead. buildIntent puts into the intent extras the address, the class names for
 * the JS bridge, presenter and content view, and the bridge object name, and it returns null for
 * an empty address. The callers that use buildIntent then do nothing.
 */
package com.lanrato.riversdk.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.webveiew.WebViewActivity;
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil;
import com.lanrato.riversdk.url.BaseUrlManager;

/**
 * 通过WebViewActivity 打开地址
 */
public class WebViewLauncher extends WebViewUtil {

    public static final String TAG = "GlobalWebViewUtil";

    /**
     * 打开web
     */
    public static void open(Activity activity, WebType webType, Bundle bundle) {
        // A WebType without a case in buildUrl yields an empty string, which buildIntent rejects,
        // so nothing opens.
        String wholeUrl = buildUrl(activity, webType, bundle);
        openUrl(activity, wholeUrl);
    }

    /**
     * 打开web 完成后，activity 能接受到回调
     */
    public static void openForResult(Activity activity, WebType webType, Bundle bundle, int requestCode) {
        String wholeUrl = buildUrl(activity, webType, bundle);
        openUrlForResult(activity, wholeUrl, requestCode);
    }


    public static void openSelectRecharge(Activity activity, PurchaseInfo purchaseInfo) {
        Bundle bundle = new Bundle();
        // The same bundle holding the PurchaseInfo feeds buildUrl and is also copied into the
        // intent extras.
        bundle.putSerializable("purchase_info", purchaseInfo);
        String wholeUrl = buildUrl(activity, WebViewUtil.WebType.SELECT_RECHARGE, bundle);
        openUrlWithView(activity, wholeUrl, "com.lanrato.riversdk.global.webview.view.GlobalWebContentView", bundle);
    }


    /**
     * 此处采用全称路径
     */
    public static void openUrl(Activity activity, String wholeUrl) {
        openUrlWithView(activity, wholeUrl, "com.lanrato.riversdk.global.webview.view.GlobalWebContentView", null);
    }

    /**
     * 通用打开web
     */
    private static void openUrlWithView(Activity activity, String wholeUrl, String contentViewPath, Bundle bundle) {
        Intent intent = buildIntent(activity, wholeUrl, contentViewPath, bundle);
        if (intent == null) {
            return;
        }
        // Starts WebViewActivity with the prepared intent; nothing happens if buildIntent returned
        // null.
        activity.startActivity(intent);
    }

    /**
     * 打开web
     */
    public static void openUrl(Activity activity, String wholeUrl, Bundle bundle) {
        openUrlWithView(activity, wholeUrl, "com.lanrato.riversdk.global.webview.view.GlobalWebContentView", bundle);
    }

    /**
     * 打开web 完成后，activity 能接受到回调
     */
    public static void openUrlForResult(Activity activity, String wholeUrl, int requestCode) {
        openUrlForResult(activity, wholeUrl, "com.lanrato.riversdk.global.webview.view.GlobalWebContentView", null, requestCode);
    }

    private static void openUrlForResult(Activity activity, String wholeUrl, String contentViewPath, Bundle bundle, int requestCode) {
        Intent intent = buildIntent(activity, wholeUrl, contentViewPath, bundle);
        if (intent == null) {
            return;
        }
        // The calling activity gets the outcome in onActivityResult under requestCode.
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Logs and returns null for an empty url; otherwise returns an intent for WebViewActivity.
     */
    public static Intent buildIntent(Activity activity, String wholeUrl, String contentViewPath, Bundle bundle) {
        if (StringUtils.isEmpty(wholeUrl)) {
            LogHelper.i("GlobalWebViewUtil", "openWebView the url is empty!");
            return null;
        }

        Intent intent = new Intent(activity, WebViewActivity.class);
        // Classes are named by full path strings, so a rename or move is not caught at compile
        // time.
        intent.putExtra("JS_METHOD_CLASS_PATH", "com.lanrato.riversdk.global.webview.model.GlobalJSMethod");
        //注入的对象名字
        intent.putExtra("INJECT_OBJECT_NAME", "sdkCtrl");
        //ActivityPresenter
        intent.putExtra("ACTIVITY_PRESENTER_CLASS_PATH", "com.lanrato.riversdk.global.webview.presenter.WVActivityPresenter");
        //view
        intent.putExtra("CONTENT_VIEW_PATH", contentViewPath);
        intent.putExtra("URL", wholeUrl);
        // Caller extras are added after the fixed ones, so a bundle key such as URL would replace
        // them.
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        return intent;
    }

    /**
     * Opens the page of webType in the device's browser.
     */
    public static void openBrowser(Activity activity, WebType webType, Bundle bundle) {
        // The address is built the same way as for the in-app view, then handed to
        // WebViewUtil.openBrowser.
        WebViewUtil.openBrowser(activity, buildUrl(activity, webType, bundle));
    }

    public static void launch(Activity activity, WebType webType, Bundle bundle) {
        String webUrl = buildUrl(activity, webType, bundle);
        WebViewUtil.openWebView(activity, webUrl);
    }

    /**
     * Each case appends exactly one built address; the default appends nothing, so "" is returned.
     * RECHARGE and SELECT_RECHARGE need "purchase_info" in the bundle, and FLOATVIEW_MENU and
     * NOTIFICATION_FUNCTION read "url" from it.
     */
    public static String buildUrl(Context context, WebType webType, Bundle bundle) {
        StringBuilder url = new StringBuilder();
        switch (webType) {
            case RECHARGE://点击充值
            {
                url.append(WebViewUtil.buildParamUrl(LoginLinkProvider.payParams(context, bundle)));
            }
            break;
            case SELECT_RECHARGE://点击充值
            {
                url.append(WebViewUtil.buildParamUrl(LoginLinkProvider.selectRechargeParams(context, bundle)));
            }


            break;

            case FAQ://点击 FAQ 按钮
            {
                url.append(WebViewUtil.buildParamUrl(LoginLinkProvider.faqParams()));
            }
            break;
            case ACCOUNT://点击 账户中心
            {
                // The account home page goes through userCenterParams, which also tracks the
                // user-center open event.
                String homeUrl = BaseUrlManager.getInstance().getUrl(3, "platform/passport.html#/home");
                url.append(WebViewUtil.buildParamUrl(LoginLinkProvider.userCenterParams(homeUrl)));

            }
            break;

            case NOTIFICATION_FUNCTION://消息促活
            {
                url.append(WebViewUtil.buildParamUrl(LoginLinkProvider.notificationParams(context, bundle)));
            }
            break;

            case FLOATVIEW_MENU:
            {
                url.append(WebViewUtil.buildParamUrl(LoginLinkProvider.floatMenuParams(context, bundle)));

            }
            break;
            case WRITE_USER_INFO:
            {
                url.append(WebViewUtil.buildParamUrl(LoginLinkProvider.registerProfileParams(context)));
            }
            break;
            default:
        }


        return url.toString();


    }

}
