/*
 * Keeps the latest conversion data in memory and in the RIVERSDK_ATTRIBUTION_SP_STORAGE
 * preferences, and pairs it with the ad channel data callback. Whichever of handleConversion and
 * setChannelDataCallback runs second finds the other half already in the fields and delivers. Each
 * later conversion delivers again. Both fields are read and written under the instance lock, while
 * storing, tracking and delivery happen outside it.
 */
package com.lanrato.riversdk.conversion;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Handles the install's conversion data: keeps it (it is the game's ad channel data), tracks it,
 * and gives it to the game's ad channel data callback.
 */
public class ConversionHandler {
    private static final String TAG = "ConversionHandler";
    private static final String STORAGE_NAME = "RIVERSDK_ATTRIBUTION_SP_STORAGE";
    private static final String KEY_CONVERSION_DATA = "CONVERSION_DATA";

    private static volatile ConversionHandler instance;

    /**
     * Only the callback set last is kept; setting another one replaces it.
     */
    private SDKCallback channelDataCallback;
    /**
     * null until data arrives or is loaded from storage, and otherwise always a private copy.
     */
    private Map<String, String> conversionData;

    public static ConversionHandler getInstance() {
        if (instance == null) {
            synchronized (ConversionHandler.class) {
                if (instance == null) {
                    instance = new ConversionHandler();
                }
            }
        }
        return instance;
    }

    public void handleConversion(Context context, Map<String, String> data) {
        SDKCallback callback;
        synchronized (this) {
            // Copied so later changes to the caller's map cannot reach the kept data; the callback
            // is taken under the same lock so it is paired with this data.
            conversionData = new HashMap<>(data);
            callback = channelDataCallback;
        }
        // Stored as a JSON object of string values, the form readStored parses back.
        context.getSharedPreferences(STORAGE_NAME, Context.MODE_PRIVATE).edit()
                .putString(KEY_CONVERSION_DATA, new JSONObject(data).toString()).apply();
        // Tracked on every call, so repeated conversions give repeated events.
        RiverDataMonitor.getInstance().trackEvent("custom_sdk_func", "conversion", new HashMap<String, Object>(data));
        deliver(callback, data);
    }

    /**
     * Sets the game's ad channel data callback (sqSDKSetAdChannelDataCallback). It gets code 1 and
     * the conversion data: now when this install's data is known (from this run or stored by an
     * earlier one), otherwise when it arrives.
     */
    public void setChannelDataCallback(Context context, SDKCallback callback) {
        Map<String, String> data;
        synchronized (this) {
            channelDataCallback = callback;
            // Storage is read only when this run has no data yet, so data from handleConversion
            // always takes precedence over the stored copy.
            if (conversionData == null) {
                conversionData = readStored(context);
            }
            data = conversionData;
        }
        // Delivery happens after the lock is released, so the callback can call back into this
        // class without waiting on the lock.
        deliver(callback, data);
    }

    private void deliver(final SDKCallback callback, Map<String, String> data) {
        // If either half is missing there is nothing to deliver yet; the other method delivers
        // once it supplies that half.
        if (callback == null || data == null) {
            return;
        }
        // Each delivery gets its own copy, so the game may change the map freely.
        final Map<String, String> result = new HashMap<>(data);
        TaskExecutor.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                callback.onResult(1, result);
            }
        });
    }

    private Map<String, String> readStored(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(STORAGE_NAME, Context.MODE_PRIVATE);
        String stored = prefs.getString(KEY_CONVERSION_DATA, null);
        if (stored == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(stored);
            Map<String, String> data = new HashMap<>();
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // optString returns every value as text, so the map holds only strings.
                data.put(key, json.optString(key));
            }
            return data;
        } catch (JSONException e) {
            LogHelper.w(TAG, e);
            return null;
        }
    }
}
