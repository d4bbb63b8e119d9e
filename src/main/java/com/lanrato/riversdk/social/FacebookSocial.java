/*
 * Each public call makes and registers a presenter on the caller's thread, then nests the
 * presenter's steps on the main thread. init signs in and hands an account Bundle (userId, name,
 * accessToken) to the next step, and each step's success starts the one after it. GameAnswer
 * supplies the failure branches, so only the last step's success builds the Map for the game's
 * SDKCallback. presentSocialCenter has no game callback; it opens a web page or shows a toast
 * instead.
 */
package com.lanrato.riversdk.social;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.constant.ApiPaths;
import com.lanrato.riversdk.core.constant.CallbackKey;
import com.lanrato.riversdk.core.facebook.social.model.Friend;
import com.lanrato.riversdk.core.model.AccountStore;
import com.lanrato.riversdk.core.model.GlobalConfigHolder;
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil;
import com.lanrato.riversdk.requestkeys.RequestKeys;
import com.lanrato.riversdk.url.BaseUrlManager;
import com.lanrato.riversdk.web.WebViewLauncher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The game's Facebook social calls, each run on the main thread through a SocialPresenter:
 * Facebook sign-in first, then the call's own step. The game gets code 1 with the CallbackKey
 * fields, or the presenter's failure code (-1 for a cancel) with its text under "msg".
 */
public class FacebookSocial {
    private static final String TAG = "FacebookSocial";
    /** Function of the social apps host (gfbapps), where the social center page is. */
    private static final int SOCIAL_APPS_FUNCTION = 4;
    /** The presenters of the calls made; SDKApiImpl hands them the game activity's steps and results until it is destroyed. */
    private static final List<SocialPresenter> PRESENTERS = new CopyOnWriteArrayList<>();

    /**
     * Returns the live list, not a copy; this class only adds to it, and CopyOnWriteArrayList lets
     * holders iterate while new calls add presenters.
     */
    public static List<SocialPresenter> presenters() {
        return PRESENTERS;
    }

    /**
     * Invites every invitable friend (SocialPresenter.sendInvite); the game gets the server's
     * answer: {msg, request, friendsId (comma-separated ids)}.
     */
    public static void inviteFriends(final Activity activity, final String title, final String message, final SDKCallback callback) {
        // Three nested steps: sign-in, then the invitable friends, then the invite. Each starts
        // only from the previous step's success, and the account Bundle from sign-in is captured
        // for the last one.
        final SocialPresenter presenter = newPresenter();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                presenter.init(activity, new GameAnswer<Bundle>(callback) {
                    @Override
                    public void onSuccess(int code, final Bundle account) {
                        presenter.getInvitableFriends(activity, new GameAnswer<List<Friend>>(callback) {
                            @Override
                            public void onSuccess(int code, List<Friend> friends) {
                                // Tokens are collected in the presenter's friend order. An empty
                                // friend list still goes to sendInvite, with no tokens.
                                List<String> tokens = new ArrayList<>();
                                for (Friend friend : friends) {
                                    tokens.add(friend.getToken());
                                }
                                Bundle params = new Bundle();
                                // The inviting player's Facebook id comes from the sign-in Bundle
                                // and is sent with the invite.
                                params.putString(RequestKeys.fbid, account.getString(RequestKeys.userId));
                                presenter.sendInvite(activity, title, message, tokens, params, new GameAnswer<JSONObject>(callback) {
                                    @Override
                                    public void onSuccess(int code, JSONObject reply) {
                                        JSONObject data = reply.optJSONObject("data");
                                        Map<String, String> result = result(reply.optString("msg"));
                                        // A reply without a data object still reports code 1, with
                                        // empty strings for request and friends ids.
                                        result.put(RequestKeys.request, data == null ? "" : data.optString(RequestKeys.request));
                                        result.put(CallbackKey.FB_FRIENDSID, data == null ? "" : data.optString(RequestKeys.friendsId));
                                        callback.onResult(1, result);
                                    }
                                });
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * The player's Facebook friends who play the game: {fbid, accessToken (the player's), friendsInfo
     * (a JSON array of {fbid, name, picture})}.
     */
    public static void getInGameFriends(final Activity activity, final SDKCallback callback) {
        final SocialPresenter presenter = newPresenter();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                presenter.init(activity, new GameAnswer<Bundle>(callback) {
                    @Override
                    public void onSuccess(int code, final Bundle account) {
                        presenter.getTaggableFriends(activity, new GameAnswer<List<Friend>>(callback) {
                            @Override
                            public void onSuccess(int code, List<Friend> friends) {
                                JSONArray friendsInfo = new JSONArray();
                                for (Friend friend : friends) {
                                    // Each friend becomes its own JSON object built from a
                                    // HashMap, so the key order inside each object is not fixed.
                                    Map<String, String> info = new HashMap<>();
                                    info.put(CallbackKey.FB_ID, friend.getFbId());
                                    info.put(RequestKeys.name, friend.getName());
                                    info.put(CallbackKey.FB_PICTURE, friend.getPicture());
                                    friendsInfo.put(new JSONObject(info));
                                }
                                // This call's message is always the literal "success", not text
                                // from the server.
                                Map<String, String> result = result("success");
                                result.put(CallbackKey.FB_ID, account.getString(RequestKeys.userId));
                                // The token is the signed-in player's, taken from the sign-in
                                // Bundle, not a friend's.
                                result.put(CallbackKey.FB_TOKEN, account.getString(RequestKeys.accessToken));
                                result.put(CallbackKey.FB_FRIENDS_INFO, friendsInfo.toString());
                                callback.onResult(1, result);
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Opens the social center page of the signed-in player in the SDK's web view, with the game's
     * page link, notice id and entry point; a failed or cancelled sign-in shows its text instead.
     */
    public static void presentSocialCenter(final Activity activity, final String twitterUrl, final String noticeInfoId, final String from) {
        final SocialPresenter presenter = newPresenter();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A plain ResultCallback rather than GameAnswer, since there is no game callback
                // to answer. Failures only show a toast.
                presenter.init(activity, new ResultCallback<Bundle>() {
                    @Override
                    public void onSuccess(int code, Bundle account) {
                        // LinkedHashMap keeps the params in the order they are put, for
                        // buildParamUrl to read.
                        Map<String, String> params = new LinkedHashMap<>();
                        // The page address comes from the social apps host joined with
                        // ApiPaths.SOCIAL_BASIC and is passed on as the "url" param.
                        params.put("url", BaseUrlManager.getInstance().getUrl(SOCIAL_APPS_FUNCTION, ApiPaths.SOCIAL_BASIC));
                        params.put("gameId", GlobalConfigHolder.getInstance().getSdkConfig().getStringData("PRODUCTID", ""));
                        params.put(RequestKeys.fbid, account.getString(RequestKeys.userId));
                        params.put(RequestKeys.name, account.getString(RequestKeys.name));
                        params.put("TwitterURL", twitterUrl);
                        params.put("notice_infoid", noticeInfoId);
                        params.put("from", from);
                        WebViewLauncher.openUrl(activity, WebViewUtil.buildParamUrl(params));
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        LogHelper.w(TAG, "social center sign-in failed: " + code + " " + msg);
                        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onError(int code, String msg) {
                        // Errors are treated exactly like failures: logged and shown as a short
                        // toast.
                        onFailure(code, msg);
                    }
                });
            }
        });
    }

    private static SocialPresenter newPresenter() {
        // The game code, product id and login account are read when the call is made, not when its
        // steps run.
        Bundle requestBundle = new Bundle();
        requestBundle.putString("gameCode", GlobalConfigHolder.getInstance().getGameCode());
        requestBundle.putString("gameId", GlobalConfigHolder.getInstance().getSdkConfig().getStringData("PRODUCTID", ""));
        requestBundle.putString("loginAccount", AccountStore.getInstance().getLoginAccount());
        SocialPresenter presenter = new SocialPresenter(requestBundle);
        // The presenter is listed before runOnUiThread queues its sign-in, so it is already there
        // when that sign-in can produce an activity result.
        PRESENTERS.add(presenter);
        return presenter;
    }

    private static void runOnUiThread(Runnable runnable) {
        // Every presenter step starts on the main thread through TaskExecutor, whatever thread the
        // game called from.
        TaskExecutor.getInstance().runOnUiThread(runnable);
    }

    private static Map<String, String> result(String msg) {
        // A new mutable map each time, so callers can add their own keys beside CallbackKey.MSG.
        Map<String, String> params = new HashMap<>();
        params.put(CallbackKey.MSG, msg);
        return params;
    }

    /**
     * A presenter step whose failure or cancel ends the game's call.
     */
    private abstract static class GameAnswer<T> implements ResultCallback<T> {
        /**
         * The game's callback; subclasses call it themselves from onSuccess with code 1 and their
         * result map.
         */
        private final SDKCallback callback;

        GameAnswer(SDKCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onFailure(int code, String msg) {
            // The step's code goes to the game unchanged. For example, a cancelled sign-in reports
            // -1 with its text under CallbackKey.MSG, and later steps never start.
            callback.onResult(code, result(msg));
        }

        @Override
        public void onError(int code, String msg) {
            callback.onResult(code, result(msg));
        }
    }
}
