/*
 * A Runnable that carries everything one upload needs in final fields. run reads the whole image
 * through the activity's ContentResolver, adds it to requestEntity and sends it with
 * NetworkClient. A read failure and the server reply both go to one ShareContentCallback, which is
 * built from this task.
 */
package com.lanrato.riversdk.facebook;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.net.NetworkClient;
import com.lanrato.riversdk.webrequest.WebRequestUtil.ShareResultListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Background step of a Facebook share with the player's own image: uploads the image together with
 * the already signed content request to url; the reply goes to ShareContentCallback, which carries
 * on with FacebookShare's content handling.
 */
class FacebookImageUploadTask implements Runnable {
    private static final String TAG = "FacebookImageUploadTask";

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
     * The image goes as base64 in the "image" field, added after the sign like the reward's
     * postId. An image that cannot be read ends the share with code 0.
     */
    @Override
    public void run() {
        // Built before the read, so the read failure and the request share the same callback.
        final ShareContentCallback contentCallback = new ShareContentCallback(this);
        byte[] image;
        try {
            image = readImage();
        } catch (IOException e) {
            LogHelper.w(TAG, "read image " + imageUri + " failed: " + e.getMessage());
            final String msg = "cannot read image: " + e.getMessage();
            // The failure is posted to the main thread rather than reported on this worker thread.
            TaskExecutor.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    contentCallback.callbackError(msg);
                }
            });
            // No request is sent once the image cannot be read.
            return;
        }
        // NO_WRAP keeps the base64 text on one line; the text is about 4/3 of the image size, and
        // the whole image is held in memory first.
        requestEntity.put("image", Base64.encodeToString(image, Base64.NO_WRAP));
        NetworkClient.getInstance().request(activity, url, requestEntity, true, contentCallback);
    }

    private byte[] readImage() throws IOException {
        // openInputStream throws FileNotFoundException, an IOException, for a missing uri; a null
        // stream is turned into an IOException too, so run handles both the same way.
        InputStream in = activity.getContentResolver().openInputStream(imageUri);
        if (in == null) {
            throw new IOException("no content");
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            // Copies 8 KB at a time until read returns -1 at the end of the stream.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toByteArray();
        } finally {
            // Closed in finally, so the stream is released even when a read fails.
            in.close();
        }
    }
}
