package com.lanrato.riversdk.core.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.sharehandler.ShareHandler;
import com.lanrato.riversdk.sharesender.ShareSender;
import com.lanrato.riversdk.webrequest.WebRequestUtil.ShareResultListener;

import java.util.EnumMap;

/**
 * Keeps the share handlers (plain shares to a network, one per SocialType) and the award senders
 * (shares that earn a reward: content from the server, post, reward request) registered at init,
 * and routes award shares and activity results to them.
 */
public class ShareManager {
    private static final String TAG = "ShareManager";

    private static volatile ShareManager instance;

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
        for (ShareHandler handler : handlers.values()) {
            handler.initialize(context);
        }
    }

    /**
     * Keeps a copy of the award settings; it replaces any earlier settings.
     */
    public synchronized void setConfig(Activity activity, Bundle configParams) {
        this.config = new Bundle(configParams);
    }

    /**
     * Shares on the award info's network through its sender, configured with the settings from
     * setConfig. A network without a sender, or settings the sender refuses, end with code 0.
     */
    public void shareAward(Activity activity, ShareAwardInfo awardInfo, Uri imageUri, ShareResultListener listener) {
        ShareSender sender;
        Bundle configParams;
        synchronized (this) {
            sender = senders.get(awardInfo.getSocialType());
            configParams = config;
        }
        if (sender == null) {
            listener.onFinished(0, "no share sender for " + awardInfo.getSocialType());
            return;
        }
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
        for (ShareHandler handler : handlers.values()) {
            handler.onActivityResult(activity, requestCode, resultCode, data);
        }
    }
}
