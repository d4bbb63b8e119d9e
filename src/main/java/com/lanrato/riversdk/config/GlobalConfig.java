/*
 * Collects shared overseas SDK settings as static constants on top of BaseConfig: a log tag, the
 * fully qualified names of the login, purchase, web and JS classes, and storage paths. The class
 * names are kept as strings rather than class literals, so this class compiles without those
 * classes. EXTERNAL_STORAGE_ROOT and GAME_DATA_DIR are computed once, at class initialization, so
 * they stay fixed for the process.
 */
package com.lanrato.riversdk.config;

import android.os.Environment;

import com.lanrato.riversdk.core.constant.BaseConfig;

/**
 * 海外SDK公共配置相关
 */
public class GlobalConfig extends BaseConfig {

    /**
     * 日志 Tag
     */
    public static final String GLOBAL_TAG = "RiverSDK_GLOBAL";

    /**
     * 海外 登录界面
     */
    public static final String GLOBAL_LOGIN_VIEW_CLASS =
            "com.lanrato.riversdk.global.login.view.GlobalLoginContentView";

    /**
     * 海外 充值界面
     */
    public static final String GLOBAL_PURCHASE_VIEW_CLASS =
            "com.lanrato.riversdk.global.purchase.view.GlobalPurchaseView";

    /**
     * 海外 Web JS类
     */
    public static final String GLOBAL_JS_METHOD_CLASS =
            "com.lanrato.riversdk.global.webview.model.GlobalJSMethod";

    /**
     * 海外 WebViewActivity Presenter
     */
    public static final String WV_ACTIVITY_PRESENTER_CLASS =
            "com.lanrato.riversdk.global.webview.presenter.WVActivityPresenter";

    /**
     * 海外 Web 界面
     */
    public static final String GLOBAL_WEB_VIEW_CLASS =
            "com.lanrato.riversdk.global.webview.view.GlobalWebContentView";

    /**
     * Opaque fixed string that nothing in this class reads or transforms; copy it exactly.
     */
    public static final String PACKED_VALUE = "zixW*#cZ6R6#lGN1!vwY0!dZe#0nlVYSkkNHuraH!j9gg%YKxmM&o5QZPxTCD#e6";

    /**
     * 外部存储根目录
     */
    public static final String EXTERNAL_STORAGE_ROOT = Environment.getExternalStorageDirectory()
            .getAbsolutePath();
    /**
     * 游戏数据目录
     */
    public static final String GAME_DATA_DIR = EXTERNAL_STORAGE_ROOT + "/Android/data/global37";

    public static final String SDK_CTRL_NAME = "sdkCtrl";
}
