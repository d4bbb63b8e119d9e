/*
 * Holds the string keys shared across the SDK for configuration, account, login token, request and
 * purchase parameters. Every member is a public static final String compile-time constant, so the
 * class keeps no state and needs no call order. The string value, not the constant's name, is what
 * matches an entry in a map, bundle or payload, and keys are case-sensitive. The case of a value
 * differs by group: most camelCase names hold camelCase strings, upper-case names hold upper-case
 * strings, and a few hold snake_case strings.
 */
package com.lanrato.riversdk.h;

public class ParamConstants {

    /**
     * DEVICE is an upper-case name holding the lowercase string "device", so it does not follow
     * the upper-case pattern of the keys below.
     */
    public static final String DEVICE = "device";
    /**
     * sdkState and sdkIcon hold snake_case values, so lookups must use "sdk_state" and "sdk_icon",
     * not the constant names.
     */
    public static final String sdkState = "sdk_state";
    public static final String sdkIcon = "sdk_icon";
    public static final String riverSdk = "riverSdk";
    public static final String googleLoginLib = "googleLoginLib";
    public static final String sdkSecurityLevel = "sdkSecurityLevel";
    public static final String sdkUseParamsEncrypt = "sdkUseParamsEncrypt";
    public static final String purchaseMode = "purchaseMode";
    public static final String userMode = "userMode";
    public static final String showKoreanPreLoginView = "showKoreanPreLoginView";
    public static final String openSDKUpdate = "openSDKUpdate";
    public static final String openWebPreload = "openWebPreload";
    public static final String allowCloseLoginView="allowCloseLoginView";
    public static final String phoneAreaCodeList = "phoneAreaCodeList";
    public static final String thirdLoginList = "thirdLoginList";
    /**
     * The value is "function_lists" with an underscore, unlike the camelCase keys around it.
     */
    public static final String functionLists = "function_lists";
    public static final String sdkPopup = "sdkPopup";
    public static final String appLanguage = "appLanguage";
    public static final String sdkNetworkLatencyReport = "sdkNetworkLatencyReport";
    public static final String allowNetReportUrlPathList = "allowNetReportUrlPathList";
    public static final String blockNetReportUrlPathList = "blockNetReportUrlPathList";
    public static final String sdkFpConfig = "sdkFpConfig";
    public static final String floatLayer = "floatLayer";
    public static final String gameButton = "gameButton";
    public static final String taList = "taList";
    /**
     * "PROTOCOL_POPUP" and PROTOCOL_POPUP_SWITCH further down are two separate keys, even though
     * one name contains the other.
     */
    public static final String PROTOCOL_POPUP = "PROTOCOL_POPUP";

    public static final String collectPPAction = "collectPPAction";
    public static final String iaaConfig = "iaaConfig";
    public static final String showSDKLogo = "showSDKLogo";
    public static final String showSDKLoginCloseBtn = "showSDKLoginCloseBtn";
    public static final String tca = "tca";
    public static final String showBillingErrorDialog = "showBillingErrorDialog";
    public static final String showNotificationDialog = "showNotificationDialog";
    public static final String showWelcomeDialog = "showWelcomeDialog";
    public static final String SDK_LOG = "SDK_LOG";


    /**
     * From here on, upper-case names hold the same upper-case text as their values, so the name
     * and the key string match.
     */
    public static final String HAS_RED_POINT = "HAS_RED_POINT";
    public static final String UPDATE = "UPDATE";
    public static final String ID = "ID";
    public static final String AGREEMENT_URLS = "AGREEMENT_URLS";
    public static final String SHOW_TOAST = "SHOW_TOAST";
    public static final String CUSTOM_DIALOG = "CUSTOM_DIALOG";
    public static final String RULE_STYLE = "RULE_STYLE";
    public static final String WEB_VIEW_TOKEN = "WEB_VIEW_TOKEN";
    /**
     * FUNCTION_ID has the same value "ID" as ID, so a map written through one constant is read
     * through the other; storing both in one map keeps only the last write.
     */
    public static final String FUNCTION_ID = "ID";
    public static final String FUNCTION_CONFIG_ID = "FUNCTION_CONFIG_ID";
    public static final String FUNCTION_OPEN = "FUNCTION_OPEN";
    public static final String FORWARD_LINK = "FORWARD_LINK";
    public static final String FIRST_PLAY = "FIRST_PLAY";
    public static final String BINDING_USER = "BINDING_USER";
    public static final String IS_UPGRADE = "IS_UPGRADE";
    public static final String FUNCTION_ICON = "FUNCTION_ICON";
    public static final String DOWNLOAD_URL = "DOWNLOAD_URL";
    public static final String SHOW_RED_TIME = "SHOW_RED_TIME";
    public static final String ACTIVITY_ID = "ACTIVITY_ID";
    public static final String NEED_COMPLETE = "NEED_COMPLETE";
    public static final String UID = "UID";
    public static final String RESULT = "RESULT";
    public static final String EMAIL = "EMAIL";
    public static final String PROTOCOL_POPUP_SWITCH = "PROTOCOL_POPUP_SWITCH";
    public static final String ANDROID_STATE = "ANDROID_STATE";
    public static final String FUNCTION_NAME = "FUNCTION_NAME";
    public static final String DISPLAY_NAME = "DISPLAY_NAME";
    public static final String TIMESTAMP = "TIMESTAMP";
    public static final String SID = "SID";
    /**
     * Each bind flag is its own key, one for each provider. IS_BIND_THIRD and IS_BINDING are also
     * separate keys, and IS_BIND_PHONE and IS_BIND_EMAIL appear further down.
     */
    public static final String IS_BIND_THIRD = "IS_BIND_THIRD";
    public static final String IS_BIND_GP = "IS_BIND_GP";
    public static final String IS_BIND_FB = "IS_BIND_FB";
    public static final String IS_BIND_VK = "IS_BIND_VK";
    public static final String IS_BIND_PGS = "IS_BIND_PGS";
    public static final String IS_BIND_NAVER = "IS_BIND_NAVER";
    public static final String IS_BIND_TW = "IS_BIND_TW";
    public static final String IS_BIND_LINE = "IS_BIND_LINE";
    public static final String IS_BIND_HW = "IS_BIND_HW";
    public static final String IS_BINDING = "IS_BINDING";
    public static final String ANDROID_TERMS_STATE = "ANDROID_TERMS_STATE";
    public static final String FUNCTION_TYPE = "FUNCTION_TYPE";
    public static final String GAME_ID = "GAME_ID";
    public static final String GAME_TOKEN = "GAME_TOKEN";
    public static final String ISLAST = "ISLAST";
    public static final String ISLOGOUT = "ISLOGOUT";
    public static final String PID = "PID";
    public static final String REGISTER_TIME = "REGISTER_TIME";
    public static final String VERSION = "VERSION";
    public static final String USER_TYPE = "USER_TYPE";
    public static final String ORIGIN_USER_TYPE = "ORIGIN_USER_TYPE";
    public static final String REMARK = "REMARK";
    public static final String ACCOUNT_BAN = "ACCOUNT_BAN";
    public static final String BAN_START_DATE = "BAN_START_DATE";
    public static final String BAN_REASON = "BAN_REASON";
    public static final String IS_BIND_PHONE = "IS_BIND_PHONE";

    // =====================================================
    // ================= LOGIN TOKEN
    public static final String LOGIN_TOKEN = "LOGIN_TOKEN";
    public static final String LOGIN_ACCOUNT = "LOGIN_ACCOUNT";
    public static final String LOGIN_UNIQUEID = "LOGIN_UNIQUEID";

    // ================= ACCOUNT
    public static final String GP_NAME = "GP_NAME";
    public static final String FB_NAME = "FB_NAME";
    public static final String TW_NAME = "TW_NAME";
    public static final String LINE_NAME = "LINE_NAME";
    public static final String NAVER_NAME = "NAVER_NAME";
    public static final String HUAWEI_NAME = "HUAWEI_NAME";
    public static final String UPGRADE_NAME = "UPGRADE_NAME";
    public static final String VK_NAME = "VK_NAME";
    public static final String GP_ACCOUNT = "GP_ACCOUNT";
    public static final String FB_ACCOUNT = "FB_ACCOUNT";
    public static final String TW_ACCOUNT = "TW_ACCOUNT";
    public static final String LINE_ACCOUNT = "LINE_ACCOUNT";
    public static final String NAVER_ACCOUNT = "NAVER_ACCOUNT";
    public static final String HUAWEI_ACCOUNT = "HUAWEI_ACCOUNT";
    public static final String VK_ACCOUNT = "VK_ACCOUNT";

    public static final String ZA_STATE = "ZA_STATE";
    public static final String AREA = "AREA";

    public static final String POPUP_BTN_TEXT = "POPUP_BTN_TEXT";
    public static final String POPUP_BTN_URL = "POPUP_BTN_URL";
    public static final String NEED_POPUP="NEED_POPUP";
    /**
     * isContinue is a camelCase key among upper-case ones, so its value is "isContinue", not
     * "IS_CONTINUE".
     */
    public static final String isContinue = "isContinue";
    public static final String IS_BIND_EMAIL = "IS_BIND_EMAIL";

    // ================= Koreaian Age Level
    public static final String koreanAgeLevel = "koreanAgeLevel";

    // request status code
    public static final String errorCode = "error_code";
    /**
     * "error_code", "ERROR_CODE" and "ERROR_CODE_V2" are three different keys, so a value stored
     * under one is not found under the others.
     */
    public static final String ERROR_CODE = "ERROR_CODE";
    public static final String ERROR_CODE_V2 = "ERROR_CODE_V2";
    /**
     * Lowercase request and response keys; each value is the constant name in lowercase, for
     * example msg is "msg".
     */
    public static final String msg = "msg";
    public static final String data = "data";
    public static final String code = "code";
    public static final String result = "result";
    public static final String version = "version";
    public static final String part = "part";
    public static final String parts = "parts";
    public static final String url = "url";
    public static final String config = "config";
    public static final String logId = "logId";
    public static final String merchantName = "merchantName";
    public static final String brandTLD = "brandTLD";
    public static final String brandSLD = "brandSLD";
    public static final String domain = "domain";
    public static final String extReserved = "extReserved";
    public static final String token = "token";
    public static final String requestId = "requestId";
    public static final String sign = "sign";

    public static final String appOwner = "appOwner";
    /**
     * Both suffixes begin with an underscore, so joining signSuffix to the token key gives
     * "token_sign", and joining timestampSuffix gives "token_timestamp".
     */
    public static final String signSuffix = "_sign";
    public static final String timestampSuffix = "_timestamp";
    public static final String serverToken = "serverToken";

	// info upload param.
	public static final String uploadId = "uploadId";
	public static final String uploadRelateId = "uploadRelateId";
	public static final String money = "money";

	/**
	 * Cache keys; the two expiry keys are separate from the openProductCache and openLoginCache
	 * keys.
	 */
	public static final String productFileCacheExpiredTime = "productFileCacheExpiredTime";
    public static final String productMemoCacheExpiredTime  = "productMemoCacheExpiredTime";
    public static final String openProductCache  = "openProductCache";
    public static final String openLoginCache = "openLoginCache";

    // purchase param
    public static final String cpOrderId = "cpOrderId";
    public static final String productId = "productId";
    public static final String coOrderId = "coOrderId";

    /**
     * sdkOrderId and orderId are also separate keys; reading orderId does not return a value
     * stored under sdkOrderId.
     */
    public static final String sdkOrderId = "sdkOrderId";
    public static final String orderId = "orderId";
    public static final String deviceLegality = "deviceLegality";
    public static final String packageIntegrity = "packageIntegrity";
    public static final String appScore = "appScore";
    public static final String popupScore = "popupScore";
    public static final String isOldAggreed = "isOldAggreed";

    public static final String innerDomain = "innerDomain";

    public static final String giftCardProductIds = "giftCardProductIds";
    public static final String playPointsProductIds = "playPointsProductIds";

    // Pre Register Product Id
	public static final String preRegisterProductId = "preRegisterProductId";

	public static final String userCenterTag = "userCenterTag";

	public static final String isAllowed = "isAllowed";
	public static final String isShow = "isShow";

	public static final String SHOW_RED_POINT = "SHOW_RED_POINT";
	public static final String ROLE_LEVEL_LIMIT = "ROLE_LEVEL_LIMIT";


    /**
     * The token keys hold snake_case values, for example tokenD is "token_d", so lookups use the
     * underscore form.
     */
    public static final String tokenD = "token_d";
    public static final String tokenV = "token_v";
    public static final String tokenZ = "token_z";
    public static final String tokenU = "token_u";


    /**
     * These constants hold only key names; whatever value is stored under them comes from
     * elsewhere.
     */
    public static final String twConsumerKey = "twConsumerKey";
    public static final String twConsumerSecret = "twConsumerSecret";
    public static final String fbLoginType = "fbLoginType";
    public static final String twLoginType = "twLoginType";
    public static final String ruleStyle = "ruleStyle";
}
