/*
 * Persists the SDK's global login state in Android shared preferences through PrefsHelper, as a
 * lazily created singleton built on AuthTokenStore. Three stores are used: spStorageName holds SDK
 * flags such as user mode, float-view URL, agreement and dialog state;
 * AuthTokenStore.accountSpName holds float-view function info, saved accounts and the password;
 * AuthTokenStore.bindSpName holds third-party bind data and the display name. saveBindInfo copies
 * a server bind object into GlobalModelManager and then into preferences, where the per-platform
 * getters read it back. Several overridden getters fall back to a key in spStorageName when the
 * primary value is empty or false, returning that key's value once and removing it. Passwords pass
 * through UtilManager encryption before storage and decryption on read.
 */
package com.lanrato.riversdk.globallogin;

import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.GsonUtils;
import com.lanrato.riversdk.common.utils.PrefsHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.floatview.model.FunctionInfo;
import com.lanrato.riversdk.core.login.model.UserInfo;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.util.UtilManager;
import com.lanrato.riversdk.global.model.GlobalModelManager;
import com.lanrato.riversdk.login2.AuthTokenStore;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONObject;

public class GlobalLoginDao extends AuthTokenStore {

    public static final String TAG = "GlobalLoginDao";
    /**
     * Each of these keys serves twice: as a Bundle key that saveBindInfo hands to saveBindBundle,
     * and as the preference key that the matching getter reads from AuthTokenStore.bindSpName.
     * Each platform has the same three keys: a bind status, a name and an account.
     */
    public static final String isBindGP = "PREF_IS_BIND_GP";
    public static final String gpName = "PREF_GP_NAME";
    public static final String gpAccount = "PREF_GP_ACCOUNT";
    public static final String isBindFacebook = "PREF_IS_BIND_FB";
    public static final String fbName = "PREF_FB_NAME";
    public static final String fbAccount = "PREF_FB_ACCOUNT";
    public static final String isBindTwitter = "PREF_IS_BIND_TW";
    public static final String twName = "PREF_TW_NAME";
    public static final String twAccount = "PREF_TW_ACCOUNT";
    public static final String isBindLine = "PREF_IS_BIND_LINE";
    public static final String lineName = "PREF_LINE_NAME";
    public static final String lineAccount = "PREF_LINE_ACCOUNT";
    public static final String isBindNaver = "PREF_IS_BIND_NAVER";
    public static final String naverName = "PREF_NAVER_NAME";
    public static final String naverAccount = "PREF_NAVER_ACCOUNT";
    public static final String isBindHuaWei = "PREF_IS_BIND_HUAWEI";
    public static final String huaweiName = "PREF_HUAWEI_NAME";
    public static final String huaweiAccount = "PREF_HUAWEI_ACCOUNT";
    public static final String isBindVk = "PREF_IS_BIND_VK";
    public static final String vkName = "PREF_VK_NAME";
    public static final String vkAccount = "PREF_VK_ACCOUNT";

    /**
     * Volatile so that the double-checked locking in getInstance hands other threads a fully
     * constructed object, not a reference published before construction finished.
     */
    private static volatile GlobalLoginDao instance = null;

    private static final String PREF_FLOAT_VIEW_FUN_INFO = "PREF_FLOAT_VIEW_FUN_INFO"; // 浮标功能信息
    private static final String PREF_FLOAT_VIEW_URL = "PREF_FLOAT_VIEW_URL"; // 浮标url
    private static final String PREF_USER_MODE = "PREF_USER_MODE";
    private static final String PREF_FLOATVIEW_NEVER_SHOW = "PREF_FLOATVIEW_NEVER_SHOW"; //记录浮标是否永远不显示
    private static final String PREF_SHOW_AGE_CLASSIFICATION_DIALOG = "PREF_SHOW_AGE_CLASSIFICATION_DIALOG"; //记录年龄分级弹窗是否需要显示
    private static final String PREF_SHOW_PRIVACY_RULE = "PREF_SHOW_PRIVACY_RULE";

    private static final String PREF_AGREEMENT_STATE = "PREF_AGREEMENT_STATE";
    private static final String PREF_FIRST_MIGRATE_CODE_LOGIN = "PREF_FIRST_MIGRATE_CODE_LOGIN";

    /**
     * Every spStorageName read and write in this class goes through this protected, non-final
     * field, so assigning it moves all of them to a different preferences file at once.
     */
    protected static String spStorageName = "RIVERSDK_GLOBAL_LOGIN_SP_STORAGE";

    private GlobalLoginDao() {

    }

    /**
     * The unsynchronized null check avoids locking once the instance exists; the second check
     * inside the lock stops two threads that both saw null from each creating an instance.
     */
    public static GlobalLoginDao getInstance() {
        if (null == instance) {
            synchronized (GlobalLoginDao.class) {
                if (null == instance) {
                    instance = new GlobalLoginDao();
                }
            }
        }

        return instance;
    }

    public void setFloatViewUrl(Context context, String value) {
        PrefsHelper.putString(context, spStorageName, PREF_FLOAT_VIEW_URL, value);
    }

    public String getFloatViewUrl(Context context) {
        return PrefsHelper.getString(context, spStorageName, PREF_FLOAT_VIEW_URL, "");
    }

    /**
     * Stores the function info as Gson JSON in AuthTokenStore.accountSpName, unlike the float-view
     * URL, which lives in spStorageName. A null argument writes an empty string, which
     * getFloatViewFunInfo reads back as null.
     */
    public void saveFloatViewFunInfo(Context context, FunctionInfo functionInfo) {
        if (functionInfo != null) {
            Gson gson = GsonUtils.getGson();
            String functionInfoJson = gson.toJson(functionInfo);
            PrefsHelper.putString(context, AuthTokenStore.accountSpName, PREF_FLOAT_VIEW_FUN_INFO, functionInfoJson);
        } else {
            PrefsHelper.putString(context, AuthTokenStore.accountSpName, PREF_FLOAT_VIEW_FUN_INFO, "");
        }
    }

    public FunctionInfo getFloatViewFunInfo(Context context) {
        String functionInfoJson = PrefsHelper.getString(context, AuthTokenStore.accountSpName, PREF_FLOAT_VIEW_FUN_INFO, "");

        // An absent key and an explicitly cleared value both give an empty string here, so both
        // return null without any parsing.
        if (StringUtils.isEmpty(functionInfoJson)) {
            return null;
        }
        Gson gson = GsonUtils.getGson();
        FunctionInfo functionInfo = null;
        // Malformed JSON is logged and yields null instead of throwing, so callers get null both
        // when nothing is stored and when the stored text cannot be parsed.
        try {
            functionInfo = gson.fromJson(functionInfoJson, FunctionInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
            LogHelper.e(TAG, "getFloatViewFunInfo error:" + e.toString());
        }
        return functionInfo;
    }

    public void setUserMode(Context context, String value) {
        PrefsHelper.putString(context, GlobalLoginDao.spStorageName, PREF_USER_MODE, value);
    }

    public String getUserMode(Context context) {
        // Returns "2" until setUserMode has stored a value.
        return PrefsHelper.getString(context, spStorageName, PREF_USER_MODE, "2");
    }

    public void setFloatViewNeverShow(Context context, boolean value) {
        PrefsHelper.putBoolean(context, GlobalLoginDao.spStorageName, PREF_FLOATVIEW_NEVER_SHOW, value);
    }

    public boolean isFloatViewNeverShow(Context context) {
        // False until set, so the float view is not suppressed by default.
        return PrefsHelper.getBoolean(context, spStorageName, PREF_FLOATVIEW_NEVER_SHOW, false);
    }

    public void setAgeClassificationShown(Context context, int value) {
        PrefsHelper.putInt(context, GlobalLoginDao.spStorageName, PREF_SHOW_AGE_CLASSIFICATION_DIALOG, value);
    }

    public boolean shouldShowAgeClassificationDialog(Context context) {
        // Defaults to 1, so the dialog shows until setAgeClassificationShown stores another value;
        // storing 0, for example, makes this return false, and storing 1 again turns the dialog
        // back on.
        int result = PrefsHelper.getInt(context, spStorageName, PREF_SHOW_AGE_CLASSIFICATION_DIALOG, 1);
        return result == 1;
    }

    public void setPrivacyRule(Context context, int value) {
        PrefsHelper.putInt(context, GlobalLoginDao.spStorageName, PREF_SHOW_PRIVACY_RULE, value);
    }

    public int getPrivacyRule(Context context) {
        // Returns 0 when no rule has been stored.
        return PrefsHelper.getInt(context, spStorageName, PREF_SHOW_PRIVACY_RULE, 0);
    }

    public String getGpBindStatus(Context context) {
        // Bind status getters default to "0" when nothing was saved; the name and account getters
        // below default to an empty string.
        return PrefsHelper.getString(context, AuthTokenStore.bindSpName, isBindGP, "0");
    }

    public String getGpName(Context context) {
        return PrefsHelper.getString(context, AuthTokenStore.bindSpName, gpName, "");
    }

    public String getGpAccount(Context context) {
        return PrefsHelper.getString(context, AuthTokenStore.bindSpName, gpAccount, "");
    }

    public String getFbBindStatus(Context context) {
        return PrefsHelper.getString(context, AuthTokenStore.bindSpName, isBindFacebook, "0");
    }

    public String getFbName(Context context) {
        return PrefsHelper.getString(context, AuthTokenStore.bindSpName, fbName, "");
    }

    public String getFbAccount(Context context) {
        return PrefsHelper.getString(context, AuthTokenStore.bindSpName, fbAccount, "");
    }

    public String getTwBindStatus(Context context) {
        return PrefsHelper.getString(context, AuthTokenStore.bindSpName, isBindTwitter, "0");
    }

    public String getTwName(Context context) {
        return PrefsHelper.getString(context, AuthTokenStore.bindSpName, twName, "");
    }

    public String getTwAccount(Context context) {
        return PrefsHelper.getString(context, AuthTokenStore.bindSpName, twAccount, "");
    }

    public String getLineBindStatus(Context context) {
        return PrefsHelper.getString(context, AuthTokenStore.bindSpName, isBindLine, "0");
    }

    public String getLineName(Context context) {
        return PrefsHelper.getString(context, AuthTokenStore.bindSpName, lineName, "");
    }

    public String getNaverBindStatus(Context context) {
        return PrefsHelper.getString(context, AuthTokenStore.bindSpName, isBindNaver, "0");
    }

    public String getNaverName(Context context) {
        return PrefsHelper.getString(context, AuthTokenStore.bindSpName, naverName, "");
    }

    public String getNaverAccount(Context context) {
        return PrefsHelper.getString(context, AuthTokenStore.bindSpName, naverAccount, "");
    }

    public String getHuaweiBindStatus(Context context) {
        return PrefsHelper.getString(context, AuthTokenStore.bindSpName, isBindHuaWei, "0");
    }

    public String getHuaweiName(Context context) {
        return PrefsHelper.getString(context, AuthTokenStore.bindSpName, huaweiName, "");
    }

    public String getHuaweiAccount(Context context) {
        return PrefsHelper.getString(context, AuthTokenStore.bindSpName, huaweiAccount, "");
    }

    public String getVkBindStatus(Context context) {
        return PrefsHelper.getString(context, AuthTokenStore.bindSpName, isBindVk, "0");
    }

    public String getVkName(Context context) {
        return PrefsHelper.getString(context, AuthTokenStore.bindSpName, vkName, "");
    }

    public String getVkAccount(Context context) {
        return PrefsHelper.getString(context, AuthTokenStore.bindSpName, vkAccount, "");
    }

    public String getLineAccount(Context context) {
        return PrefsHelper.getString(context, AuthTokenStore.bindSpName, lineAccount, "");
    }

    /**
     * Copies each platform's bind status, name and account from the bind object into
     * GlobalModelManager, then persists the same values in one Bundle through saveBindBundle. bind
     * must not be null, since optString is called on it directly. A missing JSON key gives an
     * empty string from optString, and that empty string is passed on and saved like any other
     * value.
     */
    public void saveBindInfo(Context context, UserType userType, JSONObject bind) throws RuntimeException {
        String isBindGP = bind.optString("IS_BIND_GP");
        GlobalModelManager.getInstance().setIsBindGp(isBindGP);
        String gpName = bind.optString("GP_NAME");
        GlobalModelManager.getInstance().setGpName(gpName);
        String gpAccount = bind.optString("GP_ACCOUNT");
        GlobalModelManager.getInstance().setGpAccount(gpAccount);

        String isBindFB = bind.optString("IS_BIND_FB");
        GlobalModelManager.getInstance().setIsBindFb(isBindFB);
        String fbName = bind.optString("FB_NAME");
        GlobalModelManager.getInstance().setFbName(fbName);
        String fbAccount = bind.optString("FB_ACCOUNT");
        GlobalModelManager.getInstance().setFbAccount(fbAccount);

        String isBindTW = bind.optString("IS_BIND_TW");
        GlobalModelManager.getInstance().setIsBindTw(isBindTW);
        String twName = bind.optString("TW_NAME");
        GlobalModelManager.getInstance().setTwName(twName);
        String twAccount = bind.optString("TW_ACCOUNT");
        GlobalModelManager.getInstance().setTwAccount(twAccount);

        String isBindLine = bind.optString("IS_BIND_LINE");
        GlobalModelManager.getInstance().setIsBindLine(isBindLine);
        String lineName = bind.optString("LINE_NAME");
        GlobalModelManager.getInstance().setLineName(lineName);
        String lineAccount = bind.optString("LINE_ACCOUNT");
        GlobalModelManager.getInstance().setLineAccount(lineAccount);

        String isBindNaver = bind.optString("IS_BIND_NAVER");
        GlobalModelManager.getInstance().setIsBindNaver(isBindNaver);
        String naverName = bind.optString("NAVER_NAME");
        GlobalModelManager.getInstance().setNaverName(naverName);
        String naverAccount = bind.optString("NAVER_ACCOUNT");
        GlobalModelManager.getInstance().setNaverAccount(naverAccount);

        // The JSON key uses HW while the Bundle key is isBindHuaWei, so the two names differ for
        // this platform.
        String isBindHW = bind.optString("IS_BIND_HW");
        GlobalModelManager.getInstance().setIsBindHuawei(isBindHW);
        String huaweiName = bind.optString("HUAWEI_NAME");
        GlobalModelManager.getInstance().setHuaweiName(huaweiName);
        String huaweiAccount = bind.optString("HUAWEI_ACCOUNT");
        GlobalModelManager.getInstance().setHuaweiAccount(huaweiAccount);

        String isBindVk = bind.optString("IS_BIND_VK");
        GlobalModelManager.getInstance().setIsBindVk(isBindVk);
        String vkName = bind.optString("VK_NAME");
        GlobalModelManager.getInstance().setVkName(vkName);
        String vkAccount = bind.optString("VK_ACCOUNT");
        GlobalModelManager.getInstance().setVkAccount(vkAccount);

        // The local variables above have the same names as the static key fields, so each key is
        // qualified with GlobalLoginDao to use the constant, not the value that was just read.
        Bundle bindBundle = new Bundle();
        bindBundle.putString(GlobalLoginDao.isBindGP, isBindGP);
        bindBundle.putString(GlobalLoginDao.gpName, gpName);
        bindBundle.putString(GlobalLoginDao.gpAccount, gpAccount);

        bindBundle.putString(GlobalLoginDao.isBindFacebook, isBindFB);
        bindBundle.putString(GlobalLoginDao.fbName, fbName);
        bindBundle.putString(GlobalLoginDao.fbAccount, fbAccount);

        bindBundle.putString(GlobalLoginDao.isBindTwitter, isBindTW);
        bindBundle.putString(GlobalLoginDao.twName, twName);
        bindBundle.putString(GlobalLoginDao.twAccount, twAccount);

        bindBundle.putString(GlobalLoginDao.isBindLine, isBindLine);
        bindBundle.putString(GlobalLoginDao.lineName, lineName);
        bindBundle.putString(GlobalLoginDao.lineAccount, lineAccount);

        bindBundle.putString(GlobalLoginDao.isBindNaver, isBindNaver);
        bindBundle.putString(GlobalLoginDao.naverName, naverName);
        bindBundle.putString(GlobalLoginDao.naverAccount, naverAccount);

        bindBundle.putString(GlobalLoginDao.isBindHuaWei, isBindHW);
        bindBundle.putString(GlobalLoginDao.huaweiName, huaweiName);
        bindBundle.putString(GlobalLoginDao.huaweiAccount, huaweiAccount);

        bindBundle.putString(GlobalLoginDao.isBindVk, isBindVk);
        bindBundle.putString(GlobalLoginDao.vkName, vkName);
        bindBundle.putString(GlobalLoginDao.vkAccount, vkAccount);
        GlobalLoginDao.getInstance().saveBindBundle(context, bindBundle);

    }

    public boolean isFirstMigrateCodeLogin(Context context) {
        // Defaults to false until setFirstMigrateCodeLogin stores true.
        return PrefsHelper.getBoolean(context, spStorageName, PREF_FIRST_MIGRATE_CODE_LOGIN, false);
    }

    public void setFirstMigrateCodeLogin(Context context, boolean value) {
        PrefsHelper.putBoolean(context, GlobalLoginDao.spStorageName, PREF_FIRST_MIGRATE_CODE_LOGIN, value);
    }

    @Override
    public void saveLoginInfo(Context context, String name, String password, UserType type) {
        // Credentials are stored only for UserType.NORMAL_TYPE and only when both name and
        // password are non-empty. Every other type, and empty input, skips straight to recording
        // the user type and turning auto-login on.
        if (UserType.NORMAL_TYPE == type) {
            if (StringUtils.isNotEmpty(name) && StringUtils.isNotEmpty(password)) {
                saveUsername(context, name);
                savePassword(context, password);
                // This call goes to the override below, so the password is encrypted before the
                // superclass stores the pair; savePassword encrypts its own copy separately.
                saveAccount(context, name, password);
            }
        }

        setUserType(context, type);
        setAutoLogin(context, true);
    }

    @Override
    public void saveUserInfo(Context context, UserType type, JSONObject user) {
        // The superclass stores its part first; the display name is added only when the user
        // object has a DISPLAY_NAME key. It goes both to bindSpName, where getDisplayName reads
        // it, and to GlobalModelManager.
        super.saveUserInfo(context, type, user);

        if (user != null) {
            if (user.has("DISPLAY_NAME")) {
                String displayName = user.optString("DISPLAY_NAME");
                setDisplayName(context, displayName);
                GlobalModelManager.getInstance().setDisplayName(displayName);
            }
        }
    }

    /**
     * 将账号 密码保存到 本地
     * @param context
     * @param account
     * @param pwd
     */
    @Override
    public void saveAccount(Context context, String account, String pwd) {
        // An empty account or empty password skips saving entirely; otherwise only the password is
        // encrypted before the superclass stores the pair.
        if (!StringUtils.isEmpty(account) && !StringUtils.isEmpty(pwd)) {
            pwd = UtilManager.getInstance().encrypt(pwd);
            super.saveAccount(context, account, pwd);
        }
    }

    /**
     * Reads PREF_ACCOUNTS as comma-separated "account-password" entries, split at the last '-', and
     * decrypts each password part. For example, "a-X,b-c-Y" yields two UserInfo entries, a and
     * b-c, whose passwords are decrypt("X") and decrypt("Y"). Empty storage yields an empty list.
     */
    @Override
    public ArrayList<UserInfo> getAccounts(Context context) {

        String accountPwd = PrefsHelper.getString(context, AuthTokenStore.accountSpName, "PREF_ACCOUNTS", "");
        ArrayList<UserInfo> accounts = new ArrayList<UserInfo>();

        if (StringUtils.isNotEmpty(accountPwd)) {
            // split drops trailing empty strings, so "a-X," yields one entry; an input made only
            // of commas, such as ",", yields an empty array.
            String[] accountPwdArray = accountPwd.split(",");
            if (accountPwdArray == null || accountPwdArray.length == 0) {
                return accounts;
            }

            for (int i = 0; i < accountPwdArray.length; i++) {
                // The account may hold '-'; the encrypted password never does.
                int dashIndex = accountPwdArray[i].lastIndexOf("-");
                // With no '-' in an entry, dashIndex is -1. Math.max then gives an empty account,
                // and the whole entry is taken as the password: "abc" gives account "" and
                // decrypt("abc").
                String account = accountPwdArray[i].substring(0, Math.max(dashIndex, 0));
                String pwd = accountPwdArray[i].substring(dashIndex + 1);

                pwd = UtilManager.getInstance().decrypt(pwd);
                accounts.add(new UserInfo(account, pwd));
            }
        }
        return accounts;
    }

    /**
     * 获取displayName
     * @param context =
     */
    public String getDisplayName(Context context) {
        return PrefsHelper.getString(context, AuthTokenStore.bindSpName, "PREF_DISPLAY_NAME", "");
    }

    public void setDisplayName(Context context, String value) {
        PrefsHelper.putString(context, AuthTokenStore.bindSpName, "PREF_DISPLAY_NAME", value);
    }

    @Override
    public boolean isAutoLogin(Context context) {
        // A true result from the superclass is returned at once. Otherwise the flag in
        // spStorageName is read and then removed, so a stored true is returned by this call only,
        // and later calls rely on the superclass alone.
        boolean isAutoLogin = super.isAutoLogin(context);

        if (isAutoLogin) {
            return isAutoLogin;
        }

        if (PrefsHelper.contains(context, spStorageName, "PREF_AUTO_LOGON_FLAG")) {
            isAutoLogin = PrefsHelper.getBoolean(context, spStorageName, "PREF_AUTO_LOGON_FLAG", false);
            PrefsHelper.remove(context, spStorageName, "PREF_AUTO_LOGON_FLAG");
        }

        return isAutoLogin;
    }

    /**
     * 获取自动登录  判断 是否 是自动登陆
     * @param context
     * @return
     */
    @Override
    public boolean isAutoLoginV2(Context context) {
        // Same one-time fallback as isAutoLogin, but with the PREF_AUTOLOGIN_V2 key.
        boolean isAutoLoginV2 = super.isAutoLoginV2(context);

        if (isAutoLoginV2) {
            return isAutoLoginV2;
        }

        if (PrefsHelper.contains(context, spStorageName, "PREF_AUTOLOGIN_V2")) {
            isAutoLoginV2 = PrefsHelper.getBoolean(context, spStorageName, "PREF_AUTOLOGIN_V2", false);
            PrefsHelper.remove(context, spStorageName, "PREF_AUTOLOGIN_V2");
        }

        return isAutoLoginV2;
    }

    /**
     * 加密后保存密码到本地
     * @param context
     * @param pwd
     */
    @Override
    public void savePassword(Context context, String pwd) {
        // Empty or null passwords are written as given, without encryption. getPassword then
        // returns them without decrypting.
        if (StringUtils.isNotEmpty(pwd)) {
            pwd = UtilManager.getInstance().encrypt(pwd);
        }

        PrefsHelper.putString(context, AuthTokenStore.accountSpName, "PREF_PWD", pwd);
    }

    /**
     * 获取密码，由于是加密字符串，需要解密
     * @param context =
     * @return =
     */
    @Override
    public String getPassword(Context context) {
        // Reads the primary copy from accountSpName; spStorageName is consulted only when that
        // copy is empty.
        String pwd = PrefsHelper.getString(context, AuthTokenStore.accountSpName, "PREF_PWD", "");

        if (StringUtils.isEmpty(pwd)) {
            // 从老文件中获取，
            if (PrefsHelper.contains(context, spStorageName, "PREF_PWD")) {
                pwd = PrefsHelper.getString(context, spStorageName, "PREF_PWD", "");
                PrefsHelper.remove(context, spStorageName, "PREF_PWD");
            }
        }

        // 非空时解密
        if (StringUtils.isNotEmpty(pwd)) {
            // The fallback value is decrypted in the same way as the primary one, and so must have
            // been stored encrypted.
            pwd = UtilManager.getInstance().decrypt(pwd);
        }

        return pwd;
    }

    @Override
    public String getUsername(Context context) {
        // A non-empty name from the superclass wins. Otherwise the spStorageName copy is read and
        // removed, so it is returned only on the first call that reaches it.
        String userName = super.getUsername(context);

        if (StringUtils.isNotEmpty(userName)) {
            return userName;
        }

        if (PrefsHelper.contains(context, spStorageName, "PREF_USERNAME")) {
            userName = PrefsHelper.getString(context, spStorageName, "PREF_USERNAME", "");
            PrefsHelper.remove(context, spStorageName, "PREF_USERNAME");
        }

        return userName;
    }

    @Override
    public String getUserType(Context context) {
        // Same one-time fallback as getUsername, but with the PREF_USERTYPE key.
        String type = super.getUserType(context);
        if (StringUtils.isNotEmpty(type)) {
            return type;
        }

        if (PrefsHelper.contains(context, spStorageName, "PREF_USERTYPE")) {
            type = PrefsHelper.getString(context, spStorageName, "PREF_USERTYPE", "");
            PrefsHelper.remove(context, spStorageName, "PREF_USERTYPE");
        }

        return type;
    }

    /**
     * accepted is stored as the acceptance flag that isAgreementAccepted reads.
     */
    public void setAgreementState(Context context, boolean accepted) {
        PrefsHelper.putBoolean(context, GlobalLoginDao.spStorageName, PREF_AGREEMENT_STATE, accepted);
    }

    public boolean isAgreementAccepted(Context context) {
        // Returns false until setAgreementState has stored true.
        return PrefsHelper.getBoolean(context, spStorageName, PREF_AGREEMENT_STATE, false);
    }
}
