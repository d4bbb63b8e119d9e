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
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.callback.ShowViewCallback;
import com.lanrato.riversdk.core.constant.CallbackKey;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.RoleData;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.share.SocialType;
import com.lanrato.riversdk.login.GlobalLoginManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The SDK's implementation of every SDKApi call, over the SDK's managers. Region builds (GlobalSDKApi) add the
 * init-time services and start the init task queue.
 */
public abstract class SDKApiImpl implements SDKApi {
    private static final String TAG = "SDKApiImpl";

    /** Runs the init task queue for the application context. */
    protected abstract void startInitTasks(Context context);

    public PurchaseInfo convertPurchaseInfo(Bundle bundle) {
        throw new UnsupportedOperationException("pending");
    }

    public RoleData convertRoleData(Bundle bundle) {
        throw new UnsupportedOperationException("pending");
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        GlobalLoginManager.getInstance().onActivityResult(activity, requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Activity activity) {
        RiverSDKApplicationProxy.setCurrentActivity(activity);
    }

    @Override
    public void onDestroy(Activity activity) {
        GlobalLoginManager.getInstance().dispose(activity);
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        activity.setIntent(intent);
    }

    @Override
    public void onPause(Activity activity) {
        LogHelper.d(TAG, "onPause " + activity);
    }

    @Override
    public void onRestart(Activity activity) {
        LogHelper.d(TAG, "onRestart " + activity);
    }

    @Override
    public void onResume(Activity activity) {
        RiverSDKApplicationProxy.setCurrentActivity(activity);
    }

    @Override
    public void onStart(Activity activity) {
        LogHelper.d(TAG, "onStart " + activity);
    }

    @Override
    public void onStop(Activity activity) {
        LogHelper.d(TAG, "onStop " + activity);
    }

    @Override
    public void setScreenOrientation(int orientation) {
        throw new UnsupportedOperationException("pending");
    }

    @Override
    public void sqSDKAutoLogin(Activity activity, SDKCallback callback) {
        throw new UnsupportedOperationException("pending");
    }

    @Override
    public void sqSDKBindPlatform(Activity activity, UserType userType, SDKCallback callback) {
        throw new UnsupportedOperationException("pending");
    }

    @Override
    public void sqSDKExitGame(final Activity activity, final SDKCallback callback) {
        TaskExecutor.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> result = new HashMap<>();
                result.put(CallbackKey.MSG, "exit");
                callback.onResult(1, result);
                activity.finish();
            }
        });
    }

    @Override
    public void sqSDKFBInGameFriendInfo(Activity activity, SDKCallback callback) {
        throw new UnsupportedOperationException("pending");
    }

    @Override
    public void sqSDKGetButtonList(Activity activity, SDKCallback callback) {
        throw new UnsupportedOperationException("pending");
    }

    @Override
    public void sqSDKGetDeepLinkData(Activity activity, Intent intent, SDKCallback callback) {
        throw new UnsupportedOperationException("pending");
    }

    @Override
    public void sqSDKGetFirebaseToken(Activity activity, SDKCallback callback) {
        throw new UnsupportedOperationException("pending");
    }

    @Override
    public void sqSDKInAppPurchase(Activity activity, String roleId, String roleName, String roleLevel, String serverId, String productId, String cpOrderId, String remark, SDKCallback callback) {
        throw new UnsupportedOperationException("pending");
    }

    @Override
    public void sqSDKInAppPurchase(Activity activity, String roleId, String roleName, String roleLevel, String serverId, String productId, String cpOrderId, String remark, int purchaseType, SDKCallback callback) {
        throw new UnsupportedOperationException("pending");
    }

    @Override
    public void sqSDKInAppPurchase(Activity activity, String roleId, String roleName, String roleLevel, String serverId, String productId, String cpOrderId, String cpProductId, String remark, int purchaseType, SDKCallback callback) {
        throw new UnsupportedOperationException("pending");
    }

    @Override
    public void sqSDKInAppPurchase(Activity activity, Bundle purchaseInfo, SDKCallback callback) {
        throw new UnsupportedOperationException("pending");
    }

    @Override
    public void sqSDKInit(Activity activity) {
        sqSDKInit(activity, null);
    }

    @Override
    public void sqSDKInit(Activity activity, SDKCallback callback) {
        SDKCallbackInstance.getInstance().setCallback(SDKCallbackInstance.SDKCallbackType.INIT, callback);
        startInitTasks(activity.getApplicationContext());
    }

    @Override
    public void sqSDKInviteFBFriends(Activity activity, String title, String message, SDKCallback callback) {
        throw new UnsupportedOperationException("pending");
    }

    @Override
    public void sqSDKLogout(Context context, SDKCallback callback) {
        throw new UnsupportedOperationException("pending");
    }

    @Override
    public void sqSDKOpenGameHelper(Activity activity) {
        throw new UnsupportedOperationException("pending");
    }

    @Override
    public void sqSDKOpenLink(Activity activity, String url, ShowViewCallback callback) {
        throw new UnsupportedOperationException("pending");
    }

    @Override
    public void sqSDKOpenWebFloatView(Activity activity, String position, String width, String height) {
        throw new UnsupportedOperationException("pending");
    }

    @Override
    public void sqSDKPlatformLogin(Activity activity, UserType userType, SDKCallback callback) {
        throw new UnsupportedOperationException("pending");
    }

    @Override
    public void sqSDKPresentFAQView(Activity activity, ShowViewCallback callback) {
        throw new UnsupportedOperationException("pending");
    }

    @Override
    public void sqSDKPresentFacebookSocialCenter(Activity activity, String TwitterURL, String notice_infoid, String from) {
        throw new UnsupportedOperationException("pending");
    }

    @Override
    public void sqSDKPresentLocalFAQView(Activity activity, ShowViewCallback callback) {
        throw new UnsupportedOperationException("pending");
    }

    @Override
    public void sqSDKPresentLoginView(Activity activity, SDKCallback callback) {
        throw new UnsupportedOperationException("pending");
    }

    @Override
    public void sqSDKPresentNaverSDKMainView(Activity activity) {
        throw new UnsupportedOperationException("pending");
    }

    @Override
    public void sqSDKPresentNoticeView(Context context, ShowViewCallback callback) {
        throw new UnsupportedOperationException("pending");
    }

    @Override
    public void sqSDKPresentOnlineChatView(Activity activity) {
        throw new UnsupportedOperationException("pending");
    }

    @Override
    public void sqSDKPresentUserBindCenter(Activity activity, ShowViewCallback callback) {
        throw new UnsupportedOperationException("pending");
    }

    @Override
    public void sqSDKPresentUserCenterView(Activity activity, ShowViewCallback callback) {
        throw new UnsupportedOperationException("pending");
    }

    @Override
    public void sqSDKReportCreateCharacterCode(Activity activity, String serverId, String roleId, String roleName) {
        throw new UnsupportedOperationException("pending");
    }

    @Override
    public void sqSDKReportFacebookEvent(Context context, String s, double amount, String text) {
        throw new UnsupportedOperationException("pending");
    }

    @Override
    public void sqSDKReportGoogleEvent(Context context, String s1, String s2) {
        throw new UnsupportedOperationException("pending");
    }

    @Override
    public void sqSDKReportServerCode(Activity activity, String s) {
        throw new UnsupportedOperationException("pending");
    }

    @Override
    public void sqSDKReportServerCode(Activity activity, String serverID, String productID, String ppl) {
        throw new UnsupportedOperationException("pending");
    }

    @Override
    public void sqSDKReportServerCode(Activity activity, Bundle bundle) {
        throw new UnsupportedOperationException("pending");
    }

    @Override
    public void sqSDKRequestGoogleSkuDetail(Activity activity, List<String> products, SDKCallback callback) {
        throw new UnsupportedOperationException("pending");
    }

    @Override
    public void sqSDKRequestGoogleSkuDetail(Activity activity, int productType, List<String> products, SDKCallback callback) {
        throw new UnsupportedOperationException("pending");
    }

    @Override
    public void sqSDKSetAccountBindCallback(SDKCallback callback) {
        SDKCallbackInstance.getInstance().setCallback(SDKCallbackInstance.SDKCallbackType.ACCOUNT_BIND, callback);
    }

    @Override
    public void sqSDKSetAdChannelDataCallback(Activity activity, SDKCallback callback) {
        SDKCallbackInstance.getInstance().setCallback(SDKCallbackInstance.SDKCallbackType.AD_CHANNEL_DATA, callback);
    }

    @Override
    public void sqSDKSetGameActionCallback(OnGameActionCallback callback) {
        SDKCallbackInstance.getInstance().setCallback(SDKCallbackInstance.SDKCallbackType.GAME_ACTION, callback);
    }

    @Override
    public void sqSDKSetGameVersion(String version) {
        throw new UnsupportedOperationException("pending");
    }

    @Override
    public void sqSDKSetLocalLanguage(Activity activity, int type) {
        throw new UnsupportedOperationException("pending");
    }

    @Override
    public void sqSDKSetSwitchAccountCallback(SDKCallback callback) {
        SDKCallbackInstance.getInstance().setCallback(SDKCallbackInstance.SDKCallbackType.SWITCH_ACCOUNT, callback);
    }

    @Override
    public void sqSDKShareToSocialAPP(Activity activity, SocialType type, String msg, String imagPath, Uri localImage, SDKCallback callback) {
        throw new UnsupportedOperationException("pending");
    }

    @Override
    public void sqSDKShareToSocialAPP(Activity activity, SocialType type, String msg, Uri localImage, String URL, String quote, String description, SDKCallback callback) {
        throw new UnsupportedOperationException("pending");
    }

    @Override
    public void sqSDKTrackGameEvent(String event, String particulars, String value) {
        throw new UnsupportedOperationException("pending");
    }

    @Override
    public void sqSDKUnbindPlatform(Activity activity, UserType type, SDKCallback callback) {
        throw new UnsupportedOperationException("pending");
    }

    @Override
    public boolean sqSDKhasLogin() {
        throw new UnsupportedOperationException("pending");
    }
}
