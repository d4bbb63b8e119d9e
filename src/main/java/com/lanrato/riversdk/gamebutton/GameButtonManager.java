/*
 * Keeps two pieces of static state, the game's callback and the last button list, and has one
 * request path that fills them. getButtonList and loadGameButton both go through
 * requestButtonList, the first with show turned on; showGameButton sends the cached list again.
 * send is the only way out to the game and posts to the main thread. getButtonList must run before
 * anything reaches the game, because send drops results while no callback is registered.
 */
package com.lanrato.riversdk.gamebutton;

import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.config.ApiPaths;
import com.lanrato.riversdk.core.callback.JsonCallback;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.constant.CallbackKey;
import com.lanrato.riversdk.core.model.AccountStore;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.net.NetworkClient;
import com.lanrato.riversdk.core.tca.TcaManager;
import com.lanrato.riversdk.url.BaseUrlManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Game buttons (first version): loads the button list the "gameButton" config names and shows the
 * buttons over the game. The game draws them: showing sends the list to the callback the game gave
 * sqSDKGetButtonList, as {"buttonList": JSON array text}.
 */
public class GameButtonManager {
    private static final String TAG = "GameButtonManager";

    /**
     * Used both to read the list from the reply's data and as the key of the map sent to the game.
     */
    public static final String BUTTON_LIST_KEY = "buttonList";

    /**
     * Replaced by each getButtonList call, so only the latest caller is answered.
     */
    private static volatile SDKCallback buttonCallback;
    /**
     * The last list a request returned with result 1; failures never clear it.
     */
    private static volatile JSONArray buttonList;

    private GameButtonManager() {
    }

    /**
     * sqSDKGetButtonList: keeps callback as the game's button callback and answers it with the
     * buttons of the current TCA stage.
     */
    public static void getButtonList(Context context, SDKCallback callback) {
        // Stored before the request, so send finds it when the reply arrives.
        buttonCallback = callback;
        requestButtonList(context, TcaManager.getInstance().getStage(), null, true);
    }

    /**
     * Loads the buttons for the given stage (1 or 2) from the config.
     */
    public static void loadGameButton(Context context, int stage, JSONObject gameButtonInfo) {
        LogHelper.d(TAG, "loadGameButton stage=" + stage + " info=" + gameButtonInfo);
        // show is false: the list is cached for showGameButton but not sent.
        requestButtonList(context, stage, null, false);
    }

    public static void showGameButton(Context context) {
        // Read once into a local, so a reply arriving at the same time cannot swap the list
        // between the check and send; nothing is sent until a request has succeeded.
        JSONArray list = buttonList;
        if (list != null) {
            send(1, list, null);
        }
    }

    /**
     * Asks gameButton/buttonList for the buttons of the stage (events: the recorded trigger events,
     * comma separated, or null) and keeps them; with show they also go to the game. A failed request
     * keeps the earlier list and, with show, answers the game with code 0 and msg.
     */
    static void requestButtonList(Context context, int stage, String events, final boolean show) {
        Bundle bundle = TcaManager.baseParams();
        bundle.putString("serverId", AccountStore.getInstance().getServerId());
        bundle.putString("roleId", AccountStore.getInstance().getRoleId());
        // The stage is sent as decimal text; roleId and serverId come from the stored account, not
        // from the caller.
        bundle.putString("stage", String.valueOf(stage));
        if (events != null) {
            bundle.putString("events", events);
        }
        String url = BaseUrlManager.getInstance().getUrl(TcaManager.TCA_FUNCTION, ApiPaths.GAME_BUTTON_LIST_PATH);
        NetworkClient.getInstance().request(context, url, RequestEntity.obtain(bundle), new JsonCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject result) {
                JSONObject data = result.optJSONObject("data");
                JSONArray list = data == null ? null : data.optJSONArray(BUTTON_LIST_KEY);
                // An empty array still counts as success and replaces the cached list; result 1
                // with no buttonList array is handled as a failure.
                if (result.optInt("result") == 1 && list != null) {
                    buttonList = list;
                    if (show) {
                        send(1, list, null);
                    }
                } else if (show) {
                    send(0, null, result.optString("msg"));
                }
            }

            @Override
            public void callbackError(String msg) {
                LogHelper.w(TAG, "buttonList failed: " + msg);
                if (show) {
                    send(0, null, msg);
                }
            }
        });
    }

    private static void send(final int code, JSONArray list, String msg) {
        final SDKCallback callback = buttonCallback;
        if (callback == null) {
            LogHelper.d(TAG, "no button callback, list kept: " + list);
            return;
        }
        final Map<String, String> params = new HashMap<>();
        if (list != null) {
            params.put(BUTTON_LIST_KEY, list.toString());
        } else {
            // With no list the map carries only msg; a null msg arrives as the text null through
            // String.valueOf.
            params.put(CallbackKey.MSG, String.valueOf(msg));
        }
        // The game's callback always runs on the main thread, whichever thread produced the
        // result.
        TaskExecutor.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                callback.onResult(code, params);
            }
        });
    }
}
