/*
 * Wraps one server call: it reads the game id from the global config, posts it to the given url
 * and turns the JSON reply into a ResultCallback answer. A reply reaches onSuccess or onFailure, a
 * transport error reaches onError.
 */
package com.lanrato.riversdk.network;

import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.core.callback.JsonCallback;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.model.GlobalConfigHolder;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.net.NetworkClient;

import org.json.JSONObject;

/**
 * Posts the game id to a URL through NetworkClient and reads the reply envelope: result 1 gives
 * onSuccess(1, data) (an empty object when data is absent), another result gives
 * onFailure(code, msg), a transport error gives onError(10001, msg).
 */
public class NetworkRequester {

    public static void request(Context context, String url, final ResultCallback<JSONObject> callback) {
        Bundle bundle = new Bundle();
        bundle.putString("gameId", GlobalConfigHolder.getInstance().getConfig().getStringData("PRODUCTID"));
        NetworkClient.getInstance().request(context, url, RequestEntity.obtain(bundle), new JsonCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject reply) {
                // optInt gives 0 when result is missing or not numeric, so such a reply counts as
                // a failure.
                int result = reply.optInt("result");
                if (result == 1) {
                    JSONObject data = reply.optJSONObject("data");
                    callback.onSuccess(1, data != null ? data : new JSONObject());
                } else {
                    // The code falls back to result when the reply has none, e.g.
                    // {"result":3,"msg":"x"} gives onFailure(3, "x"); a missing msg becomes an
                    // empty string.
                    callback.onFailure(reply.optInt("code", result), reply.optString("msg"));
                }
            }

            @Override
            public void callbackError(String msg) {
                callback.onError(10001, msg);
            }
        });
    }
}
