/*
 * Routes every login operation of the SDK through one lazily chosen LoginManager, and adds the
 * steps that sit around those calls. The manager is picked once per process from a user mode
 * string. That string is the game config value when it is non-empty, and it is then saved;
 * otherwise the saved value is used. Each public call resolves that manager with the application
 * context and forwards to it. Logout and account switching wrap the manager's callbacks, so
 * lifecycle dispatch or a follow-up login runs on success. Alongside this it counts failed logins,
 * shows the welcome dialog, and builds the result map handed to the game.
 */
package com.lanrato.riversdk.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ActivityUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.callback.GameCallback;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.AccountStore;
import com.lanrato.riversdk.core.model.DataBundle;
import com.lanrato.riversdk.core.model.GlobalConfigHolder;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.global.login.view.WelcomeDialog;
import com.lanrato.riversdk.global.model.GlobalModelManager;
import com.lanrato.riversdk.globallogin.GlobalLoginDao;
import com.lanrato.riversdk.dialog.ErrorDialogManager;
import com.lanrato.riversdk.web.LoginLinkProvider;
import com.lanrato.riversdk.attribution.AfIdProvider;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class GlobalLoginManager
{
    public static final String LOG_TAG = "GlobalLoginManager";


    /**
     * 登录失败达到4次，显示重置密码对话框提醒
     */
    public static final int MAX_LOGIN_FAIL_COUNT = 4;
    /**
     * Shared across all calls to showLoginFailTooManyDialog, and set back to 0 each time the
     * dialog is shown.
     */
    private AtomicInteger loginFailCount = new AtomicInteger(0);

    /**
     * Assigned only inside getLoginManager while it is null, so the first resolved implementation
     * stays in use for the rest of the process.
     */
    private volatile LoginManager loginManager;



    // --------------- 通过封装的LoginManagerFactory来创建LoginManager -----------------
    private class LoginManagerFactory
    {

        /**
         * Maps the mode to an implementation: "1" gives Korea or Normal, "3" gives ThirdParty, and
         * any other string gives Default. userMode must not be null, because switching on a null
         * String throws NullPointerException.
         */
        public LoginManager getLoginManager(String userMode) {
            LoginManager manager;
            switch (userMode)
            {
                case "1":
                    // The Korea check runs only here, when the manager is first built, so later
                    // config or area changes do not swap the implementation.
                    if(isKoreaPrivacyMode()){
                        manager = new KoreaLoginManager();
                    } else {
                        manager = new NormalLoginManager();
                    }
                    break;
                case "3":
                    manager = new ThirdPartyLoginManager();
                    break;
                default:
                    manager = new DefaultLoginManager();
                    break;

            }
            return manager;
        }
    }

    /**
     * 懒加载LoginManager：用户模式优先取配置，配置为空时读取本地保存的值，否则把配置保存到本地
     * @param context
     * @return
     */
    public synchronized LoginManager getLoginManager(Context context) {
        LogHelper.d(LOG_TAG, "getLoginManager context=" + context);
        // Because the method is synchronized, concurrent first calls cannot build two managers.
        // The context is only used for the stored mode read or write on this first call.
        if (null == loginManager) {
            String userMode = GlobalConfigHolder.getInstance().getGameParams().getStringData("USER_MODE");
            if (StringUtils.isEmpty(userMode))
            {
                // An empty config value falls back to the mode saved by an earlier launch.
                userMode = GlobalLoginDao.getInstance().getUserMode(context);
            }
            else
            {
                // A non-empty config value overwrites the saved mode, so a later launch without
                // config reuses it.
                GlobalLoginDao.getInstance().setUserMode(context, userMode);
            }

            LoginManagerFactory factory = new LoginManagerFactory();
            loginManager = factory.getLoginManager(userMode);
        }
        return loginManager;
    }

    /**
     * 登录失败超过等于4次，显示对话框
     * @return true -> 显示对话框，false -> 没显示
     */
    public boolean showLoginFailTooManyDialog(Activity activity) {
        LogHelper.d(LOG_TAG, "showDialogWhenLoginFailTooMany activity=" + activity);
        // Calls one to three return false. The fourth call shows the reset-password dialog linking
        // to findPwdUrl, zeroes the counter and returns true, so the fifth call counts from 1
        // again.
        loginFailCount.incrementAndGet();
        if (loginFailCount.get() >= MAX_LOGIN_FAIL_COUNT)
        {
            showLoginErrorDialog(activity, ResourceUtils.getString(activity, "g1_login_fail_too_many_tip")
                    , ResourceUtils.getString(activity, "g1_reset_password")
                    , LoginLinkProvider.findPwdUrl());
            // 清除重置
            loginFailCount.set(0);
            return true;
        }
        return false;
    }

    public void showDefaultWelcomeToast(Activity activity) {
        LogHelper.d(LOG_TAG, "showWelcomeToast activity=" + activity);
        // Passes a null dialog callback, so nothing is notified when the welcome dialog closes.
        showWelcomeToast(activity, null);
    }


    private GlobalLoginManager(){
    }

    static {
        LogHelper.d(LOG_TAG, "<clinit>");
    }

    private static volatile GlobalLoginManager instance = null;

    /**
     * Double-checked locking: the volatile field makes a fully built instance visible to threads
     * that skip the lock.
     */
    public static GlobalLoginManager getInstance() {
    	if(instance==null) {
    		synchronized (GlobalLoginManager.class) {
    			if(instance==null) {
    				instance = new GlobalLoginManager();
    			}
    		}
    	}
        return instance;
    }

    /**
     * Called once at SDK init: picks the LoginManager for this process from the user mode in force
     * at start.
     */
    public void init(Context context) {
        LogHelper.d(LOG_TAG, "init context=" + context);
        // Resolving eagerly here fixes the implementation before any login call runs.
        getLoginManager(context.getApplicationContext());
    }

    // ----------------- 以下是GlobalLoginManager的本地的登录操作 ----------------
    /**********************
     * 自动登录
     *
     *********************************/
    public void autoLogin(Activity activity, ResultCallback<Map<String, String>> loginCallback) {
        LogHelper.d(LOG_TAG, "autoLogin activity=" + activity + " loginCallback=" + loginCallback);
        getLoginManager(activity.getApplicationContext()).autoLogin(activity, loginCallback);
    }


    /**********************
     * 执行登入动作
     *
     * @param activity 跳到对应UI的Activity
     * @param loginType 登录的用户类型
     * @param extraParams 指定登录的额外参数
     * @param loginCallback 登录的回调，统一返回Map<String, String>类型的参数
     *********************************/
    public void doLoginAction(Activity activity, UserType loginType, DataBundle extraParams, ResultCallback<Map<String,String>> loginCallback) {
        LogHelper.d(LOG_TAG, "doLoginAction activity=" + activity + " type=" + loginType + " bundle=" + extraParams + " loginCallback=" + loginCallback);
        getLoginManager(activity.getApplicationContext()).login(activity, loginType, extraParams, loginCallback);
    }



    /**********************
     * 登出，成功后分发SDK生命周期回调
     *
     * @param context 上下文
     * @param userType 用户类型
     * @param callback 登出的回调
     *********************************/
    public void logout(Context context, UserType userType, ResultCallback<Map<String,String>> callback) {
        LogHelper.d(LOG_TAG, "logout context=" + context + " userType=" + userType + " logoutCallback=" + callback);
        // Only success is intercepted: SDK lifecycle callbacks are dispatched with 3 before the
        // caller's onSuccess. Error and failure pass straight through. callback must be non-null.
        getLoginManager(context.getApplicationContext()).logout(context, userType, new ResultCallback<Map<String,String>>() {
            @Override
            public void onSuccess(int code, Map<String, String> msgMap) {
                RiverSDKApplicationProxy.dispatchSDKLifecycleCallbacks(3);
                callback.onSuccess(code, msgMap);
            }

            @Override
            public void onError(int code, String msg) {
                callback.onError(code, msg);
            }

            @Override
            public void onFailure(int code, String msg) {
                callback.onFailure(code, msg);
            }
        });
    }




    public void  onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        LogHelper.d(LOG_TAG, "onActivityResult activity=" + activity + " requestCode=" + requestCode + " resultCode=" + resultCode + " data=" + data);
        getLoginManager(activity.getApplicationContext()).onActivityResult(activity, requestCode, resultCode, data);
    }

    public void  presentLoginView(Activity activity) {
        LogHelper.d(LOG_TAG, "presentLoginView activity=" + activity);
        getLoginManager(activity.getApplicationContext()).presentLoginView(activity);
    }

    public void  dispose(Activity activity) {
        LogHelper.d(LOG_TAG, "dispose activity=" + activity);
        // The manager is disposed with the application context, not the activity.
        getLoginManager(activity.getApplicationContext()).dispose(activity.getApplicationContext());
    }

    public void platformLogout(Context context,UserType userType, ResultCallback<Map<String,String>> logoutCallback) {
        LogHelper.d(LOG_TAG, "platformLogout context=" + context + " userType=" + userType + " logoutCallback=" + logoutCallback);
        getLoginManager(context.getApplicationContext()).platformLogout(context, userType, logoutCallback);
    }

    /**
     * 注册账号
     */
    public void register(Activity activity, String account, String pwd, final ResultCallback<Map<String,String>> callback) {
        LogHelper.d(LOG_TAG, "register activity=" + activity + " account=" + account + " callback=" + callback);
        // Credentials reach the manager only through the LOGIN_USERNAME and LOGIN_PWD bundle keys.
        DataBundle extraData = new DataBundle();
        extraData.putStringData("LOGIN_USERNAME", account);
        extraData.putStringData("LOGIN_PWD", pwd);
        getLoginManager(activity.getApplicationContext()).register(activity, extraData, callback);
    }

    /**
     * 切换账号：先登出当前平台，成功后再以新的用户类型登录
     */
    public void switchPlatAccount(final Activity activity, final DataBundle dataBundle, final ResultCallback<Map<String,String>> callback) {
        LogHelper.d(LOG_TAG, "switchPlatAccount activity=" + activity + " dataBundle=" + dataBundle + " callback=" + callback);
        // USERTYPE from the bundle selects both the platform to log out of and the type reported
        // as login_start, which is tracked before logout begins.
        final UserType loginType = UserType.toUserType(dataBundle.getStringData("USERTYPE"));
        Map<String, Object> params = new HashMap<>();
        params.put("userType", loginType.toString());
        RiverDataMonitor.getInstance().trackLoginStatus("login_start", params);
        // The new login starts only after platform logout succeeds. On error or failure the caller
        // is told and no login is attempted.
        this.platformLogout(activity, loginType, new ResultCallback<Map<String, String>>() {
            @Override
            public void onSuccess(int code, Map<String, String> msgMap) {
                GlobalLoginManager.this.doSwitchAccountAction(activity, dataBundle, callback);
            }

            @Override
            public void onError(int code, String msg) {
                callback.onError(code, msg);
            }

            @Override
            public void onFailure(int code, String msg) {
                callback.onFailure(code, msg);
            }
        });
    }

    public void showWelcomeToast(final Activity activity, final WelcomeDialog.WelcomeDialogCallback callback){
        LogHelper.d(LOG_TAG, "showWelcomeToast activity=" + activity + " callback=" + callback);
        // Runs on the UI thread. The activity is checked inside the runnable because it may have
        // finished by the time the task runs.
        TaskExecutor.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(ActivityUtils.isActivityValid(activity)) {
                    String displayName = GlobalModelManager.getInstance().getDisplayName();
                    WelcomeDialog dialog = new WelcomeDialog(activity,callback);
                    // Prefers the model's display name and falls back to the stored account name
                    // when that is empty.
                    if(StringUtils.isNotEmpty(displayName)){
                        dialog.show(displayName);
                    }else{
                        String accountName = AccountStore.getInstance().getAccountName();
                        dialog.show(accountName);
                    }
                }
            }
        });
    }

    /**
     * Clears in-memory account and model data first, then persisted state: the realtime login,
     * logon status set to false and user type set to NULL_TYPE.
     */
    protected void clearLoginInfo(Context context){
        LogHelper.d(LOG_TAG, "clearLoginInfo context=" + context);
        AccountStore.getInstance().clear();
        GlobalModelManager.getInstance().clear();
        GlobalLoginDao.getInstance().clearRealtimeLogin(context);
        GlobalLoginDao.getInstance().setLogonStatus(context, false);
        GlobalLoginDao.getInstance().setUserType(context, UserType.NULL_TYPE);
    }

    private boolean isKoreaPrivacyMode(){
        LogHelper.d(LOG_TAG, "isKoreaPrivacyMode");
         // True only when the SDK config key RiverSDK.ShowPreLoginView is "1" (treated as "0" when
         // absent) and the stored area code is 6.
         return GlobalConfigHolder.getInstance().getSdkConfig().getStringData("RiverSDK.ShowPreLoginView", "0").equals("1") && AccountStore.getInstance().getAreaCode() == 6;
    }

    private void  doSwitchAccountAction(Activity activity, DataBundle params, ResultCallback<Map<String,String>> callback){
        LogHelper.d(LOG_TAG, "doSwitchAccountAction activity=" + activity + " params=" + params + " callback=" + callback);
        // Re-reads USERTYPE from the same bundle, which is also passed whole as the login's extra
        // parameters.
        UserType loginType = UserType.toUserType(params.getStringData("USERTYPE"));
        LogHelper.i(LOG_TAG, "doSwitchAccountAction loginType = "+loginType);

        getLoginManager(activity.getApplicationContext()).login(activity, loginType, params, callback);
    }

    //登入结果回调2Game
    public void callback2Game(Map<String,String> serverParams,GameCallback callback){
        LogHelper.d(LOG_TAG, "callback2Game serverParams=" + serverParams + " callback=" + callback);
        // With a null callback nothing is built or reported.
        if(callback!=null){
            Map<String,String> params = new HashMap<>();
            params.put("userType",serverParams.get("USER_TYPE"));
            params.put("msg",serverParams.get("msg"));
            String uid = serverParams.get("UID");
            params.put("userId",uid);
            params.put("sign",serverParams.get("GAME_TOKEN"));
            params.put("timeStamp",serverParams.get("TIMESTAMP"));
            params.put("device", GlobalConfigHolder.getInstance().getDeviceId());
            params.put("gameCode",GlobalConfigHolder.getInstance().getGameParams().getStringData("GAMECODE"));
            // SID and PID become empty strings when absent. The other server keys are copied
            // directly and are null when missing.
            params.put("SID",serverParams.containsKey("SID") ? serverParams.get("SID"):"");
            params.put("pid",serverParams.containsKey("PID") ? serverParams.get("PID"):"");
            params.put("uniqueId", GlobalConfigHolder.getInstance().getUniqueId());
            //添加得到AF_ID
            params.put("afid", AfIdProvider.getInstance().getAfId());
            //publish channel id
            params.put("channelId", GlobalConfigHolder.getInstance().getSdkConfig().getStringData("RiverSDK.PublishPlatform"));

            // is_gp_bind gp_name
            params.put("is_gp_bind",GlobalModelManager.getInstance().getGpBind());
            params.put("gp_name",GlobalModelManager.getInstance().getGpName());

            // is_fb_bind fb_name
            params.put("is_fb_bind",GlobalModelManager.getInstance().getFbBind());
            params.put("fb_name",GlobalModelManager.getInstance().getFbName());

            // is_tw_bind tw_name
            params.put("is_tw_bind",GlobalModelManager.getInstance().getTwBind());
            params.put("tw_name",GlobalModelManager.getInstance().getTwName());

            // is_line_bind line_name
            params.put("is_line_bind",GlobalModelManager.getInstance().getLineBind());
            params.put("line_name",GlobalModelManager.getInstance().getLineName());

            // is_naver_bind naver_name
            params.put("is_naver_bind",GlobalModelManager.getInstance().getNaverBind());
            params.put("naver_name",GlobalModelManager.getInstance().getNaverName());



            params.put("is_upgrade",serverParams.get("IS_UPGRADE"));
            params.put("upgrade_name",serverParams.get("UPGRADE_NAME"));
            params.put("remark",serverParams.get("REMARK"));

            //fromPreRegister，判断是否预注册登录
            params.put("fromPreRegister",String.valueOf(AccountStore.getInstance().isPreRegister(uid)));

            params.put("area", serverParams.get("AREA"));

            // Always reports result code 1 with the assembled map.
            callback.onResult(1,params);
        }

    }

    public static void showLoginErrorDialog(Activity activity, String msg, String firstBtnTxt, String link) {
        LogHelper.d(LOG_TAG, "showLoginErrorDialog activity=" + activity + " msg=" + msg + " btnText=" + firstBtnTxt + " link=" + link);
        // Static, so error dialogs can be shown without the singleton.
        ErrorDialogManager.getInstance().showErrorDialog(activity, msg, firstBtnTxt, link);
    }

}
