/*
 * Collects the key names used in request and response payloads, as public static final strings.
 * The same concept often appears under several spellings, and each spelling is its own constant:
 * "ERROR_CODE", "error_code" and "ERROR_CODE_V2"; "RESULT" and "result"; "VERSION" and "version";
 * "RULE_STYLE" and "ruleStyle". Code must therefore pick the constant whose exact spelling the
 * payload in hand uses. Two constants share the value "ID", and several values repeat keys defined
 * in CallbackKey, such as "SID" and "sdkOrderId". A rename of a value here therefore does not
 * propagate to those other constants.
 */
package com.lanrato.riversdk.core.constant;

public class ParamKeys {
    /** 接口共同的请求响应参数 */
    public static final String APP_SCORE_KEY = "appScore";
    /**
     * Three spellings of the error code exist. Code that reads a response has to know which one
     * that response uses, because a lookup of "ERROR_CODE" does not find "error_code".
     */
    public static final String ERROR_CODE_KEY = "ERROR_CODE";
    public static final String ERROR_CODE_LOWER_KEY = "error_code";
    public static final String ERROR_CODE_V2_KEY = "ERROR_CODE_V2";
    public static final String MSG_KEY = "msg";
    public static final String DATA_KEY = "data";
    /**
     * The timestamp key is all capitals, while the neighbouring device and sign keys are lower
     * case. A payload that carries all three mixes both styles.
     */
    public static final String TIMESTAMP_KEY = "TIMESTAMP";
    public static final String DEVICE_KEY = "device";
    public static final String SIGN_KEY = "sign";
    public static final String CODE_KEY = "code";

    public static final String URL_KEY = "url";

    public static final String RESULT_KEY = "result";

    public static final String CONFIG_KEY = "config";

    public static final String SDK_POPUP_KEY = "sdkPopup";
    public static final String IS_ALLOWED_KEY = "isAllowed";
    /**
     * Distinct from VERSION_KEY, whose value is "VERSION". The two keys never match each other in
     * a case-sensitive lookup.
     */
    public static final String VERSION_TEXT_KEY = "version";

    /**
     * The four token keys differ only in their final letter. Swapping two of them compiles without
     * error but reads or writes the wrong field.
     */
    public static final String TOKEN_Z_KEY = "token_z";

    public static final String TOKEN_D_KEY = "token_d";

    public static final String TOKEN_U_KEY = "token_u";

    public static final String TOKEN_V_KEY = "token_v";

    public static final String DEVICE_LEGALITY_KEY = "deviceLegality";

    public static final String PACKAGE_INTEGRITY_KEY = "packageIntegrity";

    /**
     * From here most values are upper snake case. They match only payload fields spelled that way,
     * not the camelCase forms used elsewhere in this class.
     */
    public static final String ZA_STATE_KEY = "ZA_STATE";
    public static final String GAME_TOKEN_KEY = "GAME_TOKEN";
    public static final String WEB_VIEW_TOKEN_KEY = "WEB_VIEW_TOKEN";
    public static final String TOKEN_KEY = "token";
    public static final String USER_TYPE_KEY = "USER_TYPE";
    public static final String LOGIN_TOKEN_KEY = "LOGIN_TOKEN";
    public static final String POPUP_BTN_TEXT_KEY = "POPUP_BTN_TEXT";
    public static final String POPUP_BTN_URL_KEY = "POPUP_BTN_URL";
    public static final String NEED_POPUP_KEY = "NEED_POPUP";
    public static final String IS_UPGRADE_KEY = "IS_UPGRADE";
    public static final String UPGRADE_NAME_KEY = "UPGRADE_NAME";
    public static final String REMARK_KEY ="REMARK";
    public static final String IS_BINDING_KEY = "IS_BINDING";
    public static final String NEED_COMPLETE_KEY = "NEED_COMPLETE";
    //Google 登录
    public static final String GP_ACCOUNT_KEY = "GP_ACCOUNT";
    public static final String GP_NAME_KEY = "GP_NAME";
    public static final String IS_BIND_GP_KEY = "IS_BIND_GP";

    public static final String SHOW_TOAST_KEY = "SHOW_TOAST";

    //Facebook 登录
    public static final String FB_ACCOUNT_KEY = "FB_ACCOUNT";
    public static final String FB_NAME_KEY = "FB_NAME";
    public static final String IS_BIND_FB_KEY = "IS_BIND_FB";

    //Twitter 登录
    public static final String TW_ACCOUNT_KEY = "TW_ACCOUNT";
    public static final String TW_NAME_KEY = "TW_NAME";
    public static final String IS_BIND_TW_KEY = "IS_BIND_TW";

    //Mail
    public static final String EMAIL_KEY = "EMAIL";

    public static final String SHOW_RED_POINT_KEY="SHOW_RED_POINT";
    /**
     * Lower camelCase, although it sits among upper-case keys.
     */
    public static final String IS_CONTINUE_KEY = "isContinue";
    // 功能列表
    public static final String FUNCTION_LISTS_KEY = "function_lists";
    /**
     * Has the same value, "ID", as ID_LOOKUP_KEY. Both constants address the same field in
     * whatever object they are applied to, so changing one value silently splits them.
     */
    public static final String FEATURE_ID_KEY = "ID";
    public static final String FUNCTION_NAME_KEY = "FUNCTION_NAME";
    public static final String FUNCTION_ICON_KEY = "FUNCTION_ICON";
    public static final String FUNCTION_OPEN_KEY = "FUNCTION_OPEN";
    public static final String ROLE_LEVEL_LIMIT_KEY = "ROLE_LEVEL_LIMIT";
    public static final String SHOW_RED_TIME_KEY = "SHOW_RED_TIME";
    public static final String HAS_RED_POINT_KEY = "HAS_RED_POINT";
    public static final String SDK_STATE_KEY = "sdk_state";
    public static final String SDK_ICON_KEY = "sdk_icon";
    public static final String FUNCTION_CONFIG_ID_KEY = "FUNCTION_CONFIG_ID";

    public static final String APP_OWNER_KEY ="appOwner";
    public static final String REQUEST_ID_KEY = "requestId";
    public static final String FUNCTION_TYPE_KEY = "FUNCTION_TYPE";
    public static final String CUSTOM_DIALOG_KEY = "CUSTOM_DIALOG";
    public static final String GAME_BUTTON_KEY = "gameButton";
    public static final String RIVER_SDK_KEY = "riverSdk";
    public static final String FORWARD_LINK_KEY = "FORWARD_LINK";
    public static final String ACTIVITY_ID_KEY = "ACTIVITY_ID";

    /**
     * The camelCase twin of RULE_STYLE_KEY. Both exist because the value differs, "ruleStyle"
     * against "RULE_STYLE", depending on the payload.
     */
    public static final String RULE_STYLE_CAMEL_KEY = "ruleStyle";
    public static final String ANDROID_STATE_KEY = "ANDROID_STATE";
    public static final String IS_BIND_NAVER_KEY = "IS_BIND_NAVER";
    public static final String NAVER_ACCOUNT_KEY = "NAVER_ACCOUNT";
    public static final String NAVER_NAME_KEY = "NAVER_NAME";

    public static final String ANDROID_TERMS_STATE_KEY = "ANDROID_TERMS_STATE";
    public static final String IS_BIND_VK_KEY = "IS_BIND_VK";
    public static final String VK_ACCOUNT_KEY = "VK_ACCOUNT";
    public static final String VK_NAME_KEY = "VK_NAME";
    public static final String IS_BIND_HW_KEY = "IS_BIND_HW";
    public static final String HUAWEI_ACCOUNT_KEY = "HUAWEI_ACCOUNT";
    public static final String HUAWEI_NAME_KEY = "HUAWEI_NAME";
    public static final String IS_BIND_LINE_KEY = "IS_BIND_LINE";
    public static final String LINE_ACCOUNT_KEY = "LINE_ACCOUNT";
    public static final String LINE_NAME_KEY = "LINE_NAME";
    public static final String TA_LIST_KEY = "taList";
    public static final String MONEY_KEY = "money";

    /**
     * Upper case, whereas CallbackKey.AREA is "area". The request/response key and the callback
     * key are not interchangeable.
     */
    public static final String AREA_KEY = "AREA";
    public static final String PID_KEY = "PID";
    public static final String GAME_ID_KEY = "GAME_ID";
    public static final String BINDING_USER_KEY = "BINDING_USER";
    public static final String UID_KEY = "UID";
    public static final String ISLAST_KEY = "ISLAST";
    public static final String SID_KEY = "SID";
    public static final String ISLOGOUT_KEY = "ISLOGOUT";
    public static final String LOGIN_ACCOUNT_KEY = "LOGIN_ACCOUNT";

    /**
     * Distinct from RESULT_KEY, which is lower case "result". The constant name was chosen to keep
     * both.
     */
    public static final String RESULT_STATUS_KEY = "RESULT";
    /**
     * The order and product keys are camelCase, unlike the surrounding upper-case block, and
     * CP_ORDER_ID_KEY repeats CallbackKey.CP_ORDER_ID.
     */
    public static final String ORDER_ID_KEY = "orderId";
    public static final String CP_ORDER_ID_KEY = "cpOrderId";
    public static final String PRODUCT_ID_KEY = "productId";

    public static final String UPDATE_KEY = "UPDATE";
    public static final String DOMAIN_KEY = "domain";
    public static final String INNER_DOMAIN_KEY = "innerDomain";
    public static final String VERSION_KEY = "VERSION";
    public static final String BAN_START_DATE_KEY = "BAN_START_DATE";
    public static final String BAN_REASON_KEY = "BAN_REASON";

    public static final String LOGIN_UNIQUEID_KEY = "LOGIN_UNIQUEID";

    public static final String ACCOUNT_BAN_KEY = "ACCOUNT_BAN";
    public static final String DOWNLOAD_URL_KEY = "DOWNLOAD_URL";
    public static final String CO_ORDER_ID_KEY = "coOrderId";
    public static final String MERCHANT_NAME_KEY = "merchantName";
    public static final String RULE_STYLE_KEY = "RULE_STYLE";
    public static final String DISPLAY_NAME_KEY = "DISPLAY_NAME";
    /**
     * Same value as FEATURE_ID_KEY.
     */
    public static final String ID_LOOKUP_KEY = "ID";
    public static final String FIRST_PLAY_KEY = "FIRST_PLAY";
    public static final String TCA_KEY = "tca";
    public static final String SDK_LOG_KEY = "SDK_LOG";
    public static final String LOG_ID_KEY = "logId";

    /** 日志上传字段 */
    public static final String PARTS_KEY ="parts";
    /**
     * Singular and plural keys differ by one letter; "part" names one item, while "parts" names
     * the collection sent with an upload.
     */
    public static final String PART_KEY = "part";
    public static final String UPLOAD_ID_KEY ="uploadId";
    public static final String EXT_RESERVED_KEY ="extReserved";
    /**
     * Same value as CallbackKey.SDK_ORDER_ID.
     */
    public static final String SDK_ORDER_ID_KEY = "sdkOrderId";
}
