/*
 * A Runnable, so the upload can run off the caller's thread. run only starts the upload and
 * returns. The rest of the share goes on in UploadListener, which is handed this whole task with
 * its package-visible final fields: the share, activity, image, callback and request bundle.
 */
package com.lanrato.riversdk.kakao;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.platformshare.PlatformShareManager;
import com.lanrato.riversdk.webrequest.WebRequestUtil.ShareResultListener;

/**
 * Background step of a Kakao share with the player's own image: uploads the image to Kakao;
 * UploadListener then asks for the share content with the uploaded image's url.
 */
class KakaoImageUploadTask implements Runnable {
    final KakaoShare kakaoShare;
    final Activity activity;
    final Uri imageUri;
    final ShareResultListener callback;
    final Bundle requestBundle;

    KakaoImageUploadTask(KakaoShare kakaoShare, Activity activity, Uri imageUri, ShareResultListener callback, Bundle requestBundle) {
        this.kakaoShare = kakaoShare;
        this.activity = activity;
        this.imageUri = imageUri;
        this.callback = callback;
        this.requestBundle = requestBundle;
    }

    @Override
    public void run() {
        // A new PlatformShareManager set to KAKAO is built on each run, so runs share no manager
        // state.
        new PlatformShareManager().setPlatform(PlatformInfo.Platform.KAKAO)
                .uploadImage(activity, imageUri, new UploadListener(this));
    }
}
