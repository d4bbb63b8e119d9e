/*
 * Checks with a remote server whether a triggered action may run. It builds a signed form from the
 * logged-in account, the config, the trigger and the action's own parameters, and posts it to the
 * URL fixed at construction. The reply is turned into InterceptorCallback.onContinue or
 * onInterrupt. intercept stops a null trigger before any request is made. A null callback is
 * tolerated throughout, so the result is then simply dropped.
 */
package com.lanrato.riversdk.interceptor;

import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.action.Action;
import com.lanrato.riversdk.common.encrypt.CryptoUtil;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ActivityUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.callback.JsonCallback;
import com.lanrato.riversdk.core.model.AccountStore;
import com.lanrato.riversdk.core.model.GlobalConfigHolder;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.net.NetworkClient;
import com.lanrato.riversdk.core.tca.model.Trigger;
import com.lanrato.riversdk.trigger.InterceptorCallback;

import org.json.JSONObject;

public class TcaActionInterceptor implements Interceptor {
    private static final String TAG = "ActionInterceptor";
    /**
     * Endpoint for every check made by this instance. It is passed unchanged to NetworkClient.
     */
    private final String serverUrl;

    public TcaActionInterceptor(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    /**
     * Collects the account ids, a fresh timestamp and the config values on the calling thread,
     * then hands the request to NetworkClient. The result arrives later through serverCallback.
     */
    private void requestServerCheck(Context context, final Trigger trigger, Action action, final InterceptorCallback callback) {

        String loginName = AccountStore.getInstance().getLoginName();
        String uid = AccountStore.getInstance().getUid();
        String timeStamp = ActivityUtils.getTimeStamp();
        String gameCode = GlobalConfigHolder.getInstance().getConfig().getStringData("GAMECODE");
        String productId = GlobalConfigHolder.getInstance().getConfig().getStringData("PRODUCTID");
        String secretKey = GlobalConfigHolder.getInstance().getConfig().getStringData("SECRETKEY");

        Bundle bundle = new Bundle();
        bundle.putString("gameId", productId);
        bundle.putString("gameCode", gameCode);
        bundle.putString("timeStamp", timeStamp);
        bundle.putString("loginName", loginName);
        bundle.putString("uid", uid);
        bundle.putString("eventName",trigger.getEventName());
        bundle.putString("eventValue",trigger.getEventValue());
        bundle.putString("tcaActionId",String.valueOf(trigger.getTcaActionId()));
        // The sign is a digest of eventName + eventValue + tcaActionId + timeStamp + secretKey.
        // String concatenation turns a null part into "null", and tcaActionId is rendered in
        // decimal.
        bundle.putString("sign",CryptoUtil.digest(trigger.getEventName() + trigger.getEventValue() + trigger.getTcaActionId() + timeStamp + secretKey));

        // 获取相关参数
        Bundle actionParams = action.getRequestParams(null);
        // The action's parameters are merged last. Bundle.putAll overwrites keys that already
        // exist, so an action can replace base fields, including "sign".
        if (actionParams != null && !actionParams.isEmpty()) {
            bundle.putAll(actionParams);
        }
        RequestEntity entity = RequestEntity.obtain(bundle);

        JsonCallback serverCallback = new JsonCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject response) {
                LogHelper.w(TAG, "requestServerCheckTca callbackSuccess" + " result:" + StringUtils.toJson(response));
                // A null response calls neither onContinue nor onInterrupt, so the trigger gets no
                // outcome.
                if (response != null) {
                    int result = response.optInt("result");
                    String resultMsg = response.optString("msg");
                    if (result == 1) {  //鉴定成功
                        LogHelper.i(TAG, "requestServerCheckTca onContinue!");
                        // May be null when the server sends no "data" object. The callback still
                        // continues with null.
                        JSONObject data = response.optJSONObject("data");
                        if (callback != null) {
                            callback.onContinue(trigger,data);
                        }
                    } else {    //鉴定失败
                        LogHelper.i(TAG, "requestServerCheckTca onInterrupt msg = " + resultMsg);
                        if (callback != null) {
                            callback.onInterrupt(trigger,resultMsg);
                        }
                    }
                }
            }
            @Override
            public void callbackError(String error) {
                LogHelper.e(TAG, "requestServerCheckTca error :" + error);
                if (callback != null) {
                    callback.onInterrupt(trigger,error);
                }
            }
        };
        NetworkClient.getInstance().request(context, serverUrl, entity, serverCallback);
    }

    @Override
    public void intercept(Context context, Trigger trigger, Action action, InterceptorCallback callback) {
        // The null trigger itself is passed to onInterrupt, so callbacks must accept null.
        if (trigger == null) {
            if (callback != null) {
                callback.onInterrupt(trigger,"trigger is null!!");
            }
            return;
        }

        requestServerCheck(context,trigger, action, callback);
    }
}
