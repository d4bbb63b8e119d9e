/*
 * Wraps a RiverSDKApi singleton behind static methods. Callers pass JSON strings, which are parsed
 * into Bundles or lists and handed to the SDK. SDK results come back as maps, are serialized and
 * forwarded through AndroidToUnity.instance().SendSDKMessage under one of the name constants
 * declared here. Init must run first: it stores the activity and registers the channel, init,
 * switch-account and bind callbacks, and most later calls read that shared static activity and API
 * handle. Logins, SDK views and price queries are started through runOnUiThread. Results from
 * auto-login and account switching both go through loginSuccess and loginFailed.
 */
package com.lansaren.kylin.riversdk;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.StatFs;
import android.util.Log;

import com.lansaren.kylin.demo.RiverSDKDemoActivity;
import com.lansaren.kylin.mysdk.AndroidToUnity;
import com.lanrato.riversdk.core.RiverSDKApi;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.ShowViewCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All state is static, so one activity and one SDK handle are shared by every caller in the
 * process, and nothing in this class clears them once they are set.
 */
public class SqUtil {
    /**
     * sdk初始或者切换账号设置监听
     */
    public static final String LOGIN_STATUS = "loginStatus";
    /**
     * sdk登录成功（或切换账号成功）后的回调
     */
    public static final String LOGIN_SUCCESS = "loginSuccess";
    /**
     * sdk登录失败（或切换账号失败）后的回调
     */
    public static final String LOGIN_FAIL = "loginFail";
    /**
     * 客户端退出登录后回调
     */
    public static final String LOGIN_OUT = "loginOut";

    /**
     * 使用sdk计费点成功后的回调
     */
    public static final String RECHAGE_SUCCESS = "rechargeSuccess";
    /**
     * 使用sdk计费点失败后的回调
     */
    public static final String RECHAGE_FAIL = "rechargeFail";
    /**
     * 用户取消计费的回调
     */
    public static final String RECHAGE_CANCEL = "rechargeCancel";

    /**
     * 拉取产品价格成功后的回调
     */
    public static final String REQUIRE_ITEM_PRICE_SUCCESS = "requireItemPriceSuccess";
    /**
     * 拉取产品价格失败后的回调
     */
    public static final String REQUIRE_ITEM_PRICE_FAIL = "requireItemPriceFail";

    /**
     * 绑定账号成功后的回调
     */
    public static final String BIND_ACCOUNT_SUCCESS = "bindAccountSuccess";
    /**
     * 绑定账号失败后的回调
     */
    public static final String BIND_ACCOUNT_FAILURE = "bindAccountFailure";

    public static final String BUILD_SUCCESS = "buildSuccess";

    public static final String BUILD_FAIL = "buildFail";

    /**
     * 设置GameButton的回调
     */
    public static final String SET_GAME_BUTTON = "setGameButton";

    /**
     * 打开FAQ
     */
    public static final String OPEN_FAQ_VIEW_SUCCESS = "OpenFAQViewSuccess";

    /**
     * 添加PhoneCall监听
     */
    public static final String ADD_PHONE_CALL_LISTENER = "AddPhoneCallListener";

    /**
     * Holds the serialized channel data from the ad channel callback. It keeps its initial value
     * until that callback delivers non-null params, so a login success reported before then
     * carries that initial value under "channel".
     */
    private static String _channel = "";

    /**
     * Obtained in initUtil. Methods that dereference it assume Init has already run, and otherwise
     * fail with a NullPointerException.
     */
    public static RiverSDKApi riverSDKApi;

    /**
     * Activity used as the SDK context and for runOnUiThread and startActivity. It is assigned
     * only by the first Init call.
     */
    private static RiverSDKDemoActivity _context;

    /**
     * Set only after initUtil returns normally, so if initUtil throws, the flag stays false.
     */
    public static boolean isCreate = false;

    /**
     * A second call only logs and returns, so any activity passed after the first call is ignored.
     */
    public static void Init(RiverSDKDemoActivity context) {
        if (isCreate) {
            Log.d(RiverSDKDemoActivity.TAG, "----------sqInit.isCreated-----------------");
            return;
        }
        // Must be assigned before initUtil runs, because every registration call there passes
        // _context.
        _context = context;
        initUtil();
        isCreate = true;

        // The pid and tid are only logged, to show which process and thread ran initialization.
        int pid = android.os.Process.myPid();
        int tid = android.os.Process.myTid();
        Log.d(RiverSDKDemoActivity.TAG, "----------sqInit----------------" + pid + ",tid:" + tid);
    }

    /**
     * The null check on riverSDKApi wraps every registration, so callbacks are registered only
     * while no handle exists yet. The trailing log line runs on every call.
     */
    private static void initUtil() {
        if (riverSDKApi == null) {
            riverSDKApi = RiverSDKApi.getInstance();
            // Channel data is stored here, not forwarded; it is later merged into login success
            // payloads by loginSuccess.
            riverSDKApi.sqSDKSetAdChannelDataCallback(_context, new SDKCallback() {
                @Override
                public void onResult(int stateCode, Map<String, String> params) {
                    if (params != null) {
                        _channel = AndroidToUnity.JSONStringer(params);
                        Log.i(RiverSDKDemoActivity.TAG, "渠道参数:" + _channel);
                    }
                }
            });

            // The init result is only logged. Five keys are read from params directly, so params
            // must be non-null here.
            riverSDKApi.sqSDKInit(_context, new SDKCallback() {
                @Override
                public void onResult(int stateCode, Map<String, String> params) {
                    Log.d(RiverSDKDemoActivity.TAG, "----------sqSDKInit-------------" + params.get("packageName") + "  :" + params.get("gid") + "  :" + params.get("pid") + " :" + params.get("ptCode") + " :" + params.get("device"));
                }
            });

            riverSDKApi.onCreate(_context);

            // Account switches reuse the login helpers: stateCode 1 goes to loginSuccess and any
            // other code goes to loginFailed. Both branches tag params with
            // fun=switchAccountLogin, which separates them from the autoLogin tag. params is
            // modified in place, so the SDK must hand over a mutable map.
            riverSDKApi.sqSDKSetSwitchAccountCallback(new SDKCallback() {
                @Override
                public void onResult(int stateCode, Map<String, String> params) {
                    if (1 == stateCode) {
                        params.put("fun", "switchAccountLogin");
                        loginSuccess(params);
                    } else {
                        String msg = params.get("msg");
                        params.put("fun", "switchAccountLogin");
                        loginFailed(params);
                    }
                }
            });

            // Bind results skip the login helpers: stateCode 1 sends BIND_ACCOUNT_SUCCESS and any
            // other value sends BIND_ACCOUNT_FAILURE, each with the full params as JSON.
            riverSDKApi.sqSDKSetAccountBindCallback(new SDKCallback() {
                @Override
                public void onResult(int stateCode, Map<String, String> params) {
                    String json = AndroidToUnity.JSONStringer(params);
                    Log.i(RiverSDKDemoActivity.TAG, "bindAccountCallBack-------------------------");
                    Log.i(RiverSDKDemoActivity.TAG, json);
                    if (stateCode == 1) {
                        AndroidToUnity.instance().SendSDKMessage(BIND_ACCOUNT_SUCCESS, json);
                    } else {
                        AndroidToUnity.instance().SendSDKMessage(BIND_ACCOUNT_FAILURE, json);
                    }
                }
            });
        }
        Log.i(RiverSDKDemoActivity.TAG, "InitSDk----------------");
    }

    /**
     * Logs the main thread id and the caller's thread id before posting. Comparing them with
     * marker 2 inside the runnable shows whether the call had to move to the UI thread.
     */
    public static void sqSDKAutoLogin() {
        Log.i(RiverSDKDemoActivity.TAG, "sqSDKAutoLogin----------------0:" + Looper.getMainLooper().getThread().getId());
        Log.i(RiverSDKDemoActivity.TAG, "sqSDKAutoLogin----------------1:" + Thread.currentThread().getId());
        _context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.i(RiverSDKDemoActivity.TAG, "sqSDKAutoLogin----------------2:" + Thread.currentThread().getId());
                riverSDKApi.sqSDKAutoLogin(_context, new SDKCallback() {
                    @Override
                    public void onResult(int stateCode, Map<String, String> params) {
                        Log.i(RiverSDKDemoActivity.TAG, "sqSDKAutoLogin----------------3:" + Thread.currentThread().getId());
                        // Both tags are added before branching, so success and failure payloads
                        // alike carry fun=autoLogin and statusCode. For example, a stateCode of 2
                        // gives statusCode "2" and a LOGIN_FAIL message.
                        params.put("fun", "autoLogin");
                        params.put("statusCode", String.valueOf(stateCode));
                        if (1 == stateCode) {
                            Log.i(RiverSDKDemoActivity.TAG, "loginSuccess----------------");
                            loginSuccess(params);
                        } else {
                            Log.i(RiverSDKDemoActivity.TAG, "loginFailed----------------:" + stateCode);
                            loginFailed(params);
                        }
                    }
                });
            }
        });
    }

    /**
     * Adds the stored channel data under "channel" before serializing, so every LOGIN_SUCCESS
     * payload carries it. loginFailed adds no channel field.
     */
    private static void loginSuccess(Map<String, String> params) {
        params.put("channel", _channel);
        String json = AndroidToUnity.JSONStringer(params);
        Log.i(RiverSDKDemoActivity.TAG, json);
        AndroidToUnity.instance().SendSDKMessage(LOGIN_SUCCESS, json);
    }

    /**
     * Serializes params as received, including any fun or statusCode tags the caller added, and
     * sends them as LOGIN_FAIL.
     */
    private static void loginFailed(Map<String, String> params) {
        String json = AndroidToUnity.JSONStringer(params);
        Log.i(RiverSDKDemoActivity.TAG, json);
        AndroidToUnity.instance().SendSDKMessage(LOGIN_FAIL, json);
    }

    /**
     * Expects a JSON object string. A null parse result ends the call with no report and no
     * message back.
     */
    public static void reportServerCode(String jsonStr) {
        Log.i(RiverSDKDemoActivity.TAG, "reportServerCode----------------");
        JSONObject roleJson = AndroidToUnity.StringToJsonObject(jsonStr);
        if (null == roleJson)
            return;
        try {
            Log.i(RiverSDKDemoActivity.TAG, roleJson.toString());
            Bundle data = new Bundle();
            // serverCode, roleId, roleName, roleLevel and castleLevel are required. getString
            // throws JSONException when one is missing; the catch below only prints it, and
            // sqSDKReportServerCode is never reached.
            data.putString("serverCode", roleJson.getString("serverCode"));
            data.putString("roleId", roleJson.getString("roleId"));
            data.putString("roleName", roleJson.getString("roleName"));
            data.putString("roleLevel", roleJson.getString("roleLevel"));
            data.putString("castleLevel", roleJson.getString("castleLevel"));
            // vipLevel and diamonds are optional and are left out of the Bundle when absent.
            if (roleJson.has("vipLevel"))
                data.putString("vipLevel", roleJson.getString("vipLevel"));
            if (roleJson.has("diamonds"))
                data.putString("diamonds", roleJson.getString("diamonds"));

            riverSDKApi.sqSDKReportServerCode(_context, data);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the SDK user center on the UI thread. The pid/tid pairs logged before and inside the
     * runnable show the thread switch. Show and dismiss events are only logged, and nothing is
     * sent back.
     */
    public static void requestSDKUserProfile() {
        int pid = android.os.Process.myPid();
        int tid = android.os.Process.myTid();
        Log.d(RiverSDKDemoActivity.TAG, "----------requestSDKUserProfile----------------1:pid:" + pid + ",tid:" + tid);
        _context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int pid = android.os.Process.myPid();
                int tid = android.os.Process.myTid();
                Log.d(RiverSDKDemoActivity.TAG, "----------requestSDKUserProfile----------------2:pid:" + pid + ",tid:" + tid);
                riverSDKApi.sqSDKPresentUserCenterView(_context, new ShowViewCallback() {
                    @Override
                    public void onViewShow() {
                        Log.i(RiverSDKDemoActivity.TAG, "UserCenter onViewShow");
                    }

                    @Override
                    public void onViewDismiss() {
                        Log.i(RiverSDKDemoActivity.TAG, "UserCenter onViewDismiss");
                    }
                });
            }
        });
    }

    /**
     * Same pattern as requestSDKUserProfile: post to the UI thread, present the FAQ view, and log
     * the show and dismiss events.
     */
    public static void openFAQ() {
        Log.i(RiverSDKDemoActivity.TAG, "openFAQ: 1");
        _context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.i(RiverSDKDemoActivity.TAG, "openFAQ: 2");
                riverSDKApi.sqSDKPresentFAQView(_context, new ShowViewCallback() {
                    @Override
                    public void onViewShow() {
                        Log.i(RiverSDKDemoActivity.TAG, "openFAQ: onViewShow");
                    }

                    @Override
                    public void onViewDismiss() {
                        Log.i(RiverSDKDemoActivity.TAG, "openFAQ: onViewDismiss");
                    }
                });
            }
        });
    }

    /**
     * Takes a JSON array of product id strings and posts a RequireItemRunable with item type 1.
     * For example, ["gem_small","gem_big"] becomes a two-element list. A null parse result ends
     * the call.
     */
    public static void requireItemPrice(String jsonStr) {
        Log.i(RiverSDKDemoActivity.TAG, "requireItemPrice----------------");
        JSONArray arr = AndroidToUnity.StringToJsonArray(jsonStr);
        if (null == arr)
            return;
        try {
            List<String> productIds = new ArrayList<String>();
            for (int i = 0; i < arr.length(); i++) {
                // If an element cannot be read as a string, JSONException skips the rest, so no
                // task is posted for the whole array.
                productIds.add(arr.getString(i));
            }

            RequireItemRunable task = new RequireItemRunable(productIds);
            task.SetItemType(1);
            // runOnUiThread runs the task at once when called on the UI thread and posts it to the
            // UI thread's queue otherwise.
            _context.runOnUiThread(task);

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void requireSubItemPrice(String jsonStr) {
        Log.i(RiverSDKDemoActivity.TAG, "requireSubItemPrice----------------");
        JSONArray arr = AndroidToUnity.StringToJsonArray(jsonStr);
        if (null == arr)
            return;
        try {
            List<String> productIds = new ArrayList<String>();
            for (int i = 0; i < arr.length(); i++) {
                productIds.add(arr.getString(i));
            }

            RequireItemRunable task = new RequireItemRunable(productIds);
            // Item type 2 is the only difference from requireItemPrice.
            task.SetItemType(2);
            _context.runOnUiThread(task);

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the SKU detail request with the given item type and id list. productIds must be
     * non-null, because its size is logged outside the try block.
     */
    public static void runRequireItemPrice(List<String> productIds, int itemType) {
        Log.i(RiverSDKDemoActivity.TAG, "runRequireItemPrice----------------list:size = " + productIds.size());
        try {
            riverSDKApi.sqSDKRequestGoogleSkuDetail(_context, itemType, productIds, new SDKCallback() {
                @Override
                public void onResult(int stateCode, Map<String, String> params) {
                    Log.i(RiverSDKDemoActivity.TAG, "runRequireItemPrice.onResult---statusCode: " + stateCode);
                    // Copies each entry of params into a new HashMap while logging it, then
                    // serializes the copy. stateCode 1 sends REQUIRE_ITEM_PRICE_SUCCESS and any
                    // other code sends REQUIRE_ITEM_PRICE_FAIL, both with the same JSON.
                    Iterator<Map.Entry<String, String>> entries = params.entrySet().iterator();
                    Map<String, String> copy = new HashMap<String, String>();
                    while (entries.hasNext()) {
                        Map.Entry<String, String> entry = entries.next();
                        String key = entry.getKey();
                        String value = entry.getValue();
                        copy.put(key, value);
                        Log.i(RiverSDKDemoActivity.TAG, "key=" + key + "---value=" + value);
                    }
                    String json = AndroidToUnity.JSONStringer(copy);

                    if (1 == stateCode) {
                        AndroidToUnity.instance().SendSDKMessage(REQUIRE_ITEM_PRICE_SUCCESS, json);
                    } else {
                        AndroidToUnity.instance().SendSDKMessage(REQUIRE_ITEM_PRICE_FAIL, json);
                    }
                }
            });
        } catch (Exception ex) {
            // Exceptions caught here are only logged; no REQUIRE_ITEM_PRICE_FAIL message is sent
            // for them.
            Log.i(RiverSDKDemoActivity.TAG, "runRequireItemPrice.Error----------------" + ex.getMessage());
        }
    }

    /**
     * Builds the purchase Bundle from a JSON object string. A null parse result ends the call
     * without sending any recharge message.
     */
    public static void requestSDKRcharge(String jsonStr) {
        Log.i(RiverSDKDemoActivity.TAG, "requestSDKRcharge----------------");
        JSONObject purchaseJson = AndroidToUnity.StringToJsonObject(jsonStr);
        if (null == purchaseJson)
            return;
        try {
            Log.i(RiverSDKDemoActivity.TAG, purchaseJson.toString());
            Bundle data = new Bundle();
            if (purchaseJson.has("purchaseType"))
                data.putInt("purchaseType", purchaseJson.getInt("purchaseType"));
            else
                data.putInt("purchaseType", 1);// 默认 purchaseType 为 1
            // roleId, roleName, roleLevel, serverId, productId and cpOrderId are required. A
            // missing one raises JSONException, which is only printed, so no purchase starts and
            // nothing is sent back.
            data.putString("roleId", purchaseJson.getString("roleId"));
            data.putString("roleName", purchaseJson.getString("roleName"));
            data.putString("roleLevel", purchaseJson.getString("roleLevel"));
            data.putString("serverId", purchaseJson.getString("serverId"));
            data.putString("productId", purchaseJson.getString("productId"));
            data.putString("cpOrderId", purchaseJson.getString("cpOrderId"));
            // The five remaining fields are copied only when present in the JSON.
            if (purchaseJson.has("cpProductId"))
                data.putString("cpProductId", purchaseJson.getString("cpProductId"));
            if (purchaseJson.has("tagCurrency"))
                data.putString("tagCurrency", purchaseJson.getString("tagCurrency"));
            if (purchaseJson.has("tagMoney"))
                data.putString("tagMoney", purchaseJson.getString("tagMoney"));
            if (purchaseJson.has("productDesc"))
                data.putString("productDesc", purchaseJson.getString("productDesc"));
            if (purchaseJson.has("remark"))
                data.putString("remark", purchaseJson.getString("remark"));

            riverSDKApi.sqSDKInAppPurchase(_context, data, new SDKCallback() {
                @Override
                public void onResult(int stateCode, Map<String, String> params) {
                    // There are three outcomes. stateCode 1 sends RECHAGE_SUCCESS, -1 sends
                    // RECHAGE_CANCEL, and every other code, such as 0 or -2, sends RECHAGE_FAIL.
                    // All three send the full params as JSON and differ only in which field they
                    // log.
                    if (1 == stateCode) {
                        String logLine = "productId: " + params.get("productId");
                        Log.i(RiverSDKDemoActivity.TAG, logLine);
                        String json = AndroidToUnity.JSONStringer(params);
                        AndroidToUnity.instance().SendSDKMessage(RECHAGE_SUCCESS, json);
                    } else if (-1 == stateCode) {
                        String logLine = "message: " + params.get("msg");
                        Log.i(RiverSDKDemoActivity.TAG, logLine);
                        String json = AndroidToUnity.JSONStringer(params);
                        AndroidToUnity.instance().SendSDKMessage(RECHAGE_CANCEL, json);
                    } else {
                        String logLine = "message: " + params.get("msg");
                        Log.i(RiverSDKDemoActivity.TAG, logLine);
                        String json = AndroidToUnity.JSONStringer(params);
                        AndroidToUnity.instance().SendSDKMessage(RECHAGE_FAIL, json);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void appsflyerUpLoad(String jsonStr) {
        Log.i(RiverSDKDemoActivity.TAG, "appsflyerUpLoad----------------" + jsonStr);
        JSONObject eventJson = AndroidToUnity.StringToJsonObject(jsonStr);
        if (null == eventJson)
            return;
        try {
            // eventName and eventValues are required. getJSONObject throws JSONException if
            // eventValues is missing or not an object, and the event is then not tracked.
            String eventName = eventJson.getString("eventName");
            JSONObject valuesJson = eventJson.getJSONObject("eventValues");
            String lastKey = "";
            String lastValue = "";
            Map<String, String> eventValue = new HashMap<>();
            // An empty eventValues object skips the loop, so the event is tracked with lastKey and
            // lastValue still at their initial values.
            Iterator<String> iterator = valuesJson.keys();
            String valuesText = "";
            while (iterator.hasNext()) {
                String key = iterator.next();
                Object value = valuesJson.get(key);
                // String.valueOf turns values of any JSON type into text: 5 becomes "5" and true
                // becomes "true".
                String mapValue = String.valueOf(value);
                lastKey = key;
                eventValue.put(key, mapValue);
                valuesText += "key:" + key + ",value:" + mapValue + "\n";
                // only the last key/value pair is reported
                lastValue = mapValue;
            }
            Log.i(RiverSDKDemoActivity.TAG, "appsflyerUpLoad---success:eventName:" + eventName + ",eventValue:" + valuesText);
            riverSDKApi.sqSDKTrackGameEvent(eventName, lastKey, lastValue);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Direct pass-through for callers that already hold one key/value pair. Unlike
     * appsflyerUpLoad, it does no parsing, catches nothing and logs nothing.
     */
    public static void trackGameEvent(String eventName, String key, String value) {
        riverSDKApi.sqSDKTrackGameEvent(eventName, key, value);
    }

    /**
     * linkContent is final so the anonymous Runnable can capture it. The link is opened on the UI
     * thread, and its view events are only logged.
     */
    public static void OpenLink(final String linkContent) {
        _context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                riverSDKApi.sqSDKOpenLink(_context, linkContent, new ShowViewCallback() {
                    @Override
                    public void onViewShow() {
                        Log.i(RiverSDKDemoActivity.TAG, "faq: onViewShow");
                    }

                    @Override
                    public void onViewDismiss() {
                        Log.i(RiverSDKDemoActivity.TAG, "faq: onViewDismiss");
                    }
                });
            }
        });
    }

    public static void openFBFansPage(String facebookId, String pageName) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/" + facebookId));
            _context.startActivity(intent);
        } catch (Exception e) {
            _context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/" + pageName)));//catches and opens a url to the desired page
        }
    }

    /**
     * Forwards every button list result as SET_GAME_BUTTON, whatever the stateCode; only params is
     * passed along, not the code itself.
     */
    public static void setGameButtonCallback() {
        try {
            riverSDKApi.sqSDKGetButtonList(_context, new SDKCallback() {
                @Override
                public void onResult(int stateCode, Map<String, String> params) {
                    String json = AndroidToUnity.JSONStringer(params);
                    Log.i(RiverSDKDemoActivity.TAG, "params: sqSDKGetButtonList:PARAMS:" + json);
                    AndroidToUnity.instance().SendSDKMessage(SET_GAME_BUTTON, json);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void AddPhoneCallListener()
    {
        // Needs no Init, because it touches neither the SDK handle nor the activity; the payload
        // is an empty string.
        AndroidToUnity.instance().SendSDKMessage(ADD_PHONE_CALL_LISTENER, "");
    }

    /**
     * Reports free space on the data partition in whole megabytes, truncated. Any Throwable while
     * reading it makes the method return 1024.
     */
    public static int GetFreeSpaceInMb()
    {
        try {
            final StatFs stats = new StatFs(Environment.getDataDirectory().getPath());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                // Available bytes are divided by 1,048,576. For example, 5,767,168 bytes gives
                // 5.5, which truncates to 5.
                return (int) (stats.getAvailableBytes() / (1024 * 1024));
            } else {
                final long availableBlocks = stats.getAvailableBlocks();
                final long blockSize = stats.getBlockSize();

                // Before API 18 it uses block counts. For example, 10,240 blocks of 4,096 bytes
                // gives 10240 / 1024 = 10, times 4096 = 40,960, divided by 1024 = 40 MB.
                return (int) (availableBlocks / 1024 * blockSize / 1024);
            }
        }catch (Throwable e)
        {
            e.printStackTrace();
            return 1024;
        }
    }
}
