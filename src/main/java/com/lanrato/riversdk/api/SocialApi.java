/*
 * Sends social-feature requests to the server. Each call starts from a copy of the bundle given at
 * construction, adds its own parameters and a timestamp, signs the whole set with the game's key,
 * and posts it through NetworkClient to the social apps host. The JSON reply is then mapped onto
 * the caller's ResultCallback.
 */
package com.lanrato.riversdk.api;

import android.app.Activity;
import android.os.Bundle;

import com.lanrato.riversdk.common.encrypt.CryptoUtil;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ActivityUtils;
import com.lanrato.riversdk.core.callback.JsonCallback;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.constant.ApiPaths;
import com.lanrato.riversdk.core.model.GlobalConfigHolder;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.net.NetworkClient;
import com.lanrato.riversdk.requestkeys.RequestKeys;
import com.lanrato.riversdk.url.BaseUrlManager;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * Server calls of the social features. The bundle given at creation holds the settings and the
 * base parameters every call sends.
 */
public class SocialApi {
    private static final String TAG = "SocialApi";
    /** Function of the social apps host (gfbapps). */
    private static final int SOCIAL_APPS_FUNCTION = 4;

    private final Bundle requestBundle;

    public SocialApi(Bundle requestBundle) {
        // The bundle is copied, so later changes by the caller do not reach requests; a null
        // bundle gives an empty base.
        this.requestBundle = requestBundle == null ? new Bundle() : new Bundle(requestBundle);
    }

    /**
     * Reports an invite (its request id and the comma-separated ids of the invited friends) to the
     * server (social/invite), signed with the game's key. result 1 gives onSuccess(1, reply), another
     * result onFailure(0, msg), a network error onError(10001, msg).
     */
    public void sendInviteRequest(Activity activity, String requestId, String friendIds, Bundle extraParams,
                                  final ResultCallback<JSONObject> callback) {
        RequestEntity requestEntity = RequestEntity.obtain(requestBundle);
        // Extra parameters are merged after the base ones, so on a shared key the extra value
        // wins; the request id and friend ids set below override both.
        requestEntity.putAll(RequestEntity.obtain(extraParams));
        requestEntity.put(RequestKeys.request, requestId);
        requestEntity.put(RequestKeys.friendsId, friendIds);
        // The timestamp must be added before signing, since the sign covers every parameter in the
        // entity at that moment; sign itself is added afterwards and so is not part of its own
        // digest.
        requestEntity.put("timestamp", ActivityUtils.getTimeStamp());
        requestEntity.put("sign", sign(requestEntity, GlobalConfigHolder.getInstance().getSignKey()));
        String url = BaseUrlManager.getInstance().getUrl(SOCIAL_APPS_FUNCTION, ApiPaths.SOCIAL_INVITE);
        NetworkClient.getInstance().request(activity, url, requestEntity, true, new JsonCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject reply) {
                if (1 == reply.optInt("result")) {
                    callback.onSuccess(1, reply);
                } else {
                    callback.onFailure(0, reply.optString("msg"));
                }
            }

            @Override
            public void callbackError(String msg) {
                LogHelper.w(TAG, "sendInviteRequest error: " + msg);
                callback.onError(10001, msg);
            }
        });
    }

    /**
     * The share requests' sign: key=value pairs in key order, then the key, as an MD5 digest.
     */
    private static String sign(Map<String, String> params, String key) {
        StringBuilder sb = new StringBuilder();
        // A TreeMap sorts the keys, so the digest does not depend on insertion order, and pairs
        // are joined with no separator; e.g. {b=2, a=1} with key k digests the text a=1b=2k.
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            sb.append(entry.getKey()).append("=").append(entry.getValue());
        }
        sb.append(key);
        return CryptoUtil.digest(sb.toString());
    }
}
