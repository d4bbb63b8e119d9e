/*
 * Decorates another SDKApi so that login, binding, purchase, invite, share and server-report calls
 * are recorded with RiverDataMonitor before they are passed on. Each method does its tracking
 * first and then calls the same method on delegate, either directly or inside a Runnable handed to
 * TaskExecutor. Where an outcome is tracked, the caller's callback is replaced by one built by the
 * private factories below, which record the result code and forward the same code and map to the
 * original callback. Login and bind callbacks also go through wrapCallback, which ties them to the
 * Activity when ActivityTracker is enabled, and sqSDKInit is where ActivityTracker.init is called.
 */
package com.lanrato.riversdk.tracking2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.core.callback.ActivityBoundCallback;
import com.lanrato.riversdk.core.callback.OnGameActionCallback;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.ShowViewCallback;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.RoleData;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.monitor.constants.CallLoginType;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.share.SocialType;
import com.lanrato.riversdk.lifecycle.ActivityTracker;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds no state besides delegate; any per-call data lives in the PurchaseInfo, RoleData and
 * callback objects each method builds.
 */
public class SDKTrackingWrapper implements SDKApi {

    /**
     * Receives every call after tracking. The Bundle purchase and Bundle server-report methods
     * cast it to SDKApiImpl, so those two throw ClassCastException for any other implementation.
     */
    private final SDKApi delegate;

    public SDKTrackingWrapper(SDKApi delegate) {
        this.delegate = delegate;
    }

    /**
     * Lifecycle methods from here through setScreenOrientation are forwarded unchanged and
     * synchronously, with no tracking.
     */
    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        delegate.onActivityResult(activity, requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Activity activity) {
        delegate.onCreate(activity);
    }

    @Override
    public void onDestroy(Activity activity) {
        delegate.onDestroy(activity);
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        delegate.onNewIntent(activity, intent);
    }

    @Override
    public void onPause(Activity activity) {
        delegate.onPause(activity);
    }

    @Override
    public void onRestart(Activity activity) {
        delegate.onRestart(activity);
    }

    @Override
    public void onResume(Activity activity) {
        delegate.onResume(activity);
    }

    @Override
    public void onStart(Activity activity) {
        delegate.onStart(activity);
    }

    @Override
    public void onStop(Activity activity) {
        delegate.onStop(activity);
    }

    @Override
    public void setScreenOrientation(int orientation) {
        delegate.setScreenOrientation(orientation);
    }

    @Override
    public void sqSDKAutoLogin(final Activity activity, final SDKCallback callback) {
        // The call is recorded in this method before the Runnable is submitted, so the event is
        // logged whether or not the delegate ever reports a result.
        RiverDataMonitor.getInstance().trackCallLogin("auto_login");

        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // The tracking callback is built inside the Runnable with the same "auto_login"
                // key used for trackCallLogin above.
                delegate.sqSDKAutoLogin(activity, loginCallback(activity, "auto_login", callback));
            }
        });
    }

    /**
     * One key from CallLoginType.get(type) tags both the call event and, through bindCallback, the
     * later callback event.
     */
    @Override
    public void sqSDKBindPlatform(Activity activity, UserType type, SDKCallback callback) {
        // 埋点,统计绑定的账户类型
        RiverDataMonitor.getInstance().trackCallBind(CallLoginType.get(type));

        // Unlike sqSDKUnbindPlatform, which passes its callback straight through, binding wraps
        // the callback so every outcome is recorded.
        delegate.sqSDKBindPlatform(activity, type, bindCallback(activity,CallLoginType.get(type),callback));
    }

    @Override
    public void sqSDKExitGame(final Activity activity, final SDKCallback callback) {
        // Exit is only moved onto TaskExecutor; nothing is tracked and the caller's callback goes
        // to the delegate unchanged.
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                delegate.sqSDKExitGame(activity, callback);
            }
        });
    }

    /**
     * This method and the other untracked getters below forward synchronously with the caller's
     * own callback.
     */
    @Override
    public void sqSDKFBInGameFriendInfo(Activity activity, SDKCallback callback) {
        delegate.sqSDKFBInGameFriendInfo(activity, callback);
    }

    @Override
    public void sqSDKGetButtonList(Activity activity, SDKCallback callback) {
        delegate.sqSDKGetButtonList(activity, callback);
    }

    @Override
    public void sqSDKGetDeepLinkData(Activity activity, Intent intent, SDKCallback callback) {
        delegate.sqSDKGetDeepLinkData(activity, intent, callback);
    }

    @Override
    public void sqSDKGetFirebaseToken(Activity activity, SDKCallback callback) {
        delegate.sqSDKGetFirebaseToken(activity, callback);
    }

    @Override
    @Deprecated
    public void sqSDKInAppPurchase(Activity activity, String roleId, String roleName, String roleLevel, String serverId, String productId, String cpOrderId, String remark, SDKCallback callback) {
        // PurchaseInfo is built here only to record the call. This overload hands the caller's
        // callback to the delegate as is, so trackPurchaseSuccess is not reached through it.
        PurchaseInfo purchaseInfo = new PurchaseInfo(roleId, roleName, roleLevel, serverId, productId, cpOrderId, remark);
        RiverDataMonitor.getInstance().trackCallPurchase(purchaseInfo);

        delegate.sqSDKInAppPurchase(activity, roleId, roleName, roleLevel, serverId, productId, cpOrderId, remark, callback);
    }

    @Override
    @Deprecated
    public void sqSDKInAppPurchase(Activity activity, String roleId, String roleName, String roleLevel, String serverId, String productId, String cpOrderId, String remark, int purchaseType, SDKCallback callback) {
        // purchaseType is added to the recorded info. The callback is wrapped, so a result code of
        // 1 also records trackPurchaseSuccess with this same PurchaseInfo instance.
        PurchaseInfo purchaseInfo = new PurchaseInfo(roleId, roleName, roleLevel, serverId, productId, cpOrderId, remark, purchaseType);
        RiverDataMonitor.getInstance().trackCallPurchase(purchaseInfo);

        delegate.sqSDKInAppPurchase(activity, roleId, roleName, roleLevel, serverId, productId, cpOrderId, remark, purchaseType, purchaseCallback(activity, purchaseInfo, callback));
    }

    @Override
    @Deprecated
    public void sqSDKInAppPurchase(Activity activity, String roleId, String roleName, String roleLevel, String serverId, String productId, String cpOrderId, String cpProductId, String remark, int purchaseType, SDKCallback callback) {
        // cpProductId sits between cpOrderId and remark in both the constructor and the delegate
        // call. Keeping the two argument orders identical keeps the recorded info matching the
        // forwarded purchase.
        PurchaseInfo purchaseInfo = new PurchaseInfo(roleId, roleName, roleLevel, serverId, productId, cpOrderId, cpProductId, remark, purchaseType);
        RiverDataMonitor.getInstance().trackCallPurchase(purchaseInfo);

        delegate.sqSDKInAppPurchase(activity, roleId, roleName, roleLevel, serverId, productId, cpOrderId, cpProductId, remark, purchaseType, purchaseCallback(activity, purchaseInfo, callback));
    }

    @Override
    public void sqSDKInAppPurchase(Activity activity, Bundle purchaseInfo, SDKCallback callback) {
        // The Bundle is converted through the concrete SDKApiImpl so the recorded info has the
        // same type as in the flat overloads. The original Bundle, not convertedInfo, goes to the
        // delegate.
        PurchaseInfo convertedInfo = ((SDKApiImpl) delegate).convertPurchaseInfo(purchaseInfo);
        RiverDataMonitor.getInstance().trackCallPurchase(convertedInfo);

        delegate.sqSDKInAppPurchase(activity, purchaseInfo, purchaseCallback(activity, convertedInfo, callback));
    }

    @Override
    public void sqSDKInit(Activity activity) {
        // ActivityTracker.init runs before the delegate's init. wrapCallback later consults
        // ActivityTracker.isEnabled to decide whether to bind login and bind callbacks to an
        // Activity.
        ActivityTracker.init(activity);

        delegate.sqSDKInit(activity);
    }

    @Override
    public void sqSDKInit(Activity activity, SDKCallback callback) {
        // This overload keeps the same order as the one without a callback; the init callback
        // itself is passed through untouched.
        ActivityTracker.init(activity);

        delegate.sqSDKInit(activity, callback);
    }

    @Override
    public void sqSDKInviteFBFriends(Activity activity, String title, String message, SDKCallback callback) {
        // 埋点,记录触发邀请好友action
        RiverDataMonitor.getInstance().trackInvite(SocialType.FACEBOOK_TYPE,"0");

        // The type is always FACEBOOK_TYPE here, matching the attempt recorded above, so the
        // attempt and success events carry the same SocialType.
        delegate.sqSDKInviteFBFriends(activity, title, message, inviteCallback(SocialType.FACEBOOK_TYPE, callback));
    }

    @Override
    public void sqSDKLogout(Context context, SDKCallback callback) {
        delegate.sqSDKLogout(context, callback);
    }

    @Override
    public void sqSDKOpenGameHelper(Activity activity) {
        delegate.sqSDKOpenGameHelper(activity);
    }

    @Override
    public void sqSDKOpenLink(final Activity activity,final String url,final ShowViewCallback callback) {
        // Opening a link, like the FAQ, notice, chat, user-centre and bind-centre screens below,
        // only moves the delegate call onto TaskExecutor; the ShowViewCallback is passed
        // unchanged.
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                delegate.sqSDKOpenLink(activity, url, callback);
            }
        });
    }

    @Override
    public void sqSDKOpenWebFloatView(final Activity activity, final String position, final String width, final String height) {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                delegate.sqSDKOpenWebFloatView(activity, position, width, height);
            }
        });
    }

    @Override
    public void sqSDKPlatformLogin(Activity activity, UserType type, SDKCallback callback) {
        // This key names the login source and is shared by the call event and the callback event.
        String callPlatformTypeKey = "";
        // Switching on a null type throws NullPointerException before anything is tracked. For
        // example, GOOGLE_TYPE yields "google" for both trackCallLogin and loginCallback, while
        // any constant not listed falls to default and keeps the key as initialised.
        switch (type) {
            case GOOGLE_TYPE:
                callPlatformTypeKey = "google";
                break;
            case FACEBOOK_TYPE:
                callPlatformTypeKey = "facebook";
                break;
            case TWITTER_TYPE:
                callPlatformTypeKey = "twitter";
                break;
            case ANYNOMOUS_TYPE:
                callPlatformTypeKey = "guest";
                break;
            case HUAWEI_TYPE:
                callPlatformTypeKey = "huawei";
                break;
            case NAVER_TYPE:
                callPlatformTypeKey = "naver";
                break;
            case LINE_TYPE:
                callPlatformTypeKey = "line";
                break;
            default:
                break;
        }
        // 埋点,记录调用登录接口
        RiverDataMonitor.getInstance().trackCallLogin(callPlatformTypeKey);

        delegate.sqSDKPlatformLogin(activity, type, loginCallback(activity, callPlatformTypeKey, callback));
    }

    @Override
    public void sqSDKPresentFAQView(final Activity activity, final ShowViewCallback callback) {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                delegate.sqSDKPresentFAQView(activity, callback);
            }
        });
    }

    /**
     * Parameters are renamed from the interface's TwitterURL and notice_infoid but are passed to
     * the delegate in the same positions.
     */
    @Override
    public void sqSDKPresentFacebookSocialCenter(final Activity activity, final String twitterUrl, final String noticeInfoId, final String from) {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                delegate.sqSDKPresentFacebookSocialCenter(activity, twitterUrl, noticeInfoId, from);
            }
        });
    }

    @Override
    public void sqSDKPresentLocalFAQView(final Activity activity, final ShowViewCallback callback) {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                delegate.sqSDKPresentLocalFAQView(activity, callback);
            }
        });
    }

    @Override
    public void sqSDKPresentLoginView(Activity activity, SDKCallback callback) {
        // 埋点,记录调用登录视图
        RiverDataMonitor.getInstance().trackCallLogin("login_view");

        // The key "login_view" tags both the call event and the callback event, giving this entry
        // point a type distinct from auto_login and the platform keys.
        delegate.sqSDKPresentLoginView(activity, loginCallback(activity, "login_view", callback));
    }

    @Override
    public void sqSDKPresentNaverSDKMainView(final Activity activity) {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                delegate.sqSDKPresentNaverSDKMainView(activity);
            }
        });
    }

    @Override
    public void sqSDKPresentNoticeView(final Context context, final ShowViewCallback callback) {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                delegate.sqSDKPresentNoticeView(context, callback);
            }
        });
    }

    @Override
    public void sqSDKPresentOnlineChatView(final Activity activity) {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                delegate.sqSDKPresentOnlineChatView(activity);
            }
        });
    }

    @Override
    public void sqSDKPresentUserBindCenter(final Activity activity, final ShowViewCallback callback) {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                delegate.sqSDKPresentUserBindCenter(activity, callback);
            }
        });
    }

    @Override
    public void sqSDKPresentUserCenterView(final Activity activity, final ShowViewCallback callback) {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                delegate.sqSDKPresentUserCenterView(activity, callback);
            }
        });
    }

    @Override
    public void sqSDKReportCreateCharacterCode(Activity activity, String serverId, String roleId,
                                               String roleName) {
        // Character creation is forwarded without a RoleData event, unlike the server-report
        // overloads.
        delegate.sqSDKReportCreateCharacterCode(activity, serverId, roleId, roleName);
    }


    @Override
    public void sqSDKReportFacebookEvent(Context context, String eventName, double amount, String content) {
        delegate.sqSDKReportFacebookEvent(context, eventName, amount, content);
    }

    @Override
    public void sqSDKReportGoogleEvent(Context context, String eventName, String value) {
        delegate.sqSDKReportGoogleEvent(context, eventName, value);
    }

    @Override
    @Deprecated
    public void sqSDKReportServerCode(Activity activity, String serverId) {
        // This serverId-only form records nothing and calls the delegate synchronously, unlike the
        // two other overloads.
        delegate.sqSDKReportServerCode(activity, serverId);
    }

    @Override
    @Deprecated
    public void sqSDKReportServerCode(final Activity activity, String serverID, String productID, String ppl) {
        // 埋点,新增角色信息
        RoleData roleData = new RoleData(serverID, productID, ppl);
        // Role data is recorded before the Runnable is submitted, so this event always precedes
        // the start of the delegate's report.
        RiverDataMonitor.getInstance().trackAddServer(roleData);
        // 给游戏层接口传参
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // serverID, productID and ppl are captured by the Runnable without being declared
                // final; Java allows this because the method never reassigns them, which makes
                // them effectively final.
                delegate.sqSDKReportServerCode(activity, serverID, productID, ppl);
            }
        });

    }

    @Override
    public void sqSDKReportServerCode(final Activity activity, Bundle bundle) {
        // 埋点,新增角色信息
        RoleData roleData = ((SDKApiImpl) delegate).convertRoleData(bundle);
        // The RoleData recorded here comes from convertRoleData on the concrete delegate, while
        // the Bundle itself goes to the delegate unchanged.
        RiverDataMonitor.getInstance().trackAddServer(roleData);
        // 给游戏层接口传参
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                delegate.sqSDKReportServerCode(activity, bundle);
            }
        });
    }

    @Override
    @Deprecated
    public void sqSDKRequestGoogleSkuDetail(final Activity activity, final List<String> products, SDKCallback callback) {
        delegate.sqSDKRequestGoogleSkuDetail(activity, products, callback);
    }

    @Override
    public void sqSDKRequestGoogleSkuDetail(Activity activity, int productType, List<String> products, SDKCallback callback) {
        delegate.sqSDKRequestGoogleSkuDetail(activity, productType, products, callback);
    }

    @Override
    public void sqSDKSetAccountBindCallback(SDKCallback callback) {
        // Callback setters are forwarded as given and never pass through wrapCallback, so they are
        // not bound to an Activity even when ActivityTracker is enabled.
        delegate.sqSDKSetAccountBindCallback(callback);
    }

    @Override
    public void sqSDKSetAdChannelDataCallback(Activity activity, SDKCallback callback) {
        delegate.sqSDKSetAdChannelDataCallback(activity, callback);
    }

    @Override
    public void sqSDKSetGameActionCallback(OnGameActionCallback callback) {
        delegate.sqSDKSetGameActionCallback(callback);
    }

    @Override
    public void sqSDKSetGameVersion(String version) {
        delegate.sqSDKSetGameVersion(version);
    }

    @Override
    public void sqSDKSetLocalLanguage(Activity activity, int type) {
        delegate.sqSDKSetLocalLanguage(activity, type);
    }

    @Override
    public void sqSDKSetSwitchAccountCallback(SDKCallback callback) {
        delegate.sqSDKSetSwitchAccountCallback(callback);
    }

    @Override
    public void sqSDKShareToSocialAPP(final Activity activity, final SocialType type, final String msg, final String imagPath, final Uri localImage, final SDKCallback callback) {

        // 埋点,记录触发分享action
        RiverDataMonitor.getInstance().trackShare(type, "0");

        // The attempt is recorded with "0" before the task is queued. shareCallback is created
        // inside the Runnable and adds "1" for the same type on a result code of 1.
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                delegate.sqSDKShareToSocialAPP(activity, type, msg, imagPath, localImage, shareCallback(type, callback));
            }
        });
    }

    @Override
    public void sqSDKShareToSocialAPP(final Activity activity, final SocialType type, final String msg, final Uri localImage, final String URL, String quote, String description, final SDKCallback callback) {

        // 埋点,记录触发分享action
        RiverDataMonitor.getInstance().trackShare(type, "0");

        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // This overload is tracked the same way as the image-path one; only the share
                // content fields differ.
                delegate.sqSDKShareToSocialAPP(activity, type, msg, localImage, URL, quote, description, shareCallback(type, callback));
            }
        });
    }

    @Override
    public void sqSDKTrackGameEvent(String event, String particulars, String value) {
        delegate.sqSDKTrackGameEvent(event, particulars, value);
    }

    @Override
    public void sqSDKUnbindPlatform(Activity activity, UserType type, SDKCallback callback) {
        delegate.sqSDKUnbindPlatform(activity, type, callback);
    }

    @Override
    public boolean sqSDKhasLogin() {
        return delegate.sqSDKhasLogin();
    }

    /**
     * Returns an ActivityBoundCallback holding the callback and activity when ActivityTracker is
     * enabled, and the same callback object otherwise. loginCallback and bindCallback use it;
     * purchase, invite and share callbacks are not bound this way.
     */
    public SDKCallback wrapCallback(Activity activity, SDKCallback callback) {
        return ActivityTracker.isEnabled() ? new ActivityBoundCallback(callback, activity) : callback;
    }

    /**
     * 埋点,购买成功回调
     */
    private SDKCallback purchaseCallback(Activity activity, final PurchaseInfo purchaseInfo, final SDKCallback callback) {
        // A result code of 1 records trackPurchaseSuccess with the PurchaseInfo recorded at call
        // time, before the caller's callback runs. Every other code is forwarded with no event.
        return new SDKCallback() {
            @Override
            public void onResult(int code, Map<String, String> result) {
                if (code == 1) {
                    RiverDataMonitor.getInstance().trackPurchaseSuccess(purchaseInfo);
                }
                callback.onResult(code, result);
            }
        };
    }

    /**
     * 埋点,登录回调
     */
    private SDKCallback loginCallback(Activity activity, String type, final SDKCallback callback) {
        // The tracking callback is the object bound to the Activity by wrapCallback; the caller's
        // callback is called from inside it rather than bound separately.
        return wrapCallback(activity, new SDKCallback() {
            @Override
            public void onResult(int code, Map<String, String> result) {
                // 埋点,统计登录成功
                if (code == 1) {
                    // trackLoginSuccess receives a new empty map; no fields from result are copied
                    // into it.
                    Map<String, Object> params = new HashMap<>();
                    RiverDataMonitor.getInstance().trackLoginSuccess(params);
                }

                // 埋点,统计登陆回调结果
                Map<String, Object> loginCallBackInfo = new HashMap<>();
                // type is the key supplied by the method that built this callback, such as
                // "auto_login", "login_view" or a platform key like "google".
                loginCallBackInfo.put("type", type);
                // result must not be null for any result code, since userType and msg are read
                // from it unconditionally. A missing key puts null into the event.
                loginCallBackInfo.put("userType", result.get("userType"));
                // The raw result code is recorded for every outcome, so failures also reach
                // trackLoginCallback before the caller's callback runs.
                loginCallBackInfo.put("statusCode", code);
                loginCallBackInfo.put("msg", result.get("msg"));

                RiverDataMonitor.getInstance().trackLoginCallback(loginCallBackInfo);

                // The caller receives the same code and map object that the delegate passed in.
                callback.onResult(code, result);
            }
        });
    }

    /**
     * 埋点,绑定回调
     */
    private SDKCallback bindCallback(Activity activity, String type, final SDKCallback callback) {
        // This callback has the same shape as loginCallback but records no success event. result
        // is read for userType and msg on every code here as well, and then the same code and map
        // are forwarded.
        return wrapCallback(activity, new SDKCallback() {

            @Override
            public void onResult(int code, Map<String, String> result) {
                // 埋点,统计绑定回调结果
                Map<String, Object> bindCallBackInfo = new HashMap<>();
                bindCallBackInfo.put("type", type);
                bindCallBackInfo.put("userType", result.get("userType"));
                bindCallBackInfo.put("statusCode", code);
                bindCallBackInfo.put("msg", result.get("msg"));

                RiverDataMonitor.getInstance().trackBindCallback(bindCallBackInfo);


                callback.onResult(code, result);
            }
        });
    }

    /**
     * 埋点。邀请好友成功回调
     */
    private SDKCallback inviteCallback(final SocialType type, final SDKCallback callback) {
        // Unlike the purchase and login callbacks, this one calls the caller's callback first and
        // records the success event afterwards, so an exception thrown by the caller's callback
        // means the "1" invite event is not recorded.
        return new SDKCallback() {
            @Override
            public void onResult(int code, Map<String, String> result) {

                callback.onResult(code, result);
                if (code == 1) {
                    // 埋点
                    RiverDataMonitor.getInstance().trackInvite(type, "1");
                }


            }
        };
    }

    /**
     * 埋点,分享回调
     */
    private SDKCallback shareCallback(final SocialType type, final SDKCallback callback) {
        // This follows the same order as inviteCallback: the caller's callback first, then
        // trackShare with "1" only when the code is 1.
        return new SDKCallback() {
            @Override
            public void onResult(int code, Map<String, String> result) {

                callback.onResult(code, result);
                // 分享成功
                if (code == 1) {
                    // 埋点
                    RiverDataMonitor.getInstance().trackShare(type, "1");
                }

            }
        };
    }
}
