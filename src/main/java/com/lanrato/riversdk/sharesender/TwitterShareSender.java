/*
 * Runs a rewarded Twitter share as a chain of callbacks, each step starting the next from its
 * success branch. One Bundle built from the award info travels the whole chain. It picks up the
 * clock difference from the time step and the content token from the content step. signedEntity
 * signs every server request from that Bundle. Any step that fails or is cancelled reports
 * straight to the ShareResultListener, and the steps after it never start.
 */
package com.lanrato.riversdk.sharesender;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.callback.JsonCallback;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.net.NetworkClient;
import com.lanrato.riversdk.core.share.ShareAwardInfo;
import com.lanrato.riversdk.platformcallback.PlatformCallback;
import com.lanrato.riversdk.platformshare.PlatformShareManager;
import com.lanrato.riversdk.requestkeys.RequestKeys;
import com.lanrato.riversdk.sharemodel.ShareContent;
import com.lanrato.riversdk.util.JsonStringHelper;
import com.lanrato.riversdk.webrequest.WebRequestUtil;

import java.util.Map;

import org.json.JSONObject;

/**
 * Award sender for Twitter, in the Facebook flow's steps: server time, optional image upload to
 * Twitter (its url replaces the content's THUMB), content from ingame/get_twitter_content, the
 * tweet, then ingame/get_twitter_reward with the post id. Results: 1 rewarded, 0 server failure,
 * -1 cancel, other codes as the step reports them.
 */
public class TwitterShareSender extends WebRequestUtil implements ShareSender {
    private static final String TAG = "TwitterShareSender";

    /**
     * Both fields are set by configure, and share depends on them: every endpoint url starts with
     * appHost and every request is signed with secretKey.
     */
    private String appHost;
    private String secretKey;

    /**
     * Keys: SOCIAL_APP_HOST (ending in "/") and SECRETKEY.
     */
    @Override
    public void configure(Bundle configParams) {
        this.appHost = configParams.getString("SOCIAL_APP_HOST");
        this.secretKey = configParams.getString("SECRETKEY");
        // The check runs after both fields are assigned, so a call that throws still leaves them
        // changed, while shareManager stays as it was.
        if (JsonStringHelper.isEmpty(appHost) || JsonStringHelper.isEmpty(secretKey)) {
            throw new IllegalArgumentException("params is null!");
        }
        // shareManager is inherited from WebRequestUtil; this is where it is pointed at Twitter
        // for both the image upload and the tweet.
        shareManager = new PlatformShareManager().setPlatform(PlatformInfo.Platform.TWITTER);
    }

    @Override
    public void share(final Activity activity, ShareAwardInfo awardInfo, final Uri imageUri, final ShareResultListener listener) {
        // Only a share with an image of its own runs prepareAwardInfo, and it does so before the
        // request Bundle is built from the award info.
        if (imageUri != null) {
            prepareAwardInfo(awardInfo);
        }
        // This Bundle is shared by all later steps. They add "difference" and "token" to it, and
        // every signed request is built from it.
        final Bundle requestBundle = buildRequestBundle(activity, awardInfo);
        fetchServerTime(activity, appHost + "common/time", secretKey, requestBundle, new ResultCallback<Long>() {
            @Override
            public void onSuccess(int retCode, Long serverTime) {
                // The clock offset is kept in seconds. For example, a server time of 1000 with a
                // local 990 stores 10, which signedEntity adds back to the local clock.
                requestBundle.putLong("difference", serverTime - System.currentTimeMillis() / 1000);
                // Without an image, content is requested with a null url, so the server's THUMB
                // becomes the picture.
                if (imageUri == null) {
                    requestContent(activity, null, requestBundle, listener);
                } else {
                    uploadImage(activity, imageUri, requestBundle, listener);
                }
            }

            @Override
            public void onError(int retCode, String errorMsg) {
                // Time-step failures reach the listener with fetchServerTime's own code and text.
                listener.onFinished(retCode, errorMsg);
            }

            @Override
            public void onFailure(int retCode, String errorMsg) {
                listener.onFinished(retCode, errorMsg);
            }
        });
    }

    /**
     * On success the uploaded picture's RESOURCE_URL goes to requestContent. A cancel reports -1
     * and any failure reports its own code, and no content is fetched either way.
     */
    private void uploadImage(final Activity activity, Uri imageUri, final Bundle requestBundle, final ShareResultListener listener) {
        shareManager.uploadImage(activity, imageUri, new PlatformCallback<Bundle>() {
            @Override
            public void onSuccess(Bundle result) {
                requestContent(activity, result.getString(PlatformShareManager.RESOURCE_URL), requestBundle, listener);
            }

            @Override
            public void onFailure(int code, String message) {
                listener.onFinished(code, message);
            }

            @Override
            public void onError(int code, String message, Map<String, Object> extras) {
                listener.onFinished(code, message);
            }

            @Override
            public void onCancel() {
                listener.onFinished(-1, "cancel");
            }
        });
    }

    /**
     * Asks the server for the tweet's content with a freshly signed entity. Only an accepted reply
     * that has a data object goes on to tweet.
     */
    private void requestContent(final Activity activity, final String imageUrl, final Bundle requestBundle, final ShareResultListener listener) {
        NetworkClient.getInstance().request(activity, appHost + "ingame/get_twitter_content", signedEntity(requestBundle), true,
                new JsonCallback<JSONObject>() {
                    @Override
                    public void callbackSuccess(JSONObject reply) {
                        // checkResponse, inherited from WebRequestUtil, judges the reply, and its
                        // callback relays every outcome to the listener unchanged.
                        boolean isSuccess = checkResponse(reply, new ResultCallback<String>() {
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
                        JSONObject data = reply.optJSONObject("data");
                        // A rejected reply ends the chain here; anything the listener hears then
                        // comes from the callback passed to checkResponse.
                        if (!isSuccess) {
                            return;
                        }
                        // An accepted reply without a data object ends the share with code 0 and
                        // "server error!".
                        if (data == null) {
                            listener.onFinished(0, "server error!");
                            return;
                        }
                        // The TOKEN goes into the shared Bundle, so the reward request, which is
                        // signed from the same Bundle, carries it.
                        requestBundle.putString("token", data.optString("TOKEN"));
                        ShareContent content = new ShareContent();
                        content.title = data.optString("TITLE");
                        content.description = data.optString("DESCRIPTION");
                        content.contentUrl = data.optString("LINK");
                        // An uploaded picture wins over the server's THUMB. THUMB is used only
                        // when no upload took place.
                        content.imageUrl = imageUrl != null ? imageUrl : data.optString("THUMB");
                        tweet(activity, content, requestBundle, listener);
                    }

                    @Override
                    public void callbackError(String msg) {
                        listener.onFinished(0, msg);
                    }
                });
    }

    /**
     * Posts the content through the Twitter share manager. A post id on success leads to the
     * reward request; a failure or error passes its code on, and a cancel reports -1.
     */
    private void tweet(final Activity activity, ShareContent content, final Bundle requestBundle, final ShareResultListener listener) {
        shareManager.share(activity, content, new PlatformCallback<Bundle>() {
            @Override
            public void onSuccess(Bundle result) {
                // The post id may be missing or empty; requestReward then asks for the reward
                // without it.
                requestReward(activity, result.getString(RequestKeys.postId), requestBundle, listener);
            }

            @Override
            public void onFailure(int code, String message) {
                LogHelper.w(TAG, "tweet failed code = " + code + " msg = " + message);
                listener.onFinished(code, message);
            }

            @Override
            public void onError(int code, String message, Map<String, Object> extras) {
                listener.onFinished(code, message);
            }

            @Override
            public void onCancel() {
                listener.onFinished(-1, "cancel");
            }
        });
    }

    private void requestReward(Activity activity, String postId, Bundle requestBundle, final ShareResultListener listener) {
        RequestEntity requestEntity = signedEntity(requestBundle);
        // As with Facebook, the post id is added after signing.
        if (!JsonStringHelper.isEmpty(postId)) {
            requestEntity.put(RequestKeys.postId, postId);
        }
        NetworkClient.getInstance().request(activity, appHost + "ingame/get_twitter_reward", requestEntity, true,
                new JsonCallback<JSONObject>() {
                    @Override
                    public void callbackSuccess(JSONObject reply) {
                        // Only result 1 counts as rewarded. Any other value, including a missing
                        // one, which optInt reads as 0, reports 0 with the server's msg.
                        listener.onFinished(1 == reply.optInt("result") ? 1 : 0, reply.optString("msg"));
                    }

                    @Override
                    public void callbackError(String msg) {
                        // A network error also reports 0, the same code as a server refusal.
                        listener.onFinished(0, msg);
                    }
                });
    }

    /**
     * The bundle's fields stamped in server time and signed.
     */
    private RequestEntity signedEntity(Bundle requestBundle) {
        RequestEntity requestEntity = RequestEntity.obtain(requestBundle);
        // Local seconds plus the stored offset. For example, a local 2000 with a difference of -5
        // stamps 1995. Without a "difference" entry Bundle.getLong gives 0, and the local clock is
        // used as it is.
        long timestamp = System.currentTimeMillis() / 1000 + requestBundle.getLong("difference");
        requestEntity.put("timestamp", String.valueOf(timestamp));
        // createSign sees every field put so far, including timestamp. Anything put into the
        // entity afterwards is not covered by the sign.
        requestEntity.put("sign", createSign(requestEntity, secretKey));
        return requestEntity;
    }
}
