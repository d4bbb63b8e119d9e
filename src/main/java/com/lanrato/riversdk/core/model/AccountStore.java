/*
 * In-memory singleton holding the logged-in account, the current role and the page locale,
 * mirrored to one preferences file. init supplies the context that every setter's save needs;
 * before init, setters change memory only. load reads the file back and overwrites the in-memory
 * values, so calling it after setters replaces their values with the stored ones. clear resets the
 * account and role and removes their keys, while the zone and the per-uid pre-registration flags
 * stay in storage.
 */
package com.lanrato.riversdk.core.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.login.model.UserType;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

/**
 * The current account and role in memory. Every setter also writes its value to the
 * SharedPreferences file STORAGE_NAME once init has given a context, and load restores them, so
 * a restarted process knows the last account and role. String getters never return null.
 * Locale, zone and area come from the device's locale at load; the zone (page language) set by the
 * game replaces the device's.
 */
public class AccountStore {
    private static final String TAG = "AccountStore";
    private static final String STORAGE_NAME = "RIVERSDK_ACCOUNT_SP_STORAGE";

    private static final String KEY_SERVER_CODE = "PREF_SERVER_CODE";
    private static final String KEY_ROLE_ID = "PREF_ROLE_ID";
    private static final String KEY_ROLE_NAME = "PREF_ROLE_NAME";
    private static final String KEY_ROLE_LEVEL = "PREF_ROLE_LEVEL";
    private static final String KEY_USER_ID = "PREF_USER_ID";
    private static final String KEY_UID = "PREF_UID";
    private static final String KEY_BINDING_USER = "PREF_BINDING_USER";
    private static final String KEY_LOGIN_ACCOUNT = "PREF_LOGIN_ACCOUNT";
    private static final String KEY_ACCOUNT_NAME = "PREF_ACCOUNT_NAME";
    private static final String KEY_GAME_TOKEN = "PREF_GAME_TOKEN";
    private static final String KEY_LOGIN_TOKEN = "PREF_LOGIN_TOKEN";
    private static final String KEY_TIMESTAMP = "PREF_TIMESTAMP";
    private static final String KEY_LOGGED_IN = "PREF_LOGGED_IN";
    private static final String KEY_USER_TYPE = "PREF_USER_TYPE";
    private static final String KEY_BIND = "PREF_BIND";
    /** The page language set by the game; "" follows the device. */
    private static final String KEY_ZONE = "PREF_ZONE";
    /**
     * These are the keys clear removes. KEY_ZONE and the pre-registration flags are not among
     * them, so a logout keeps the chosen page language.
     */
    private static final String[] ACCOUNT_KEYS = {KEY_SERVER_CODE, KEY_ROLE_ID, KEY_ROLE_NAME,
            KEY_ROLE_LEVEL, KEY_USER_ID, KEY_UID, KEY_BINDING_USER, KEY_LOGIN_ACCOUNT, KEY_ACCOUNT_NAME,
            KEY_GAME_TOKEN, KEY_LOGIN_TOKEN, KEY_TIMESTAMP, KEY_LOGGED_IN, KEY_USER_TYPE, KEY_BIND};
    /** Prefix of the per-uid pre-registration flags. */
    private static final String KEY_PRE_REGISTER = "PREF_PRE_REGISTER_";

    /** Area code of Korea (the area with its own privacy login). */
    private static final int AREA_KOREA = 6;
    /** Area code of every other country. */
    private static final int AREA_OTHER = 0;

    private static volatile AccountStore instance;

    /**
     * Null until init runs. Every save and isPreRegister checks it and does nothing without it.
     */
    private volatile Context appContext;

    /**
     * Each field is volatile so a value set on one thread is seen by readers on another. The
     * fields are written one at a time, not as a group.
     */
    private volatile String serverCode = "";
    private volatile String roleId = "";
    private volatile String roleName = "";
    private volatile String roleLevel = "";
    private volatile String userId = "";
    private volatile String uid = "";
    private volatile String bindingUser = "";
    private volatile String loginAccount = "";
    private volatile String accountName = "";
    private volatile String gameToken = "";
    private volatile String loginToken = "";
    private volatile String timestamp = "";
    private volatile boolean loggedIn;
    private volatile UserType userType = UserType.NULL_TYPE;
    private volatile boolean bind;

    private volatile String locale = "";
    private volatile String zone = "";
    /**
     * Starts as AREA_OTHER, and only load changes it.
     */
    private volatile int areaCode = AREA_OTHER;

    private AccountStore() {
    }

    /**
     * Lazily created with double-checked locking; volatile makes the constructed instance visible
     * to other threads.
     */
    public static AccountStore getInstance() {
        if (instance == null) {
            synchronized (AccountStore.class) {
                if (instance == null) {
                    instance = new AccountStore();
                }
            }
        }
        return instance;
    }

    /**
     * Keeps the application context for persisting the values.
     */
    public void init(Context context) {
        // getApplicationContext keeps the singleton from holding an activity that is passed in.
        appContext = context.getApplicationContext();
    }

    /**
     * Restores the stored account and role and reads locale, zone and area from the device.
     */
    public void load(Context context) {
        // Reads through the given context rather than appContext, so load works even if init has
        // not run. It does not set appContext.
        SharedPreferences sp = context.getSharedPreferences(STORAGE_NAME, Context.MODE_PRIVATE);
        serverCode = sp.getString(KEY_SERVER_CODE, "");
        roleId = sp.getString(KEY_ROLE_ID, "");
        roleName = sp.getString(KEY_ROLE_NAME, "");
        roleLevel = sp.getString(KEY_ROLE_LEVEL, "");
        userId = sp.getString(KEY_USER_ID, "");
        uid = sp.getString(KEY_UID, "");
        bindingUser = sp.getString(KEY_BINDING_USER, "");
        loginAccount = sp.getString(KEY_LOGIN_ACCOUNT, "");
        accountName = sp.getString(KEY_ACCOUNT_NAME, "");
        gameToken = sp.getString(KEY_GAME_TOKEN, "");
        loginToken = sp.getString(KEY_LOGIN_TOKEN, "");
        timestamp = sp.getString(KEY_TIMESTAMP, "");
        loggedIn = sp.getBoolean(KEY_LOGGED_IN, false);
        // The type is stored by name and parsed back; an unknown or damaged name loads as
        // NULL_TYPE.
        userType = UserType.toUserType(sp.getString(KEY_USER_TYPE, UserType.NULL_TYPE.name()));
        bind = sp.getBoolean(KEY_BIND, false);

        Locale deviceLocale = Locale.getDefault();
        // Locale and area are recomputed from the device on each load and never saved, so a change
        // of device language shows after the next load.
        locale = deviceLocale.toLanguageTag();
        String storedZone = sp.getString(KEY_ZONE, "");
        // An empty stored zone means follow the device, e.g. "ko"; a stored "ja" wins over the
        // device language.
        zone = storedZone.isEmpty() ? deviceLocale.getLanguage() : storedZone;
        // Only the country decides the area: a device locale of "ko-KR" gives 6, and "en-US" gives
        // 0.
        areaCode = "KR".equals(deviceLocale.getCountry()) ? AREA_KOREA : AREA_OTHER;
        LogHelper.i(TAG, "load userId=" + userId + " userType=" + userType + " locale=" + locale);
    }

    /**
     * Forgets the account and role, in memory and in storage (logout).
     */
    public void clear() {
        serverCode = "";
        roleId = "";
        roleName = "";
        roleLevel = "";
        userId = "";
        uid = "";
        bindingUser = "";
        loginAccount = "";
        accountName = "";
        gameToken = "";
        loginToken = "";
        timestamp = "";
        loggedIn = false;
        userType = UserType.NULL_TYPE;
        bind = false;
        // Memory is reset even before init; storage is only touched when an editor can be made.
        SharedPreferences.Editor editor = editor();
        if (editor != null) {
            for (String key : ACCOUNT_KEYS) {
                editor.remove(key);
            }
            // All removals go into one apply, so the stored keys disappear together.
            editor.apply();
        }
    }

    private SharedPreferences.Editor editor() {
        Context context = appContext;
        // A new editor is made per call; null tells callers that init has not run.
        return context == null ? null : context.getSharedPreferences(STORAGE_NAME, Context.MODE_PRIVATE).edit();
    }

    private void save(String key, String value) {
        SharedPreferences.Editor editor = editor();
        if (editor != null) {
            // Each setter applies its own write, so setting several fields issues several
            // asynchronous commits.
            editor.putString(key, value).apply();
        }
    }

    private void save(String key, boolean value) {
        SharedPreferences.Editor editor = editor();
        if (editor != null) {
            editor.putBoolean(key, value).apply();
        }
    }

    /**
     * Every string setter passes its value through here, which keeps the string getters free of
     * null.
     */
    private static String nonNull(String value) {
        return value == null ? "" : value;
    }

    // ---- role ----

    public void setServerCode(String serverCode) {
        this.serverCode = nonNull(serverCode);
        // The normalized field value is saved, so a null argument is stored the same as an empty
        // one.
        save(KEY_SERVER_CODE, this.serverCode);
    }

    /** The server code set by setServerCode. */
    public String getServerId() {
        return serverCode;
    }

    public void setRoleId(String roleId) {
        this.roleId = nonNull(roleId);
        save(KEY_ROLE_ID, this.roleId);
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleName(String roleName) {
        this.roleName = nonNull(roleName);
        save(KEY_ROLE_NAME, this.roleName);
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = nonNull(roleLevel);
        save(KEY_ROLE_LEVEL, this.roleLevel);
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    // ---- account ----

    public void setUserId(String userId) {
        this.userId = nonNull(userId);
        save(KEY_USER_ID, this.userId);
    }

    public String getUserId() {
        return userId;
    }

    public void setUid(String uid) {
        this.uid = nonNull(uid);
        save(KEY_UID, this.uid);
    }

    public String getUid() {
        return uid;
    }

    /** The third-party account the SDK account is bound to. */
    public void setBindingUser(String bindingUser) {
        this.bindingUser = nonNull(bindingUser);
        save(KEY_BINDING_USER, this.bindingUser);
    }

    public void setLoginAccount(String loginAccount) {
        this.loginAccount = nonNull(loginAccount);
        save(KEY_LOGIN_ACCOUNT, this.loginAccount);
    }

    public String getLoginAccount() {
        return loginAccount;
    }

    public void setAccountName(String accountName) {
        this.accountName = nonNull(accountName);
        save(KEY_ACCOUNT_NAME, this.accountName);
    }

    public String getAccountName() {
        return accountName;
    }

    /** The account's login name (the account name set at login). */
    public String getLoginName() {
        return accountName;
    }

    public void setGameToken(String gameToken) {
        this.gameToken = nonNull(gameToken);
        save(KEY_GAME_TOKEN, this.gameToken);
    }

    public void setLoginToken(String loginToken) {
        this.loginToken = nonNull(loginToken);
        save(KEY_LOGIN_TOKEN, this.loginToken);
    }

    public String getLoginToken() {
        return loginToken;
    }

    /** The login's timestamp as the server sent it. */
    public void setTimestamp(String timestamp) {
        // Kept as the server's string; it is not parsed or compared here.
        this.timestamp = nonNull(timestamp);
        save(KEY_TIMESTAMP, this.timestamp);
    }

    public String getLoginTimestamp() {
        return timestamp;
    }

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
        save(KEY_LOGGED_IN, loggedIn);
    }

    /** Null is stored as NULL_TYPE. */
    public void setUserType(UserType userType) {
        this.userType = userType == null ? UserType.NULL_TYPE : userType;
        // Saved by name() so that load can parse it back with toUserType.
        save(KEY_USER_TYPE, this.userType.name());
    }

    public UserType getUserType() {
        return userType;
    }

    public void setBind(boolean bind) {
        this.bind = bind;
        save(KEY_BIND, bind);
    }

    public boolean isPreRegister(String uid) {
        Context context = appContext;
        if (context == null || uid == null) {
            return false;
        }
        // Flags are read per uid under the prefixed key, e.g. uid "123" reads
        // "PREF_PRE_REGISTER_123". The result is false when init has not run, the uid is null, or
        // the flag was never written.
        return context.getSharedPreferences(STORAGE_NAME, Context.MODE_PRIVATE).getBoolean(KEY_PRE_REGISTER + uid, false);
    }

    /**
     * The account part sent with SDK function requests.
     */
    public JSONObject getUserInfo() {
        JSONObject json = new JSONObject();
        try {
            // Only these four account values are sent; tokens and role data are left out.
            json.put("userId", userId);
            json.put("loginAccount", loginAccount);
            json.put("userType", userType.name());
            // bind is sent as 1 or 0 rather than as a boolean.
            json.put("isBind", bind ? 1 : 0);
        } catch (JSONException e) {
            LogHelper.w(TAG, e);
        }
        return json;
    }

    // ---- locale ----

    /** The device locale as a language tag, e.g. "ko-KR". */
    public String getLocale() {
        return locale;
    }

    /** The page language: the one the game set, else the device's, e.g. "ko". */
    public String getZone() {
        return zone;
    }

    /** Sets the page language (e.g. "ko"); null or "" goes back to the device language. */
    public void setZone(String zone) {
        String value = nonNull(zone);
        // Memory gets the resolved device language while storage keeps the raw value, so an empty
        // zone survives a restart as follow-device. For example, setZone(null) on a Korean device
        // leaves zone "ko" and stores "".
        this.zone = value.isEmpty() ? Locale.getDefault().getLanguage() : value;
        save(KEY_ZONE, value);
    }

    /** AREA_KOREA when the device's country is Korea, else AREA_OTHER. */
    public int getAreaCode() {
        return areaCode;
    }
}
