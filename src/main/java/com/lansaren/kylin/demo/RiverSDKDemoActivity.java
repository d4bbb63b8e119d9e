/*
 * Hosts the game, starts the RiverSDK and forwards each lifecycle event to it. onCreate stores the
 * instance in a static field and then calls InitSdk, which fetches the shared RiverSDKApi and
 * registers the init and account-switch callbacks. The static AutoLogin reads both static fields,
 * so it works only after onCreate has run. Successful logins pass through loginSuccess for
 * logging. Auto-login results are also sent to Unity through AndroidToUnity as loginSuccess or
 * loginFail.
 */
package com.lansaren.kylin.demo;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.lansaren.kylin.mysdk.AndroidToUnity;
import com.lansaren.kylin.mysdk.MyActivity;
import com.lanrato.riversdk.common.utils.DisPlayUtil;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.RiverSDKApi;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.login.model.UserType;

import java.util.HashMap;
import java.util.Map;

public class RiverSDKDemoActivity extends MyActivity {
    public static final String TAG = "RiverSDKDemoActivity";
    /**
     * Set in onCreate and never cleared. The static callbacks use it as the Toast context, and
     * AutoLogin hands it to the SDK.
     */
    private static RiverSDKDemoActivity _instance;
    /**
     * Assigned in InitSdk. The lifecycle overrides call it without a null check, so they rely on
     * onCreate having run first.
     */
    public static RiverSDKApi riverSDKApi;
    /****************************** 游戏参数字段 *************************************/
    public static final String ARG_USER_ID = "ARG_USER_ID";
    public static final String ARG_LOGIN_TYPE = "ARG_LOGIN_TYPE";


    /****************************** 生命周期 *************************************/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG,"----------onCreate-------------");

        super.onCreate(savedInstanceState);
        // Set before InitSdk so the callbacks registered there already have a context for their
        // Toasts.
        _instance = this;

        InitSdk();
    }

    public void InitSdk(){
        //初始化应用
        riverSDKApi = RiverSDKApi.getInstance();
        // The init callback only logs the packageName, gid, pid, ptCode and device entries. It
        // does not check code, and a null map would throw here.
        riverSDKApi.sqSDKInit(this, new SDKCallback() {
            @Override
            public void onResult(int code, Map<String, String> extention) {
                Log.d(TAG,"----------sqSDKInit-------------" + extention.get("packageName") + "  :" +
                        extention.get("gid")+ "  :" + extention.get("pid")+ " :" + extention.get("ptCode") + " :" + extention.get("device"));
            }
        });

        /*-----------------------保留即可-----------------------*/
        riverSDKApi.onCreate(this);
        /**
         * 切换账号
         */
        riverSDKApi.sqSDKSetSwitchAccountCallback(new SDKCallback() {
            @Override
            public void onResult(int code, Map<String, String> extention) {
                // Code 1 means success, and any other code shows the SDK's msg entry. When
                // isLogout is "1" the result is a logout rather than a new account, so nothing
                // happens.
                if(1 == code) {
                    if(!"1".equals(extention.get("isLogout"))){
                        //换账号成功处理登录点击事件
                        loginSuccess(extention);
                        // Builds the text shown in the Toast, for example {ARG_USER_ID=42,
                        // ARG_LOGIN_TYPE=1}. Unlike AutoLogin, this path does not send the result
                        // to Unity.
                        Map loginInfo = new HashMap();
                        //获取访客数据
                        loginInfo.put(ARG_USER_ID, extention.get("userId"));
                        loginInfo.put(ARG_LOGIN_TYPE, extention.get("userType"));
                        String loginInfoText = loginInfo.toString();
                        Toast.makeText(_instance, loginInfoText, Toast.LENGTH_SHORT).show();
                    }
                }else{
                    String msg = extention.get("msg");
                    Toast.makeText(_instance, msg, Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * Each lifecycle override below calls super first and then forwards the same event to the SDK
     * with this activity.
     */
    @Override
    protected void onRestart() {
        Log.d(TAG,"----------onRestart-------------");
        super.onRestart();
        riverSDKApi.onRestart(this);
    }

    @Override
    protected void onStart() {
        Log.d(TAG,"----------onStart-------------");
        super.onStart();
        riverSDKApi.onStart(this);
    }

    @Override
    protected void onResume() {
        Log.d(TAG,"----------onResume-------------");
        super.onResume();
        riverSDKApi.onResume(this);
    }

    @Override
    protected void onPause() {
        Log.d(TAG,"----------onPause-------------");
        super.onPause();
        riverSDKApi.onPause(this);
    }

    @Override
    protected void onStop() {
        Log.d(TAG,"----------onStop-------------");
        super.onStop();
        riverSDKApi.onStop(this);
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG,"----------onDestroy-------------");
        super.onDestroy();
        riverSDKApi.onDestroy(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        riverSDKApi.onNewIntent(this, intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG,"----------onActivityResult-------------");
        super.onActivityResult(requestCode, resultCode, data);
        riverSDKApi.onActivityResult(this, requestCode, resultCode, data);
    }

    /**
     * 后退键关闭游戏
     */
    @Override
    public void onBackPressed() {
        // super is not called, so the back key does not finish the activity here. Exiting is left
        // to the SDK, and the callback ignores its result.
        riverSDKApi.sqSDKExitGame(this, new SDKCallback() {
            @Override
            public void onResult(int code, Map<String, String> extention) {
            }
        });
    }

    @Override
    public Resources getResources() {
        // Every resource lookup in this activity returns whatever ResourceUtils.forbidFontChange
        // makes of the framework Resources.
        return ResourceUtils.forbidFontChange(this, super.getResources());
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs on each focus change with the new state, so DisPlayUtil is consulted again each
        // time focus returns.
        DisPlayUtil.hideNavigationBar(this, hasFocus);
    }

    /**
     * Reads the login fields from the SDK map, where absent keys become null. It logs type, id,
     * timestamp, device, game code, channel and remark at info level.
     */
    public static void loginSuccess(Map<String, String> extention){
        UserType userType = UserType.toUserType(extention.get("userType"));
        String userId = extention.get("userId");
        String sign = extention.get("sign");
        String timeStamp = extention.get("timeStamp");
        String device = extention.get("device");
        String gameCode = extention.get("gameCode");
        String channelId = extention.get("channelId");
        String is_gp_bind = extention.get("is_gp_bind");
        String is_fb_bind = extention.get("is_fb_bind");
        String is_tw_bind = extention.get("is_tw_bind");
        String is_line_bind = extention.get("is_line_bind");
        String is_naver_bind = extention.get("is_naver_bind");
        String gp_name = extention.get("gp_name");
        String tw_name = extention.get("tw_name");
        String fb_name = extention.get("fb_name");
        String line_name = extention.get("line_name");
        String naver_name = extention.get("naver_name");
        String remark = extention.get("remark");
        Log.i(TAG, "userType:" + userType + "    \nuserId:" + userId + "    \ntimeStamp:" + timeStamp + "    \ndev:" + device
                + "    \ngameCode:" + gameCode + "    \nchannelId:" + channelId + "    \nremark:" + remark);
    }

    /**
     * Static so that it can be called without an activity reference. If onCreate has not yet set
     * _instance and riverSDKApi, it throws NullPointerException.
     */
    public static void AutoLogin() {
        riverSDKApi.sqSDKAutoLogin(_instance, new SDKCallback() {
            @Override
            public void onResult(int code, Map<String, String> extention) {
                // On code 1, the same text shown in the Toast is sent to Unity as the loginSuccess
                // payload. Otherwise the SDK's msg entry is sent as loginFail.
                if(1 == code) {
                    //登录成功处理回调
                    loginSuccess(extention);
                    Map loginInfo = new HashMap();
                    //获取访客数据
                    loginInfo.put(ARG_USER_ID, extention.get("userId"));
                    loginInfo.put(ARG_LOGIN_TYPE, extention.get("userType"));
                    String loginInfoText = loginInfo.toString();
                    Toast.makeText(_instance, loginInfoText, Toast.LENGTH_LONG).show();
                    AndroidToUnity.instance().SendSDKMessage("loginSuccess", loginInfoText);

                }else{
                    //登录失败处理回调
                    String msg = extention.get("msg");
                    Toast.makeText(_instance, msg, Toast.LENGTH_SHORT).show();
                    AndroidToUnity.instance().SendSDKMessage("loginFail", msg);
                }

            }
        });
    }
}
