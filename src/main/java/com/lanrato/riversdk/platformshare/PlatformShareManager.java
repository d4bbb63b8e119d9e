/*
 * Shares content to, and uploads images on, the network chosen with setPlatform, answering each
 * call on its PlatformCallback with a one-key Bundle. Both calls look the network up by platform
 * name at call time, report a missing SDK or an IllegalStateException as onFailure with code 0,
 * and wrap the returned post id or image url.
 */
package com.lanrato.riversdk.platformshare;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.component.core.model.PlatformInfo.Platform;
import com.lanrato.riversdk.platformcallback.PlatformCallback;
import com.lanrato.riversdk.requestkeys.RequestKeys;
import com.lanrato.riversdk.sharemodel.ShareContent;

import java.util.concurrent.CancellationException;

import standin.social.SocialNetwork;

/**
 * Posts share content on one network and uploads images to it. A share answers with a Bundle
 * holding "postId"; an upload with one holding "RESOURCE_URL".
 */
public class PlatformShareManager {
    private static final String TAG = "PlatformShareManager";
    /**
     * Public key under which uploadImage puts the uploaded image url.
     */
    public static final String RESOURCE_URL = "RESOURCE_URL";

    private Platform platform;

    public PlatformShareManager setPlatform(Platform platform) {
        this.platform = platform;
        return this;
    }

    public void share(Activity activity, ShareContent content, PlatformCallback<Bundle> callback) {
        // setPlatform must run first, and the callback must not be null, as every branch calls it
        // directly.
        SocialNetwork network = SocialNetwork.of(platform.name());
        if (network == null) {
            callback.onFailure(0, "no " + platform + " SDK");
            return;
        }
        String postId;
        try {
            // All four content fields go to the network as they stand; null ones are not filtered
            // here.
            postId = network.share(content.title, content.description, content.contentUrl, content.imageUrl);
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
        // The post id is stored as the network returned it.
        callback.onSuccess(result);
    }

    public void uploadImage(Activity activity, Uri imageUri, PlatformCallback<Bundle> callback) {
        SocialNetwork network = SocialNetwork.of(platform.name());
        if (network == null) {
            callback.onFailure(0, "no " + platform + " SDK");
            return;
        }
        String url;
        try {
            url = network.uploadImage(imageUri);
        } catch (IllegalStateException e) {
            LogHelper.w(TAG, "uploadImage on " + platform + " failed: " + e.getMessage());
            callback.onFailure(0, e.getMessage());
            return;
        }
        Bundle result = new Bundle();
        result.putString(RESOURCE_URL, url);
        callback.onSuccess(result);
    }
}
