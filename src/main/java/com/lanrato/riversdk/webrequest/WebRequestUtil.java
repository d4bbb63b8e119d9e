package com.lanrato.riversdk.webrequest;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

import com.lanrato.riversdk.common.encrypt.CryptoUtil;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.callback.JsonCallback;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.model.AccountStore;
import com.lanrato.riversdk.core.model.GlobalConfigHolder;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.net.NetworkClient;
import com.lanrato.riversdk.core.share.ShareAwardInfo;
import com.lanrato.riversdk.platformshare.PlatformShareManager;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * Builds signed request parameters for web calls and reads the common result/msg envelope of the
 * replies. It is also the base of the award shares (FacebookShare, KakaoShare).
 */
public abstract class WebRequestUtil {

    public static final String TAG = "WebRequestUtil";

    /**
     * Result of an award share: 1 rewarded, 0 failure, -1 cancel, other codes as reported.
     */
    public interface ShareResultListener {
        void onFinished(int code, String msg);
    }

    /**
     * Posts the share content on the network.
     */
    protected PlatformShareManager shareManager;

    /**
     * Takes the share settings (host and signing key); throws IllegalArgumentException when one is
     * missing.
     */
    public abstract void configure(Bundle configParams);

    public abstract void share(Activity activity, ShareAwardInfo awardInfo, Uri imageUri, ShareResultListener resultListener);

    /**
     * Base parameters of the share requests: the game, the account and the award info's role.
     */
    protected Bundle buildRequestBundle(Activity activity, ShareAwardInfo awardInfo) {
        Bundle bundle = new Bundle();
        bundle.putString("gameCode", GlobalConfigHolder.getInstance().getSdkConfig().getStringData("GAMECODE"));
        bundle.putString("gameId", GlobalConfigHolder.getInstance().getSdkConfig().getStringData("PRODUCTID"));
        bundle.putString("loginAccount", AccountStore.getInstance().getLoginAccount());
        bundle.putString("serverId", awardInfo.getServerId());
        bundle.putString("roleId", awardInfo.getRoleId());
        bundle.putString("roleName", awardInfo.getRoleName());
        bundle.putString("roleLevel", awardInfo.getRoleLevel());
        bundle.putString("withImage", awardInfo.isWithImage() ? "1" : "0");
        return bundle;
    }

    /**
     * Marks the award info as a share carrying the player's own image.
     */
    protected void prepareAwardInfo(ShareAwardInfo awardInfo) {
        awardInfo.setWithImage(true);
    }

    /**
     * 请求服务器的时间戳
     *
     * @param activity
     * @param webUrl
     * @param webKey
     * @param bundle
     * @param callback
     */
    public void fetchServerTime(final Activity activity, String webUrl, final String webKey, Bundle bundle,
                                       final ResultCallback<Long> callback) {
        RequestEntity requestEntity = buildRequestEntity(webKey, bundle);

        NetworkClient.getInstance().request(activity, webUrl, requestEntity, true, new JsonCallback<JSONObject>() {
            @Override
            public void callbackError(String msg) {
                LogHelper.e(TAG, "requestServerTimestamp callbackError msg=" + msg);
                callback.onError(10001, msg);
            }

            @Override
            public void callbackSuccess(JSONObject reply) {
                LogHelper.i(TAG, "requestServerTimestamp callbackSuccess result=" + StringUtils.format(reply));
                boolean isSuccess = checkResponse(reply, callback);
                JSONObject data = reply.optJSONObject("data");
                // onSuccess runs only when result is 1 and a data object is present; result 1
                // without data is a failure. A non-1 result has already been reported through
                // onFailure in checkResponse.
                if (isSuccess && data != null) {
                    long timestamp = data.optLong("timestamp");

                    callback.onSuccess(1, timestamp);
                } else if (isSuccess) {
                    callback.onFailure(0, reply.optString("msg"));
                }
            }
        });
    }

    protected String createSign(HashMap<String, String> params, String webKey) {
        // The TreeMap orders keys, so the signature does not depend on HashMap order. Pairs are
        // joined as key=value with no separator and webKey appended, e.g. {b=2, a=1} with key K
        // gives "a=1b=2K". Every value must be non-null, since toString() is called on it.
        Map<String, String> sortedParams = new TreeMap<String, String>(params);
        Set<Map.Entry<String, String>> entries = sortedParams.entrySet();
        StringBuilder sb = new StringBuilder();
        for (Map.Entry entry : entries) {
            sb.append(entry.getKey()).append("=")
                    .append(entry.getValue().toString());
        }
        sb.append(webKey);
        String md5Str = sb.toString();
        return CryptoUtil.digest(md5Str);
    }

    protected boolean checkResponse(JSONObject reply, ResultCallback callback) {
        boolean result = false;
        // A null object returns false without invoking the callback.
        if (reply == null) {
            return result;
        }

        // optInt yields 0 for a missing or non-numeric "result", so such replies count as
        // failures.
        int code = reply.optInt("result");
        if (1 == code) {
            return true;
        } else {
            String message = reply.optString("msg");
            LogHelper.w(TAG, "paraseJsonData message=" + message);
            if (callback != null) {
                callback.onFailure(0, message);
            }
        }

        return false;
    }

    protected RequestEntity buildRequestEntity(String webKey, Bundle bundle) {
        RequestEntity requestEntity = RequestEntity.obtain(bundle);
        // Seconds since the epoch shifted by the bundle's "difference" in seconds; a missing key
        // adds 0. For example, 1,700,000,000 + 30 = 1,700,000,030.
        long timestamp = System.currentTimeMillis()/ 1000 + bundle.getLong("difference");
        requestEntity.put("timestamp", String.valueOf(timestamp));

        requestEntity.put("loginAccount", AccountStore.getInstance().getLoginAccount());

        String gameCode = GlobalConfigHolder.getInstance().getSdkConfig().getStringData("GAMECODE");
        requestEntity.put("gameCode", gameCode);


        String gameId = GlobalConfigHolder.getInstance().getSdkConfig().getStringData("PRODUCTID");
        requestEntity.put("gameId", gameId);

        // Signed after every other field is put and before "sign" itself. Anything added later is
        // not covered by the signature.
        String sign = createSign(requestEntity, webKey);
        requestEntity.put("sign", sign);

        return requestEntity;
    }

}
