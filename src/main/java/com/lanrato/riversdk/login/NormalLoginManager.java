/*
 * Each public entry point takes the same path. checkBeforeLogin runs the gate chain. The step it
 * is given builds a signed RequestEntity (baseEntity, accountEntity, platformEntity). post sends
 * it and hands replies with result 1 to loginSucceeded or bindChanged. Platform logins first get
 * an account through requestPlatformAccount: Google waits on onActivityResult via googleSignIn,
 * the other networks on SocialPlatformHelper. The shared state is loginCallback, googleSignIn and
 * googleSignOut; each is cleared when used, so a late or repeated answer is dropped.
 */
package com.lanrato.riversdk.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.auth.AuthInfo;
import com.lanrato.riversdk.auth.AuthInfoManager;
import com.lanrato.riversdk.behavior.TouchBehaviorTracker;
import com.lanrato.riversdk.common.encrypt.CryptoUtil;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ActivityUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo.Platform;
import com.lanrato.riversdk.config.ApiPaths;
import com.lanrato.riversdk.core.callback.JsonCallback;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.AccountStore;
import com.lanrato.riversdk.core.model.DataBundle;
import com.lanrato.riversdk.core.model.GlobalConfigHolder;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.net.NetworkClient;
import com.lanrato.riversdk.core.tca.model.Trigger;
import com.lanrato.riversdk.functions.googleplay.login.GoogleActivity;
import com.lanrato.riversdk.global.login.view.GlobalLoginView;
import com.lanrato.riversdk.globallogin.GlobalLoginDao;
import com.lanrato.riversdk.handler.EventCallback;
import com.lanrato.riversdk.handler.EventHandler;
import com.lanrato.riversdk.handler.LoginEventSink;
import com.lanrato.riversdk.handler.ProcessEvent;
import com.lanrato.riversdk.platform.SocialPlatformHelper;
import com.lanrato.riversdk.platformcallback.BundleCallback;
import com.lanrato.riversdk.privacy.AgeGateProcesser;
import com.lanrato.riversdk.privacy.PrivacyProcesser;
import com.lanrato.riversdk.q5.GoogleLoginApi;
import com.lanrato.riversdk.requestkeys.RequestKeys;
import com.lanrato.riversdk.url.BaseUrlManager;

import org.json.JSONObject;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Login manager of user mode "1": the SDK's own login view with account and platform logins.
 * Every login first passes the privacy and age gates, then asks the server (function 1) and, once
 * accepted, stores the login (GlobalLoginDao, AuthInfoManager), shows the welcome note, starts the
 * touch tracking and answers with the server's user data flattened into a map (USER_TYPE is the
 * UserType's name). Refusals from the server come as onFailure(server code, msg), everything else
 * that stops a login as onError.
 */
public class NormalLoginManager implements LoginManager {
    private static final String TAG = "NormalLoginManager";

    /**
     * Reported by post when the request itself failed (callbackError), as opposed to the server
     * refusing it.
     */
    public static final int CODE_NETWORK_ERROR = 10001;
    /** A privacy or age gate refused. */
    public static final int CODE_REFUSED = 10002;
    /**
     * accountEntity reports it when the account or the password is empty, and then no request is
     * sent.
     */
    public static final int CODE_INPUT_EMPTY = 10003;
    /**
     * A UserType with no branch in loginWith, or with no entry in PLATFORM_PATHS for bind and
     * unbind.
     */
    public static final int CODE_UNSUPPORTED = 10004;
    /**
     * A failure or error from the platform's sign-in in requestPlatformAccount, or a failed Google
     * sign-out.
     */
    public static final int CODE_PLATFORM_ERROR = 10005;
    /** The player closed the platform's sign-in. */
    public static final int CODE_CANCEL = -1;

    /** Server paths per platform: login, bind, unbind (null when there is none). */
    private static final Map<UserType, String[]> PLATFORM_PATHS = new EnumMap<>(UserType.class);

    static {
        // Index 0 is read by loginWith, 1 by bind and 2 by unbind. A type absent here
        // (NORMAL_TYPE, ANYNOMOUS_TYPE) is rejected by bind and unbind and has its own branch in
        // loginWith.
        PLATFORM_PATHS.put(UserType.GOOGLE_TYPE, new String[]{ApiPaths.GOOGLE_SDK_LOGIN_PATH, ApiPaths.GOOGLE_SDK_BIND_PATH, ApiPaths.GOOGLE_SDK_UNBIND_PATH});
        PLATFORM_PATHS.put(UserType.FACEBOOK_TYPE, new String[]{ApiPaths.FACEBOOK_SDK_LOGIN_PATH, ApiPaths.FACEBOOK_SDK_BIND_PATH, ApiPaths.FACEBOOK_SDK_UNBIND_PATH});
        PLATFORM_PATHS.put(UserType.TWITTER_TYPE, new String[]{ApiPaths.TWITTER_SDK_LOGIN_PATH, ApiPaths.TWITTER_SDK_BIND_PATH, ApiPaths.TWITTER_SDK_UNBIND_PATH});
        PLATFORM_PATHS.put(UserType.LINE_TYPE, new String[]{ApiPaths.LINE_SDK_LOGIN_PATH, ApiPaths.LINE_SDK_BIND_PATH, ApiPaths.LINE_SDK_UNBIND_PATH});
        PLATFORM_PATHS.put(UserType.NAVER_TYPE, new String[]{ApiPaths.NAVER_SDK_LOGIN_PATH, ApiPaths.NAVER_SDK_BIND_PATH, ApiPaths.NAVER_SDK_UNBIND_PATH});
        PLATFORM_PATHS.put(UserType.HUAWEI_TYPE, new String[]{ApiPaths.HW_SDK_LOGIN_PATH, ApiPaths.HW_SDK_BIND_PATH, ApiPaths.HW_SDK_UNBIND_PATH});
    }

    /** One step run with a value once the previous one succeeded. */
    private interface Step<T> {
        /**
         * Lets requestPlatformAccount and post take the next step as a lambda. Failures never
         * reach it; they go to the ResultCallback instead.
         */
        void run(T value);
    }

    /**
     * Callback of the login in progress. dispose drops it, so no result reaches a game activity
     * that is gone.
     */
    protected ResultCallback<Map<String, String>> loginCallback;

    /** Waiting for GoogleActivity's sign-in, resp. sign-out, result. */
    private BundleCallback<Bundle> googleSignIn;
    private ResultCallback<Map<String, String>> googleSignOut;

    public NormalLoginManager() {
    }

    /**
     * Shows the login view. The bundle may carry "HIDE_PRIVACY" (true when the privacy terms were
     * already accepted before this view), which leaves the privacy gate out.
     */
    public void startLogin(final Activity activity, Bundle intentData) {
        LogHelper.d(TAG, "startLogin activity=" + activity + " intentData=" + intentData);
        // getBoolean gives false for a missing key, so a null bundle or one without the key keeps
        // the privacy gate.
        boolean hidePrivacy = intentData != null && intentData.getBoolean("HIDE_PRIVACY");
        // The view is shown only after the gates accept. With a null callback, a refusal goes to
        // loginCallback, the login in progress, if one is set.
        checkBeforeLogin(activity, hidePrivacy, () -> new GlobalLoginView(activity).show(), null);
    }

    @Override
    public void presentLoginView(Activity activity) {
        LogHelper.d(TAG, "presentLoginView activity=" + activity);
        // The same as startLogin with no bundle, so the privacy gate always runs here.
        startLogin(activity, null);
    }

    @Override
    public void setLoginCallback(ResultCallback<Map<String, String>> callback) {
        // Also overwritten by autoLogin when it falls back to the view. loginSucceeded and a gate
        // refusal clear it after use.
        loginCallback = callback;
    }

    /**
     * Logs in again with the stored login (the cached AuthInfo) when auto login is on; otherwise
     * shows the login view, whose login answers the callback.
     */
    @Override
    public void autoLogin(final Activity activity, final ResultCallback<Map<String, String>> callback) {
        LogHelper.d(TAG, "autoLogin activity=" + activity);
        final Context context = activity.getApplicationContext();
        final AuthInfo authInfo = AuthInfoManager.loadCachedAuthInfo(context);
        // Falls back to the view when nothing is cached or auto login is off (logout turns it
        // off). The callback then waits in loginCallback for the view's login.
        if (authInfo == null || !GlobalLoginDao.getInstance().isAutoLogin(context)) {
            loginCallback = callback;
            startLogin(activity, null);
            return;
        }
        // hidePrivacy is false, so even a stored login passes both gates again.
        checkBeforeLogin(activity, false, () -> {
            RequestEntity entity = baseEntity(context);
            // The stored uid, game token and login type identify the session. On success the same
            // type is stored again.
            entity.put("userId", authInfo.getUid());
            entity.put("gameToken", authInfo.getGameToken());
            entity.put("userType", authInfo.getLoginType().toString());
            // loginSucceeded gets null account, pwd and extras here. The reply therefore goes to
            // callback and, if it is a different object, to a waiting loginCallback.
            post(context, ApiPaths.AUTO_LOGIN_SDK_PATH, entity, callback,
                    reply -> loginSucceeded(activity, authInfo.getLoginType(), null, null, reply, null, callback));
        }, callback);
    }

    /**
     * NORMAL_TYPE logs in with the account and password of extraParams, ANYNOMOUS_TYPE as the
     * device's guest, a platform type with the account its sign-in gives. A bundle naming USERTYPE
     * comes from GlobalLoginManager.switchPlatAccount: that login is an account switch, reported
     * to the game's switch-account callback instead of the login in progress.
     */
    @Override
    public void login(final Activity activity, final UserType userType, final DataBundle extraParams, final ResultCallback<Map<String, String>> callback) {
        LogHelper.d(TAG, "login activity=" + activity + " userType=" + userType);
        // The gates run before the type is looked at, so an unsupported type is reported only
        // after they accept.
        checkBeforeLogin(activity, false, () -> loginWith(activity, userType, extraParams, callback), callback);
    }

    private void loginWith(final Activity activity, final UserType type, final DataBundle extras, final ResultCallback<Map<String, String>> callback) {
        final Context context = activity.getApplicationContext();
        if (type == UserType.NORMAL_TYPE) {
            // A null bundle gives empty strings, which accountEntity then rejects with
            // CODE_INPUT_EMPTY.
            final String account = extras == null ? "" : extras.getStringData("LOGIN_USERNAME", "");
            final String pwd = extras == null ? "" : extras.getStringData("LOGIN_PWD", "");
            RequestEntity entity = accountEntity(activity, account, pwd, callback);
            // Null means accountEntity has already answered the callback.
            if (entity != null) {
                post(context, ApiPaths.SDK_LOGIN_PATH, entity, callback,
                        reply -> loginSucceeded(activity, type, account, pwd, reply, extras, callback));
            }
        } else if (type == UserType.ANYNOMOUS_TYPE) {
            // The guest login sends only baseEntity's game, device, time and sign fields.
            post(context, ApiPaths.DIRECT_LOGIN_PATH, baseEntity(context), callback,
                    reply -> loginSucceeded(activity, type, null, null, reply, extras, callback));
        } else if (PLATFORM_PATHS.containsKey(type)) {
            // Entry 0 of PLATFORM_PATHS is the platform's login path. The request is sent only
            // after the platform returns an account.
            requestPlatformAccount(activity, type, callback, account ->
                    post(context, PLATFORM_PATHS.get(type)[0], platformEntity(context, account), callback,
                            reply -> loginSucceeded(activity, type, null, null, reply, extras, callback)));
        } else {
            // Reported without sending any request.
            callback.onError(CODE_UNSUPPORTED, ResourceUtils.getString(activity, "g1_login_unsupported_type"));
        }
    }

    @Override
    public void register(final Activity activity, DataBundle extraParams, final ResultCallback<Map<String, String>> callback) {
        LogHelper.d(TAG, "register activity=" + activity);
        // Account and password are read before the gates run. A success is stored as a NORMAL_TYPE
        // login with them.
        final String account = extraParams.getStringData("LOGIN_USERNAME", "");
        final String pwd = extraParams.getStringData("LOGIN_PWD", "");
        checkBeforeLogin(activity, false, () -> {
            RequestEntity entity = accountEntity(activity, account, pwd, callback);
            if (entity != null) {
                // Registration posts to its own path but ends in the same loginSucceeded as a
                // login, so a new account is logged in at once.
                post(activity.getApplicationContext(), ApiPaths.SDK_REGISTER_PATH, entity, callback,
                        reply -> loginSucceeded(activity, UserType.NORMAL_TYPE, account, pwd, reply, null, callback));
            }
        }, callback);
    }

    /** Forgets the login here; the server keeps no session to end. */
    @Override
    public void logout(Context context, UserType userType, ResultCallback<Map<String, String>> callback) {
        LogHelper.d(TAG, "logout userType=" + userType);
        Context appContext = context.getApplicationContext();
        // Clears three stores: GlobalLoginManager's login info, AuthInfoManager's cache and the
        // auto-login flag. The next autoLogin therefore shows the view instead of reusing the
        // token.
        GlobalLoginManager.getInstance().clearLoginInfo(appContext);
        AuthInfoManager.clear(appContext);
        GlobalLoginDao.getInstance().setAutoLogin(appContext, false);
        Map<String, String> result = new HashMap<>();
        result.put("userType", String.valueOf(userType));
        // Answers at once with code 1. userType is written through String.valueOf, so a null type
        // gives "null".
        callback.onSuccess(1, result);
    }

    /**
     * Only the Google sign-in and sign-out requests belong to login; results of other requests
     * are left to their owners.
     */
    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // The Google request codes are checked first, so the host can pass every activity result
        // here.
        if (requestCode != GoogleActivity.REQUEST_GOOGLE_SIGNIN && requestCode != GoogleActivity.REQUEST_GOOGLE_SIGNOUT) {
            return;
        }
        LogHelper.d(TAG, "onActivityResult requestCode=" + requestCode + " resultCode=" + resultCode);
        // msg is the only sign of a failure. Without one, a non-OK result counts as a cancel.
        String msg = data == null ? null : data.getStringExtra(RequestKeys.msg);
        if (requestCode == GoogleActivity.REQUEST_GOOGLE_SIGNIN) {
            BundleCallback<Bundle> callback = googleSignIn;
            // Cleared before answering, so a second result for the same request is dropped.
            googleSignIn = null;
            if (callback == null) {
                return;
            }
            // RESULT_OK with data hands all its extras to requestPlatformAccount's callback. The
            // failure branch below is reached only with a non-null msg, which implies data was
            // non-null.
            if (resultCode == Activity.RESULT_OK && data != null) {
                callback.onSuccess(data.getExtras());
            } else if (msg == null) {
                callback.onCancel();
            } else {
                // The error code is 0 when its extra is missing.
                callback.onFailure(data.getIntExtra(GoogleLoginApi.EXTRA_ERROR_CODE, 0), msg);
            }
        } else {
            ResultCallback<Map<String, String>> callback = googleSignOut;
            googleSignOut = null;
            if (callback == null) {
                return;
            }
            // A sign-out success answers with an empty map. Any other result code is a platform
            // error, with the message "null" when none came.
            if (resultCode == Activity.RESULT_OK) {
                callback.onSuccess(1, new HashMap<String, String>());
            } else {
                callback.onError(CODE_PLATFORM_ERROR, String.valueOf(msg));
            }
        }
    }

    @Override
    public void dispose(Context context) {
        LogHelper.d(TAG, "dispose");
        // Only the pending login callback is dropped. googleSignIn and googleSignOut stay set
        // until their results arrive.
        loginCallback = null;
    }

    /**
     * Signs out of the platform's own session so that another of its accounts can be picked:
     * Google through GoogleActivity; the other networks keep none here.
     */
    @Override
    public void platformLogout(Context context, UserType userType, ResultCallback<Map<String, String>> callback) {
        LogHelper.d(TAG, "platformLogout userType=" + userType);
        // A non-Activity context cannot start GoogleActivity for a result. Google then answers
        // success at once, like the other networks.
        if (userType == UserType.GOOGLE_TYPE && context instanceof Activity) {
            googleSignOut = callback;
            startGoogleActivity((Activity) context, GoogleActivity.REQUEST_GOOGLE_SIGNOUT);
            return;
        }
        callback.onSuccess(1, new HashMap<String, String>());
    }

    @Override
    public void bind(final Activity activity, final UserType userType, final ResultCallback<Map<String, String>> callback) {
        LogHelper.d(TAG, "bind userType=" + userType);
        final Context context = activity.getApplicationContext();
        // Null for a type without platform paths, such as NORMAL_TYPE.
        final String[] paths = PLATFORM_PATHS.get(userType);
        if (paths == null) {
            callback.onError(CODE_UNSUPPORTED, ResourceUtils.getString(activity, "g1_login_unsupported_type"));
        } else {
            // The platform's account is fetched first. Its ids are then posted with the logged-in
            // user's session, so the bind applies to that user.
            requestPlatformAccount(activity, userType, callback, account -> {
                RequestEntity entity = platformEntity(context, account);
                putSession(context, entity);
                post(context, paths[1], entity, callback, reply -> bindChanged(context, userType, reply, callback));
            });
        }
    }

    @Override
    public void unbind(Activity activity, final UserType userType, final ResultCallback<Map<String, String>> callback) {
        LogHelper.d(TAG, "unbind userType=" + userType);
        final Context context = activity.getApplicationContext();
        String[] paths = PLATFORM_PATHS.get(userType);
        if (paths == null) {
            callback.onError(CODE_UNSUPPORTED, ResourceUtils.getString(activity, "g1_login_unsupported_type"));
        } else {
            // Unbind needs no platform sign-in: the base fields plus the session name the user,
            // and the path names the platform.
            RequestEntity entity = baseEntity(context);
            putSession(context, entity);
            post(context, paths[2], entity, callback, reply -> bindChanged(context, userType, reply, callback));
        }
    }

    // ---------------- steps ----------------

    /**
     * Runs the gates before a login: the privacy agreement (unless hidePrivacy) and the age
     * check, at trigger position 1 (before login). A refusal stops the login with onError.
     *
     * @param callback told of a refusal; null tells the login in progress (loginCallback)
     */
    protected void checkBeforeLogin(final Activity activity, boolean hidePrivacy, final Runnable onAccepted,
                                    final ResultCallback<Map<String, String>> callback) {
        // PrivacyProcesser is given the age gate as its second argument. When present, it
        // therefore heads the chain that handle starts.
        EventHandler chain = new AgeGateProcesser(activity, null);
        if (!hidePrivacy) {
            chain = new PrivacyProcesser(activity, chain);
        }
        Trigger trigger = new Trigger();
        trigger.setTriggerPosition(1);
        chain.handle(new ProcessEvent(trigger, new LoginEventSink(new EventCallback() {
            @Override
            public void onAccepted() {
                onAccepted.run();
            }

            @Override
            public void onRefused() {
                LogHelper.d(TAG, "login refused by a gate");
                // With no callback given (as from startLogin), the refusal goes to the login in
                // progress. That callback is cleared so it is not answered twice.
                ResultCallback<Map<String, String>> refused = callback;
                if (refused == null) {
                    refused = loginCallback;
                    loginCallback = null;
                }
                if (refused != null) {
                    refused.onError(CODE_REFUSED, ResourceUtils.getString(activity, "g1_login_refused_tip"));
                }
            }
        })));
    }

    /** Gets the player's account on the platform: RequestKeys userId, name and accessToken. */
    private void requestPlatformAccount(Activity activity, UserType type, final ResultCallback<Map<String, String>> callback,
                                        final Step<Bundle> onAccount) {
        // Every platform outcome is mapped to the SDK's own codes, and the platform's code is
        // dropped.
        BundleCallback<Bundle> accountCallback = new BundleCallback<Bundle>() {
            @Override
            public void onSuccess(Bundle account) {
                onAccount.run(account);
            }

            @Override
            public void onFailure(int code, String message) {
                callback.onError(CODE_PLATFORM_ERROR, message);
            }

            @Override
            public void onError(int code, String message, Map<String, Object> extras) {
                callback.onError(CODE_PLATFORM_ERROR, message);
            }

            @Override
            public void onCancel() {
                // CODE_CANCEL (-1) with the message "cancel" lets the caller tell a closed sign-in
                // from a failure.
                callback.onError(CODE_CANCEL, "cancel");
            }
        };
        // Google answers through onActivityResult, which finds this callback in googleSignIn; a
        // second sign-in before the first returns replaces it. Other types map by name: NAVER_TYPE
        // (10 characters) minus "_TYPE" (5) leaves NAVER for Platform.valueOf.
        if (type == UserType.GOOGLE_TYPE) {
            googleSignIn = accountCallback;
            startGoogleActivity(activity, GoogleActivity.REQUEST_GOOGLE_SIGNIN);
            return;
        }
        // FACEBOOK_TYPE -> FACEBOOK and so on.
        Platform platform = Platform.valueOf(type.name().substring(0, type.name().length() - "_TYPE".length()));
        // The platform helper is initialized on every request, before the account is read.
        SocialPlatformHelper.initialize(activity, platform);
        new SocialPlatformHelper().setPlatform(platform).setCallback(accountCallback).request(activity, SocialPlatformHelper.REQUEST_READ);
    }

    private void startGoogleActivity(Activity activity, int requestCode) {
        // GoogleActivity gets the request it serves, the stored screen orientation and the server
        // client id from resources. The same code is passed to startActivityForResult so
        // onActivityResult can match it.
        Intent intent = new Intent(activity, GoogleActivity.class);
        intent.putExtra(GoogleActivity.REQUEST_CODE, requestCode);
        intent.putExtra(GoogleActivity.SCREEN_ORIENTATION, GlobalLoginDao.getInstance().getScreenOrientation(activity));
        intent.putExtra(GoogleActivity.SERVER_CLIENT_ID, ResourceUtils.getString(activity, "g1_sdk_google_server_client_id"));
        activity.startActivityForResult(intent, requestCode);
    }

    /** Stores the accepted login and answers. */
    private void loginSucceeded(Activity activity, UserType type, String account, String pwd, JSONObject reply,
                                DataBundle extras, ResultCallback<Map<String, String>> callback) {
        Context context = activity.getApplicationContext();
        // A reply without a data object gives an empty one, so the saves and optString calls below
        // read empty values.
        JSONObject user = data(reply);
        GlobalLoginDao dao = GlobalLoginDao.getInstance();
        // account and pwd are null for auto, guest and platform logins.
        dao.saveLoginInfo(context, account, pwd, type);
        dao.saveUserInfo(context, type, user);
        dao.saveBindInfo(context, type, user);
        String uid = user.optString("ID");
        // This cached AuthInfo is what autoLogin reads on the next start. Missing keys give empty
        // strings through optString.
        AuthInfoManager.updateCache(context, new AuthInfo(type, uid, user.optString("GAME_TOKEN"), user.optString("TIMESTAMP"), 0L));
        Map<String, String> params = toParams(reply, type);
        GlobalLoginManager.getInstance().showDefaultWelcomeToast(activity);
        TouchBehaviorTracker.getInstance().startTracking(activity, uid);

        // The direct caller is answered before any waiting callback, and both get the same params
        // map.
        callback.onSuccess(1, params);
        // Taken and cleared even for an account switch, so a login from the view never reaches the
        // game twice.
        ResultCallback<Map<String, String>> waiting = loginCallback;
        loginCallback = null;
        // A USERTYPE entry marks an account switch. The result goes to the game's SWITCH_ACCOUNT
        // callback if one of type SDKCallback is registered, and the waiting login callback is not
        // told.
        if (extras != null && StringUtils.isNotEmpty(extras.getStringData("USERTYPE"))) {
            Object switchCallback = SDKCallbackInstance.getInstance().getCallback(SDKCallbackInstance.SDKCallbackType.SWITCH_ACCOUNT);
            if (switchCallback instanceof SDKCallback) {
                GlobalLoginManager.getInstance().callback2Game(params, ((SDKCallback) switchCallback)::onResult);
            }
        } else if (waiting != null && waiting != callback) {
            // Skipped when the waiting callback is the same object as callback, which was already
            // answered above.
            waiting.onSuccess(1, params);
        }
    }

    /** Stores the user's binds after a bind or unbind and answers with USER_TYPE the platform's type. */
    private void bindChanged(Context context, UserType type, JSONObject reply, ResultCallback<Map<String, String>> callback) {
        JSONObject user = data(reply);
        // User info is stored under the current login's type from AccountStore. Bind info is
        // stored under the platform just bound or unbound.
        GlobalLoginDao.getInstance().saveUserInfo(context, AccountStore.getInstance().getUserType(), user);
        GlobalLoginDao.getInstance().saveBindInfo(context, type, user);
        // USER_TYPE in the answer is the platform's type, not the login type.
        callback.onSuccess(1, toParams(reply, type));
    }

    /**
     * Shared by loginSucceeded, bindChanged and toParams, so none of them has to handle a missing
     * data object.
     */
    private static JSONObject data(JSONObject reply) {
        JSONObject data = reply.optJSONObject("data");
        return data != null ? data : new JSONObject();
    }

    /** The server's user data as a map, with the reply's msg and USER_TYPE = type's name. */
    private static Map<String, String> toParams(JSONObject reply, UserType type) {
        JSONObject user = data(reply);
        Map<String, String> params = new HashMap<>();
        // Every value becomes a string through optString: the number 42 gives "42", a nested
        // object its JSON text. Keys named msg or USER_TYPE are overwritten below.
        for (Iterator<String> keys = user.keys(); keys.hasNext(); ) {
            String key = keys.next();
            params.put(key, user.optString(key));
        }
        params.put("msg", reply.optString("msg"));
        params.put("USER_TYPE", type.toString());
        return params;
    }

    // ---------------- requests ----------------

    /**
     * Parameters of every login request: game, device and time, signed with
     * digest(gameCode + device + timeStamp + SECRETKEY).
     */
    private static RequestEntity baseEntity(Context context) {
        GlobalConfigHolder config = GlobalConfigHolder.getInstance();
        String gameCode = config.getGameCode();
        String device = config.getDeviceId();
        String timeStamp = ActivityUtils.getTimestamp();
        RequestEntity entity = new RequestEntity();
        entity.put("gameCode", gameCode);
        entity.put("gameId", config.getConfig().getStringData("PRODUCTID", ""));
        entity.put("device", device);
        entity.put("timeStamp", timeStamp);
        // The sign covers only gameCode, device and timeStamp, joined without separators, plus the
        // key from GlobalConfigHolder; gameId and fields added later are not signed. For example,
        // "g", "d", "t" and key "k" digest "gdtk".
        entity.put("sign", CryptoUtil.digest(gameCode + device + timeStamp + config.getSignKey()));
        return entity;
    }

    /** Null (and onError) when the account or the password is empty. */
    private static RequestEntity accountEntity(Activity activity, String account, String pwd, ResultCallback<Map<String, String>> callback) {
        // Both values must be non-empty, so a filled account with an empty password is still
        // refused.
        if (StringUtils.isEmpty(account) || StringUtils.isEmpty(pwd)) {
            callback.onError(CODE_INPUT_EMPTY, ResourceUtils.getString(activity, "g1_login_input_empty"));
            return null;
        }
        RequestEntity entity = baseEntity(activity.getApplicationContext());
        entity.put("loginAccount", account);
        entity.put("password", pwd);
        return entity;
    }

    private static RequestEntity platformEntity(Context context, Bundle account) {
        RequestEntity entity = baseEntity(context);
        // String.valueOf turns a missing key into the text "null" instead of failing.
        entity.put("thirdId", String.valueOf(account.getString(RequestKeys.userId)));
        entity.put("thirdName", String.valueOf(account.getString(RequestKeys.name)));
        entity.put("thirdToken", String.valueOf(account.getString(RequestKeys.accessToken)));
        return entity;
    }

    /** The logged-in user's session. */
    private static void putSession(Context context, RequestEntity entity) {
        // Read from GlobalLoginDao, where the last loginSucceeded stored the session.
        entity.put("userId", GlobalLoginDao.getInstance().getUserId(context));
        entity.put("gameToken", GlobalLoginDao.getInstance().getGameToken(context));
    }

    /** Posts to the path; result 1 goes on to onReply, another result is the server's refusal. */
    private static void post(Context context, String path, RequestEntity entity, final ResultCallback<Map<String, String>> callback,
                             final Step<JSONObject> onReply) {
        // The url is the function-1 server joined with the path. Each reply reaches either onReply
        // or the ResultCallback, never both.
        NetworkClient.getInstance().request(context, BaseUrlManager.getInstance().getUrl(1, path), entity, true, new JsonCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject result) {
                // A missing result field reads 0 and counts as a refusal. A missing code reads 0
                // and a missing msg reads empty.
                if (result.optInt("result") == 1) {
                    onReply.run(result);
                } else {
                    callback.onFailure(result.optInt("code"), result.optString("msg"));
                }
            }

            @Override
            public void callbackError(String msg) {
                callback.onError(CODE_NETWORK_ERROR, msg);
            }
        });
    }
}
