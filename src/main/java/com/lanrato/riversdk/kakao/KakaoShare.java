/*
 * Runs a Kakao share that ends in a server-granted reward: a server-time request yields a clock
 * offset, an optional image is uploaded by a KakaoImageUploadTask on TaskExecutor, share content
 * is fetched, the link is posted through the PlatformShareManager made in configure, and a reward
 * is requested. Each server request carries a timestamp shifted by the offset plus a createSign
 * signature made with secretKey. A Bundle created per share call carries the "difference" offset
 * and then the returned "token" between steps. Later steps report through notifyFinished, with 1
 * when the reward result is 1, -1 for a cancel and 0 or 10001 for failures; server-time errors go
 * to the listener directly with their own code.
 */
package com.lanrato.riversdk.kakao;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

import com.lanrato.riversdk.core.callback.JsonCallback;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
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

import org.json.JSONObject;

public class KakaoShare extends WebRequestUtil {
    public static final String KAKAO_TAG = "KakaoShare";

    private volatile static KakaoShare instance;

    private String appHost;
    //请求的签名key
    private String secretKey;
    private Uri imageUri;

    private KakaoShare() {
    }

    public static KakaoShare getInstance() {
        if (instance == null) {
            synchronized (KakaoShare.class) {
                if (instance == null) {
                    instance = new KakaoShare();
                }
            }
        }
        return instance;
    }

    /**
     * @param configParams 必要的配置信息，约定的参数key
     * key:SOCIAL_APP_HOST  value: 接口请求host
     * key:SECRETKEY        value :  签名的密钥
     */
    @Override
    public void configure(Bundle configParams) {
        // Unlike the Facebook flow, the Kakao manager is built once here and reused by every
        // share; it is assigned before the key check, so a rejected bundle still replaces it.
        this.appHost = configParams.getString("SOCIAL_APP_HOST");
        this.secretKey = configParams.getString("SECRETKEY");
        PlatformInfo.getInstance();
        shareManager = new PlatformShareManager().setPlatform(PlatformInfo.Platform.KAKAO);
        if (JsonStringHelper.isEmpty(appHost) || JsonStringHelper.isEmpty(secretKey)) {
            throw new IllegalArgumentException("params is null!");
        }
    }

    @Override
    public void share(final Activity activity, ShareAwardInfo awardInfo, Uri imageUri, final ShareResultListener listener) {
        // No image: the field is cleared so requestServerTime's copy cannot pick up a uri from an
        // earlier call. With an image, prepareAwardInfo runs on awardInfo before the bundle is
        // built.
        if (null == imageUri) {
            this.imageUri = null;
            Bundle bundle = buildRequestBundle(activity, awardInfo);
            requestServerTime(activity, bundle, listener);
        } else {
            prepareAwardInfo(awardInfo);
            this.imageUri = imageUri;
            final Bundle bundle = buildRequestBundle(activity, awardInfo);
            requestServerTime(activity, bundle, listener);
        }
    }

    //获取服务器时间
    private void requestServerTime(final Activity activity, final Bundle requestBundle, final ShareResultListener callback) {
        final Uri imageUri = this.imageUri;
        final String url = appHost + "common/time";
        fetchServerTime(activity, url, secretKey, requestBundle, new ResultCallback<Long>() {
            @Override
            public void onSuccess(int retCode, Long serverTimeMillis) {
                // The result is subtracted from device seconds, so it is used as seconds: server
                // 1000 against device 990 gives a difference of 10.
                long currentTimeInS = System.currentTimeMillis() / 1000;
                long difference = serverTimeMillis - currentTimeInS;
                LogHelper.i(KAKAO_TAG, "requestServerTimestamp callbackSuccess serverTimeMillis:" + serverTimeMillis + " difference:" + difference);
                // Later steps add this to device seconds; Bundle.getLong would give 0 if it were
                // missing.
                requestBundle.putLong("difference", difference);
                // The imageUri of this call, so a newer share call cannot change which path runs.
                if (imageUri != null) {
                    uploadImageThenShare(activity, imageUri, requestBundle, callback);
                } else {
                    // A null image URL makes handleKakaoContent use the server's THUMB picture.
                    requestKakaoContent(activity, null, requestBundle, callback);
                }
            }

            @Override
            public void onError(int retCode, String errorMsg) {
                callback.onFinished(retCode, errorMsg);
            }

            @Override
            public void onFailure(int retCode, String errorMsg) {
                callback.onFinished(retCode, errorMsg);
            }
        });
    }

    private void uploadImageThenShare(final Activity activity, Uri imageUri, final Bundle requestBundle, final ShareResultListener listener) {
        LogHelper.i(KAKAO_TAG, "uploadImage");
        // The task receives this instance, the image, the listener and the bundle; UploadListener,
        // which holds such a task, continues with requestKakaoContent once the upload reports its
        // URL.
        KakaoImageUploadTask kakaoImageUploadTask = new KakaoImageUploadTask(this, activity, imageUri, listener, requestBundle);
        TaskExecutor.getInstance().execute(kakaoImageUploadTask);
    }

    /**
     * Package-private so UploadListener can call it; imgUrl is null on the plain path or the
     * uploaded resource URL, and it is kept for handleKakaoContent.
     */
    void requestKakaoContent(final Activity activity, final String imgUrl, final Bundle requestBundle, final ShareResultListener listener) {
        RequestEntity requestEntity = RequestEntity.obtain(requestBundle);
        String url = appHost + "ingame/get_kakao_content";
        long currentTimeStamp = System.currentTimeMillis() / 1000;
        String timestamp = String.valueOf(currentTimeStamp + requestBundle.getLong("difference"));
        // The timestamp goes in before createSign so the signature covers it; sign is added last.
        requestEntity.put("timestamp", timestamp);
        String sign = createSign(requestEntity, secretKey);
        requestEntity.put("sign", sign);

        NetworkClient.getInstance().request(activity, url, requestEntity, true, new JsonCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject response) {
                handleKakaoContent(activity, imgUrl, requestBundle, response, listener);
            }

            @Override
            public void callbackError(String error) {
                // Transport errors report 10001 with the string resource named r1_network_error
                // instead of the raw error text.
                notifyFinished(10001, ResourceUtils.getString(activity, "r1_network_error"), listener);
            }
        });
    }

    private void handleKakaoContent(final Activity activity, String imgUrl, final Bundle requestBundle, JSONObject result, final ShareResultListener listener) {
        // A null response and a successful result without a "data" object both end with code 0 and
        // "server error!".
        if (result == null) {
            notifyFinished(0, "server error!", listener);
            return;
        }
        // optInt gives 0 for a missing "result", so such a response takes the else branch and
        // reports the server's "msg".
        if (1 == result.optInt("result")) {
            JSONObject data = result.optJSONObject("data");
            if (data != null) {
                String title = data.optString("TITLE");
                String link = data.optString("LINK");
                String thumbUrl = data.optString("THUMB");
                String description = data.optString("DESCRIPTION");
                String token = data.optString("TOKEN");
                // Kept in the bundle that requestKakaoReward builds its request entity from.
                requestBundle.putString("token", token);
                ShareContent shareMessage = new ShareContent();
                shareMessage.title = title;
                // An uploaded image URL takes precedence over the server's thumbnail.
                if (imgUrl != null) {
                    shareMessage.imageUrl = imgUrl;
                } else {
                    shareMessage.imageUrl = thumbUrl;
                }
                shareMessage.contentUrl = link;
                shareMessage.description = description;
                shareKakaoLink(activity, shareMessage, requestBundle, listener);
            } else {
                notifyFinished(0, "server error!", listener);
            }
        } else {
            notifyFinished(0, result.optString("msg"), listener);
        }
    }

    private void shareKakaoLink(final Activity activity, ShareContent shareMessage, final Bundle bundle, final ShareResultListener listener) {
        if (null != shareManager) {
            shareManager.share(activity, shareMessage, new PlatformCallback<Bundle>() {
                @Override
                public void onSuccess(Bundle result) {
                    // Any platform success leads to the reward request; the result bundle is not
                    // read.
                    requestKakaoReward(activity, bundle, listener);
                }

                @Override
                public void onCancel() {
                    notifyFinished(-1, "user cancel!", listener);
                }

                @Override
                public void onError(int errCode, String errMsg, Map<String, Object> extras) {
                    // Routed through onFailure, so the listener gets code 0 and the message:
                    // errCode 5 still arrives as 0, and extras are dropped.
                    this.onFailure(errCode, errMsg);
                }

                @Override
                public void onFailure(int failCode, String failMsg) {
                    notifyFinished(0, failMsg, listener);
                }
            });
        }
    }

    /**
     * Signed the same way as requestKakaoContent, and built from the bundle that holds the token
     * stored by handleKakaoContent.
     */
    private void requestKakaoReward(final Activity activity, Bundle requestBundle, final ShareResultListener listener) {
        RequestEntity requestEntity = RequestEntity.obtain(requestBundle);
        String url = appHost + "ingame/get_kakao_reward";
        long currentTimeStamp = System.currentTimeMillis() / 1000;
        String timestamp = String.valueOf(currentTimeStamp + requestBundle.getLong("difference"));
        requestEntity.put("timestamp", timestamp);
        String sign = createSign(requestEntity, secretKey);
        requestEntity.put("sign", sign);
        NetworkClient.getInstance().request(activity, url, requestEntity, true, new JsonCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject response) {
                handleServerResult(response, listener);
            }

            @Override
            public void callbackError(String error) {
                notifyFinished(10001, ResourceUtils.getString(activity, "r1_network_error"), listener);
            }
        });
    }

    private void handleServerResult(JSONObject result, final ShareResultListener listener) {
        if (result == null) {
            notifyFinished(0, "server error!", listener);
            return;
        }

        String msg = result.optString("msg");
        // A "result" of 1 reports 1, anything else or a missing value reports 0; "msg" is passed
        // either way, as an empty string when absent.
        if (1 == result.optInt("result")) {
            notifyFinished(1, msg, listener);
        } else {
            notifyFinished(0, msg, listener);
        }
    }

    /**
     * Package-private so UploadListener can report through it; with a null listener the outcome is
     * dropped.
     */
    void notifyFinished(int code, String message, ShareResultListener listener) {
        if (listener != null) {
            listener.onFinished(code, message);
        }
    }
}
