/*
 * Collects a snapshot of device hardware, environment flags, ids, a Firebase instance id and an
 * integrity token, then posts it to a given URL, at most once per 12 hours. reportAsync checks the
 * saved last-report time and, when the report is due, runs collectAndReport on a TaskExecutor
 * worker. That method fills the instance fields, builds the nonce, and starts two asynchronous
 * fetches that write their results into fields and count down a shared latch. After the latch
 * reaches zero or 15 seconds pass, reportDeviceInfo copies every field into a map and sends it,
 * saving the report time once a non-null reply arrives. All values live in fields of the one
 * shared instance, so every report reads and overwrites the same state.
 */
package com.lanrato.riversdk.device;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.DisPlayUtil;
import com.lanrato.riversdk.common.utils.ActivityUtils;
import com.lanrato.riversdk.common.utils.CpuInfo;
import com.lanrato.riversdk.common.utils.DeviceInfoUtil;
import com.lanrato.riversdk.common.utils.EmulatorChecker;
import com.lanrato.riversdk.common.utils.InstallSourceUtil;
import com.lanrato.riversdk.common.utils.NetworkUtil;
import com.lanrato.riversdk.common.utils.PrefsHelper;
import com.lanrato.riversdk.common.utils.RootUtil;
import com.lanrato.riversdk.common.utils.StorageUtil;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.common.encrypt.Base64Util;
import com.lanrato.riversdk.common.encrypt.CryptoUtil;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.callback.JsonCallback;
import com.lanrato.riversdk.core.firebase.FirebaseCallback;
import com.lanrato.riversdk.core.firebase.FirebaseHelper;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.GlobalConfigHolder;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.net.NetworkClient;
import com.lanrato.riversdk.integrity.IntegrityHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class DeviceInfoReporter {

    private static final String logTag = "DeviceInformation";

    /**
     * This event type is passed with every event sent by trackEvent2.
     */
    private static final String eventType = "integrity";
    /**
     * 12 × 60 × 60 × 1000 = 43,200,000 ms. It is computed in int arithmetic, well within range,
     * then widened to long.
     */
    private static final long reportIntervalMillis = 12 * 60 * 60 * 1000; // 12h
    /**
     * The field is volatile so that the double-checked getInstance hands other threads a fully
     * constructed object.
     */
    private static volatile DeviceInfoReporter instance;
    /**
     * This is the preferences file that holds the last report timestamp under a single key.
     */
    private static String storageName = "RIVERSDK_DEVICE_REPORT_SP_STORAGE";

    /**
     * Each field below holds the text of one collected value and is "" until collectAndReport
     * assigns it. Values stay on the singleton between reports.
     */
    private String phoneBrand = "";                     // 品牌
    private String phoneModel = "";                     // 型号
    private String phoneTablet = "";                    // 机型
    private String cpuName = "";                        // CPU名称
    private String cpuNum = "";                         // CPU个数
    private String cpuArchitecture = "";                // CPU架构
    private String memory = "";                 // 系统内存
    private String storage = "";                // 内存空间
    private String availableStorage = "";       // 可用内存
    private String battery = "";// 电池容量
    private String graphicsCard = "";                   // 显卡名称
    private String openGL = "";                         // OpenGL版本
    private String refreshRate = "";                    // 设备刷新率
    private String screenSize = "";                     // 设备分辨率
    private String ratio = "";                          // 屏幕大小
    private String dpi = "";                            // DPI
    private String deviceSensor = "";                   // 设备传感器
    private String webview = "";                        // webview
    private String gms = "";                            // 谷歌服务版本
    private String drmId = "";                          // DRMID
    private String systemVersion = "";                  // 系统版本
    private String userAgent = "";                              // userAgent
    private String language = "";                       // 语言
    private String area = "";                           // 地区
    private String timeZone = "";                       // 时区
    private String operator = "";               // 手机运营商
    private String att = "";               // ATT
    private String wifi = "";                           // wifi信息
    private String isEmulator = "";                     // 是否模拟器
    private String debugMode = "";                      // 开发者模式
    private String connectUsb = "";                     // 是否连接USB调试
    private String isRoot = "";                         // 是否root
    private String installUniqueId = "";                 // install id
    private String deviceUniqueId = "";                  // 激活设备唯一id

    private String deviceLegality = "";                  // 是否是合法设备
    private String versionNum = "";
    private String installSource = "";                  // 游戏安装源
    private String packageIntegrity = "";                   // 请求包名完整性
    private String appOwner = "";
    private String installTime = "";                    // 	游戏安装时间
    private String firebaseInstanceId = "";            // firebaseInstanceId

    /**
     * sign is digest(gameId + sign key + timeStamp), so the timeStamp sent must be exactly the one
     * hashed.
     */
    private String sign = "";//签名
    private String gameId = "";//游戏id
    private String carrier = "";//运营商
    private String timeStamp = "";//时间戳
    /**
     * Built afresh by buildNonce for each report, so an integrity token cannot be replayed.
     */
    private String nonce = "";
    /**
     * On success this holds the token, but on failure it holds the failure message, so either one
     * goes out under the same key.
     */
    private String integrityToken = "";

    /**
     * 上报设备信息
     */
    private void reportDeviceInfo(final Context context, String url) {
        LogHelper.d(logTag, "reportDeviceInfo context=" + context + " url=" + url);

        // There are 47 entries. With the default 0.75 load factor, a 64-slot table holds up to 48
        // entries, so filling it causes no rehash.
        Map<String, Object> params = new HashMap(64);

        params.put("phoneBrand", this.phoneBrand);
        params.put("phoneModel", this.phoneModel);
        params.put("phoneTablet", this.phoneTablet);
        params.put("cpuName", this.cpuName);
        params.put("cpuNum", this.cpuNum);
        params.put("cpuArchitecture", this.cpuArchitecture);
        params.put("memory", this.memory);
        params.put("storage", this.storage);
        params.put("availableStorage", this.availableStorage);
        params.put("battery", this.battery);
        params.put("graphicsCard", this.graphicsCard);
        params.put("openGL", this.openGL);
        params.put("refreshRate", this.refreshRate);
        params.put("screenSize", this.screenSize);
        params.put("ratio", this.ratio);
        params.put("dpi", this.dpi);
        params.put("deviceSensor", this.deviceSensor);
        params.put("webview", this.webview);
        params.put("gms", this.gms);
        params.put("systemVersion", this.systemVersion);
        params.put("userAgent", this.userAgent);
        params.put("language", this.language);
        params.put("drmID", this.drmId);
        params.put("area", this.area);
        params.put("timeZone", this.timeZone);
        params.put("operator", this.operator);
        params.put("att", this.att);
        params.put("wifi", this.wifi);
        params.put("isEmulator", this.isEmulator);
        params.put("debugMode", this.debugMode);
        params.put("connectUsb", this.connectUsb);
        params.put("isRoot", this.isRoot);
        params.put("installUniqueID", this.installUniqueId);
        params.put("deviceUniqueID", this.deviceUniqueId);
        params.put("deviceLegality", this.deviceLegality);
        params.put("versionNum", this.versionNum);
        params.put("installSource", this.installSource);
        params.put("installTime", this.installTime);
        params.put("firebaseInstanceId", this.firebaseInstanceId);
        params.put("gameId", this.gameId);
        // nonce and integrityToken are read here after the latch wait, so they hold whatever the
        // fetch callbacks last wrote.
        params.put("nonce", nonce);
        params.put("integrityToken", integrityToken);
        params.put("carrier", this.carrier);
        params.put("packageIntegrity", this.packageIntegrity);
        params.put("appOwner", this.appOwner);
        params.put("timeStamp", this.timeStamp);
        params.put("sign", this.sign);

        JsonCallback callback = new JsonCallback<JSONObject>() {
            @Override
            public void callbackError(String msg) {
                LogHelper.e(logTag, "device information report error :" + msg);
            }

            @Override
            public void callbackSuccess(JSONObject result) {
                LogHelper.w(logTag, "device information report callbackSuccess result:" + StringUtils.stringify(result));
                // A null reply neither logs an outcome nor saves the time, so the next reportAsync
                // retries. Any non-null reply, success or failure code alike, starts a new 12-hour
                // wait.
                if (result != null) {
                    int code = result.optInt("result");
                    String msg = result.optString("msg");
                    // optInt yields 0 when "result" is missing, which counts as a failure. Only 1
                    // leads to tracking the returned data.
                    if (code == 1) {
                        LogHelper.i(logTag, "device information report Success!");
                        //检测结果上报
                        trackReportResult(result.optJSONObject("data"));
                    } else {
                        LogHelper.i(logTag, "device information report fail msg = " + msg);
                    }
                    saveReportTime(context);
                }
            }
        };
        // The value 3 is passed as the retry count. callbackError only logs, so a transport
        // failure leaves the saved time unchanged and the next due check retries.
        NetworkClient.getInstance().requestWithRetry(context, url, RequestEntity.obtain(params), 3, callback);
    }

    /**
     * 上报设备信息
     * 需要在线程中调用
     */
    private void collectAndReport(Context context, String url) {
        // This runs on the worker thread and blocks it for up to 15 s in the latch wait. The order
        // matters: timeStamp must be set before sign, and the nonce before fetchIntegrityToken,
        // which reads that field.
        this.phoneBrand = DeviceInfoUtil.getPhoneBrand();
        this.phoneModel = GlobalConfigHolder.getInstance().getPhoneModel();
        this.phoneTablet = DeviceInfoUtil.getDeviceType(context);
        this.cpuName = CpuInfo.getCpuName();
        this.cpuNum = String.valueOf(CpuInfo.getCpuCount());
        this.cpuArchitecture = CpuInfo.getCpuArchitecture();
        this.memory = DeviceInfoUtil.getTotalMemory(context);
        this.storage = StorageUtil.toSizeString(StorageUtil.getTotalStorage());
        this.availableStorage = StorageUtil.toSizeString(StorageUtil.getAvailableStorage());
        this.battery = GlobalConfigHolder.getInstance().getBattery();
        this.openGL = String.valueOf(DeviceInfoUtil.getOpenGLVersion(context));
        // The refresh rate needs a live Activity. With none, refreshRate keeps its previous value,
        // which is "" on the first run.
        Activity activity = RiverSDKApplicationProxy.getCurrentActivity();
        if (activity != null) {
            // The int cast truncates, for example 59.94 becomes 59 and then "59".
            this.refreshRate = String.valueOf((int) DisPlayUtil.getScreenRefreshRate(RiverSDKApplicationProxy.getCurrentActivity()));
        }
        this.screenSize = DisPlayUtil.getScreenPhysicSize(context);
        this.ratio = GlobalConfigHolder.getInstance().getScreenRatio();
        this.dpi = String.valueOf(DisPlayUtil.getScreenDensityDpi());
        // Only the first sensor's name is reported; "" on a device without sensors.
        List<Sensor> sensorList = DeviceInfoUtil.getSensorList(context);
        this.deviceSensor = sensorList.isEmpty() ? "" : sensorList.get(0).getName();
        this.webview = DeviceInfoUtil.getWebViewVersion(context);
        this.gms = DeviceInfoUtil.getGmsVersion(context);
        this.systemVersion = GlobalConfigHolder.getInstance().getSystemVersion();
        this.userAgent = DeviceInfoUtil.getUserAgent(context);
        this.language = GlobalConfigHolder.getInstance().getLanguage();
        this.drmId = DeviceInfoUtil.getDrmId();
        this.area = GlobalConfigHolder.getInstance().getArea();
        this.timeZone = DeviceInfoUtil.getTimeZone();
        this.operator = DeviceInfoUtil.getOperator(context);
        this.att = String.valueOf(ActivityUtils.getAttStatus(context.getApplicationContext()));
        this.wifi = NetworkUtil.getWifiInfo(context);
        this.isEmulator = String.valueOf(EmulatorChecker.isEmulator(context));
        this.debugMode = String.valueOf(DeviceInfoUtil.isDebugMode(context));
        this.connectUsb = String.valueOf(DeviceInfoUtil.isUsbConnected(context));
        this.isRoot = String.valueOf(RootUtil.isRooted());
        this.installUniqueId = String.valueOf(GlobalConfigHolder.getInstance().getInstallUniqueId());
        this.deviceUniqueId = GlobalConfigHolder.getInstance().getDeviceUniqueId();
        this.versionNum = GlobalConfigHolder.getInstance().getVersionNum();
        this.installSource = InstallSourceUtil.getInstallSource(context);
        this.installTime = GlobalConfigHolder.getInstance().getInstallTime();
        // gameId is the "PRODUCTID" config value. It also feeds the sign digest two lines below.
        this.gameId = GlobalConfigHolder.getInstance().getConfig().getStringData("PRODUCTID");
        this.timeStamp = ActivityUtils.getCurrentTimestamp();
        this.sign = CryptoUtil.digest(this.gameId + GlobalConfigHolder.getInstance().getSignKey() + this.timeStamp);
        // This must run before fetchIntegrityToken, which passes the nonce field to the token
        // request.
        this.nonce = buildNonce();
        // The count is 2, one per fetch. Each fetch counts down exactly once, from either its
        // success or its failure callback.
        CountDownLatch countDownLatch = new CountDownLatch(2);
        fetchFirebaseId(context, countDownLatch);
        fetchIntegrityToken(context, countDownLatch);
        try {
            // 最多等待15秒，超时后仍然上报
            countDownLatch.await(15, TimeUnit.SECONDS);
            // The result of await is ignored. A fetch that has not answered by now leaves its
            // field at the value from an earlier run, or "" on the first run.
            reportDeviceInfo(context, url);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Double-checked locking: the synchronized block runs only while no instance exists, and the
     * second null check keeps two racing threads from both constructing one.
     */
    public static DeviceInfoReporter getInstance() {
        if (instance == null) {
            synchronized (DeviceInfoReporter.class) {
                if (instance == null) {
                    instance = new DeviceInfoReporter();
                }
            }
        }
        return instance;
    }

    /**
     * 异步执行   上报数据
     *
     * @param url          数据接口url
     */
    public void reportAsync(final Context context, final String url) {
        //判断时间12小时 设备信息是否需要上报
        if (isReportDue(context)) {
            // Only the due check runs on the caller's thread. If two calls arrive before the first
            // report saves its time, both pass the check and both collect into the same fields.
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    collectAndReport(context, url);
                }
            });
        }
    }

    /**
     * 对应返回结果上报
     */
    private void trackReportResult(JSONObject data) {
        // A response without a data object sends no tracking event.
        if (data == null) {
            return;
        }
        Map<String, Object> values = new HashMap(8);
        // optString gives "" for a missing key, so each of the four keys is always present in the
        // event.
        values.put("logId", data.optString("logId"));
        values.put("deviceLegality", data.optString("deviceLegality"));
        values.put("packageIntegrity", data.optString("packageIntegrity"));
        values.put("appOwner", data.optString("appOwner"));
        trackEvent2(values);
    }


    /**
     * 获取最后时间
     */
    private long getLastReportTime(Context context) {
        // The default is 0 when nothing has been saved. now − 0 then far exceeds 12 h, so the
        // first isReportDue returns true.
        return PrefsHelper.getLong(context, storageName, "LAST_TIME_REPORT_DEVICE_INFORMATION", 0L);
    }

    /**
     * 获取 firebase instance id
     */
    private void fetchFirebaseId(Context context, final CountDownLatch countDownLatch) {
        FirebaseHelper.getInstanceId(context, new FirebaseCallback<String>() {
            @Override
            public void onFailed(int code, String msg) {
                // Failure stores "unknown" instead of leaving the previous id.
                firebaseInstanceId = "unknown";
                countDownLatch.countDown();
            }

            @Override
            public void onSuccess(String id) {
                LogHelper.i(logTag, "getFirebaseInstanceId id:" + id);
                firebaseInstanceId = id;
                countDownLatch.countDown();
            }
        });
    }


    /**
     * 自定义埋点SDK
     *
     * @param eventValues 除 event_type 与 event_code外的其他字段
     */
    public static void trackEvent2(Map<String, Object> eventValues) {
        // A null map is dropped silently. Otherwise the event is sent with code "custom_sdk_func"
        // and type "integrity".
        if (eventValues != null) {
            RiverDataMonitor.getInstance().trackEvent("custom_sdk_func", eventType, eventValues);
        }
    }

    /**
     * 构建 nonce
     */
    private String buildNonce() {
        // The install unique id with a random part, so each request has its own nonce.
        nonce = Base64Util.encodeToString(CryptoUtil.digest(GlobalConfigHolder.getInstance().getInstallUniqueId() + UUID.randomUUID()).getBytes());
        return nonce;
    }

    /**
     * 获取 IntegrityToken
     */
    private void fetchIntegrityToken(Context context, final CountDownLatch countDownLatch) {

        // The request uses the current nonce field, so buildNonce must already have run in this
        // report.
        IntegrityHelper.requestIntegrityToken(context, nonce, new FirebaseCallback<String>() {
            @Override
            public void onFailed(int code, String msg) {
                // The failure message, not a token, is stored and later sent under integrityToken.
                integrityToken = msg;
                countDownLatch.countDown();
            }

            @Override
            public void onSuccess(String token) {
                LogHelper.i(logTag, "getIntegrityToken token received");
                integrityToken = token;
                countDownLatch.countDown();
            }
        });
    }


    /**
     * 上报时间是否到期
     */
    private boolean isReportDue(Context context) {
        long lastReportTime = getLastReportTime(context);
        long currentTimeMillis = System.currentTimeMillis();
        // Example: a last report at t and a call at t + 11 h gives 39,600,000 < 43,200,000, so the
        // result is false. At exactly t + 12 h it is true. A clock moved backwards gives a
        // negative difference and keeps the result false.
        if ((currentTimeMillis - lastReportTime) >= reportIntervalMillis) {
            return true;
        }
        return false;
    }

    //更新上报时间
    private void saveReportTime(Context context) {
        long currentTimeMillis = System.currentTimeMillis();
        // This writes under the same file and key that getLastReportTime reads, which closes the
        // 12-hour window.
        PrefsHelper.putLong(context, storageName, "LAST_TIME_REPORT_DEVICE_INFORMATION", currentTimeMillis);
    }
}
