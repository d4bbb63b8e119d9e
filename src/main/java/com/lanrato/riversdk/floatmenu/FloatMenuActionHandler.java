/*
 * Handles float-menu actions. A menu click clears the entry's red dot, reports the click, and
 * opens the entry's link in a browser or an in-app web view. loadFunctionList fetches the menu
 * list from the server and caches it. Red-dot clearing and click reports go through
 * SdkFunctionApi. Both the click path and the load path save the list through GlobalLoginDao, so
 * that stored copy is the state they share. hasRedPoint reads the same HAS_RED_POINT flag that a
 * click resets from "1" to "0".
 */
package com.lanrato.riversdk.floatmenu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.GsonUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.floatview.model.FunctionInfo;
import com.lanrato.riversdk.core.floatview.model.MenuFunctionInfo;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil;
import com.lanrato.riversdk.function.SdkFunctionApi;
import com.lanrato.riversdk.globallogin.GlobalLoginDao;
import com.lanrato.riversdk.global.floatview.GameHelperActivity;
import com.lanrato.riversdk.service.floatview.FloatMenuListener;
import com.lanrato.riversdk.web.WebViewLauncher;
import com.google.gson.Gson;

import org.json.JSONObject;

public class FloatMenuActionHandler implements FloatMenuListener {
    public static final String TAG = "a";

    public static final String USER_CENTER_TYPE = "user_center";//用户中心

    /**
     * Returns false with no side effects if either argument is null. Otherwise it always returns
     * true, even when FUNCTION_OPEN is neither "browser" nor "webview" and no page opens. The link
     * reaches the launcher under the "url" key of a Bundle.
     */
    @Override
    public boolean handleMenuClick(Activity activity, FunctionInfo functionInfo, MenuFunctionInfo menuInfo) {
        if (functionInfo == null || menuInfo == null) {
            return false;
        }

        String type = menuInfo.getFUNCTION_TYPE();//功能分类
        String openType = menuInfo.getFUNCTION_OPEN();//打开方式: 组件(webview)或浏览器(browser)
        // The ext value sent with menu-click statistics is fixed at "1".
        String ext = "1";
        String functionName = menuInfo.getFUNCTION_NAME();//功能名称
        String url = menuInfo.getFORWARD_LINK();
        Bundle data = new Bundle();
        data.putString("url", url);
        // Red-dot clearing and click reporting run before the open-type check, so they happen for
        // every non-null click, including clicks that open nothing.
        clearRedPoint(activity, functionInfo, menuInfo);
        statisticClick(activity, ext, functionName, type);
        // User-center entries also send an "open" event to RiverDataMonitor, on top of the generic
        // click report.
        if (USER_CENTER_TYPE.equals(menuInfo.getFUNCTION_TYPE())) {
            RiverDataMonitor.getInstance().trackUserCenter("open");
        }
        if ("browser".equals(openType)) {
            WebViewLauncher.openBrowser(activity, WebViewUtil.WebType.FLOATVIEW_MENU, data);
        } else if ("webview".equals(openType)) {
            WebViewLauncher.open(activity, WebViewUtil.WebType.FLOATVIEW_MENU, data);
        }
        return true;
    }

    /**
     * Ignores functionInfo and always starts GameHelperActivity from the given activity.
     */
    @Override
    public boolean openHelper(Activity context, FunctionInfo functionInfo) {
        context.startActivity(new Intent(context, GameHelperActivity.class));
        return true;
    }

    /**
     * Acts only when the entry's flag is exactly "1": it sets the in-memory flag to "0", asks the
     * server to clear the dot for the entry's config id, and saves functionInfo again. A second
     * click then finds "0" and does nothing.
     */
    private void clearRedPoint(Activity context, FunctionInfo functionInfo, MenuFunctionInfo menuInfo) {
        if (menuInfo != null) {
            if ("1".equals(menuInfo.getHAS_RED_POINT())) {
                menuInfo.setHAS_RED_POINT("0");
                setUnreadState(context, menuInfo.getFUNCTION_CONFIG_ID());
                updateFloatView(context, functionInfo);
            }
        }
    }

    /**
     * 根据红点状态动态更新floatview
     *
     * @param context      当前Activity
     * @param functionInfo 功能列表信息
     */
    private void updateFloatView(Activity context, FunctionInfo functionInfo) {
        GlobalLoginDao.getInstance().saveFloatViewFunInfo(context, functionInfo);
    }


    /**
     * Always logs its arguments, but sends the report only when type is non-empty.
     */
    @Override
    public void statisticClick(Activity activity, String ext, String functionName, String type) {
        LogHelper.w(TAG, "statisticClick ext=" + ext + " function_name=" + functionName + " functionType=" + type);
        if (StringUtils.isEmpty(type)){
            return;
        }
        SdkFunctionApi.noOpFunction(activity, ext, functionName, type);
    }

    /**
     * Skips the server call when configId is empty, so such entries keep only the local flag
     * change.
     */
    public void setUnreadState(Activity activity, String configId) {
        LogHelper.w(TAG, "setUnreadState configId=" + configId);
        if (StringUtils.isEmpty(configId)) return;
        SdkFunctionApi.clearRedPoint(activity, configId);
    }

    /**
     * Returns true as soon as any entry in the function list has HAS_RED_POINT equal to "1".
     * Returns false for a null info, a null list or an empty list.
     */
    @Override
    public boolean hasRedPoint(FunctionInfo functionInfo) {
        if(functionInfo == null
                || functionInfo.getFunction_lists() == null
                || functionInfo.getFunction_lists().size() == 0) return false;

        for (int i = 0, size = functionInfo.getFunction_lists().size(); i < size; i++) {
            if ("1".equals(functionInfo.getFunction_lists().get(i).getHAS_RED_POINT())) {
                return true;
            }
        }
        return false;
    }


    /**
     * Requests the menu configuration and converts it to FunctionInfo. Error and failure responses
     * are logged and passed to callback unchanged.
     */
    @Override
    public void loadFunctionList(final Context context, final ResultCallback<FunctionInfo> callback) {
        SdkFunctionApi.requestSdkParam(context, new ResultCallback<JSONObject>() {
            @Override
            public void onError(int code, String message) {
                LogHelper.e(TAG, "getFunsList onError code=" + code + " msg = " + message);
                callback.onError(code, message);
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
                LogHelper.w(TAG, "getFunsList onFailure statusCode = " + statusCode + " error msg = " + errorMsg);
                callback.onFailure(statusCode, errorMsg);
            }

            @Override
            public void onSuccess(int statusCode, JSONObject data) {
                LogHelper.i(TAG, "getFunsList onSuccess statusCode = " + statusCode + " jsonObject = " + StringUtils.jsonToString(data));
                if (data != null) {
                    FunctionInfo functionInfo = null;
                    Gson gson = GsonUtils.getGson();
                    // A parse exception reports onError with code 0 and the exception text, then
                    // returns early, so nothing is cached.
                    try {
                        functionInfo = gson.fromJson(data.toString(), FunctionInfo.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                        callback.onError(0,e.toString());
                        return;
                    }
                    // 保存到storage中
                    if (functionInfo != null) {
                        // 记录FloatView地址
                        GlobalLoginDao.getInstance().setFloatViewUrl(context, functionInfo.getSdk_url());
                        // 记录FloatView功能列表
                        GlobalLoginDao.getInstance().saveFloatViewFunInfo(context, functionInfo);
                    }
                    // Success always reports status 1, whatever statusCode the server returned.
                    // Caching happens first, and only when parsing produced a non-null object.
                    callback.onSuccess(1, functionInfo);
                } else {
                    // A null JSON body is treated as an error with code 0.
                    callback.onError(0, "server error!!!");
                }
            }
        });
    }
}
