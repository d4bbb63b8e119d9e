/*
 * Keeps login and account state in three named preference storages through PrefsHelper. The
 * realtime storage holds the current session: user id, tokens, logon and bind status, current user
 * type and role info. The login storage holds longer-lived settings and the saved account list.
 * Every unprefixed get/set goes to login storage, and every *Realtime* helper goes to realtime
 * storage. saveUserInfo and setRoleInfo write to the in-memory AccountStore singleton and to
 * realtime storage together. clearRealtimeLogin empties the realtime storage as a whole.
 */
package com.lanrato.riversdk.login2;

import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.PrefsHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.login.model.UserInfo;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.AccountStore;
import com.lanrato.riversdk.core.model.PrefStore;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 账号操作数据存储类
 */
public class AuthTokenStore implements PrefStore {
    /**
     * The same string is passed as a literal to the log calls in saveUserInfo, so changing this
     * constant does not change those tags.
     */
    public static final String LOG_TAG = "LoginDao";
    /**
     * Caps the list built by saveAccount. Its trim loop copies a literal 5, which is this value
     * minus one, so the two must change together.
     */
    public static final int MAX_SAVED_ACCOUNTS = 6;
    // Storage for the current login session (user, tokens, role).
    protected static String REALTIME_STORAGE_NAME = "RIVERSDK_REALITIME_LOGIN_SP_STORAGE";
    // Storage for persistent login settings and saved accounts.
    protected static String LOGIN_STORAGE_NAME = "RIVERSDK_LOGIN_SP_STORAGE";
    // Saved accounts and password live in the login storage.
    protected static String accountSpName = LOGIN_STORAGE_NAME;
    // Storage for bind info and the display name.
    protected static String bindSpName = "RIVERSDK_BIND_SP_STORAGE";

    public AuthTokenStore() {
    }

    /**
     * Returns -1 when no orientation has been saved.
     */
    public int getScreenOrientation(Context context) {
        return this.getInt(context, "PREF_SCREEN_ORIENTATION", -1);
    }

    public void setScreenOrientation(Context context, int orientation) {
        this.setInt(context, "PREF_SCREEN_ORIENTATION", orientation);
    }

    public int getDeeplinkFlag(Context context) {
        return this.getInt(context, "PREF_DEEPLINK_FLAG", 0);
    }

    public void setDeeplinkFlag(Context context, int flag) {
        this.setInt(context, "PREF_DEEPLINK_FLAG", flag);
    }

    public String getDeeplinkUrl(Context context) {
        return this.getString(context, "PREF_DEEPLINK_URL", "");
    }

    public void setDeeplinkUrl(Context context, String url) {
        this.setString(context, "PREF_DEEPLINK_URL", url);
    }

    /**
     * Defaults to 1 when the flag has never been written.
     */
    public int getFirstLogonFlag(Context context) {
        return this.getInt(context, "PREF_FIRST_LOGON_FLAG", 1);
    }

    public void setFirstLogonFlag(Context context, int firstLogonFlag) {
        this.setInt(context, "PREF_FIRST_LOGON_FLAG", firstLogonFlag);
    }

    public String getApps(Context context) {
        return this.getString(context, "PREF_APPS", "");
    }

    public void setApps(Context context, String apps) {
        this.setString(context, "PREF_APPS", apps);
    }

    /**
     * Kept in realtime storage. saveUserInfo sets it to true, and it reads false after
     * clearRealtimeLogin.
     */
    public boolean isLogonStatus(Context context) {
        return this.getRealtimeBool(context, "PREF_LOGON_STATUS", false);
    }

    public void setLogonStatus(Context context, boolean logonStatus) {
        this.setRealtimeBool(context, "PREF_LOGON_STATUS", logonStatus);
    }

    public String getThirdPlatform(Context context) {
        return this.getString(context, "PREF_THRID_PLATFORM", "");
    }

    public void setThirdPlatform(Context context, String thirdPlatform) {
        this.setString(context, "PREF_THRID_PLATFORM", thirdPlatform);
    }

    /**
     * Uses the same key PREF_USERNAME as getUsername but in realtime storage, so the two values
     * are independent and can differ.
     */
    public String getRealtimeUsername(Context context) {
        return this.getRealtimeString(context, "PREF_USERNAME", "");
    }

    public void setRealtimeUsername(Context context, String account) {
        this.setRealtimeString(context, "PREF_USERNAME", account);
    }

    public boolean isAutoLogin(Context context) {
        return this.getBool(context, "PREF_AUTO_LOGON_FLAG", false);
    }

    public void setAutoLogin(Context context, boolean autoLogon) {
        this.setBool(context, "PREF_AUTO_LOGON_FLAG", autoLogon);
    }

    /**
     * Reads the login-storage copy that saveUsername and saveLoginInfo write.
     */
    public String getUsername(Context context) {
        return this.getString(context, "PREF_USERNAME", "");
    }

    public void saveUsername(Context context, String username) {
        this.setString(context, "PREF_USERNAME", username);
    }

    public String getPassword(Context context) {
        return this.getString(context, "PREF_PWD", "");
    }

    public void savePassword(Context context, String password) {
        this.setString(context, "PREF_PWD", password);
    }

    /**
     * If nothing is stored, NULL_TYPE's string is used as the default and then converted back
     * through UserType.toUserType.
     */
    public UserType getCurrentUserType(Context context) {
        return UserType.toUserType(this.getRealtimeString(context, "PREF_CUR_USERTYPE", UserType.NULL_TYPE.toString()));
    }

    public void setCurrentUserType(Context context, UserType userType) {
        // A null type is ignored, so the previously stored current type stays in place.
        if (userType != null) {
            this.setRealtimeString(context, "PREF_CUR_USERTYPE", userType.toString());
        }

    }

    /**
     * Unlike getCurrentUserType, this returns the raw stored string from login storage, or "" when
     * it has never been set.
     */
    public String getUserType(Context context) {
        return this.getString(context, "PREF_USERTYPE", "");
    }

    public void setUserType(Context context, UserType userType) {
        if (userType != null) {
            this.setString(context, "PREF_USERTYPE", userType.toString());
        }

    }

    public String getFirstUserId(Context context) {
        return this.getString(context, "PREF_FIRST_USERID", "");
    }

    public void setFirstUserId(Context context, String userId) {
        this.setString(context, "PREF_FIRST_USERID", userId);
    }

    public String getFirstLoginAccount(Context context) {
        return this.getString(context, "PREF_FIRST_LOGINACCOUNT", "");
    }

    public void setFirstLoginAccount(Context context, String loginAccount) {
        this.setString(context, "PREF_FIRST_LOGINACCOUNT", loginAccount);
    }

    /**
     * Filled by saveUserInfo from the JSON "ID" field; "" after clearRealtimeLogin.
     */
    public String getUserId(Context context) {
        return this.getRealtimeString(context, "PREF_USERID", "");
    }

    public void setUserId(Context context, String userId) {
        this.setRealtimeString(context, "PREF_USERID", userId);
    }

    /**
     * The login token, game token and timestamp getters read values that saveUserInfo writes from
     * the server JSON.
     */
    public String getLoginToken(Context context) {
        return this.getRealtimeString(context, "PREF_LOGIN_TOKEN", "");
    }

    public String getLoginTimestamp(Context context) {
        return this.getRealtimeString(context, "PREF_LOGIN_TIMESTAMP", "");
    }

    public String getCustomUserId(Context context) {
        return this.getString(context, "PREF_CUSTOM_USERID", "");
    }

    public void setCustomUserId(Context context, String userId) {
        this.setString(context, "PREF_CUSTOM_USERID", userId);
    }

    public String getGpid(Context context) {
        return this.getString(context, "PREF_GPID", "");
    }

    public void setGpid(Context context, String gpid) {
        this.setString(context, "PREF_GPID", gpid);
    }

    public String getGameToken(Context context) {
        return this.getRealtimeString(context, "PREF_GAME_TOKEN", "");
    }

    public String getDmmGamesId(Context context) {
        return this.getString(context, "PREF_DMM_GAMESID", "");
    }

    public String getDmmGamesIdSignature(Context context) {
        return this.getString(context, "PREF_DMM_GAMESID_SIGNATURE", "");
    }

    /**
     * Both values go to login storage in one bundle; the 4 passed to Bundle is only an initial
     * capacity.
     */
    public void setDmmGames(Context context, String dmmGamesId, String dmmGamesIdSignature) {
        Bundle bundle = new Bundle(4);
        bundle.putString("PREF_DMM_GAMESID", dmmGamesId);
        bundle.putString("PREF_DMM_GAMESID_SIGNATURE", dmmGamesIdSignature);
        this.setBundle(context, bundle);
    }

    /**
     * Set by saveUserInfo according to its IS_BINDING / USER_TYPE rule; defaults to false.
     */
    public boolean isBind(Context context) {
        return this.getRealtimeBool(context, "PREF_ISBIND", false);
    }

    public boolean isAutoLoginV2(Context context) {
        return this.getBool(context, "PREF_AUTOLOGIN_V2", false);
    }

    public void setAutoLoginV2(Context context, boolean flag) {
        this.setBool(context, "PREF_AUTOLOGIN_V2", flag);
    }

    public void setBind(Context context, boolean isBind) {
        this.setRealtimeBool(context, "PREF_ISBIND", isBind);
    }

    public void saveBindBundle(Context context, Bundle bundle) {
        PrefsHelper.putBundle(context, bindSpName, bundle);
    }

    /**
     * Only the realtime storage name is cleared: user id, tokens, logon status, bind flag, current
     * user type and role info. Login-storage settings and saved accounts are not touched.
     */
    public void clearRealtimeLogin(Context context) {
        PrefsHelper.clear(context, REALTIME_STORAGE_NAME);
    }

    public String getServerCode(Context context) {
        return this.getRealtimeString(context, "PREF_SERVER_CODE", "");
    }

    public String getRoleId(Context context) {
        return this.getRealtimeString(context, "PREF_ROLE_ID", "");
    }

    public String getRoleName(Context context) {
        return this.getRealtimeString(context, "PREF_ROLE_NAME", "");
    }

    public String getRoleLevel(Context context) {
        return this.getRealtimeString(context, "PREF_ROLE_LEVEL", "");
    }

    /**
     * Goes through setValueInFile, so only String, Integer and Boolean values are written.
     */
    public void setRealtimeValue(Context context, String key, Object value) {
        this.setValueInFile(context, REALTIME_STORAGE_NAME, key, value);
    }

    /**
     * The in-memory AccountStore is updated first. The same four values are then persisted
     * together to realtime storage, where getServerCode, getRoleId, getRoleName and getRoleLevel
     * read them until clearRealtimeLogin.
     */
    public void setRoleInfo(Context context, String serverCode, String roleID, String roleName, String roleLevel) {
        AccountStore.getInstance().setServerCode(serverCode);
        AccountStore.getInstance().setRoleId(roleID);
        AccountStore.getInstance().setRoleName(roleName);
        AccountStore.getInstance().setRoleLevel(roleLevel);
        Bundle bundle = new Bundle(4);
        bundle.putString("PREF_SERVER_CODE", serverCode);
        bundle.putString("PREF_ROLE_ID", roleID);
        bundle.putString("PREF_ROLE_NAME", roleName);
        bundle.putString("PREF_ROLE_LEVEL", roleLevel);
        this.setRealtimeBundle(context, bundle);
    }

    /**
     * Each realtime helper passes REALTIME_STORAGE_NAME to PrefsHelper; the getters return
     * defValue when the key is absent.
     */
    protected void setRealtimeBool(Context context, String key, boolean value) {
        PrefsHelper.putValue(context, REALTIME_STORAGE_NAME, key, value);
    }

    protected void setRealtimeString(Context context, String key, String value) {
        PrefsHelper.putValue(context, REALTIME_STORAGE_NAME, key, value);
    }

    protected void setRealtimeInt(Context context, String key, int value) {
        PrefsHelper.putValue(context, REALTIME_STORAGE_NAME, key, value);
    }

    protected void setRealtimeLong(Context context, String key, long value) {
        PrefsHelper.putValue(context, REALTIME_STORAGE_NAME, key, value);
    }

    protected void setRealtimeBundle(Context context, Bundle bundle) {
        PrefsHelper.putBundle(context, REALTIME_STORAGE_NAME, bundle);
    }

    protected boolean getRealtimeBool(Context context, String key, boolean defValue) {
        return PrefsHelper.getValue(context, REALTIME_STORAGE_NAME, key, defValue);
    }

    protected String getRealtimeString(Context context, String key, String defValue) {
        return PrefsHelper.getValue(context, REALTIME_STORAGE_NAME, key, defValue);
    }

    protected int getRealtimeInt(Context context, String key, int defValue) {
        return PrefsHelper.getValue(context, REALTIME_STORAGE_NAME, key, defValue);
    }

    protected long getRealtimeLong(Context context, String key, long defValue) {
        return PrefsHelper.getValue(context, REALTIME_STORAGE_NAME, key, defValue);
    }


    /**
     * Same type rules as setRealtimeValue, but it targets the login storage.
     */
    public void setLoginValue(Context context, String key, Object value) {
        this.setValueInFile(context, LOGIN_STORAGE_NAME, key, value);
    }

    /**
     * Dispatches on the runtime type: only String, Integer and Boolean are stored. A null value or
     * any other type, for example a Long, is dropped without error, so setLoginValue(ctx, "k", 5L)
     * writes nothing.
     */
    protected void setValueInFile(Context context, String storageName, String key, Object value) {
        if (value != null) {
            if (value instanceof String) {
                PrefsHelper.putValue(context, storageName, key, value.toString());
            } else if (value instanceof Integer) {
                PrefsHelper.putValue(context, storageName, key, (Integer) value);
            } else if (value instanceof Boolean) {
                PrefsHelper.putValue(context, storageName, key, (Boolean) value);
            }
        }

    }

    /**
     * The PrefStore methods all target LOGIN_STORAGE_NAME. That is why the plain getters above are
     * not affected by clearRealtimeLogin.
     */
    @Override
    public void setBool(Context context, String key, boolean value) {
        PrefsHelper.putValue(context, LOGIN_STORAGE_NAME, key, value);
    }

    @Override
    public void setString(Context context, String key, String value) {
        PrefsHelper.putValue(context, LOGIN_STORAGE_NAME, key, value);
    }

    @Override
    public void setInt(Context context, String key, int value) {
        PrefsHelper.putValue(context, LOGIN_STORAGE_NAME, key, value);
    }

    @Override
    public void setLong(Context context, String key, long value) {
        PrefsHelper.putValue(context, LOGIN_STORAGE_NAME, key, value);
    }

    /**
     * Writes every entry of the bundle into login storage.
     */
    @Override
    public void setBundle(Context context, Bundle bundle) {
        PrefsHelper.putBundle(context, LOGIN_STORAGE_NAME, bundle);
    }

    @Override
    public boolean getBool(Context context, String key, boolean defValue) {
        return PrefsHelper.getValue(context, LOGIN_STORAGE_NAME, key, defValue);
    }

    @Override
    public String getString(Context context, String key, String defValue) {
        return PrefsHelper.getValue(context, LOGIN_STORAGE_NAME, key, defValue);
    }

    @Override
    public int getInt(Context context, String key, int defValue) {
        return PrefsHelper.getValue(context, LOGIN_STORAGE_NAME, key, defValue);
    }

    @Override
    public long getLong(Context context, String key, long defValue) {
        return PrefsHelper.getValue(context, LOGIN_STORAGE_NAME, key, defValue);
    }

    public String getAuthLogin(Context context) {
        return this.getString(context, "PREF_AUTH_LOGIN", "");
    }

    public void setAuthLogin(Context context, String authInfo) {
        this.setString(context, "PREF_AUTH_LOGIN", authInfo);
    }

    /**
     * Removes just this key; getAuthLogin then returns "".
     */
    public void clearAuthLogin(Context context) {
        PrefsHelper.remove(context, LOGIN_STORAGE_NAME, "PREF_AUTH_LOGIN");
    }

    public String getAppLanguage(Context context) {
        return this.getString(context, "PREF_APPLANGUAGE", "");
    }

    public void setAppLanguage(Context context, String language) {
        this.setString(context, "PREF_APPLANGUAGE", language);
    }

    /**
     * Returns 0 when no locale has been saved.
     */
    public int getAppLocale(Context context) {
        return this.getInt(context, "PREF_APP_LOCALE", 0);
    }

    public void setAppLocale(Context context, int locale) {
        this.setInt(context, "PREF_APP_LOCALE", locale);
    }

    /**
     * Parses the "account-pwd," list. String.split drops the empty string after the final comma.
     * Each entry is cut at its last '-', so an account may contain '-', but everything after the
     * last '-' becomes the password. Example: "bob-x-1,amy-pw," gives ("bob-x", "1") and ("amy",
     * "pw"). An entry without '-' gives lastIndexOf -1, so the account is "" and the whole entry
     * is the password. When nothing is saved, the result is an empty list, never null.
     */
    public List<UserInfo> getAccounts(Context context) {
        String savedAccounts = this.getString(context, "PREF_ACCOUNTS", "");
        List<UserInfo> accounts = new ArrayList();
        if (StringUtils.isNotEmpty(savedAccounts)) {
            String[] entries = savedAccounts.split(",");
            if (entries != null && entries.length != 0) {
                for (int i = 0; i < entries.length; ++i) {
                    int split = entries[i].lastIndexOf("-");
                    UserInfo account = new UserInfo(entries[i].substring(0, Math.max(split, 0)), entries[i].substring(split + 1));
                    accounts.add(account);
                }
            }
        }

        return accounts;
    }

    /**
     * After removal, getAccounts returns an empty list and saveAccount starts a fresh list.
     */
    public void clearAccounts(Context context) {
        PrefsHelper.remove(context, LOGIN_STORAGE_NAME, "PREF_ACCOUNTS");
    }

    /**
     * Rebuilds the list, keeping entries whose account part (before the last '-') differs from the
     * given account. Each kept entry is followed by a comma, the same format saveAccount writes.
     * Every duplicate match is dropped. Example: removing "amy" from "amy-pw,bob-1," stores
     * "bob-1,"; removing the only account stores "".
     */
    public void removeAccount(Context context, String account) {
        String oldAccounts = this.getString(context, "PREF_ACCOUNTS", "");
        if (StringUtils.isNotEmpty(oldAccounts)) {
            String[] accounts = oldAccounts.split(",");
            if (accounts != null && accounts.length != 0) {
                StringBuffer sb = new StringBuffer();

                for (int i = 0; i < accounts.length; ++i) {
                    if (!accounts[i].substring(0, Math.max(accounts[i].lastIndexOf("-"), 0)).equals(account)) {
                        sb.append(accounts[i]);
                        sb.append(",");
                    }
                }

                this.setString(context, "PREF_ACCOUNTS", sb.toString());
            }
        }

    }

    // Saved accounts are kept as "account-pwd," entries, newest first, at most six; an entry is
    // split at its last '-'.
    public void saveAccount(Context context, String account, String pwd) {
        // An empty account or password leaves the stored list unchanged.
        if (!StringUtils.isEmpty(account) && !StringUtils.isEmpty(pwd)) {
            String accountsStr = this.getString(context, "PREF_ACCOUNTS", "");
            boolean isChange = false;
            String newList = account + "-" + pwd;
            if (StringUtils.isNotEmpty(accountsStr)) {
                String[] accounts = accountsStr.split(",");
                if (accounts == null || accounts.length == 0) {
                    return;
                }
                String item = null;

                for (int i = 0; i < accounts.length; ++i) {
                    item = accounts[i];
                    int split = item.lastIndexOf("-");
                    String cacheAccount = item.substring(0, Math.max(split, 0));
                    String cachePwd = item.substring(split + 1);
                    // A matching account ends the search. Its password is then replaced in place
                    // or left as is.
                    if (cacheAccount.equals(account)) {
                        if (!cachePwd.equals(pwd)) {
                            // The stored list always ends with a comma, so prefixing one more lets
                            // every entry be matched as ",entry,". substring(1) strips the added
                            // comma. Example: "bob-1,amy-pw," with amy/new becomes
                            // ",bob-1,amy-pw," then ",bob-1,amy-new," then "bob-1,amy-new,". The
                            // entry keeps its position rather than moving to the front.
                            newList = ("," + accountsStr).replace("," + item + ",", "," + newList + ",").substring(1);
                        } else {
                            // With the same password the list is written back unchanged.
                            newList = accountsStr;
                        }

                        isChange = true;
                        break;
                    }
                }

                if (!isChange) {
                    // A new account is prepended. Example: "bob-1," plus amy/pw becomes
                    // "amy-pw,bob-1,".
                    if (accounts.length < MAX_SAVED_ACCOUNTS) {
                        newList = newList + "," + accountsStr;
                    } else {
                        // With six or more entries, the new one is followed by only the first
                        // five. The entries at the tail, the oldest ones, are dropped, so the list
                        // stays at six.
                        StringBuffer sb = new StringBuffer();
                        sb.append(newList);
                        sb.append(",");

                        for (int i = 0; i < 5; ++i) {
                            sb.append(accounts[i]);
                            sb.append(",");
                        }

                        newList = sb.toString();
                    }
                }
            } else {
                // The first saved entry still gets a trailing comma, for example "amy-pw,",
                // keeping the format the parsers expect.
                newList = newList + ",";
            }

            this.setString(context, "PREF_ACCOUNTS", newList);
        }
    }

    /**
     * Credentials are stored only for NORMAL_TYPE with a non-empty account and password. The user
     * type (unless null) and auto-login=true are written on every call, including for other types.
     */
    public void saveLoginInfo(Context context, String account, String password, UserType userType) {
        if (UserType.NORMAL_TYPE == userType && StringUtils.isNotEmpty(account) && StringUtils.isNotEmpty(password)) {
            this.saveUsername(context, account);
            this.savePassword(context, password);
            this.saveAccount(context, account, password);
        }

        this.setUserType(context, userType);
        this.setAutoLogin(context, true);
    }

    /**
     * A null json is a no-op. Without both "ID" and "LOGIN_ACCOUNT", only an error is logged and
     * nothing is written. Other fields use optString, which yields "" when absent, so missing
     * tokens are stored as "".
     */
    public void saveUserInfo(Context context, UserType userType, JSONObject json) {
        if (json != null) {
            if (json.has("ID") && json.has("LOGIN_ACCOUNT")) {
                LogHelper.i("LoginDao", "updateUserProfile userId:" + json.optString("ID"));
                String userId = json.optString("ID");
                AccountStore.getInstance().setUserId(userId);
                AccountStore.getInstance().setUid(userId);
                String thirdAccount = json.optString("BINDING_USER");
                AccountStore.getInstance().setBindingUser(thirdAccount);
                String loginAccount = json.optString("LOGIN_ACCOUNT");
                AccountStore.getInstance().setLoginAccount(loginAccount);
                AccountStore.getInstance().setAccountName(loginAccount);
                String gameToken = json.optString("GAME_TOKEN");
                String loginToken = json.optString("LOGIN_TOKEN");
                AccountStore.getInstance().setGameToken(gameToken);
                AccountStore.getInstance().setLoginToken(loginToken);
                String timeStamp = json.optString("TIMESTAMP");
                AccountStore.getInstance().setTimestamp(timeStamp);
                AccountStore.getInstance().setLoggedIn(true);
                if (userType != null) {
                    AccountStore.getInstance().setUserType(userType);
                }

                // If IS_BINDING is 1, the login account becomes BINDING_USER in AccountStore and
                // in the persisted PREF_LOGINACCOUNT, while setAccountName keeps the original
                // LOGIN_ACCOUNT. Otherwise the user counts as bound when USER_TYPE is 0. optInt
                // returns 0 for an absent key, so JSON with neither field is bound; IS_BINDING 0
                // with USER_TYPE 1 is not.
                boolean isBind = false;
                if (json.optInt("IS_BINDING") == 1) {
                    loginAccount = thirdAccount;
                    AccountStore.getInstance().setLoginAccount(thirdAccount);
                    isBind = true;
                } else if (json.optInt("USER_TYPE") == 0) {
                    isBind = true;
                }

                AccountStore.getInstance().setBind(isBind);
                // These keys match the realtime getters getUserId, isLogonStatus, getLoginToken,
                // getGameToken, getLoginTimestamp, getCurrentUserType and isBind. All are passed
                // in one bundle to realtime storage, and PREF_CUR_USERTYPE is left unchanged when
                // userType is null.
                Bundle bundle = new Bundle();
                bundle.putString("PREF_USERID", userId);
                bundle.putString("PREF_BINDINGUSER", thirdAccount);
                bundle.putString("PREF_LOGINACCOUNT", loginAccount);
                bundle.putBoolean("PREF_LOGON_STATUS", true);
                bundle.putString("PREF_LOGIN_TOKEN", loginToken);
                bundle.putString("PREF_GAME_TOKEN", gameToken);
                bundle.putString("PREF_LOGIN_TIMESTAMP", timeStamp);
                if (userType != null) {
                    bundle.putString("PREF_CUR_USERTYPE", userType.toString());
                }
                bundle.putBoolean("PREF_ISBIND", isBind);
                this.setRealtimeBundle(context, bundle);
            } else {
                LogHelper.e("LoginDao", "updateUserProfile:important params is null");
            }
        }
    }
}
