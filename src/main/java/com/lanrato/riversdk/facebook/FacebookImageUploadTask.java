package com.lanrato.riversdk.facebook;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.webrequest.WebRequestUtil.ShareResultListener;

/**
 * Background step of a Facebook share with the player's own image: uploads the image together with
 * the already signed content request to url; the reply goes to ShareContentCallback, which carries
 * on with FacebookShare's content handling.
 */
class FacebookImageUploadTask implements Runnable {
    final FacebookShare facebookShare;
    final Activity activity;
    final Uri imageUri;
    final String url;
    final RequestEntity requestEntity;
    final Bundle requestBundle;
    final ShareResultListener callback;

    FacebookImageUploadTask(FacebookShare facebookShare, Activity activity, Uri imageUri, String url,
                            RequestEntity requestEntity, Bundle requestBundle, ShareResultListener callback) {
        this.facebookShare = facebookShare;
        this.activity = activity;
        this.imageUri = imageUri;
        this.url = url;
        this.requestEntity = requestEntity;
        this.requestBundle = requestBundle;
        this.callback = callback;
    }

    /**
     * The image upload is part of the later share job.
     */
    @Override
    public void run() {
        throw new UnsupportedOperationException("pending");
    }
}
