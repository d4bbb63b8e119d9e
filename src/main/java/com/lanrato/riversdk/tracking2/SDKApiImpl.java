/*
 * Serves the game's SDK calls by handing each to one of the SDK's managers: login, bind and logout
 * go to GlobalLoginManager, purchases to the subclass's purchase business, pages to SDKWebPages,
 * reports to the reporters and shares to ShareManager. SDKCallbackInstance keeps callbacks the
 * game registers by type, and bind and logout read them back, so an account-bind or switch-account
 * callback set once also hears later results. Lifecycle calls record the current activity and pass
 * each step on to FacebookSocial's presenters. Login-related calls are posted to the UI thread and
 * answer through loginResult.
 */
package com.lanrato.riversdk.tracking2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.callback.OnGameActionCallback;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.callback.ShowViewCallback;
import com.lanrato.riversdk.core.constant.CallbackKey;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.DataBundle;
import com.lanrato.riversdk.core.model.RoleData;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.share.ShareManager;
import com.lanrato.riversdk.core.share.SocialType;
import com.lanrato.riversdk.g4.ShareAwardHandler;
import com.lanrato.riversdk.g4.ShareHandlerBase;
import com.lanrato.riversdk.gamebutton.GameButtonManager;
import com.lanrato.riversdk.global.purchase.manager.sync.PurchaseSyncManager;
import com.lanrato.riversdk.conversion.ConversionHandler;
import com.lanrato.riversdk.core.firebase.FirebaseCallback;
import com.lanrato.riversdk.core.firebase.FirebaseHelper;
import com.lanrato.riversdk.core.model.AccountStore;
import com.lanrato.riversdk.core.model.GlobalConfigHolder;
import com.lanrato.riversdk.core.monitor.AppEventReporter;
import com.lanrato.riversdk.core.monitor.GameRoleReporter;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.globallogin.GlobalLoginDao;
import com.lanrato.riversdk.lifecycle.ActivityCallbacks;
import com.lanrato.riversdk.login.GlobalLoginManager;
import com.lanrato.riversdk.sharemodel.ShareContent;
import com.lanrato.riversdk.social.FacebookSocial;
import com.lanrato.riversdk.web.SDKWebPages;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/**
 * The SDK's implementation of every SDKApi call, over the SDK's managers. Region builds (GlobalSDKApi) add the
 * init-time services and start the init task queue.
 */
public abstract class SDKApiImpl implements SDKApi {
    private static final String TAG = "SDKApiImpl";

    /** Runs the award shares (sqSDKShareToSocialAPP on a network with a sender) and takes their activity results. */
    private final ShareHandlerBase shareAwardHandler = new ShareAwardHandler();

    /** Runs the init task queue for the application context. */
    protected abstract void startInitTasks(Context context);

    /** The purchase business: orders, the store and delivery. */
    protected abstract PurchaseSyncManager getPurchaseBusiness();

    /**
     * The purchase the game described in a Bundle: purchaseType (int, 1 when absent), roleId,
     * roleName, roleLevel, serverId, productId, cpOrderId, and the optional cpProductId, remark,
     * tagCurrency, tagMoney and productDesc ("" when absent).
     */
    public PurchaseInfo convertPurchaseInfo(Bundle bundle) {
        // Bundle.getString returns null for a missing key, so the required fields pass through as
        // null; only the optional ones get "". A Bundle holding just productId gives purchaseType
        // 1, cpProductId "" and roleId null.
        PurchaseInfo purchaseInfo = new PurchaseInfo(bundle.getString("roleId"), bundle.getString("roleName"),
                bundle.getString("roleLevel"), bundle.getString("serverId"), bundle.getString("productId"),
                bundle.getString("cpOrderId"), bundle.getString("cpProductId", ""), bundle.getString("remark", ""),
                bundle.getInt("purchaseType", 1));
        purchaseInfo.setTagCurrency(bundle.getString("tagCurrency", ""));
        purchaseInfo.setTagMoney(bundle.getString("tagMoney", ""));
        purchaseInfo.setProductDesc(bundle.getString("productDesc", ""));
        return purchaseInfo;
    }

    /**
     * The role the game described in a Bundle: serverCode, roleId, roleName, roleLevel,
     * castleLevel, and the optional vipLevel and diamonds (null when absent).
     */
    public RoleData convertRoleData(Bundle bundle) {
        RoleData roleData = new RoleData();
        // The server id comes from the key serverCode, not serverId as in convertPurchaseInfo, so
        // a purchase Bundle doesn't fill it.
        roleData.setServerId(bundle.getString("serverCode"));
        roleData.setRoleId(bundle.getString("roleId"));
        roleData.setRoleName(bundle.getString("roleName"));
        roleData.setRoleLevel(bundle.getString("roleLevel"));
        roleData.setCastleLevel(bundle.getString("castleLevel"));
        roleData.setVipLevel(bundle.getString("vipLevel"));
        roleData.setDiamonds(bundle.getString("diamonds"));
        return roleData;
    }

    /** The social calls' presenters take the game activity's lifecycle steps and results until it is destroyed. */
    private static void toPresenters(Consumer<ActivityCallbacks> step) {
        // Runs the step on each presenter in list order; with an empty list nothing happens.
        for (ActivityCallbacks presenter : FacebookSocial.presenters()) {
            step.accept(presenter);
        }
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Every result goes to all three receivers. Nothing here filters on requestCode, so each
        // receiver has to pick out its own codes.
        GlobalLoginManager.getInstance().onActivityResult(activity, requestCode, resultCode, data);
        shareAwardHandler.onActivityResult(activity, requestCode, resultCode, data);
        toPresenters(p -> p.onActivityResult(activity, requestCode, resultCode, data));
    }

    @Override
    public void onCreate(Activity activity) {
        // Set on both onCreate and onResume, so the proxy points at this activity again after
        // another activity was in front.
        RiverSDKApplicationProxy.setCurrentActivity(activity);
        toPresenters(p -> p.onCreate(activity));
    }

    @Override
    public void onDestroy(Activity activity) {
        GlobalLoginManager.getInstance().dispose(activity);
        toPresenters(p -> p.onDestroy(activity));
        // Cleared after the loop, so each presenter still gets onDestroy first and later lifecycle
        // steps reach none of them.
        FacebookSocial.presenters().clear();
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        // Makes a later activity.getIntent() return this intent rather than the one the activity
        // was started with.
        activity.setIntent(intent);
    }

    @Override
    public void onPause(Activity activity) {
        LogHelper.d(TAG, "onPause " + activity);
        toPresenters(p -> p.onPause(activity));
    }

    @Override
    public void onRestart(Activity activity) {
        LogHelper.d(TAG, "onRestart " + activity);
        toPresenters(p -> p.onRestart(activity));
    }

    @Override
    public void onResume(Activity activity) {
        RiverSDKApplicationProxy.setCurrentActivity(activity);
        toPresenters(p -> p.onResume(activity));
    }

    @Override
    public void onStart(Activity activity) {
        LogHelper.d(TAG, "onStart " + activity);
        toPresenters(p -> p.onStart(activity));
    }

    @Override
    public void onStop(Activity activity) {
        LogHelper.d(TAG, "onStop " + activity);
        toPresenters(p -> p.onStop(activity));
    }

    @Override
    public void setScreenOrientation(int orientation) {
        // Stored through GlobalLoginDao with the proxy's application context, not an activity.
        GlobalLoginDao.getInstance().setScreenOrientation(RiverSDKApplicationProxy.getContext(), orientation);
    }

    @Override
    public void sqSDKAutoLogin(final Activity activity, final SDKCallback callback) {
        TaskExecutor.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Posted to the UI thread; the game is answered later through loginResult, not
                // before this method returns.
                GlobalLoginManager.getInstance().autoLogin(activity, loginResult(callback));
            }
        });
    }

    @Override
    public void sqSDKBindPlatform(final Activity activity, final UserType userType, final SDKCallback callback) {
        // Every bind outcome also goes to the account-bind callback the game set, when that is
        // another callback.
        final Object bindCallback = SDKCallbackInstance.getInstance().getCallback(SDKCallbackInstance.SDKCallbackType.ACCOUNT_BIND);
        // loginResult answers through both, so a failure (its code with msg) reaches the
        // account-bind callback as well as this call's callback.
        final SDKCallback both = new SDKCallback() {
            @Override
            public void onResult(int code, Map<String, String> params) {
                callback.onResult(code, params);
                // bindCallback is read once, when the bind starts, so one set afterwards doesn't
                // hear this bind. It gets its own copy of the map, so changes the first receiver
                // makes don't show. When the game passed the same callback it hears the result
                // once.
                if (bindCallback instanceof SDKCallback && bindCallback != callback) {
                    ((SDKCallback) bindCallback).onResult(code, new HashMap<>(params));
                }
            }
        };
        TaskExecutor.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GlobalLoginManager.getInstance().getLoginManager(activity).bind(activity, userType, loginResult(both));
            }
        });
    }

    @Override
    public void sqSDKExitGame(final Activity activity, final SDKCallback callback) {
        TaskExecutor.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> result = new HashMap<>();
                result.put(CallbackKey.MSG, "exit");
                // Code 1 with msg "exit" reaches the game before finish is called on the activity.
                callback.onResult(1, result);
                activity.finish();
            }
        });
    }

    @Override
    public void sqSDKFBInGameFriendInfo(Activity activity, SDKCallback callback) {
        FacebookSocial.getInGameFriends(activity, callback);
    }

    @Override
    public void sqSDKGetButtonList(Activity activity, SDKCallback callback) {
        GameButtonManager.getButtonList(activity, callback);
    }

    @Override
    public void sqSDKGetDeepLinkData(Activity activity, Intent intent, SDKCallback callback) {
        // A null intent counts as no link: code 0 with msg. Otherwise code 1 with the Uri's string
        // under deepLink. Unlike the Firebase token, this answer comes on the caller's thread.
        Uri deepLink = intent == null ? null : intent.getData();
        Map<String, String> result = new HashMap<>();
        if (deepLink == null) {
            result.put(CallbackKey.MSG, "no deep link");
            callback.onResult(0, result);
            return;
        }
        result.put("deepLink", deepLink.toString());
        callback.onResult(1, result);
    }

    /**
     * The game's callback runs on the UI thread, whatever thread the result arrived on.
     */
    private static void answerOnUiThread(final SDKCallback callback, final int code, final Map<String, String> result) {
        TaskExecutor.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callback.onResult(code, result);
            }
        });
    }

    @Override
    public void sqSDKGetFirebaseToken(Activity activity, final SDKCallback callback) {
        FirebaseHelper.getToken(activity.getApplicationContext(), new FirebaseCallback<String>() {
            @Override
            public void onSuccess(String token) {
                Map<String, String> result = new HashMap<>();
                result.put(CallbackKey.FCM_TOKEN, token);
                answerOnUiThread(callback, 1, result);
            }

            @Override
            public void onFailed(int code, String msg) {
                Map<String, String> result = new HashMap<>();
                result.put(CallbackKey.MSG, msg);
                // The Firebase error code is dropped; the game always gets 0 with the message.
                answerOnUiThread(callback, 0, result);
            }
        });
    }

    @Override
    public void sqSDKInAppPurchase(Activity activity, String roleId, String roleName, String roleLevel, String serverId, String productId, String cpOrderId, String remark, SDKCallback callback) {
        // The four purchase overloads differ only in how PurchaseInfo is built; all pass the same
        // callback to the purchase business.
        getPurchaseBusiness().purchase(activity, new PurchaseInfo(roleId, roleName, roleLevel, serverId, productId, cpOrderId, remark), callback);
    }

    @Override
    public void sqSDKInAppPurchase(Activity activity, String roleId, String roleName, String roleLevel, String serverId, String productId, String cpOrderId, String remark, int purchaseType, SDKCallback callback) {
        getPurchaseBusiness().purchase(activity, new PurchaseInfo(roleId, roleName, roleLevel, serverId, productId, cpOrderId, remark, purchaseType), callback);
    }

    @Override
    public void sqSDKInAppPurchase(Activity activity, String roleId, String roleName, String roleLevel, String serverId, String productId, String cpOrderId, String cpProductId, String remark, int purchaseType, SDKCallback callback) {
        getPurchaseBusiness().purchase(activity, new PurchaseInfo(roleId, roleName, roleLevel, serverId, productId, cpOrderId, cpProductId, remark, purchaseType), callback);
    }

    @Override
    public void sqSDKInAppPurchase(Activity activity, Bundle purchaseInfo, SDKCallback callback) {
        getPurchaseBusiness().purchase(activity, convertPurchaseInfo(purchaseInfo), callback);
    }

    @Override
    public void sqSDKInit(Activity activity) {
        // A null callback is stored for INIT, replacing any callback an earlier init stored.
        sqSDKInit(activity, null);
    }

    @Override
    public void sqSDKInit(Activity activity, SDKCallback callback) {
        // The callback is stored under INIT before the init tasks start, with the application
        // context, not the activity.
        SDKCallbackInstance.getInstance().setCallback(SDKCallbackInstance.SDKCallbackType.INIT, callback);
        startInitTasks(activity.getApplicationContext());
    }

    @Override
    public void sqSDKInviteFBFriends(Activity activity, String title, String message, SDKCallback callback) {
        FacebookSocial.inviteFriends(activity, title, message, callback);
    }

    @Override
    public void sqSDKLogout(Context context, final SDKCallback callback) {
        // Logs out the account type AccountStore holds now.
        GlobalLoginManager.getInstance().logout(context, AccountStore.getInstance().getUserType(), new ResultCallback<Map<String, String>>() {
            @Override
            public void onSuccess(int code, Map<String, String> data) {
                // A plain logout reaches the switch-account callback too, marked isLogout "1".
                data.put(CallbackKey.IS_LOGOUT, "1");
                // The game gets code 1 whatever code the manager gave, in the manager's own map
                // with the isLogout entry added. The switch-account callback then gets a copy. No
                // identity check is made, so a callback registered for both hears the logout
                // twice.
                callback.onResult(1, data);
                Object switchCallback = SDKCallbackInstance.getInstance().getCallback(SDKCallbackInstance.SDKCallbackType.SWITCH_ACCOUNT);
                if (switchCallback instanceof SDKCallback) {
                    ((SDKCallback) switchCallback).onResult(1, new HashMap<>(data));
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                callback.onResult(code, failureMap(msg));
            }

            @Override
            public void onError(int code, String msg) {
                // Failure and error answer the same way: the manager's code with {msg}.
                callback.onResult(code, failureMap(msg));
            }
        });
    }

    @Override
    public void sqSDKOpenGameHelper(Activity activity) {
        SDKWebPages.openGameHelper(activity);
    }

    @Override
    public void sqSDKOpenLink(Activity activity, String url, ShowViewCallback callback) {
        SDKWebPages.openLink(activity, url, callback);
    }

    @Override
    public void sqSDKOpenWebFloatView(Activity activity, String position, String width, String height) {
        SDKWebPages.openFloatView(activity, position, width, height);
    }

    @Override
    public void sqSDKPlatformLogin(final Activity activity, final UserType userType, final SDKCallback callback) {
        TaskExecutor.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Starts a login with an empty DataBundle, carrying no extra data.
                GlobalLoginManager.getInstance().doLoginAction(activity, userType, new DataBundle(), loginResult(callback));
            }
        });
    }

    @Override
    public void sqSDKPresentFAQView(Activity activity, ShowViewCallback callback) {
        SDKWebPages.openFAQ(activity, callback);
    }

    @Override
    public void sqSDKPresentFacebookSocialCenter(Activity activity, String TwitterURL, String notice_infoid, String from) {
        FacebookSocial.presentSocialCenter(activity, TwitterURL, notice_infoid, from);
    }

    @Override
    public void sqSDKPresentLocalFAQView(Activity activity, ShowViewCallback callback) {
        SDKWebPages.openLocalFAQ(activity, callback);
    }

    @Override
    public void sqSDKPresentLoginView(final Activity activity, final SDKCallback callback) {
        TaskExecutor.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The callback goes on the login manager before the view opens, so a result from
                // the view reaches it.
                GlobalLoginManager.getInstance().getLoginManager(activity).setLoginCallback(loginResult(callback));
                GlobalLoginManager.getInstance().presentLoginView(activity);
            }
        });
    }

    @Override
    public void sqSDKPresentNaverSDKMainView(Activity activity) {
        SDKWebPages.openNaverMain(activity);
    }

    @Override
    public void sqSDKPresentNoticeView(Context context, ShowViewCallback callback) {
        SDKWebPages.openNotice(context, callback);
    }

    @Override
    public void sqSDKPresentOnlineChatView(Activity activity) {
        SDKWebPages.openOnlineChat(activity);
    }

    @Override
    public void sqSDKPresentUserBindCenter(Activity activity, ShowViewCallback callback) {
        SDKWebPages.openBindCenter(activity, callback);
    }

    @Override
    public void sqSDKPresentUserCenterView(Activity activity, ShowViewCallback callback) {
        SDKWebPages.openUserCenter(activity, callback);
    }

    @Override
    public void sqSDKReportCreateCharacterCode(Activity activity, String serverId, String roleId, String roleName) {
        GameRoleReporter.reportCreateCharacter(activity.getApplicationContext(), serverId, roleId, roleName);
    }

    @Override
    public void sqSDKReportFacebookEvent(Context context, String eventName, double amount, String content) {
        AppEventReporter.reportFacebookEvent(context, eventName, amount, content);
    }

    @Override
    public void sqSDKReportGoogleEvent(Context context, String eventName, String value) {
        AppEventReporter.reportGoogleEvent(context, eventName, value);
    }

    @Override
    public void sqSDKReportServerCode(Activity activity, String serverId) {
        // productID and ppl are passed on as null.
        sqSDKReportServerCode(activity, serverId, null, null);
    }

    @Override
    public void sqSDKReportServerCode(Activity activity, String serverID, String productID, String ppl) {
        GameRoleReporter.reportAddServer(activity.getApplicationContext(), new RoleData(serverID, productID, ppl));
    }

    @Override
    public void sqSDKReportServerCode(Activity activity, Bundle bundle) {
        // Reads the role from the Bundle keys of convertRoleData, the server id from serverCode.
        GameRoleReporter.reportAddServer(activity.getApplicationContext(), convertRoleData(bundle));
    }

    @Override
    public void sqSDKRequestGoogleSkuDetail(Activity activity, List<String> products, SDKCallback callback) {
        // Product type 1 when none is given.
        sqSDKRequestGoogleSkuDetail(activity, 1, products, callback);
    }

    @Override
    public void sqSDKRequestGoogleSkuDetail(Activity activity, int productType, List<String> products, SDKCallback callback) {
        getPurchaseBusiness().querySkuDetails(productType, products, callback);
    }

    @Override
    public void sqSDKSetAccountBindCallback(SDKCallback callback) {
        SDKCallbackInstance.getInstance().setCallback(SDKCallbackInstance.SDKCallbackType.ACCOUNT_BIND, callback);
    }

    @Override
    public void sqSDKSetAdChannelDataCallback(Activity activity, SDKCallback callback) {
        // The application context is passed on, not the activity.
        ConversionHandler.getInstance().setChannelDataCallback(activity.getApplicationContext(), callback);
    }

    @Override
    public void sqSDKSetGameActionCallback(OnGameActionCallback callback) {
        SDKCallbackInstance.getInstance().setCallback(SDKCallbackInstance.SDKCallbackType.GAME_ACTION, callback);
    }

    @Override
    public void sqSDKSetGameVersion(String version) {
        // Kept in the runtime data under the key GameRoleReporter defines.
        GlobalConfigHolder.getInstance().getRuntimeData().putStringData(GameRoleReporter.GAME_VERSION_KEY, version);
    }

    /**
     * Sets the language of the SDK's pages: 1 en, 2 ko, 3 ja, 4 zh-TW, 5 zh-CN, 6 th, 7 vi, 8 id,
     * 9 de, 10 fr, 11 es, 12 pt, 13 ru, 14 tr; 0 or any other value follows the device.
     */
    @Override
    public void sqSDKSetLocalLanguage(Activity activity, int type) {
        // Index 0 is "", so the type indexes straight in: 5 gives "zh-CN", while 0, 15 or -1 give
        // "".
        String[] languages = {"", "en", "ko", "ja", "zh-TW", "zh-CN", "th", "vi", "id", "de", "fr", "es", "pt", "ru", "tr"};
        // The store is initialised with the activity before the zone is set.
        AccountStore.getInstance().init(activity);
        AccountStore.getInstance().setZone(type > 0 && type < languages.length ? languages[type] : "");
    }

    @Override
    public void sqSDKSetSwitchAccountCallback(SDKCallback callback) {
        SDKCallbackInstance.getInstance().setCallback(SDKCallbackInstance.SDKCallbackType.SWITCH_ACCOUNT, callback);
    }

    @Override
    public void sqSDKShareToSocialAPP(Activity activity, SocialType type, String msg, String imagPath, Uri localImage, SDKCallback callback) {
        // Networks with an award sender share the server's content for the current role and ask for the reward;
        // the others post msg with the image (localImage, else the file at imagPath).
        Uri image = localImage;
        // The path is read only when no Uri is given and the path isn't empty; with both missing
        // the share carries no image.
        if (image == null && imagPath != null && !imagPath.isEmpty()) {
            image = Uri.fromFile(new File(imagPath));
        }
        ShareContent content = new ShareContent();
        // msg serves as both title and description.
        content.title = msg;
        content.description = msg;
        // The award handler goes along, and it is the same instance onActivityResult feeds.
        ShareManager.getInstance().shareToSocialApp(activity, type, content, image, shareAwardHandler, callback);
    }

    @Override
    public void sqSDKShareToSocialAPP(Activity activity, SocialType type, String msg, Uri localImage, String URL, String quote, String description, SDKCallback callback) {
        // The game's own link post on any network, through the network's share handler; the quote stands in
        // for a missing description.
        ShareContent content = new ShareContent();
        content.title = msg;
        // A null or empty description falls back to quote: description "" with quote "Q" gives
        // "Q".
        content.description = description == null || description.isEmpty() ? quote : description;
        content.contentUrl = URL;
        // No award handler, so this share never asks for a reward.
        ShareManager.getInstance().shareToSocialApp(activity, type, content, localImage, null, callback);
    }

    @Override
    public void sqSDKTrackGameEvent(String event, String particulars, String value) {
        RiverDataMonitor.getInstance().trackGameEvent(event, particulars, value);
    }

    @Override
    public void sqSDKUnbindPlatform(final Activity activity, final UserType type, final SDKCallback callback) {
        TaskExecutor.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GlobalLoginManager.getInstance().getLoginManager(activity).unbind(activity, type, loginResult(callback));
            }
        });
    }

    @Override
    public boolean sqSDKhasLogin() {
        Context context = RiverSDKApplicationProxy.getContext();
        // A null proxy context counts as not logged in, so the login store is not queried.
        return context != null && GlobalLoginDao.getInstance().isLogonStatus(context);
    }

    /**
     * Answers the game for a login, bind or unbind: the account map of
     * GlobalLoginManager.callback2Game (code 1), or the code with {msg}.
     */
    private static ResultCallback<Map<String, String>> loginResult(final SDKCallback callback) {
        return new ResultCallback<Map<String, String>>() {
            @Override
            public void onSuccess(int code, Map<String, String> data) {
                // The manager's success code is dropped; callback2Game builds the game's map from
                // data and calls callback.onResult with it.
                GlobalLoginManager.getInstance().callback2Game(data, callback::onResult);
            }

            @Override
            public void onFailure(int code, String msg) {
                callback.onResult(code, failureMap(msg));
            }

            @Override
            public void onError(int code, String msg) {
                callback.onResult(code, failureMap(msg));
            }
        };
    }

    private static Map<String, String> failureMap(String msg) {
        Map<String, String> params = new HashMap<>();
        // A null msg is stored as it is, since HashMap takes null values.
        params.put(CallbackKey.MSG, msg);
        return params;
    }
}
