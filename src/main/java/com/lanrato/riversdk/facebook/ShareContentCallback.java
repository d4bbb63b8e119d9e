/*
 * Forwards the share-content response for a FacebookImageUploadTask to
 * FacebookShare.handleShareContent with that task's activity, bundle and listener, and reports a
 * request error to the listener as code 0.
 */
package com.lanrato.riversdk.facebook;

import com.lanrato.riversdk.core.callback.JsonCallback;

import org.json.JSONObject;

class ShareContentCallback implements JsonCallback<JSONObject> {
    final FacebookImageUploadTask uploadTask;

    ShareContentCallback(FacebookImageUploadTask uploadTask) {
        this.uploadTask = uploadTask;
    }

    @Override
    public void callbackSuccess(JSONObject result) {
        uploadTask.facebookShare.handleShareContent(uploadTask.activity, result, uploadTask.requestBundle, uploadTask.callback);
    }

    @Override
    public void callbackError(String msg) {
        uploadTask.callback.onFinished(0, msg);
    }
}
