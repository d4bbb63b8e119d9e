/*
 * Runs install attribution. start reads the attribution id and then registers a listener with
 * InstallAttributionService. On success, the conversion data is posted to the server unless an
 * earlier post was accepted, and the data is stored; on failure, the error is stored instead.
 * Either outcome reaches the conversion callback whether that callback was set before or after the
 * outcome arrived.
 */
package com.lanrato.riversdk.attribution;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.callback.JsonCallback;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.model.GlobalConfigHolder;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.net.NetworkClient;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import standin.attribution.InstallAttributionService;

/**
 * Starts the attribution service, posts the install info to the server once per install, and
 * hands the conversion data to the conversion callback (also when the callback is set after the
 * data arrived).
 */
public class ConversionDataManager {
    private static final String TAG = "ConversionDataManager";
    private static final String STORAGE_NAME = "RIVERSDK_ATTRIBUTION_SP_STORAGE";
    private static final String KEY_INSTALL_INFO_SENT = "INSTALL_INFO_SENT";

    private static volatile ConversionDataManager instance;

    /**
     * These three fields are only read and written together under the instance lock, so a callback
     * set while a result arrives gets that result through exactly one of the two delivery paths.
     */
    private ResultCallback<Map<String, String>> conversionCallback;
    private Map<String, String> conversionData;
    private String conversionError;

    public static ConversionDataManager getInstance() {
        if (instance == null) {
            synchronized (ConversionDataManager.class) {
                if (instance == null) {
                    instance = new ConversionDataManager();
                }
            }
        }
        return instance;
    }

    /**
     * Starts attribution: reads the afid, then asks for the conversion data.
     *
     * @param installInfoUrl where the install info is posted
     */
    public void start(Context context, final String installInfoUrl) {
        final Context appContext = context.getApplicationContext();
        // The afid is read before attribution starts, so postInstallInfo finds it set when
        // conversion data arrives.
        AfIdProvider.getInstance().init(appContext);
        InstallAttributionService.start(appContext, new InstallAttributionService.ConversionListener() {
            @Override
            public void onConversionDataSuccess(Map<String, String> data) {
                LogHelper.d(TAG, "conversion data: " + data);
                // Only the success path posts install info; a failure is stored and delivered
                // without any server call.
                postInstallInfo(appContext, installInfoUrl, data);
                onConversion(data, null);
            }

            @Override
            public void onConversionDataFail(String error) {
                LogHelper.w(TAG, "conversion data failed: " + error);
                onConversion(null, error);
            }
        });
    }

    public void setConversionCallback(ResultCallback<Map<String, String>> callback) {
        Map<String, String> data;
        String error;
        synchronized (this) {
            conversionCallback = callback;
            data = conversionData;
            error = conversionError;
        }
        // Delivery runs outside the lock, so the lock is not held while the caller's code runs; a
        // newly set callback at once gets the last stored result, if there is one.
        deliver(callback, data, error);
    }

    private void onConversion(Map<String, String> data, String error) {
        ResultCallback<Map<String, String>> callback;
        synchronized (this) {
            // Each result replaces the previous one: a success clears any stored error, and a
            // failure clears any stored data.
            conversionData = data;
            conversionError = error;
            callback = conversionCallback;
        }
        deliver(callback, data, error);
    }

    private void deliver(ResultCallback<Map<String, String>> callback, Map<String, String> data, String error) {
        if (callback == null) {
            return;
        }
        if (data != null) {
            // The callback gets a copy, so its changes do not alter the stored map; data wins over
            // error, and with neither stored nothing is called.
            callback.onSuccess(1, new HashMap<>(data));
        } else if (error != null) {
            callback.onFailure(0, error);
        }
    }

    /**
     * Posts afid, device, game and the conversion data to installInfoUrl until the server has
     * accepted it once (result 1).
     */
    private void postInstallInfo(Context context, String installInfoUrl, Map<String, String> data) {
        final SharedPreferences prefs = context.getSharedPreferences(STORAGE_NAME, Context.MODE_PRIVATE);
        // The flag is only set after the server answers with result 1, so a refused or failed post
        // is tried again the next time conversion data arrives.
        if (prefs.getBoolean(KEY_INSTALL_INFO_SENT, false)) {
            return;
        }
        // Conversion data goes in first, so the afid, deviceId, gameId, gameCode and packageName
        // entries override any keys of the same name in it.
        Map<String, String> params = new HashMap<>(data);
        params.put("afid", AfIdProvider.getInstance().getAfId());
        params.put("deviceId", String.valueOf(GlobalConfigHolder.getInstance().getDeviceId()));
        params.put("gameId", GlobalConfigHolder.getInstance().getConfig().getStringData("PRODUCTID", ""));
        params.put("gameCode", GlobalConfigHolder.getInstance().getConfig().getStringData("GAMECODE", ""));
        params.put("packageName", context.getPackageName());
        NetworkClient.getInstance().request(context, installInfoUrl, RequestEntity.obtain(params), new JsonCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject result) {
                if (result != null && result.optInt("result") == 1) {
                    prefs.edit().putBoolean(KEY_INSTALL_INFO_SENT, true).apply();
                    LogHelper.i(TAG, "install info sent");
                } else {
                    LogHelper.w(TAG, "install info refused: " + result);
                }
            }

            @Override
            public void callbackError(String msg) {
                LogHelper.w(TAG, "install info not sent: " + msg);
            }
        });
    }
}
