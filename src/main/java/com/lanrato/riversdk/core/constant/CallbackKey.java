/*
 * Defines the JSON key names that callbacks to the game use, as public static final strings
 * grouped by feature: common fields, init, login, pay, ban, error and social data. The values are
 * case-sensitive JSON keys and mix conventions: camelCase in most groups, snake_case in the init
 * group and one all-capitals key. Each constant is therefore the exact spelling a reader of the
 * callback JSON must match.
 */
package com.lanrato.riversdk.core.constant;

/**
 * 游戏接口回调中按照文档中json key约定提供了定义字段的静态常量
 */
public final class CallbackKey {

    //Common
    public static final String UINIQUEID = "uniqueId";
    /**
     * A key in the callback JSON must match these values character for character, because JSON
     * object keys are case-sensitive; for example "channelId" and "channelid" are different keys.
     */
    public static final String AFID = "afid";
    public static final String GID = "gid";
    public static final String PID = "pid";
    public static final String CHANNELID = "channelId";
    public static final String GAMECODE = "gameCode";
    public static final String PTCODE = "ptCode";
    public static final String DEV = "device";
    public static final String TIMESTAMP = "timeStamp";
    public static final String SIGN = "sign";
    public static final String AREA = "area";
    public static final String EXT = "ext";
    public static final String MSG = "msg";

    // init
    public static final String TW_NAME = "tw_name";
    /**
     * Unlike the camelCase groups, the init keys are snake_case, such as "is_fb_bind", so code
     * reading init callbacks cannot derive them from the login or pay spelling.
     */
    public static final String GP_NAME = "gp_name";
    public static final String FB_NAME = "fb_name";
    public static final String LINE_NAME = "line_name";
    public static final String NAVER_NAME = "naver_name";
    public static final String UPGRADE_NAME = "upgrade_name";
    public static final String IS_TW_BIND = "is_tw_bind";
    public static final String IS_FB_BIND = "is_fb_bind";
    public static final String IS_GP_BIND = "is_gp_bind";
    public static final String IS_LINE_BIND = "is_line_bind";
    public static final String IS_NAVER_BIND = "is_naver_bind";
    public static final String IS_UPGRADE = "is_upgrade";

    //login
    public static final String USERID = "userId";
    public static final String USERTYPE = "userType";
    public static final String LOGIN_ACCOUNT = "loginAccount";
    /**
     * The only all-capitals value in this class; a lookup with "sid" or "Sid" would miss it.
     */
    public static final String SID = "SID";

    //pay
    public static final String SDK_ORDER_ID = "sdkOrderId";
    public static final String CO_ORDER_ID = "coOrderId";
    public static final String CP_ORDER_ID = "cpOrderId";
    public static final String PRODUCTID = "productId";
    public static final String CP_PRODUCTID = "cpProductId";
    public static final String PACKAGENAME = "packageName";
    public static final String SDK_TRANS_ID = "sdkTransId";
    public static final String PURCHASE_STEP = "purchaseStep";
    public static final String REMARK = "remark";

    //ban
    public static final String ACCOUNT_BAN = "accountBan";
    /**
     * Ban keys sit beside ACCOUNT_BAN and are read from the same callback object when an account
     * is banned.
     */
    public static final String BAN_START_DATE = "banStartDate";
    public static final String BAN_REASON = "banReason";

    // error
    public static final String ERROR_CODE = "errorCode";
    public static final String ERROR_MSG = "errorMsg";
    public static final String OTHER_CODE = "otherCode";

    // socialmedia
    public static final String FB_ID = "fbid";
    /**
     * The constant names carry a prefix that the values lack, so the actual keys are plain words
     * such as "picture" and "accessToken", not prefixed ones.
     */
    public static final String FB_PICTURE = "picture";
    public static final String FB_TOKEN = "accessToken";
    public static final String FB_FRIENDS_INFO = "friendsInfo";
    public static final String FB_FRIENDSID = "friendsId";
    public static final String POSTID = "postId";
    public static final String IS_LOGOUT = "isLogout";

    // fcmToken
    public static final String FCM_TOKEN = "fcmToken";

    // fromPreRegister
    public static final String FROM_PRE_REGISTER = "fromPreRegister";
}
