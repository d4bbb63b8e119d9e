/*
 * Wraps a SocialNetwork looked up by the platform's enum name and turns its direct answers into
 * SocialCallback calls. setPlatform has to come first. Each call then reads the network once and
 * reports code 0 when none is present. CancellationException becomes onCancel and
 * IllegalStateException becomes onFailure with the exception text. Successful answers are packed
 * into Bundles under the RequestKeys names.
 */
package com.lanrato.riversdk.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.component.core.model.PlatformInfo.Platform;
import com.lanrato.riversdk.requestkeys.RequestKeys;
import com.lanrato.riversdk.requestkeys.ShareData;
import com.lanrato.riversdk.sharecallback.SocialCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;

import standin.social.SocialNetwork;

/**
 * Shares, invites and friend lists on one social network. Results come as Bundles with the
 * RequestKeys names: friends {inviteToken | fbid, name, picture}, a share {postId}, an invite
 * {request, friendsId}. After release() every call reports a failure.
 */
public class SocialShareHelper {
    private static final String TAG = "SocialShareHelper";

    private Platform platform;
    private SocialNetwork network;

    public SocialShareHelper setPlatform(Platform platform) {
        this.platform = platform;
        // The enum constant's name is the lookup key. For example, Platform.FACEBOOK asks
        // SocialNetwork.of for "FACEBOOK".
        this.network = SocialNetwork.of(platform.name());
        return this;
    }

    public void getInvitableFriends(Context context, SocialCallback<Bundle[]> callback) {
        // The context is not used; both friend lists go through friends(), which differs only in
        // the list asked for and the id key written.
        friends(false, callback);
    }

    public void getTaggableFriends(Context context, SocialCallback<Bundle[]> callback) {
        friends(true, callback);
    }

    /** Invitable friends are keyed by their invite token, taggable ones (who play) by their id. */
    private void friends(boolean taggable, SocialCallback<Bundle[]> callback) {
        // The field is read once, so the null check and the calls below use the same reference
        // even if release() runs meanwhile.
        SocialNetwork current = network;
        if (current == null) {
            // Every failure here reports code 0; only the text, which includes the platform, tells
            // the causes apart.
            callback.onFailure(0, "no " + platform + " SDK");
            return;
        }
        List<SocialNetwork.Friend> friends;
        try {
            friends = taggable ? current.getTaggableFriends() : current.getInvitableFriends();
        } catch (IllegalStateException e) {
            callback.onFailure(0, e.getMessage());
            return;
        }
        // One Bundle per friend, in the network's order. An empty list still succeeds, with an
        // empty array.
        Bundle[] results = new Bundle[friends.size()];
        for (int i = 0; i < results.length; i++) {
            SocialNetwork.Friend friend = friends.get(i);
            results[i] = new Bundle();
            // Each Bundle carries only one id key: fbid for taggable friends, inviteToken for
            // invitable ones.
            if (taggable) {
                results[i].putString(RequestKeys.fbid, friend.id);
            } else {
                results[i].putString(RequestKeys.inviteToken, friend.inviteToken);
            }
            results[i].putString(RequestKeys.name, friend.name);
            results[i].putString(RequestKeys.picture, friend.picture);
        }
        callback.onSuccess(results);
    }

    public void share(Activity activity, ShareData data, SocialCallback<Bundle> callback) {
        SocialNetwork current = network;
        if (current == null) {
            callback.onFailure(0, "no " + platform + " SDK");
            return;
        }
        String postId;
        try {
            postId = current.share(data.title, data.description, data.linkUrl, data.imageUrl);
        } catch (CancellationException e) {
            callback.onCancel();
            return;
        } catch (IllegalStateException e) {
            LogHelper.w(TAG, "share on " + platform + " failed: " + e.getMessage());
            callback.onFailure(0, e.getMessage());
            return;
        }
        Bundle result = new Bundle();
        result.putString(RequestKeys.postId, postId);
        callback.onSuccess(result);
    }

    /**
     * Invites the friends holding the given invite tokens.
     */
    public void invite(Activity activity, String message, String title, String[] tokens, SocialCallback<Bundle> callback) {
        SocialNetwork current = network;
        if (current == null) {
            callback.onFailure(0, "no " + platform + " SDK");
            return;
        }
        SocialNetwork.Invite invite;
        try {
            invite = current.invite(message, title, tokens);
        } catch (CancellationException e) {
            callback.onCancel();
            return;
        } catch (IllegalStateException e) {
            callback.onFailure(0, e.getMessage());
            return;
        }
        Bundle result = new Bundle();
        result.putString(RequestKeys.request, invite.requestId);
        // putStringArrayList takes an ArrayList, so the invite's ids are copied into a new one.
        result.putStringArrayList(RequestKeys.friendsId, new ArrayList<>(invite.friendIds));
        callback.onSuccess(result);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        SocialNetwork current = network;
        if (current != null) {
            // After release() there is no network, so results arriving then are dropped.
            current.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void release(Context context) {
        // Only the network is dropped; platform stays, so the failure texts of later calls still
        // name it.
        network = null;
    }
}
