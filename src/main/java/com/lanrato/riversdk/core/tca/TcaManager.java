/*
 * Runs the two config passes through apply, which swaps the trigger list, moves the stage on and
 * feeds that stage's actions and ChunkManager. Server replies arrive on network callbacks, while
 * apply and every action run are queued onto the main thread. Actions are registered only in the
 * constructor, and their order is the order in which they are fed and fired. State read across
 * threads (triggers, stage, ranActions) is kept in volatile or thread-safe holders.
 */
package com.lanrato.riversdk.core.tca;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.gson.reflect.TypeToken;
import com.lanrato.riversdk.action.GameButtonAction;
import com.lanrato.riversdk.action.GameButtonActionV2;
import com.lanrato.riversdk.action.GlobalAppScoreAction;
import com.lanrato.riversdk.action.GlobalFloatViewAction;
import com.lanrato.riversdk.action.GlobalPopupAction;
import com.lanrato.riversdk.action.PrivacyAction;
import com.lanrato.riversdk.base.AbstractAction;
import com.lanrato.riversdk.chunk.ChunkManager;
import com.lanrato.riversdk.common.encrypt.CryptoUtil;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ActivityUtils;
import com.lanrato.riversdk.common.utils.GsonUtils;
import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.callback.JsonCallback;
import com.lanrato.riversdk.core.constant.ApiPaths;
import com.lanrato.riversdk.core.constant.ParamKeys;
import com.lanrato.riversdk.core.model.AccountStore;
import com.lanrato.riversdk.core.model.GlobalConfigHolder;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.RoleData;
import com.lanrato.riversdk.core.net.NetworkClient;
import com.lanrato.riversdk.core.tca.model.Trigger;
import com.lanrato.riversdk.interceptor.TcaActionInterceptor;
import com.lanrato.riversdk.role.RoleInfo;
import com.lanrato.riversdk.trigger.InterceptorCallback;
import com.lanrato.riversdk.url.BaseUrlManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The TCA (trigger to action) engine. Stage 1 is the sdkInit config, asked for at init; stage 2
 * the sdkInit/enterServer config, asked for when the role enters a server. Each config goes to the
 * actions of its stage (onParams with the configured triggers and the role, then init), and its
 * "tca" triggers to ChunkManager. A trigger that fires (TrackEventForwarder.onTriggerStarted) runs
 * the activated actions its tcaAction names, each after TcaActionInterceptor's server check; an
 * action that is not repeatable runs once.
 */
public class TcaManager {
    private static final String TAG = "TcaManager";

    /** The events domain (geventsapi) the sdkInit paths are on. */
    public static final int TCA_FUNCTION = 7;

    /**
     * Volatile, so the double-checked getInstance never hands another thread a partly built
     * manager.
     */
    private static volatile TcaManager instance;

    /**
     * Copy-on-write, so the loops in apply and onTriggerStarted walk a snapshot and addAction may
     * run while they do.
     */
    private final List<AbstractAction> actions = new CopyOnWriteArrayList<>();
    /**
     * Holds the non-repeatable actions that have run; the add in runAction is the gate that keeps
     * each to one run, even when two triggers pass the server check together.
     */
    private final Set<AbstractAction> ranActions = Collections.synchronizedSet(new HashSet<AbstractAction>());
    /**
     * Replaced as a whole by apply and never changed in place, so a reader always holds one
     * consistent list.
     */
    private volatile List<Trigger> triggers = new ArrayList<>();
    /**
     * Set in apply before the stage's actions are fed, so getStage already returns the new stage
     * inside their onParams and init.
     */
    private volatile int stage = 1;

    private TcaManager() {
        // tcaAction names of the triggers; both game button versions answer "gameButton" triggers.
        addAction(new PrivacyAction("privacy"));
        // A "gameButton" trigger reaches both game button actions, in this order; each still needs
        // isActivated and its own server check.
        addAction(new GameButtonAction("gameButton"));
        addAction(new GameButtonActionV2("gameButton"));
        addAction(new GlobalAppScoreAction("appScore"));
        addAction(new GlobalFloatViewAction("riverSdk"));
        addAction(new GlobalPopupAction("sdkPopup"));
    }

    public static TcaManager getInstance() {
        // Double-checked: the outer test skips the lock once the manager is built, and the inner
        // one stops two threads from both building it.
        if (instance == null) {
            synchronized (TcaManager.class) {
                if (instance == null) {
                    instance = new TcaManager();
                }
            }
        }
        return instance;
    }

    public void addAction(AbstractAction action) {
        actions.add(action);
    }

    /**
     * 1 until a role has entered a server, then 2.
     */
    public int getStage() {
        return stage;
    }

    /**
     * The fields every TCA request carries: game, user, timeStamp, and sign = digest(gameId +
     * timeStamp + SECRETKEY).
     */
    public static Bundle baseParams() {
        String gameId = GlobalConfigHolder.getInstance().getConfig().getStringData("PRODUCTID", "");
        // One stamp feeds both the timeStamp field and the sign, so the server can rebuild the
        // sign from the fields it receives; reading the time twice could let the two differ.
        String timeStamp = ActivityUtils.getTimeStamp();
        Bundle bundle = new Bundle();
        bundle.putString("gameId", gameId);
        bundle.putString("gameCode", GlobalConfigHolder.getInstance().getGameCode());
        bundle.putString("uid", AccountStore.getInstance().getUid());
        bundle.putString("loginName", AccountStore.getInstance().getLoginName());
        bundle.putString("timeStamp", timeStamp);
        bundle.putString("sign", CryptoUtil.digest(gameId + timeStamp + GlobalConfigHolder.getInstance().getSignKey()));
        return bundle;
    }

    /**
     * Stage 1: asks sdkInit for the config and applies it, then runs done on the main thread, also
     * when the request fails (init goes on without a config).
     */
    public void requestSdkInit(final Context context, final Runnable done) {
        Bundle bundle = baseParams();
        bundle.putString("packageName", GlobalConfigHolder.getInstance().getPackageName());
        bundle.putString("packageVersion", GlobalConfigHolder.getInstance().getPackageVersion());
        bundle.putString("deviceId", GlobalConfigHolder.getInstance().getDeviceId());
        request(context, ApiPaths.SDK_INIT, bundle, new JsonCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject result) {
                // A missing "result" reads as 0 and counts as a refusal; a null "data" still
                // reaches apply, which then clears the stage-1 triggers.
                if (result.optInt("result") == 1) {
                    onSdkInit(context, result.optJSONObject("data"));
                } else {
                    LogHelper.w(TAG, "sdkInit refused: " + result.optString("msg"));
                }
                // done runs on refusal, success and failure alike, so the caller's init sequence
                // never waits on a reply that does not come.
                done.run();
            }

            @Override
            public void callbackError(String msg) {
                LogHelper.w(TAG, "sdkInit failed: " + msg);
                done.run();
            }
        });
    }

    /**
     * Stage 2, for the server report: asks sdkInit/enterServer for the role's config, sending the
     * role and each stage-2 action's request params, and applies the reply (onEnterServer).
     */
    public void enterServer(final Context context, final RoleData roleData) {
        final RoleInfo role = toRoleInfo(roleData);
        Bundle bundle = baseParams();
        for (AbstractAction action : actions) {
            // Only stage-2 actions add params. They are merged after baseParams, so a same-named
            // key replaces a base field, and before the role fields, which always win.
            Bundle params = action.getTriggerType() == 2 ? action.getRequestParams(role) : null;
            if (params != null) {
                bundle.putAll(params);
            }
        }
        bundle.putString("serverId", role.getServerId());
        bundle.putString("roleId", role.getRoleId());
        bundle.putString("roleName", role.getRoleName());
        bundle.putString("roleLevel", role.getRoleLevel());
        bundle.putString("castleLevel", role.getCastleLevel());
        bundle.putString("vipLevel", role.getVipLevel());
        bundle.putString("diamonds", role.getDiamonds());
        // There is no completion callback here: a refusal or failure is only logged, and the stage
        // stays at 1.
        request(context, ApiPaths.SDK_INIT_ENTER_SERVER, bundle, new JsonCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject result) {
                if (result.optInt("result") == 1) {
                    // Passes roleData, not the RoleInfo built above; onEnterServer converts it
                    // again.
                    onEnterServer(context, result.optJSONObject("data"), roleData);
                } else {
                    LogHelper.w(TAG, "enterServer refused: " + result.optString("msg"));
                }
            }

            @Override
            public void callbackError(String msg) {
                LogHelper.w(TAG, "enterServer failed: " + msg);
            }
        });
    }

    public void onSdkInit(Context context, JSONObject data) {
        // Stage 1 has no role, so the actions get a null role in onParams.
        apply(context, 1, data, null);
    }

    /**
     * Applies an sdkInit/enterServer reply's data for the role (stage 2).
     */
    public void onEnterServer(Context context, JSONObject data, RoleData roleData) {
        apply(context, 2, data, toRoleInfo(roleData));
    }

    /**
     * On the main thread, as the actions' init shows views. A config without "tca" keeps the
     * triggers at stage 2 (those of sdkInit) and has none at stage 1.
     */
    private void apply(final Context context, final int newStage, final JSONObject data, final RoleInfo role) {
        // The trigger swap and all feeding happen inside this task, so replies are applied one at
        // a time on the main thread.
        TaskExecutor.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                LogHelper.i(TAG, "stage " + newStage + " config: " + data);
                JSONArray tca = data == null ? null : data.optJSONArray(ParamKeys.TCA_KEY);
                // Example: stage 1 with three "tca" triggers stores three; a stage-2 reply without
                // "tca" keeps those three; one with "tca": [] stores none; stage 1 without "tca"
                // stores none.
                if (tca != null || newStage == 1) {
                    triggers = parseTriggers(tca);
                }
                stage = newStage;
                for (AbstractAction action : actions) {
                    // Only actions whose trigger type equals this stage are fed and inited, so a
                    // stage-1 action is not inited again at stage 2.
                    if (action.getTriggerType() == newStage) {
                        action.onParams(newStage, triggers, data, role);
                        action.init(context);
                    }
                }
                // ChunkManager gets the same list the actions got, including at stage 2 when that
                // list was kept from stage 1.
                ChunkManager.getInstance().init(context, newStage, triggers, null);
            }
        });
    }

    /**
     * Runs the activated actions the trigger names, each once the server check lets it; the
     * actions run on the main thread against the activity in front.
     */
    public void onTriggerStarted(Trigger trigger) {
        for (final AbstractAction action : actions) {
            // Matching is by exact name, so a trigger whose JSON lacks tcaAction keeps "" and
            // matches none of the actions registered here. The already-run test here only spares a
            // needless server check; runAction makes the binding one.
            if (!action.getActionName().equals(trigger.getTcaAction()) || !action.isActivated()
                    || (!action.isRepeatable() && ranActions.contains(action))) {
                continue;
            }
            String url = BaseUrlManager.getInstance().getUrl(TCA_FUNCTION, com.lanrato.riversdk.config.ApiPaths.SDK_INIT_CHECK_TCA_PATH);
            new TcaActionInterceptor(url).intercept(RiverSDKApplicationProxy.getContext(), trigger, action, new InterceptorCallback() {
                @Override
                public void onContinue(final Trigger t, JSONObject data) {
                    TaskExecutor.getInstance().runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            // Uses the trigger handed to onContinue, not the one this method was
                            // called with.
                            runAction(action, t);
                        }
                    });
                }

                @Override
                public void onInterrupt(Trigger t, String msg) {
                    LogHelper.i(TAG, action.getTag() + " not run for " + t + ": " + msg);
                }
            });
        }
    }

    private void runAction(AbstractAction action, Trigger trigger) {
        Activity activity = RiverSDKApplicationProxy.getCurrentActivity();
        // Returning before the add below leaves the action unmarked, so a non-repeatable action
        // can still run on a later trigger.
        if (activity == null) {
            LogHelper.w(TAG, "no activity to run " + action.getTag());
            return;
        }
        // add returns false when another run got there first, which makes checking and marking one
        // atomic step on the synchronized set.
        if (!action.isRepeatable() && !ranActions.add(action)) {
            return;
        }
        LogHelper.i(TAG, "run " + action.getTag() + " for " + trigger);
        action.onTrigger(activity, trigger);
    }

    private void request(Context context, String path, Bundle bundle, JsonCallback<JSONObject> callback) {
        // Every TCA request goes to the TCA_FUNCTION domain, and the path picks the endpoint.
        String url = BaseUrlManager.getInstance().getUrl(TCA_FUNCTION, path);
        NetworkClient.getInstance().request(context, url, RequestEntity.obtain(bundle), true, callback);
    }

    private static List<Trigger> parseTriggers(JSONArray tca) {
        if (tca == null) {
            return new ArrayList<>();
        }
        // The TypeToken keeps the List<Trigger> element type, which erasure would otherwise lose,
        // leaving Gson to build plain maps.
        List<Trigger> list = GsonUtils.getGson().fromJson(tca.toString(), new TypeToken<List<Trigger>>() {
        }.getType());
        // Turns a null from Gson into an empty list, so apply never stores null.
        return list == null ? new ArrayList<Trigger>() : list;
    }

    private static RoleInfo toRoleInfo(RoleData roleData) {
        // Never returns null; a null roleData gives a RoleInfo with nothing set.
        RoleInfo role = new RoleInfo();
        if (roleData != null) {
            role.setServerId(roleData.getServerId());
            role.setRoleId(roleData.getRoleId());
            role.setRoleName(roleData.getRoleName());
            role.setRoleLevel(roleData.getRoleLevel());
            role.setCastleLevel(roleData.getCastleLevel());
            role.setVipLevel(roleData.getVipLevel());
            role.setDiamonds(roleData.getDiamonds());
        }
        return role;
    }
}
