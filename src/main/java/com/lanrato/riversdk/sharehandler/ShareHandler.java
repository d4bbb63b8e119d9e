/*
 * Each subclass fixes one Platform in its constructor, and everything here is keyed by it. The
 * handler keeps one SocialPlatformHelper for activity results, and initialize starts the platform
 * through SocialPlatformHelper's static method. share builds a fresh PlatformShareManager each
 * time. When there is a local image, share first uploads it and then posts, with the upload's
 * answer deciding whether the post happens.
 */
package com.lanrato.riversdk.sharehandler;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.lanrato.riversdk.component.core.model.PlatformInfo.Platform;
import com.lanrato.riversdk.platform.SocialPlatformHelper;
import com.lanrato.riversdk.platformcallback.PlatformCallback;
import com.lanrato.riversdk.platformshare.PlatformShareManager;
import com.lanrato.riversdk.sharemodel.ShareContent;

import java.util.Map;

/**
 * Common base of the share handlers: each one stands for one network, starts that network's SDK,
 * posts the game's own content on it and passes activity results on to it.
 */
public abstract class ShareHandler {
    private final Platform platform;
    private final SocialPlatformHelper platformHelper;

    protected ShareHandler(Platform platform) {
        this.platform = platform;
        // Built once per handler and used only to forward activity results; posting goes through
        // PlatformShareManager instead.
        this.platformHelper = new SocialPlatformHelper().setPlatform(platform);
    }

    public void initialize(Context context) {
        SocialPlatformHelper.initialize(context, platform);
    }

    /**
     * Posts the content; a local image is uploaded to the network first and its url becomes the
     * post's picture. The callback gets the post (a Bundle with "postId"), a cancel or a failure.
     */
    public void share(final Activity activity, final ShareContent content, Uri imageUri, final PlatformCallback<Bundle> callback) {
        // A new manager for every call, set to this handler's platform.
        final PlatformShareManager shareManager = new PlatformShareManager().setPlatform(platform);
        // Without an image the content is posted as given, keeping whatever imageUrl the caller
        // set.
        if (imageUri == null) {
            shareManager.share(activity, content, callback);
            return;
        }
        shareManager.uploadImage(activity, imageUri, new PlatformCallback<Bundle>() {
            @Override
            public void onSuccess(Bundle result) {
                // The uploaded url overwrites imageUrl in the caller's ShareContent object before
                // the post is made.
                content.imageUrl = result.getString(PlatformShareManager.RESOURCE_URL);
                shareManager.share(activity, content, callback);
            }

            @Override
            public void onFailure(int code, String message) {
                // An upload that fails, errs or is cancelled ends the share through the matching
                // callback method with the same values, and nothing is posted.
                callback.onFailure(code, message);
            }

            @Override
            public void onError(int code, String message, Map<String, Object> extras) {
                callback.onError(code, message, extras);
            }

            @Override
            public void onCancel() {
                callback.onCancel();
            }
        });
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Forwards to the helper made in the constructor, whatever the request code.
        platformHelper.onActivityResult(activity, requestCode, resultCode, data);
    }
}
