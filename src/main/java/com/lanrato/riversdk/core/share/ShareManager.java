/*
 * Routes social shares for the game. init registers one ShareHandler and one ShareSender per
 * SocialType. shareToSocialApp, on the UI thread, chooses between an award share through the
 * caller's ShareHandlerBase and a plain post through the network's handler, and maps each outcome
 * to a code and message map for the SDKCallback. shareAward runs a registered sender directly with
 * the settings saved by setConfig. The maps and config are guarded by the instance lock.
 * shareAward and shareContent take a snapshot under the lock, then call out without it; initialize
 * and onActivityResult call handlers while holding it.
 */
package com.lanrato.riversdk.core.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.constant.CallbackKey;
import com.lanrato.riversdk.core.model.AccountStore;
import com.lanrato.riversdk.core.model.GlobalConfigHolder;
import com.lanrato.riversdk.g4.AwardConfig;
import com.lanrato.riversdk.g4.ShareHandlerBase;
import com.lanrato.riversdk.platformcallback.PlatformCallback;
import com.lanrato.riversdk.requestkeys.RequestKeys;
import com.lanrato.riversdk.sharehandler.ShareHandler;
import com.lanrato.riversdk.sharemodel.ShareContent;
import com.lanrato.riversdk.sharesender.ShareSender;
import com.lanrato.riversdk.url.BaseUrlManager;
import com.lanrato.riversdk.webrequest.WebRequestUtil.ShareResultListener;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the share handlers (plain shares to a network, one per SocialType) and the award senders
 * (shares that earn a reward: content from the server, post, reward request) registered at init,
 * and routes award shares and activity results to them.
 */
public class ShareManager {
    private static final String TAG = "ShareManager";
    /** Function of the social apps host (gfbapps) the award requests go to. */
    private static final int SOCIAL_APPS_FUNCTION = 4;

    /**
     * Volatile for the double-checked creation in getInstance.
     */
    private static volatile ShareManager instance;

    /**
     * Keyed by network with at most one entry each; only accessed under the instance lock.
     */
    private final EnumMap<SocialType, ShareHandler> handlers = new EnumMap<>(SocialType.class);
    private final EnumMap<SocialType, ShareSender> senders = new EnumMap<>(SocialType.class);
    /** Award settings (host and signing key) handed to the sender before each award share. */
    private Bundle config = new Bundle();

    private ShareManager() {
    }

    public static ShareManager getInstance() {
        if (instance == null) {
            synchronized (ShareManager.class) {
                if (instance == null) {
                    instance = new ShareManager();
                }
            }
        }
        return instance;
    }

    /**
     * Registers the handlers and senders; a later call replaces the earlier ones.
     */
    public synchronized void init(EnumMap<SocialType, ShareHandler> shareHandlers, EnumMap<SocialType, ShareSender> shareSenders) {
        // The caller's maps are copied, so changing them afterwards does not affect routing.
        handlers.clear();
        handlers.putAll(shareHandlers);
        senders.clear();
        senders.putAll(shareSenders);
        LogHelper.i(TAG, "init handlers=" + handlers.keySet() + " senders=" + senders.keySet());
    }

    /**
     * Starts the network SDK of every registered handler.
     */
    public synchronized void initialize(Context context) {
        // Also runs on every shareToSocialApp call, so each handler's initialize is reached
        // repeatedly.
        for (ShareHandler handler : handlers.values()) {
            handler.initialize(context);
        }
    }

    /**
     * Keeps a copy of the award settings; it replaces any earlier settings.
     */
    public synchronized void setConfig(Activity activity, Bundle configParams) {
        // Copies the bundle, so later edits by the caller do not change the stored settings.
        this.config = new Bundle(configParams);
    }

    /**
     * Shares on the award info's network through its sender, configured with the settings from
     * setConfig. A network without a sender, or settings the sender refuses, end with code 0.
     */
    public void shareAward(Activity activity, ShareAwardInfo awardInfo, Uri imageUri, ShareResultListener listener) {
        ShareSender sender;
        Bundle configParams;
        // Takes the sender and config under the lock, then releases it before calling out, so a
        // long share does not block init or setConfig.
        synchronized (this) {
            sender = senders.get(awardInfo.getSocialType());
            configParams = config;
        }
        if (sender == null) {
            listener.onFinished(0, "no share sender for " + awardInfo.getSocialType());
            return;
        }
        // configure may throw IllegalArgumentException; the listener then gets code 0 with the
        // exception's message, and share is not called.
        try {
            sender.configure(configParams);
        } catch (IllegalArgumentException e) {
            LogHelper.w(TAG, "shareAward config refused: " + e.getMessage());
            listener.onFinished(0, e.getMessage());
            return;
        }
        sender.share(activity, awardInfo, imageUri, listener);
    }

    /**
     * Hands an activity result to every registered handler.
     */
    public synchronized void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Every handler receives every result; each one has to ignore request codes it did not
        // start.
        for (ShareHandler handler : handlers.values()) {
            handler.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    /**
     * The game's share (SDKApi.sqSDKShareToSocialAPP), run on the main thread. With an award
     * handler, a network that has a sender shares the server's content for the current role
     * (AccountStore) on the social apps host through the handler and asks for the reward: the game
     * gets the sender's code (1 rewarded, 0 failure, -1 cancel, others as reported) with {"msg"}.
     * Otherwise the network's handler posts the given content: 1 with {"postId"}, -1 on cancel, 0
     * with {"msg"}.
     */
    public void shareToSocialApp(final Activity activity, final SocialType type, final ShareContent content,
                                 final Uri imageUri, final ShareHandlerBase awardHandler, final SDKCallback callback) {
        // Posted to the UI thread, so this method returns before the share starts and the callback
        // fires later.
        TaskExecutor.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Makes sure the handlers are started before either path uses them.
                initialize(activity.getApplicationContext());
                boolean hasSender;
                synchronized (ShareManager.this) {
                    hasSender = senders.containsKey(type);
                }
                // Both an award handler and a registered sender are needed. If either is missing,
                // the given content is posted as a plain share and no reward is requested.
                if (awardHandler != null && hasSender) {
                    // Settings and role are read fresh at this moment, so a role change just
                    // before sharing is reflected.
                    awardHandler.shareAward(activity, awardConfig(), currentRoleAwardInfo(type), imageUri, callback);
                } else {
                    shareContent(activity, type, content, imageUri, callback);
                }
            }
        });
    }

    private void shareContent(Activity activity, SocialType type, ShareContent content, Uri imageUri, final SDKCallback callback) {
        ShareHandler handler;
        synchronized (this) {
            handler = handlers.get(type);
        }
        // A network without a handler ends at once with code 0.
        if (handler == null) {
            callback.onResult(0, result("no share handler for " + type));
            return;
        }
        handler.share(activity, content, imageUri, new PlatformCallback<Bundle>() {
            @Override
            public void onSuccess(Bundle post) {
                Map<String, String> params = result("success");
                // postId falls back to "" when the result bundle lacks it.
                params.put(CallbackKey.POSTID, post.getString(RequestKeys.postId, ""));
                callback.onResult(1, params);
            }

            @Override
            public void onFailure(int code, String message) {
                // Failure and error both map to 0, and the platform's own code is dropped.
                callback.onResult(0, result(message));
            }

            @Override
            public void onError(int code, String message, Map<String, Object> extras) {
                callback.onResult(0, result(message));
            }

            @Override
            public void onCancel() {
                callback.onResult(-1, result("cancel"));
            }
        });
    }

    /**
     * The senders' settings: the social apps host and the game's sign key.
     */
    private static AwardConfig awardConfig() {
        // Built per call from the current base url for function 4 and the current sign key.
        return new AwardConfig(BaseUrlManager.getInstance().getBaseUrl(SOCIAL_APPS_FUNCTION), GlobalConfigHolder.getInstance().getSignKey());
    }

    private static ShareAwardInfo currentRoleAwardInfo(SocialType type) {
        AccountStore account = AccountStore.getInstance();
        // withImage is not set here, so it stays false.
        ShareAwardInfo awardInfo = new ShareAwardInfo();
        awardInfo.setSocialType(type);
        awardInfo.setServerId(account.getServerId());
        awardInfo.setRoleId(account.getRoleId());
        awardInfo.setRoleName(account.getRoleName());
        awardInfo.setRoleLevel(account.getRoleLevel());
        return awardInfo;
    }

    private static Map<String, String> result(String msg) {
        // A mutable HashMap, so onSuccess can add the postId entry.
        Map<String, String> params = new HashMap<>();
        params.put(CallbackKey.MSG, msg);
        return params;
    }
}
