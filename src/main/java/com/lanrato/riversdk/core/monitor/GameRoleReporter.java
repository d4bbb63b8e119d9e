/*
 * Sends role reports to the passport host as form POSTs and logs the server's answer.
 * reportAddServer first stores the role with GlobalLoginDao and posts the full role fields. It
 * then hands the role to TcaManager and queues the privacy check on the main thread.
 * reportCreateCharacter posts only the shared base fields. Both build those fields with
 * baseParams, which reads the config bundle and AccountStore and signs over a fresh timestamp.
 * Both send through post, which gets the URL from BaseUrlManager.
 */
package com.lanrato.riversdk.core.monitor;

import android.app.Activity;
import android.content.Context;

import com.lanrato.riversdk.common.encrypt.CryptoUtil;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ActivityUtils;
import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.config.ApiPaths;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.callback.JsonCallback;
import com.lanrato.riversdk.core.model.AccountStore;
import com.lanrato.riversdk.core.model.DataBundle;
import com.lanrato.riversdk.core.model.GlobalConfigHolder;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.RoleData;
import com.lanrato.riversdk.core.net.NetworkClient;
import com.lanrato.riversdk.core.tca.TcaManager;
import com.lanrato.riversdk.core.tca.model.Trigger;
import com.lanrato.riversdk.globallogin.GlobalLoginDao;
import com.lanrato.riversdk.handler.LoginEventSink;
import com.lanrato.riversdk.handler.ProcessEvent;
import com.lanrato.riversdk.privacy.PrivacyProcesser;
import com.lanrato.riversdk.url.BaseUrlManager;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports the game's role to the server: the role entering a server (add_server) and a new
 * character (create_character). The role that entered a server becomes the current role, which
 * the page params and share requests read, and gets its server config (TCA stage 2) and the
 * privacy check of that stage.
 */
public class GameRoleReporter {
    private static final String TAG = "GameRoleReporter";

    /**
     * Function 1 is the passport domain of the host table.
     */
    private static final int PASSPORT_FUNCTION = 1;

    /**
     * The game version set by sqSDKSetGameVersion, kept with the runtime data.
     */
    public static final String GAME_VERSION_KEY = "RiverSDK.GameVersion";

    public static void reportAddServer(Context context, RoleData role) {
        // The role is stored before the POST is sent, so the saved role does not depend on the
        // server's answer.
        GlobalLoginDao.getInstance().setRoleInfo(context, role.getServerId(), role.getRoleId(), role.getRoleName(), role.getRoleLevel());
        Map<String, String> params = baseParams(role.getServerId(), role.getRoleId(), role.getRoleName());
        // Null role fields go in as "" via valueOf, so every key is always sent and RequestEntity
        // gets no nulls.
        params.put("roleLevel", valueOf(role.getRoleLevel()));
        params.put("castleLevel", valueOf(role.getCastleLevel()));
        params.put("vipLevel", valueOf(role.getVipLevel()));
        params.put("diamonds", valueOf(role.getDiamonds()));
        params.put("productId", valueOf(role.getProductId()));
        params.put("ppl", valueOf(role.getPpl()));
        post(context, ApiPaths.ADD_SERVER_PATH, params);
        // TcaManager and the privacy check are called here without waiting for the report
        // callback, so a refused report still switches the server config.
        TcaManager.getInstance().enterServer(context, role);
        checkPrivacy();
    }

    /**
     * Entering a server runs the privacy check at trigger position 2 over the activity in front,
     * while the agreement is not accepted (PrivacyProcesser decides).
     */
    private static void checkPrivacy() {
        // Posted to the main thread because the check works on the activity in front. If no
        // activity is in front when it runs, the check is skipped.
        TaskExecutor.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Activity activity = RiverSDKApplicationProxy.getCurrentActivity();
                if (activity == null) {
                    return;
                }
                Trigger trigger = new Trigger();
                // Only the position is set on the trigger, and PrivacyProcesser decides from it
                // whether to act.
                trigger.setTriggerPosition(2);
                new PrivacyProcesser(activity, null).handle(new ProcessEvent(trigger, new LoginEventSink(null)));
            }
        });
    }

    public static void reportCreateCharacter(Context context, String serverId, String roleId, String roleName) {
        post(context, ApiPaths.CREATE_CHARACTER_PATH, baseParams(serverId, roleId, roleName));
    }

    /**
     * The account, game and role fields both reports send. The sign is the digest of userId,
     * roleId, serverId, timeStamp and the secret key, joined in that order.
     */
    private static Map<String, String> baseParams(String serverId, String roleId, String roleName) {
        DataBundle config = GlobalConfigHolder.getInstance().getConfig();
        // userId goes unchanged into both the field and the sign, so both carry the same text.
        String userId = AccountStore.getInstance().getUserId();
        // One timestamp is read and used for both the timeStamp field and the sign, so the server
        // can recompute the same digest.
        String timeStamp = ActivityUtils.getTimeStamp();
        Map<String, String> params = new HashMap<>();
        params.put("gameId", config.getStringData("PRODUCTID", ""));
        params.put("gameCode", config.getStringData("GAMECODE", ""));
        params.put("gameVersion", config.getStringData(GAME_VERSION_KEY, ""));
        params.put("userId", userId);
        params.put("loginAccount", AccountStore.getInstance().getLoginAccount());
        params.put("deviceId", valueOf(GlobalConfigHolder.getInstance().getDeviceId()));
        params.put("serverId", valueOf(serverId));
        params.put("roleId", valueOf(roleId));
        params.put("roleName", valueOf(roleName));
        params.put("timeStamp", timeStamp);
        // For example, userId "u1", roleId "r9", serverId "s2", timeStamp "1700" and key K are
        // digested as "u1r9s21700K". A null roleId or serverId counts as "", matching the sent
        // fields.
        params.put("sign", CryptoUtil.digest(userId + valueOf(roleId) + valueOf(serverId) + timeStamp
                + config.getStringData("SECRETKEY", "")));
        return params;
    }

    private static void post(Context context, final String path, Map<String, String> params) {
        // The path is appended to the host that BaseUrlManager holds for function 1.
        String url = BaseUrlManager.getInstance().getUrl(PASSPORT_FUNCTION, path);
        NetworkClient.getInstance().request(context, url, RequestEntity.obtain(params), new JsonCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject result) {
                // Success means result 1 in the JSON body. Any other value, or a null body, is
                // logged as refused along with the whole body.
                if (result != null && result.optInt("result") == 1) {
                    LogHelper.i(TAG, path + " reported: " + result.optJSONObject("data"));
                } else {
                    LogHelper.w(TAG, path + " refused: " + result);
                }
            }

            @Override
            public void callbackError(String msg) {
                LogHelper.w(TAG, path + " not sent: " + msg);
            }
        });
    }

    /**
     * Maps null to "", so every sent field and the sign text are non-null.
     */
    private static String valueOf(String value) {
        return value == null ? "" : value;
    }
}
