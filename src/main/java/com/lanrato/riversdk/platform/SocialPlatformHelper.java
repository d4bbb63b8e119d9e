/*
 * Signs the player in on one social network through SocialNetwork and turns the signed-in account
 * into a Bundle for a BundleCallback. The caller picks the network and callback with the chainable
 * setters, then calls request; onActivityResult forwards activity results to the same network, and
 * release drops the callback.
 */
package com.lanrato.riversdk.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.component.core.model.PlatformInfo.Platform;
import com.lanrato.riversdk.platformcallback.BundleCallback;
import com.lanrato.riversdk.requestkeys.RequestKeys;

import java.util.ArrayList;
import java.util.concurrent.CancellationException;

import standin.social.SocialNetwork;

/**
 * Signs the player in on one social network. request(activity, REQUEST_READ) asks for the basic
 * profile and friends, request(activity, REQUEST_PUBLISH) also for posting; the account is handed
 * to the callback set at that moment as a Bundle with the RequestKeys account keys.
 */
public class SocialPlatformHelper {
    private static final String TAG = "SocialPlatformHelper";
    public static final int REQUEST_READ = 1;
    public static final int REQUEST_PUBLISH = 2;
    private static final String[] READ_PERMISSIONS = {"public_profile", "user_friends"};
    private static final String[] PUBLISH_PERMISSIONS = {"public_profile", "user_friends", "publish_actions"};

    private Platform platform;
    private BundleCallback<Bundle> callback;

    /**
     * Starts the SDK of a network for the app (e.g. Facebook at SDK init); repeat calls are no-ops.
     */
    public static void initialize(Context context, Platform platform) {
        // The network is looked up by the enum constant's name, so a Platform constant unknown to
        // SocialNetwork.of only logs a warning.
        SocialNetwork network = SocialNetwork.of(platform.name());
        if (network == null) {
            LogHelper.w(TAG, "initialize: no SDK for " + platform);
            return;
        }
        network.initialize(context);
        LogHelper.i(TAG, "initialize " + platform + " done");
    }

    public SocialPlatformHelper setPlatform(Platform platform) {
        this.platform = platform;
        return this;
    }

    public SocialPlatformHelper setCallback(BundleCallback<Bundle> callback) {
        this.callback = callback;
        return this;
    }

    /**
     * Signs in with the permissions of the request type. Without a callback the session is only
     * opened.
     */
    public void request(Activity activity, int requestType) {
        // Read once so every outcome of this call answers the same callback, even if setCallback
        // or release runs before the sign-in returns.
        BundleCallback<Bundle> current = callback;
        // setPlatform must come first: request, like onActivityResult, reads the platform's name
        // with no null check.
        SocialNetwork network = SocialNetwork.of(platform.name());
        if (network == null) {
            if (current != null) {
                // Code 0 marks a local failure with no server code; the message names the
                // platform.
                current.onFailure(0, "no " + platform + " SDK");
            }
            return;
        }
        SocialNetwork.Account account;
        try {
            // Any type other than REQUEST_PUBLISH, 0 included, asks only for the read permissions.
            account = network.signIn(requestType == REQUEST_PUBLISH ? PUBLISH_PERMISSIONS : READ_PERMISSIONS);
        } catch (CancellationException e) {
            LogHelper.i(TAG, "request " + requestType + " cancelled");
            if (current != null) {
                current.onCancel();
            }
            return;
        } catch (IllegalStateException e) {
            LogHelper.w(TAG, "request " + requestType + " failed: " + e.getMessage());
            if (current != null) {
                current.onFailure(0, e.getMessage());
            }
            return;
        }
        if (current != null) {
            Bundle result = new Bundle();
            result.putString(RequestKeys.userId, account.id);
            result.putString(RequestKeys.name, account.name);
            result.putString(RequestKeys.picture, account.picture);
            result.putString(RequestKeys.accessToken, account.token);
            // Expiration is stored as a long and the other account fields as strings, null ones
            // included.
            result.putLong(RequestKeys.expiration, account.expiration);
            // Copied into an ArrayList, the type putStringArrayList takes.
            result.putStringArrayList(RequestKeys.permissions, new ArrayList<>(account.permissions));
            current.onSuccess(result);
        }
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        SocialNetwork network = SocialNetwork.of(platform.name());
        if (network != null) {
            network.onActivityResult(requestCode, resultCode, data);
        }
    }

    /** Drops the callback, so nothing is reported to a closed screen. */
    public void release(Context context) {
        // Only the callback is cleared; platform stays, so the helper can be used again after
        // setCallback.
        callback = null;
    }
}
