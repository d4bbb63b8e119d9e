/*
 * Continues a Kakao image share when the upload reports back: success passes the result's
 * RESOURCE_URL to requestKakaoContent as the image to share, a cancel reports -1, and errors and
 * failures report 0 with their message, all through the task's KakaoShare and listener.
 */
package com.lanrato.riversdk.kakao;

import android.os.Bundle;

import com.lanrato.riversdk.platformcallback.PlatformCallback;

import java.util.Map;

class UploadListener implements PlatformCallback<Bundle> {
    final KakaoImageUploadTask uploadTask;

    UploadListener(KakaoImageUploadTask uploadTask) {
        this.uploadTask = uploadTask;
    }

    @Override
    public void onSuccess(Bundle bundle) {
        String url = bundle.getString("RESOURCE_URL");
        uploadTask.kakaoShare.requestKakaoContent(uploadTask.activity, url, uploadTask.requestBundle, uploadTask.callback);
    }

    @Override
    public void onCancel() {
        uploadTask.kakaoShare.notifyFinished(-1, "user cancel!", uploadTask.callback);
    }

    @Override
    public void onError(int errCode, String errMsg, Map<String, Object> extras) {
        this.onFailure(errCode, errMsg);
    }

    @Override
    public void onFailure(int failCode, String failMsg) {
        uploadTask.kakaoShare.notifyFinished(0, failMsg, uploadTask.callback);
    }
}
