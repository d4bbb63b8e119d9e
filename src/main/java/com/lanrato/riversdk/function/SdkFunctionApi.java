/*
 * Builds requests to the river_sdk/execute endpoint of the function service and sends them through
 * the shared NetworkClient. Each request is a Bundle with game_id, an action name, and a params
 * JSON string holding device info, user info and action-specific fields. requestSdkParam and
 * requestShareReward turn the reply into calls on a ResultCallback, while clearRedPoint only logs
 * the outcome. buildRoleBundle builds similar params plus four role fields but sends nothing and
 * sets neither game_id nor action. Role and user values are read from AccountStore at call time,
 * so they reflect whatever was last stored there.
 */
package com.lanrato.riversdk.function;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.callback.JsonCallback;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.RoleData;
import com.lanrato.riversdk.core.model.GlobalConfigHolder;
import com.lanrato.riversdk.core.model.AccountStore;
import com.lanrato.riversdk.core.net.NetworkClient;
import com.lanrato.riversdk.core.tca.TcaManager;
import com.lanrato.riversdk.url.BaseUrlManager;

import org.json.JSONObject;

public class SdkFunctionApi {

    /**
     * This is the log tag for every message in this class.
     */
    public static final String TAG = "a";

    /**
     * These values are placed under "action" in the request bundle. The first three are the
     * actions sent by the methods below.
     */
    public static final String ACTION_GET_SDK_PARAM = "get_sdk_param";
    public static final String ACTION_CLEAR_RED_POINT = "clear_red_point";
    public static final String ACTION_FB_SHARE = "fb_share";

    public static final String ACTION_SHOW_WINDOW = "show_window";
    public static final String ACTION_OPEN_WINDOW = "open_window";
    public static final String ACTION_HIDE_WINDOW = "hide_window";
    public static final String ACTION_SUPPORT = "support";
    public static final String ACTION_SERIAL_EXCHANGE = "serial_exchange";

    public static final String ACTION_USER_CENTER = "user_center";
    public static final String ACTION_USER_POLICY = "user_policy";
    public static final String ACTION_BIND_AWARD = "bind_award";
    public static final String ACTION_CUSTOM = "custom"; //给出参数自定义参数

    /**
     * The role values go into the bundle both as top-level strings and, for role_id, again inside
     * the params JSON. The caller decides where to send the bundle.
     */
    public static Bundle buildRoleBundle() {
        String roleId = AccountStore.getInstance().getRoleId();         //角色ID
        String serverId = AccountStore.getInstance().getServerId();    //区服ID
        String roleLevel = AccountStore.getInstance().getRoleLevel();      //角色等级
        String roleName = AccountStore.getInstance().getRoleName();    //角色名字

        Bundle bundle = new Bundle();
        JSONObject json = new JSONObject();
        // If a put throws, the error is only printed and params keeps the keys added before the
        // failure.
        try {
            json.put("device", GlobalConfigHolder.getInstance().getDeviceInfo());
            json.put("user", AccountStore.getInstance().getUserInfo());
            json.put("role_id", AccountStore.getInstance().getRoleId());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // params travels as one JSON string, not as a nested Bundle.
        bundle.putString("params",json.toString());
        bundle.putString("roleId", roleId);
        bundle.putString("roleLevel", roleLevel);
        bundle.putString("serverId", serverId);
        bundle.putString("roleName", roleName);
        return bundle;
    }

    /**
     * The body is empty, so a call has no effect.
     */
    @Deprecated
    public static void noOpFunction(Context context, String ext, String functionName, String functionType){
        // pass
    }


    /**
     * Runs the get_sdk_param action and reports through three paths. A transport error calls
     * onError with the fixed code 10001. A reply other than result 1 calls onFailure with the
     * reply's "code" field, which is 0 if missing. Success calls onSuccess(1, data).
     */
    @Deprecated
    public static void requestSdkParam(final Context context, final ResultCallback<JSONObject> callback) {
        String gameId = GlobalConfigHolder.getInstance().getConfig().getStringData("PRODUCTID");

        //角色的相关属性
        String roleId = AccountStore.getInstance().getRoleId();         //角色ID
        String serverId = AccountStore.getInstance().getServerId();    //区服ID
        String roleLevel = AccountStore.getInstance().getRoleLevel();      //角色等级
        String roleName = AccountStore.getInstance().getRoleName();    //角色名字

        Bundle bundle = new Bundle();
        bundle.putString("game_id", gameId);
        JSONObject json = new JSONObject();
        try {
            json.put("device", GlobalConfigHolder.getInstance().getDeviceInfo());
            json.put("user", AccountStore.getInstance().getUserInfo());
            json.put("role_id", AccountStore.getInstance().getRoleId());
        } catch (Exception e) {
            e.printStackTrace();
        }
        bundle.putString("params",json.toString());
        bundle.putString("action", ACTION_GET_SDK_PARAM);

        bundle.putString("roleId", roleId);
        bundle.putString("roleLevel", roleLevel);
        bundle.putString("serverId", serverId);
        bundle.putString("roleName", roleName);

        String url = BaseUrlManager.getInstance().getUrl(TcaManager.TCA_FUNCTION, "river_sdk/execute");
        JsonCallback jsonCallback = new JsonCallback<JSONObject>() {
            @Override
            public void callbackError(String msg) {
                LogHelper.e(TAG, "getFunctionList[action = get_sdk_param] callbackError! msg = " + msg);
                callback.onError(10001, msg);
            }

            @Override
            public void callbackSuccess(JSONObject result) {
                LogHelper.i(TAG, "getFunctionList[url = get_sdk_param] result = " + StringUtils.stringify(result));
                // A null reply calls none of the three callback methods, so the caller hears
                // nothing.
                if (result != null) {
                    int code = result.optInt("result");
                    String msg = result.optString("msg");
                    int errorCode = result.optInt("code");
                    if (code == 1) {
                        LogHelper.i(TAG, "getFunctionList[action = get_sdk_param] callbackSuccess!");
                        // optJSONObject returns null when "data" is missing or not an object, so
                        // onSuccess can receive null.
                        callback.onSuccess(1, result.optJSONObject("data"));
                    } else {
                        LogHelper.i(TAG, "getFunctionList[action = get_sdk_param] fail! msg = " + msg);
                        callback.onFailure(errorCode, msg);
                    }
                }
            }
        };

        RequestEntity requestEntity = RequestEntity.obtain(bundle);
        // The application context is used here, so the request does not depend on the caller's
        // Activity.
        NetworkClient.getInstance().request(context.getApplicationContext(), url, requestEntity, jsonCallback);
    }

    /**
     * Runs the clear_red_point action for one configId without giving a result to the caller. Both
     * outcomes are only logged.
     */
    public static void clearRedPoint(final Activity activity, final String configId) {
        String gameId = GlobalConfigHolder.getInstance().getConfig().getStringData("PRODUCTID");
        Bundle bundle = new Bundle();
        bundle.putString("game_id", gameId);
        JSONObject json = new JSONObject();
        try {
            json.put("device", GlobalConfigHolder.getInstance().getDeviceInfo());
            json.put("user", AccountStore.getInstance().getUserInfo());
            // configId goes into params as given, so a null value leaves config_id out of the
            // JSON.
            json.put("config_id", configId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        bundle.putString("params",json.toString());
        bundle.putString("action", ACTION_CLEAR_RED_POINT);
        String url = BaseUrlManager.getInstance().getUrl(TcaManager.TCA_FUNCTION, "river_sdk/execute");
        JsonCallback jsonCallback = new JsonCallback<JSONObject>() {
            @Override
            public void callbackError(String msg) {
                LogHelper.i(TAG, "setUnreadState[configId = " + configId + "] callbackError! msg = " + msg);
            }

            @Override
            public void callbackSuccess(JSONObject result) {
                LogHelper.i(TAG, "setUnreadState[configId = " + configId + "] result = " + StringUtils.stringify(result));
                if (result != null) {
                    int code = result.optInt("result");
                    String msg = result.optString("msg");
                    int errorCode = result.optInt("code");
                    if (code == 1) {
                        LogHelper.i(TAG, "setUnreadState[configId = " + configId + "] callbackSuccess!");
                    } else {
                        LogHelper.i(TAG, "setUnreadState[configId = " + configId + "] fail! msg = " + msg + " code = " + errorCode);
                    }
                }
            }
        };
        RequestEntity requestEntity = RequestEntity.obtain(bundle);
        // Unlike the other two senders, this one passes the Activity itself as the request
        // context.
        NetworkClient.getInstance().request(activity, url, requestEntity, jsonCallback);
    }

    /**
     * Runs the fb_share action with the given role. A null roleData sends "" for role_name,
     * role_id, role_level and sid instead of failing.
     */
    public static void requestShareReward(final Context context, final RoleData roleData, final ResultCallback<JSONObject> callback) {
        String gameId = GlobalConfigHolder.getInstance().getConfig().getStringData("PRODUCTID");

        Bundle bundle = new Bundle();
        bundle.putString("game_id", gameId);
        JSONObject json = new JSONObject();
        try {
            json.put("device", GlobalConfigHolder.getInstance().getDeviceInfo());
            json.put("user", AccountStore.getInstance().getUserInfo());
            json.put("role_name", roleData == null ? "" : roleData.getRoleName());
            json.put("role_id", roleData == null ? "" : roleData.getRoleId());
            json.put("role_level", roleData == null ? "" : roleData.getRoleLevel());
            json.put("sid", roleData == null ? "" : roleData.getServerId());
        } catch (Exception e) {
            e.printStackTrace();
        }
        bundle.putString("params",json.toString());
        bundle.putString("action", ACTION_FB_SHARE);
        String url = BaseUrlManager.getInstance().getUrl(TcaManager.TCA_FUNCTION, "river_sdk/execute");
        JsonCallback jsonCallback = new JsonCallback<JSONObject>() {
            @Override
            public void callbackError(String msg) {
                LogHelper.e(TAG, "getShareReward callbackError! msg = " + msg);
                // Transport errors use the same fixed code 10001 as requestSdkParam.
                callback.onError(10001, msg);
            }

            @Override
            public void callbackSuccess(JSONObject result) {
                LogHelper.i(TAG, "doRequest[url = get_sdk_param] result = " + StringUtils.stringify(result));
                if (result != null) {
                    int code = result.optInt("result");
                    String msg = result.optString("msg");
                    int errorCode = result.optInt("code");
                    // As in requestSdkParam, result 1 means success. The reply's "code" field
                    // becomes the failure code, and a null reply reaches no callback.
                    if (code == 1) {
                        LogHelper.i(TAG, "getShareReward callbackSuccess!");
                        callback.onSuccess(1, result.optJSONObject("data"));
                    } else {
                        LogHelper.i(TAG, "getShareReward fail! msg = " + msg);
                        callback.onFailure(errorCode, msg);
                    }
                }
            }
        };

        RequestEntity requestEntity = RequestEntity.obtain(bundle);
        NetworkClient.getInstance().request(context.getApplicationContext(), url, requestEntity, jsonCallback);
    }

}
