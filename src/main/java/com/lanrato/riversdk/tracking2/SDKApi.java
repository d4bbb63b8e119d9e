/*
 * Declares the calls a game makes into the SDK: forwarding of Activity lifecycle events,
 * initialisation, login, account binding, purchases, screens, event reporting and sharing. Every
 * method except sqSDKhasLogin returns void, so outcomes reach the caller through the SDKCallback
 * or ShowViewCallback passed in, or not at all for methods that take neither. SDKTrackingWrapper
 * implements this interface around another SDKApi, so an implementation may be reached directly or
 * through that wrapper and must keep the same contract both ways.
 */
package com.lanrato.riversdk.tracking2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.lanrato.riversdk.core.callback.OnGameActionCallback;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.ShowViewCallback;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.share.SocialType;

import java.util.List;

public interface SDKApi {
    
    /**
     * Lifecycle hooks from here to onStop take the host Activity; the tracking wrapper forwards
     * each one unchanged and synchronously, in the order the caller invokes them.
     */
    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);


    void onCreate(Activity activity);

    void onDestroy(Activity activity);


    void onNewIntent(Activity activity, Intent intent);

    void onPause(Activity activity);


    void onRestart(Activity activity);

    void onResume(Activity activity);

    void onStart(Activity activity);

    void onStop(Activity activity);

    void setScreenOrientation(int orientation);

    /**
     * This method, sqSDKPlatformLogin and sqSDKPresentLoginView are the login entry points whose
     * callback the wrapper replaces with a tracking callback that reads userType and msg from the
     * result map.
     */
    void sqSDKAutoLogin(Activity activity, SDKCallback callback);

    void sqSDKBindPlatform(Activity activity, UserType userType, SDKCallback callback);

    void sqSDKExitGame(final Activity activity, final SDKCallback callback);

    void sqSDKFBInGameFriendInfo(final Activity activity, final SDKCallback callback);

    void sqSDKGetButtonList(Activity activity, SDKCallback callback);

    void sqSDKGetDeepLinkData(Activity activity, Intent intent, SDKCallback callback);

    void sqSDKGetFirebaseToken(final Activity activity, final SDKCallback callback);

    /**
     * There are four purchase overloads. The three flat-argument forms carry the same role and
     * product fields, adding purchaseType and then cpProductId. The Bundle form packs these fields
     * into one object, which the wrapper converts through SDKApiImpl.
     */
    void sqSDKInAppPurchase(Activity activity, String roleId, String roleName, String roleLevel, String serverId, String productId, String cpOrderId, String remark, SDKCallback callback);

    void sqSDKInAppPurchase(Activity activity, String roleId, String roleName, String roleLevel, String serverId, String productId, String cpOrderId, String remark, int purchaseType, SDKCallback callback);

    void sqSDKInAppPurchase(Activity activity, String roleId, String roleName, String roleLevel, String serverId, String productId, String cpOrderId, String cpProductId, String remark, int purchaseType, SDKCallback callback);

    void sqSDKInAppPurchase(Activity activity, Bundle purchaseInfo, SDKCallback callback);

    /**
     * In the wrapper, both init overloads call ActivityTracker.init with this Activity before
     * delegating.
     */
    void sqSDKInit(Activity activity);

    void sqSDKInit(Activity activity, SDKCallback callback);

    void sqSDKInviteFBFriends(Activity activity, String title, String message, SDKCallback callback);

    /**
     * Logout takes a Context rather than an Activity, unlike the login methods.
     */
    void sqSDKLogout(Context context, SDKCallback callback);

    void sqSDKOpenGameHelper(final Activity activity);

    void sqSDKOpenLink(final Activity activity, final String url, final ShowViewCallback callback);

    void sqSDKOpenWebFloatView(final Activity activity, final String position, final String width, final String height);

    void sqSDKPlatformLogin(Activity activity, UserType userType, SDKCallback callback);

    void sqSDKPresentFAQView(final Activity activity, final ShowViewCallback callback);

    void sqSDKPresentFacebookSocialCenter(final Activity activity, final String TwitterURL, String notice_infoid, String from);

    void sqSDKPresentLocalFAQView(final Activity activity, final ShowViewCallback callback);

    void sqSDKPresentLoginView(final Activity activity, final SDKCallback callback);

    void sqSDKPresentNaverSDKMainView(final Activity activity);

    void sqSDKPresentNoticeView(final Context context, final ShowViewCallback callback);

    void sqSDKPresentOnlineChatView(final Activity activity);

    void sqSDKPresentUserBindCenter(final Activity activity, final ShowViewCallback callback);

    void sqSDKPresentUserCenterView(final Activity activity, final ShowViewCallback callback);

    void sqSDKReportCreateCharacterCode(Activity activity, String serverId, String roleId,
                                        String roleName);

    void sqSDKReportFacebookEvent(Context context, String eventName, double amount, String content);

    void sqSDKReportGoogleEvent(Context context, String eventName, String value);

    /**
     * There are three server-report overloads. The wrapper records role data for the four-argument
     * and Bundle forms but not for this serverId-only form.
     */
    void sqSDKReportServerCode(Activity activity, String serverId);

    void sqSDKReportServerCode(final Activity activity, String serverID, String productID, String ppl);

    void sqSDKReportServerCode(Activity activity, Bundle bundle);

    void sqSDKRequestGoogleSkuDetail(final Activity activity, final List<String> products, SDKCallback callback);

    void sqSDKRequestGoogleSkuDetail(Activity activity, int productType, List<String> products, SDKCallback callback);

    /**
     * These setters take only a callback and no Activity, so the wrapper has no Activity to pass
     * to wrapCallback and forwards them as given.
     */
    void sqSDKSetAccountBindCallback(SDKCallback callback);

    void sqSDKSetAdChannelDataCallback(Activity activity, SDKCallback callback);

    void sqSDKSetGameActionCallback(OnGameActionCallback callback);

    void sqSDKSetGameVersion(String version);

    void sqSDKSetLocalLanguage(Activity activity, int type);

    void sqSDKSetSwitchAccountCallback(SDKCallback callback);

    /**
     * There are two share overloads. One takes an image path plus a local Uri; the other takes a
     * local Uri with a link, quote and description. The wrapper tracks both by SocialType.
     */
    void sqSDKShareToSocialAPP(final Activity activity, final SocialType type, final String msg, final String imagPath, final Uri localImage, final SDKCallback callback);

    void sqSDKShareToSocialAPP(final Activity activity, final SocialType type, final String msg, final Uri localImage, final String URL, String quote, String description, final SDKCallback callback);

    void sqSDKTrackGameEvent(String event, String particulars, String value);

    void sqSDKUnbindPlatform(Activity activity, UserType type, SDKCallback callback);

    /**
     * This is the only method that returns its answer directly instead of through a callback.
     */
    boolean sqSDKhasLogin();
}
