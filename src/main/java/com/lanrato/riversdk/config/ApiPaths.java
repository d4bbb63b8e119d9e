/*
 * Holds the string constants the overseas SDK uses to name server request paths, web page routes
 * with hash fragments, and distribution channel names. Every field in this interface is implicitly
 * public, static and final, so any class can read it as ApiPaths.NAME. None of the values carries
 * a scheme or host, so each is only a path or route relative to some base. The parent is the core
 * interface with the same simple name, which is why it is written fully qualified. Code that
 * refers to this interface sees both sets of constants, and a field declared here with an
 * inherited name would hide the inherited one.
 */
package com.lanrato.riversdk.config;

/**
 * 海外sdk专用接口
 */
public interface ApiPaths extends com.lanrato.riversdk.core.constant.ApiPaths {

    /**
     * 用户服务条款页面
     */
    public static final String TERMS_PAGE = "platform/terms.html#/";

    /**
     * 用户隐私协议
     */
    public static final String PRIVICY_PATH = "privicy";

    /**
     * 用户服务协议
     */
    public static final String SERVICE_PATH = "service";

    /**
     * game_message token 收集接口
     */
    public static final String GAME_MESSAGE_COLLECT_TOKEN_PATH = "game_message/collect_token";

    /**
     * game_message 打开次数记录接口
     */
    public static final String GAME_MESSAGE_OPEN_TIMES_PATH = "game_message/open_times";

    /**
     * SDK调用主要的接口
     */
    public static final String RIVER_SDK_EXECUTE_PATH = "river_sdk/execute";

    /**
     * 游戏校验接口
     */
    public static final String GAME_VERIFY_PATH = "game_verify";

    /**
     * ps.gif 接口
     */
    public static final String PS_GIF_PATH = "ps.gif";

    /**
     * 谷歌绑定
     */
    public static final String GOOGLE_SDK_BIND_PATH = "google/sdk_bind";

    /**
     * 登录接口
     */
    public static final String SDK_LOGIN_PATH = "login/sdk_login";

    /**
     * 谷歌登录
     */
    public static final String GOOGLE_SDK_LOGIN_PATH = "google/sdk_login";

    /**
     * VK绑定
     */
    public static final String VK_SDK_BIND_PATH = "vk/sdk_bind";

    /**
     * VK登录
     */
    public static final String VK_SDK_LOGIN_PATH = "vk/sdk_login";

    /**
     * Facebook绑定
     */
    public static final String FACEBOOK_SDK_BIND_PATH = "facebook/sdk_bind";

    /**
     * Facebook登录
     */
    public static final String FACEBOOK_SDK_LOGIN_PATH = "facebook/sdk_login";

    /**
     * Line绑定
     */
    public static final String LINE_SDK_BIND_PATH = "line/sdk_bind";

    /**
     * Line登录
     */
    public static final String LINE_SDK_LOGIN_PATH = "line/sdk_login";

    /**
     * HW登录
     */
    public static final String HW_SDK_LOGIN_PATH = "hw_login/sdk_login";

    /**
     * HW绑定
     */
    public static final String HW_SDK_BIND_PATH = "hw_login/sdk_bind";

    /**
     * Naver绑定
     */
    public static final String NAVER_SDK_BIND_PATH = "naver/sdk_bind";

    /**
     * Twitter绑定
     */
    public static final String TWITTER_SDK_BIND_PATH = "twitter/sdk_bind";

    /**
     * Naver登录
     */
    public static final String NAVER_SDK_LOGIN_PATH = "naver/sdk_login";

    /**
     * Twitter登录
     */
    public static final String TWITTER_SDK_LOGIN_PATH = "twitter/sdk_login";

    /**
     * 帐号注册接口
     */
    public static final String SDK_REGISTER_PATH = "register/sdk_register";


    /**
     * 自动登录接口
     */
    public static final String AUTO_LOGIN_SDK_PATH = "auto_login_v2/sdk_login";

    /**
     * 直接登录接口
     */
    public static final String DIRECT_LOGIN_PATH = "direct_login";

    /**
     * 添加服务器接口
     */
    public static final String ADD_SERVER_PATH = "add_server";

    /**
     * 安装页信息接口
     */
    public static final String INSTALL_INFO_PATH = "install_info";
    
    /**
     * 找回密码页面
     */
    public static final String FIND_PWD_PAGE = "platform/passport.html#/findPwd";

    /**
     * 游戏按钮点击回调接口
     */
    public static final String GAME_BUTTON_CLICK_CALLBACK_PATH = "gameButton/clickCallback";

    /**
     * 获取游戏按钮列表
     */
    public static final String GAME_BUTTON_LIST_PATH = "gameButton/buttonList";

    /**
     * WebView 拉取接口
     */
    public static final String WEBVIEW_OP_PULL_PATH = "webview_op/pull";

    /**
     * vn 页面
     */
    public static final String VN_PAGE = "vn.html";

    /**
     * 用户信息补全地址
     */
    public static final String COMPLETION_URL_PATH = "/center/user_info/completion_url";

    /**
     * 迁移码接口
     */
    public static final String MIGRATE_CODE_PATH = "migrate_code";

    /**
     * Google Play 支付
     */
    public static final String GOOGLE_PLAY_SUBMIT_PATH = "google_play/submit";
    /**
     * Google Play is the only store here with async variants of both the submit and the callback
     * path, next to the plain pair. Every other payment provider below follows the provider/submit
     * plus provider/callback pattern, with at most a suffix on the callback.
     */
    public static final String GOOGLE_PLAY_SUBMIT_ASYNC_PATH = "google_play/submitAsync";
    public static final String GOOGLE_PLAY_CALLBACK_PATH = "google_play/callback";
    public static final String GOOGLE_PLAY_CALLBACK_ASYNC_PATH = "google_play/callbackAsync";

    /**
     * One Store's callback path carries a _v5 suffix that its submit path lacks, so swapping the
     * last segment of one does not give the other.
     */
    public static final String ONE_STORE_SUBMIT_PATH = "one_store/submit";
    public static final String ONE_STORE_CALLBACK_PATH = "one_store/callback_v5";

    /**
     * Amazon uses the plain submit and callback pair with no version suffix or async variant.
     */
    public static final String AMAZON_SUBMIT_PATH = "amazon/submit";
    public static final String AMAZON_CALLBACK_PATH = "amazon/callback";

    /**
     * The DMM recibo payment paths sit under the dmm_recibo prefix, which is separate from the
     * dmm_emulator_login prefix used by the emulator login path just below.
     */
    public static final String DMM_RECIBO_SUBMIT_PATH = "dmm_recibo/submit";
    public static final String DMM_RECIBO_CALLBACK_PATH = "dmm_recibo/callback";

    /**
     * These payment paths use the hms prefix, while the HW login, bind and unbind paths use
     * hw_login, so the two groups cannot share a prefix string.
     */
    public static final String HMS_SUBMIT_PATH = "hms/submit";
    public static final String HMS_CALLBACK_PATH = "hms/callback";
    /**
     * This login path is grouped with the payment paths. It ends in emulator_login rather than the
     * sdk_login ending shared by the other login constants, so it cannot be built from them.
     */
    public static final String DMM_EMULATOR_LOGIN_PATH = "dmm_emulator_login/emulator_login";

    /**
     * Samsung follows the same plain submit and callback pattern as Amazon.
     */
    public static final String SAMSUNG_SUBMIT_PATH = "samsung/submit";
    public static final String SAMSUNG_CALLBACK_PATH = "samsung/callback";

    //渠道名称：37games
    public static final String GAMES37_CHANNEL = "37games";

    //渠道名称：GPassport
    public static final String GPASSPORT_CHANNEL = "gpassport";

    //渠道名称：GStore
    public static final String GSTORE_CHANNEL = "gstore";

    //渠道名称：GCollect
    public static final String GCOLLECT_CHANNEL = "gcollect";

    //渠道名称：GAbres
    public static final String GABRES_CHANNEL = "gabres";

    //渠道名称：GFBApps
    public static final String GFBAPPS_CHANNEL = "gfbapps";

    //渠道名称：GCollectData
    public static final String GCOLLECTDATA_CHANNEL = "gcollectdata";

    //渠道名称：Gsupport
    public static final String GSUPPORT_CHANNEL = "gsupport";

    // 渠道名称：GEventsApi
    public static final String GEVENTSAPI_CHANNEL = "geventsapi";

    // 渠道名称：vgm
    public static final String VGM_CHANNEL = "vgm";

    // Xxzglobal渠道
    public static final String XXZGLOBAL_CHANNEL = "xxzglobal";

    // Olgamevn渠道
    public static final String OLGAMEVN_CHANNEL = "olgamevn";

    // Supergamesky渠道
    public static final String SUPERGAMESKY_CHANNEL = "supergamesky";

    // Superfastgame渠道
    public static final String SUPERFASTGAME_CHANNEL = "superfastgame";

    // center service privicy middle page
    public static final String CENTER_SERVICE_PRIVICY_PATH = "center/servicePrivicy/service";

    // center privicy middle page
    public static final String CENTER_PRIVICY_PATH = "center/servicePrivicy/privicy";

    //前往商城选择界面
    public static final String STORE_SELECT_PAGE = "platform/store.html#/select";

    // 客服列表页
    public static final String SUPPORT_LIST_PAGE = "platform/support.html#/mylist";

    // 注册与资料页
    public static final String REGIST_PROFILE_PAGE = "platform/passport.html#/registProfile";

    // 商城支付页
    public static final String STORE_PAY_PAGE = "platform/store.html#/pay";

    // Install service page
    public static final String INSTALL_SERVICE_PAGE = "platform/passport.html#/installService";

    // 通行证主页
    public static final String PASSPORT_HOME_PAGE = "platform/passport.html#/home";

    /**
     * login/dirLogin shares the login/ prefix with SDK_LOGIN_PATH but is a different string from
     * DIRECT_LOGIN_PATH, so the two direct-login constants are not interchangeable.
     */
    public static final String STARTUP_LOGIN_CV_PATH = "startup_login_cv";
    public static final String DIR_LOGIN_PATH = "login/dirLogin";

    /**
     * The trailing 2 is part of the path itself and must be sent exactly as written.
     */
    public static final String IS_MOBILE_OPEN_PATH = "isMobileOpen2";
    
    /**
     * 初始化拉取tca数据接口
     */
    public static final String SDK_INIT_CHECK_TCA_PATH = "sdkInit/checkTca";
    
    /**
     * 创建角色接口
     */
    public static final String CREATE_CHARACTER_PATH = "create_character";

    /**
     * 硬件信息上传接口
     */
    public static final String HARDWARE_REPORT_PATH = "hardware/report";

    /**
     * 谷歌解绑
     */
    public static final String GOOGLE_SDK_UNBIND_PATH = "google/sdk_unbind";

    /**
     * Facebook解绑
     */
    public static final String FACEBOOK_SDK_UNBIND_PATH = "facebook/sdk_unbind";

    /**
     * Twitter解绑
     */
    public static final String TWITTER_SDK_UNBIND_PATH = "twitter/sdk_unbind";

    /**
     * Line解绑
     */
    public static final String LINE_SDK_UNBIND_PATH = "line/sdk_unbind";

    /**
     * Naver解绑
     */
    public static final String NAVER_SDK_UNBIND_PATH = "naver/sdk_unbind";

    /**
     * HW解绑
     */
    public static final String HW_SDK_UNBIND_PATH = "hw_login/sdk_unbind";
}
