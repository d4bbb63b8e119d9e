/*
 * Runs a Facebook share that ends in a server-granted reward: a server-time request yields a clock
 * offset, share content is fetched directly or, when an image is given, by a
 * FacebookImageUploadTask queued on TaskExecutor, the returned link is posted through a
 * PlatformShareManager, and the resulting post id goes to a reward request. Each server request
 * gets a timestamp shifted by that offset and then a createSign signature made with secretKey. One
 * Bundle per share call carries the "difference" offset and later the "token" from step to step.
 * configure has to run first, since appHost and secretKey go into every URL and signature.
 */
package com.lanrato.riversdk.facebook;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

import com.lanrato.riversdk.core.callback.JsonCallback;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.share.ShareAwardInfo;
import com.lanrato.riversdk.core.net.NetworkClient;
import com.lanrato.riversdk.platformcallback.PlatformCallback;
import com.lanrato.riversdk.platformshare.PlatformShareManager;
import com.lanrato.riversdk.webrequest.WebRequestUtil;
import com.lanrato.riversdk.sharemodel.ShareContent;
import com.lanrato.riversdk.util.JsonStringHelper;
import com.lanrato.riversdk.common.utils.TaskExecutor;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class FacebookShare extends WebRequestUtil {
    public static final String FACEBOOK_TAG = "FacebookShare";

    private volatile static FacebookShare instance;

    private String appHost;
    //请求的签名key
    private String secretKey;
    private AtomicBoolean sharing = new AtomicBoolean(false);
    /**
     * Set on every share call; requestServerTime keeps the call's own value for its server-time
     * callback, which picks the upload path.
     */
    private Uri imageUri;

    private FacebookShare() {
    }

    public static FacebookShare getInstance() {
        // The unlocked check skips the lock once the instance exists; the check inside the lock
        // stops two threads that both saw null from each creating one.
        if (instance == null) {
            synchronized (FacebookShare.class) {
                if (instance == null) {
                    instance = new FacebookShare();
                }
            }
        }
        return instance;
    }

    /**
     * @param configParams 必要的配置信息，约定的参数key
     * key:FBSOCIAL_APP_HOST  value: 接口请求host
     * key:SECRETKEY value :签名的密钥
     */
    @Override
    public void configure(Bundle configParams) {
        // Both fields are stored before they are checked, so a bundle that fails the check still
        // replaces any earlier host and key before the IllegalArgumentException is thrown.
        this.appHost = configParams.getString("FBSOCIAL_APP_HOST");
        this.secretKey = configParams.getString("SECRETKEY");
        if (JsonStringHelper.isEmpty(appHost) || JsonStringHelper.isEmpty(secretKey)) {
            throw new IllegalArgumentException("params is null!");
        }
    }

    @Override
    public void share(final Activity activity, ShareAwardInfo awardInfo, Uri imageUri, ShareResultListener resultListener) {
        // Clearing the field on the no-image path matters: requestServerTime copies it to choose
        // the upload path, and a uri left from an earlier call would otherwise send this share
        // through the upload.
        if (imageUri == null) {
            this.imageUri = null;
            final Bundle bundle = buildRequestBundle(activity, awardInfo);
            requestServerTime(activity, bundle, resultListener);
        } else {
            // Only the image path runs prepareAwardInfo on awardInfo, and it does so before the
            // bundle is built from it.
            prepareAwardInfo(awardInfo);
            this.imageUri = imageUri;
            final Bundle bundle = buildRequestBundle(activity, awardInfo);
            requestServerTime(activity, bundle, resultListener);
        }
    }

    private void requestServerTime(final Activity activity, final Bundle requestBundle, final ShareResultListener callback) {
        sharing.set(true);
        final Uri imageUri = this.imageUri;
        final String url = appHost + "common/time";
        fetchServerTime(activity, url, secretKey, requestBundle, new ResultCallback<Long>() {
            @Override
            public void onSuccess(int retCode, Long serverTimeSeconds) {
                // Offset in whole seconds: server 1000 against device 990 gives 10, and later
                // steps add 10 to device seconds for their timestamps.
                long currentTimeInS = System.currentTimeMillis() / 1000;
                long offset = serverTimeSeconds - currentTimeInS;
                LogHelper.i(FACEBOOK_TAG, "requestServerTimestamp callbackSuccess serverTimeMillis:" + serverTimeSeconds + " difference:" + offset);
                // Stored in the bundle the later steps read; Bundle.getLong yields 0 for a missing
                // key, so a step reached without it would sign plain device time.
                requestBundle.putLong("difference", offset);
                // The imageUri of this call, even when a later share has set the field since.
                if (imageUri != null) {
                    uploadImageThenShare(activity, imageUri, requestBundle, callback);
                } else {
                    fetchShareContent(activity, requestBundle, callback);
                }
            }

            @Override
            public void onError(int retCode, String errorMsg) {
                // Server-time errors and failures end the share here, passing code and message
                // through unchanged.
                callback.onFinished(retCode, errorMsg);
            }

            @Override
            public void onFailure(int retCode, String errorMsg) {
                callback.onFinished(retCode, errorMsg);
            }
        });
    }

    private void fetchShareContent(final Activity activity, final Bundle requestBundle, final ShareResultListener callback) {
        // The timestamp is put before createSign so the signature covers it, and sign is put last
        // so it is not part of its own input.
        RequestEntity requestEntity = RequestEntity.obtain(requestBundle);
        String url = appHost + "ingame/get_share_content";
        long currentTimeStamp = System.currentTimeMillis() / 1000;
        String timestamp = String.valueOf(currentTimeStamp + requestBundle.getLong("difference"));
        requestEntity.put("timestamp", timestamp);
        String sign = createSign(requestEntity, secretKey);
        requestEntity.put("sign", sign);
        NetworkClient.getInstance().request(activity, url, requestEntity, true, new JsonCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject result) {
                handleShareContent(activity, result, requestBundle, callback);
            }

            @Override
            public void callbackError(String msg) {
                callback.onFinished(0, msg);
            }
        });
    }

    /**
     * Builds the same signed request to the same endpoint as fetchShareContent, but instead of
     * sending it here hands it, with the image, bundle and listener, to a FacebookImageUploadTask
     * run by TaskExecutor.
     */
    private void uploadImageThenShare(final Activity activity, Uri imageUri, final Bundle requestBundle, final ShareResultListener callback) {
        RequestEntity requestEntity = RequestEntity.obtain(requestBundle);
        String url = appHost + "ingame/get_share_content";
        long currentTimeStamp = System.currentTimeMillis() / 1000;
        // The timestamp is fixed now, before the task is queued, so any time spent waiting or
        // uploading passes before the server sees it.
        String timestamp = String.valueOf(currentTimeStamp + requestBundle.getLong("difference"));
        requestEntity.put("timestamp", timestamp);
        String sign = createSign(requestEntity, secretKey);
        requestEntity.put("sign", sign);
        TaskExecutor.getInstance().execute(new FacebookImageUploadTask(this, activity, imageUri, url, requestEntity, requestBundle, callback));
    }

    /**
     * Package-private because ShareContentCallback calls it with an upload task's response.
     * checkResponse reports through the callback built here, and its boolean result, together with
     * a "data" object, decides whether the share goes on.
     */
    void handleShareContent(Activity activity, JSONObject response, Bundle requestBundle, final ShareResultListener listener) {
        boolean isSuccess = checkResponse(response, new ResultCallback<String>() {
            @Override
            public void onSuccess(int retCode, String msg) {
                listener.onFinished(retCode, msg);
            }

            @Override
            public void onError(int retCode, String errorMsg) {
                listener.onFinished(retCode, errorMsg);
            }

            @Override
            public void onFailure(int retCode, String errorMsg) {
                listener.onFinished(retCode, errorMsg);
            }
        });
        // optJSONObject returns null when "data" is absent or not an object, and then no share
        // happens.
        JSONObject data = response.optJSONObject("data");
        if (isSuccess && data != null) {
            // the share content holds the service token, so it is not logged
            LogHelper.i(FACEBOOK_TAG, "requestServerForShareContent onSocialSuccess");
            // optString yields an empty string for a missing key, so absent fields reach the share
            // content as empty strings rather than null.
            String linkName = data.optString("TITLE");
            String link = data.optString("LINK");
            String picture = data.optString("THUMB");
            String caption = data.optString("DESCRIPTION");
            String serviceToken = data.optString("TOKEN");
            // Kept in the bundle that requestShareReward later builds its request entity from.
            requestBundle.putString("token", serviceToken);
            shareFacebookLink(activity, linkName, caption, picture, link, requestBundle, listener);
        }
    }

    private void shareFacebookLink(final Activity activity, String linkName, String caption, String picture,
                                   String link, final Bundle requestBundle, final ShareResultListener callback) {
        ShareContent shareMessage = new ShareContent();
        shareMessage.title = linkName;
        shareMessage.description = caption;
        shareMessage.imageUrl = picture;
        shareMessage.contentUrl = link;
        shareManager = new PlatformShareManager();
        shareManager.setPlatform(PlatformInfo.Platform.FACEBOOK).share(activity, shareMessage, new PlatformCallback<Bundle>() {
            @Override
            public void onSuccess(Bundle bundle) {
                // The post id from the platform result goes to the reward request, which leaves it
                // out when it is empty.
                String postId = bundle.getString("postId");
                requestShareReward(activity, postId, requestBundle, callback);
            }

            @Override
            public void onCancel() {
                LogHelper.w(FACEBOOK_TAG, "requestFBShare onCancel");
                callback.onFinished(-1, "cancel");
            }

            @Override
            public void onError(int errCode, String errMsg, Map<String, Object> extras) {
                LogHelper.w(FACEBOOK_TAG, "requestFBShare onError code = " + errCode + " msg = " + errMsg);
                callback.onFinished(errCode, errMsg);
            }

            @Override
            public void onFailure(int failCode, String failMsg) {
                LogHelper.w(FACEBOOK_TAG, "requestFBShare onFailed code = " + failCode + " msg = " + failMsg);
                callback.onFinished(failCode, failMsg);
            }
        });
    }

    private void requestShareReward(final Activity activity, String postId, Bundle requestBundle, final ShareResultListener callback) {
        String url = appHost + "ingame/get_share_reward";
        RequestEntity requestEntity = RequestEntity.obtain(requestBundle);
        long currentTimeStamp = System.currentTimeMillis() / 1000;
        String timestamp = String.valueOf(currentTimeStamp + requestBundle.getLong("difference"));
        requestEntity.put("timestamp", timestamp);
        String sign = createSign(requestEntity, secretKey);
        requestEntity.put("sign", sign);
        if (!JsonStringHelper.isEmpty(postId)) {
            requestEntity.put("postId", postId);
        }
        NetworkClient.getInstance().request(activity, url, requestEntity, true, new JsonCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject result) {
                String tip = result.optString("msg");
                // optInt gives 0 for a missing or non-numeric "result", so anything other than 1
                // reports 0; the server's "msg" is passed in both cases.
                if (1 == result.optInt("result")) {
                    callback.onFinished(1, tip);
                } else {
                    callback.onFinished(0, tip);
                }
            }

            @Override
            public void callbackError(String msg) {
                callback.onFinished(0, msg);
            }
        });
    }
}
