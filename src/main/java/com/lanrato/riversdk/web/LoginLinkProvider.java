/*
 * Builds the query parameters and full addresses for the SDK's web pages, such as FAQ, user
 * center, purchase, float menu, notification, profile completion and legal pages. Most builders
 * follow the same steps. They start from commonBundle, which reads game, role, account and device
 * values from the config and account singletons. They add a "url" entry for the target page and
 * pass the bundle through RequestEntity.obtain to get a map, which WebViewUtil.buildParamUrl turns
 * into an address. Some page addresses are then wrapped by dirLoginParams, where they become the
 * "forward" value of a login request signed in buildLoginBundle. Every value is read at call time,
 * so each result reflects the account state current at that moment.
 */
package com.lanrato.riversdk.web;

import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.encrypt.CryptoUtil;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.common.utils.ActivityUtils;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.GlobalConfigHolder;
import com.lanrato.riversdk.core.model.AccountStore;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil;
import com.lanrato.riversdk.global.model.GlobalModelManager;
import com.lanrato.riversdk.attribution.AfIdProvider;
import com.lanrato.riversdk.url.BaseUrlManager;

import java.util.Map;

/**
 * 提供地址带参数
 */
public class LoginLinkProvider {
    public static final String TAG = "GlobalWebParamsWrapper";

    /**
     * Numeric login-type codes sent to pages as originUserType; 3 and 8 have no constant, and
     * OTHER_TYPE (4) is what originUserType reports for any user type not matched.
     */
    public static final int NORMAL_TYPE = 0;
    public static final int FACEBOOK_TYPE = 1;
    public static final int GOOGLE_TYPE = 2;
    public static final int OTHER_TYPE = 4;
    public static final int TWITTER_TYPE = 5;
    public static final int LINE_TYPE = 6;
    public static final int NAVER_TYPE = 7;
    public static final int HUAWEI_TYPE = 9;


    /**
     * Baseline parameters shared by most pages. Each call builds a new Bundle, so callers may add
     * or overwrite keys without affecting other calls. Keys include the product id as gameId,
     * account zone and country, server and role details, platform, attribution id, gpid, login
     * token and timestamp, the RiverSDK.DeepLink runtime value as sdkToken, a fresh timestamp and
     * the skin brand.
     */
    private static Bundle commonBundle() {
        String gameId = GlobalConfigHolder.getInstance().getConfigData().getStringData("PRODUCTID");
        String zone = AccountStore.getInstance().getZone();
        String country = GlobalConfigHolder.getInstance().getCountry();
        String serverId = AccountStore.getInstance().getServerId();
        String roleId = AccountStore.getInstance().getRoleId();
        String roleName = AccountStore.getInstance().getRoleName();
        String roleLevel = AccountStore.getInstance().getRoleLevel();
        String plat = GlobalConfigHolder.getInstance().getPlatform();
        String userName = "";
        String account =AccountStore.getInstance().getLoginAccount();
        String userId=AccountStore.getInstance().getUserId();
        String apps= AfIdProvider.getInstance().getAfId();
        String gpid = GlobalConfigHolder.getInstance().getGpid();
        // loginUID and userId below carry the same value under two keys.
        String loginUID = AccountStore.getInstance().getUserId();
        String loginSign = AccountStore.getInstance().getLoginToken();
        String loginTimestamp = AccountStore.getInstance().getLoginTimestamp();
        String sdkToken = GlobalConfigHolder.getInstance().getRuntimeData().getStringData("RiverSDK.DeepLink");
        String timeStamp = ActivityUtils.getTimestamp();
        Bundle requestBundle = new Bundle();
        // replace removes every occurrence of "MVFN:", not just a leading one; for example
        // "MVFN:abc" gives "abc". The unmodified account is still sent as loginAccount. This line
        // needs a non-null login account.
        userName = account.replace("MVFN:","");
        requestBundle.putString("devicePlate", plat);
        requestBundle.putString("gameId", gameId);
        requestBundle.putString("serverId", serverId);
        requestBundle.putString("roleId", roleId);
        requestBundle.putString("roleName", roleName);
        requestBundle.putString("roleLevel", roleLevel);
        requestBundle.putString("zone", zone);
        requestBundle.putString("country", country);
        requestBundle.putString("userName", userName);
        requestBundle.putString("apps", apps);
        requestBundle.putString("gpid", gpid);
        requestBundle.putString("loginUID", loginUID);
        requestBundle.putString("loginSign", loginSign);
        requestBundle.putString("loginTimestamp", loginTimestamp);
        requestBundle.putString("loginAccount", account);
        requestBundle.putString("userId",userId);
        requestBundle.putString("sdkToken", sdkToken);
        requestBundle.putString("timeStamp",timeStamp);
        requestBundle.putString("skinBrand", GlobalModelManager.getInstance().getSkinBrand());

        return requestBundle;
    }

    /**
     * 完善身份信息
     */
    public static Map<String, String> buildCompletionParams(String forwardURL) {
        // A signed login request aimed at completion_url on base 1; a non-empty forwardURL is
        // resolved and attached as the forward target.
        Bundle completionBundle = buildLoginBundle(BaseUrlManager.getInstance().getUrl(1, "/center/user_info/completion_url"), forwardURL);
        return RequestEntity.obtain(completionBundle);
    }

    /**
     * faq
     */
    public static Map<String, String> faqParams() {
        // The FAQ address with common parameters is built first, then becomes the forward target
        // of a dirLogin request, so the returned map is the login request carrying the FAQ URL
        // inside it.
        Bundle paramBundle = commonBundle();
        paramBundle.putString("url", BaseUrlManager.getInstance().getUrl(3, "platform/support.html#/mylist"));
        String newFAQUrl = WebViewUtil.buildParamUrl(RequestEntity.obtain(paramBundle));
        return dirLoginParams(newFAQUrl);
    }

    /**
     * faq
     */
    public static String faqUrl() {
        // Same FAQ address as faqParams, but returned directly without the dirLogin wrapper.
        Bundle paramBundle = commonBundle();
        paramBundle.putString("url", BaseUrlManager.getInstance().getUrl(3, "platform/support.html#/mylist"));
        return WebViewUtil.buildParamUrl(RequestEntity.obtain(paramBundle));
    }
    /**
     * 用户协议地址
     */
    public static String termsUrl() {
        // Returned bare, with no common parameters attached.
        return BaseUrlManager.getInstance().getUrl(3, "platform/terms.html#/");
    }

    public static String privacyUrl() {
        // The page path is appended to base 1 by plain concatenation, so the address is only
        // well-formed if getBaseUrl(1) ends with a separator.
        String root = BaseUrlManager.getInstance().getBaseUrl(1);
        Bundle paramBundle = commonBundle();
        paramBundle.putString("url", root + "center/servicePrivicy/privicy");
        paramBundle.putString("skinBrand", GlobalModelManager.getInstance().getSkinBrand());
        return WebViewUtil.buildParamUrl(RequestEntity.obtain(paramBundle));
    }

    public static String serviceUrl() {
        String root = BaseUrlManager.getInstance().getBaseUrl(1);
        Bundle paramBundle = commonBundle();
        paramBundle.putString("url", root + "center/servicePrivicy/service");
        paramBundle.putString("skinBrand", GlobalModelManager.getInstance().getSkinBrand());
        return WebViewUtil.buildParamUrl(RequestEntity.obtain(paramBundle));
    }

    /**
     *  隐私政策和服务协议单独处理
     */
    public static String privacyVnUrl() {
        // Fixed pages on base 3 with no parameters, unlike privacyUrl and serviceUrl, which carry
        // the common set.
        return BaseUrlManager.getInstance().getBaseUrl(3) + "privicy/vn.html";
    }
    public static String serviceVnUrl() {
        return BaseUrlManager.getInstance().getBaseUrl(3) + "service/vn.html";
    }

    /**
     * 查询忘记密码地址
     */
    public static String findPwdUrl() {
        // Goes through userCenterParams, so building this address also records a user-center
        // "open" event and adds customTag and originUserType.
        return WebViewUtil.buildParamUrl(userCenterParams(BaseUrlManager.getInstance().getUrl(3, "platform/passport.html#/findPwd")));
    }

    /**
     * install service 地址
     */
    public static String installServiceUrl() {
        // Common parameters plus the installService page on base 3; no login wrapper.
        String root = BaseUrlManager.getInstance().getBaseUrl(3);
        Bundle installBundle = commonBundle();
        installBundle.putString("url", root + "platform/passport.html#/installService");
        return WebViewUtil.buildParamUrl(RequestEntity.obtain(installBundle));
    }

    //用户中心链接
    public static Map<String, String> userCenterParams(String url) {
        // Tracked on every call, including when the map is only used to build findPwdUrl.
        RiverDataMonitor.getInstance().trackUserCenter("open");      //用户中心-来源,可根据originUserType判断

        Bundle userCenterBundle = commonBundle();
        // Replaces the timeStamp commonBundle stored with a newer reading.
        String timeStamp = ActivityUtils.getTimestamp();

        String customTag = GlobalConfigHolder.getInstance().getRuntimeData().getStringData("RiverSDK.CustomTag");
        // The key is added only for a non-empty runtime value, so pages see it absent rather than
        // blank.
        if(StringUtils.isNotEmpty(customTag)){
            userCenterBundle.putString("customTag",customTag);
        }
        userCenterBundle.putString("timeStamp", timeStamp);
        userCenterBundle.putString("url", url);
        userCenterBundle.putString("originUserType", String.valueOf(originUserType()));
        return RequestEntity.obtain(userCenterBundle);
    }


    //当前用户登录类型，对应返回给sdk的type值  0-游客(normal) 1-facebook 2-google  5-twitter 6-line 7-naver 9-huawei
    public static int originUserType() {
        // Each matched user type reports its own code from the constants above; anything else
        // falls to OTHER_TYPE, so the result is always one of 0, 1, 2, 4, 5, 6, 7 or 9.
        int originUserType = 0;
        UserType userType = AccountStore.getInstance().getUserType();
        switch (userType) {
            case NORMAL_TYPE:
                originUserType = NORMAL_TYPE;
                break;
            case FACEBOOK_TYPE:
                originUserType = FACEBOOK_TYPE;
                break;
            case GOOGLE_TYPE:
                originUserType = GOOGLE_TYPE;
                break;
            case TWITTER_TYPE:
                originUserType = TWITTER_TYPE;
                break;
            case LINE_TYPE:
                originUserType = LINE_TYPE;
                break;
            case NAVER_TYPE:
                originUserType = NAVER_TYPE;
                break;
            case HUAWEI_TYPE:
                originUserType = HUAWEI_TYPE;
                break;
            default:
                originUserType = OTHER_TYPE;
                break;
        }

        return originUserType;
    }

    //支付流程 带上支付链接和下单参数
    public static Map<String, String> payParams(Context context, Bundle bundle) {

        // Reads the PurchaseInfo stored under "purchase_info"; without it the cast yields null and
        // buildPurchaseBundle stops on its first getter.
        PurchaseInfo purchaseInfo = (PurchaseInfo) bundle.getSerializable("purchase_info");
        String appPayUrl = BaseUrlManager.getInstance().getUrl(3, "platform/store.html#/pay");
        // Not wrapped with dirLogin: the purchase parameters go straight to the pay page.
        return RequestEntity.obtain(buildPurchaseBundle(appPayUrl, purchaseInfo));
    }


    public static Map<String, String> selectRechargeParams(Context context, Bundle bundle) {
        PurchaseInfo purchaseInfo = (PurchaseInfo) bundle.getSerializable("purchase_info");

        // Same purchase parameters as payParams, aimed at the select page instead of pay.
        String appPayUrl = BaseUrlManager.getInstance().getUrl(3, "platform/store.html#/select");
        return RequestEntity.obtain(buildPurchaseBundle(appPayUrl, purchaseInfo));
    }

    //WebView浮点菜单
    public static Map<String, String> floatMenuParams(Context context, Bundle bundle) {
        // Adds float-menu keys on top of commonBundle. language and appLanguage both take the
        // account zone, origin, cid and scid are fixed to "sdk", and url is taken from the
        // caller's bundle. The resulting page address is then wrapped by dirLoginParams.
        Bundle paramBundle = commonBundle();
        String gameCode = GlobalConfigHolder.getInstance().getConfigData().getStringData("GAMECODE");
        String language = AccountStore.getInstance().getZone();
        String appLanguage = AccountStore.getInstance().getZone();
        String plat = GlobalConfigHolder.getInstance().getPlatform();
        paramBundle.putString("origin", "sdk");
        // Writes the same RiverSDK.DeepLink value commonBundle already stored under sdkToken.
        paramBundle.putString("sdkToken", GlobalConfigHolder.getInstance().getRuntimeData().getStringData("RiverSDK.DeepLink"));
        paramBundle.putString("gameCode", gameCode);
        paramBundle.putString("plat", plat);
        paramBundle.putString("language", language);
        paramBundle.putString("appLanguage", appLanguage);
        paramBundle.putString("cid", "sdk");
        paramBundle.putString("scid", "sdk");
        paramBundle.putString("url", bundle.getString("url"));

        String floatUrl = WebViewUtil.buildParamUrl(RequestEntity.obtain(paramBundle));

        return dirLoginParams(floatUrl);

    }

    //消息促活 地址带上 参数
    public static Map<String, String> notificationParams(Context context, Bundle bundle) {
        // Builds the same parameter set as floatMenuParams, with url from the caller's bundle, and
        // wraps it the same way with dirLoginParams.
        Bundle paramBundle = commonBundle();
        String gameCode = GlobalConfigHolder.getInstance().getConfigData().getStringData("GAMECODE");
        String language = AccountStore.getInstance().getZone();
        String appLanguage = AccountStore.getInstance().getZone();
        String plat = GlobalConfigHolder.getInstance().getPlatform();
        paramBundle.putString("origin", "sdk");
        paramBundle.putString("sdkToken", GlobalConfigHolder.getInstance().getRuntimeData().getStringData("RiverSDK.DeepLink"));
        paramBundle.putString("gameCode", gameCode);
        paramBundle.putString("plat", plat);
        paramBundle.putString("language", language);
        paramBundle.putString("appLanguage", appLanguage);
        paramBundle.putString("cid", "sdk");
        paramBundle.putString("scid", "sdk");
        paramBundle.putString("url", bundle.getString("url"));

        String notifyUrl = WebViewUtil.buildParamUrl(RequestEntity.obtain(paramBundle));

        return dirLoginParams(notifyUrl);
    }

    //注册称呼
    public static Map<String, String> registerProfileParams(Context context) {
        Bundle profileBundle = commonBundle();

        //免登录所需参数
        String timeStamp = ActivityUtils.getTimestamp();
        String loginName = AccountStore.getInstance().getLoginAccount();
        String passportKey = GlobalConfigHolder.getInstance().getConfigData().getStringData("PASSPORTKEY");
        // Page-level token: CryptoUtil digest of login name, timestamp and PASSPORTKEY
        // concatenated in that order. With login "u1" and timestamp "100", the input is "u1100"
        // followed by the key. The same timestamp is sent alongside, so a receiver can rebuild the
        // input.
        String token = CryptoUtil.digest(loginName + timeStamp + passportKey);
        profileBundle.putString("loginName", loginName);
        profileBundle.putString("token", token);
        profileBundle.putString("timeStamp", timeStamp);
        // A "?" is appended to the page address before it is used as the url value.
        String newUrl = BaseUrlManager.getInstance().getUrl(3, "platform/passport.html#/registProfile") + "?";

        profileBundle.putString("url", newUrl);
        newUrl = WebViewUtil.buildParamUrl(RequestEntity.obtain(profileBundle));
        // The profile page URL becomes forwardURL for buildCompletionParams, so the final map is a
        // signed request to completion_url that carries the profile page as its forward address.
        return buildCompletionParams(newUrl);
    }

    /**
     * The server and role fields from PurchaseInfo replace the ones commonBundle took from the
     * account, so the order's role data is what gets sent. A fresh timestamp also replaces the
     * common one. The order fields (product, cp order and product ids, remark, currency, amount
     * and description) are added as well.
     */
    private static Bundle buildPurchaseBundle(String url, PurchaseInfo purchaseInfo) {
        Bundle paramBundle = commonBundle();
        paramBundle.putString("url", url);
        paramBundle.putString("productId", purchaseInfo.getProductId());
        paramBundle.putString("serverId", purchaseInfo.getServerId());
        paramBundle.putString("roleId", purchaseInfo.getRoleId());
        paramBundle.putString("roleName", purchaseInfo.getRoleName());
        paramBundle.putString("roleLevel", purchaseInfo.getRoleLevel());
        paramBundle.putString("cpOrderId", purchaseInfo.getCpOrderId());
        paramBundle.putString("cpProductId", purchaseInfo.getCpProductId());
        paramBundle.putString("remark", purchaseInfo.getRemark());
        paramBundle.putString("tagCurrency", purchaseInfo.getTagCurrency());
        paramBundle.putString("tagMoney", purchaseInfo.getTagMoney());
        paramBundle.putString("productDesc", purchaseInfo.getProductDesc());
        paramBundle.putString("timeStamp", ActivityUtils.getTimestamp());
        return paramBundle;
    }

    /**
     * Common parameters plus any caller-given url, with no login wrapper.
     */
    public static String webUrl(String url) {
        Bundle paramBundle = commonBundle();
        paramBundle.putString("url", url);
        return WebViewUtil.buildParamUrl(RequestEntity.obtain(paramBundle));
    }

    public static String webUrl(String url, Bundle bundle) {
        Bundle paramBundle = commonBundle();
        paramBundle.putString("url", url);
        // putAll runs last, so any key in the caller's bundle, including url or timeStamp,
        // replaces the common value.
        paramBundle.putAll(bundle);
        return WebViewUtil.buildParamUrl(RequestEntity.obtain(paramBundle));
    }

    /**
     * Builds a signed login request without commonBundle; it carries only url, login name and
     * token, uid, sign, timestamp, zone, server id, game id and game code, plus forward when
     * present.
     */
    private static Bundle buildLoginBundle(String loginURL, String forwardURL) {
        // Only a non-empty forwardURL is resolved; null or empty skips both resolution and the
        // forward key.
        if (StringUtils.isNotEmpty(forwardURL)) {
            forwardURL = BaseUrlManager.getInstance().resolveUrl(forwardURL);
        }

        String gameId = GlobalConfigHolder.getInstance().getConfigData().getStringData("PRODUCTID");
        String gameCode = GlobalConfigHolder.getInstance().getConfigData().getStringData("GAMECODE");
        String secretKey = GlobalConfigHolder.getInstance().getConfigData().getStringData("SECRETKEY");
        String zone = AccountStore.getInstance().getZone();
        String serverId = AccountStore.getInstance().getServerId();
        String timeStamp = ActivityUtils.getTimestamp();
        String username = AccountStore.getInstance().getLoginAccount();
        String uid = AccountStore.getInstance().getUserId();
        String loginToken = AccountStore.getInstance().getLoginToken();
        GlobalConfigHolder.getInstance().getConfigData().getStringData("PASSPORTKEY");

        Bundle loginBundle = new Bundle();

        // The signature input is uid, login token, game code, timestamp and SECRETKEY concatenated
        // with no separator, in that order. Any change to the fields or their order changes the
        // sign value.
        String signBefore = uid + loginToken + gameCode + timeStamp + secretKey;
        String sign = CryptoUtil.digest(signBefore);

        loginBundle.putString("url", loginURL);
        loginBundle.putString("loginName", username);
        loginBundle.putString("loginToken", loginToken);
        loginBundle.putString("uid", uid);
        loginBundle.putString("sign", sign);
        loginBundle.putString("timeStamp", timeStamp);
        loginBundle.putString("zone", zone);
        loginBundle.putString("serverId", serverId);
        loginBundle.putString("gameId", gameId);
        loginBundle.putString("gameCode", gameCode);

        if (StringUtils.isNotEmpty(forwardURL)) {
            loginBundle.putString("forward", forwardURL);
        }
        return loginBundle;
    }

    /**
     * dirLogin 参数
     */
    public static Map<String, String> dirLoginParams(String bizPointURL) {
        // Targets login/dirLogin on base 1, with bizPointURL as the forward address.
        Bundle bundle = buildLoginBundle(BaseUrlManager.getInstance().getUrl(1, "login/dirLogin"), bizPointURL);
        return RequestEntity.obtain(bundle);
    }

    /**
     * 通过dirLogin的方式获取链接
     */
    public static String dirLoginUrl(String bizPointURL) {
        // The dirLogin request as a single address, built from the parameter map.
        return WebViewUtil.buildParamUrl(dirLoginParams(bizPointURL));
    }


    public static String dirLoginUrl() {
        // Empty forward means the request carries no forward key.
        return WebViewUtil.buildParamUrl(dirLoginParams(""));
    }
}
