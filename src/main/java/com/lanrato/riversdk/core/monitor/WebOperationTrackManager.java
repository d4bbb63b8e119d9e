/*
 * Buffers click records from an open SDK web page in SharedPreferences as a JSON array, each
 * stamped with a time. It sends them as one "web_operation" event of type "web", together with the
 * stored base url. setSDKBaseUrl turns recording on, RiverDataMonitor.trackViewClick checks
 * isRecording and calls addOperation, and reportOperations turns recording off and flushes. The
 * array lives in preferences while the flag lives only in memory, so records outlast a process and
 * reportExistedOperations can flush them on a later run.
 */
package com.lanrato.riversdk.core.monitor;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the operations (clicks) made on an SDK web page while it is open, in preferences, and
 * reports them as one event when the page closes. Operations left by a session that ended with
 * the page open are reported at the next init.
 */
public class WebOperationTrackManager {
    private static final String TAG = "WebOperationTrackManager";
    private static final String STORAGE_NAME = "RIVERSDK_WEB_OPERATION_SP_STORAGE";
    private static final String KEY_OPERATIONS = "OPERATIONS";
    private static final String KEY_BASE_URL = "SDK_BASE_URL";

    private static volatile WebOperationTrackManager instance;

    /**
     * True from setSDKBaseUrl (a web page was opened) until reportOperations (it closed).
     */
    private volatile boolean recording = false;

    public static WebOperationTrackManager getInstance() {
        if (instance == null) {
            synchronized (WebOperationTrackManager.class) {
                if (instance == null) {
                    instance = new WebOperationTrackManager();
                }
            }
        }
        return instance;
    }

    private SharedPreferences prefs() {
        Context context = RiverSDKApplicationProxy.getContext();
        return context == null ? null : context.getSharedPreferences(STORAGE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Called when an SDK web page is created; its operations are recorded from now on.
     *
     * @param baseUrl the SDK base url the page belongs to, sent with the operations
     */
    public void setSDKBaseUrl(String baseUrl) {
        // Without a context the url is not stored, yet recording still turns on; addOperation then
        // returns without storing anything.
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            prefs.edit().putString(KEY_BASE_URL, baseUrl).apply();
        }
        recording = true;
    }

    public boolean isRecording() {
        return recording;
    }

    /**
     * Synchronized with reportExistedOperations because each call reads, appends to and rewrites
     * the whole array; without the lock two adds could read the same array and one record would be
     * lost.
     */
    public synchronized void addOperation(Map<String, Object> operation) {
        SharedPreferences prefs = prefs();
        if (prefs == null) {
            return;
        }
        JSONArray operations = readOperations(prefs);
        JSONObject item = new JSONObject(operation);
        try {
            item.put("time", System.currentTimeMillis());
        } catch (JSONException e) {
            LogHelper.w(TAG, e);
        }
        // A stored array of one click plus this one is written back as a two-element array.
        operations.put(item);
        prefs.edit().putString(KEY_OPERATIONS, operations.toString()).apply();
    }

    /**
     * Called when the web page closes: stops recording and reports what it recorded.
     */
    public void reportOperations() {
        // Cleared before the flush, so clicks that arrive meanwhile become ordinary view_click
        // events instead of landing in the store being emptied.
        recording = false;
        reportExistedOperations();
    }

    /**
     * Reports every stored operation as one "web_operation" event, then clears the store.
     */
    public synchronized void reportExistedOperations() {
        SharedPreferences prefs = prefs();
        if (prefs == null) {
            return;
        }
        JSONArray operations = readOperations(prefs);
        if (operations.length() == 0) {
            return;
        }
        Map<String, Object> data = new HashMap<>();
        // The base url is not removed with the operations; it stays until the next setSDKBaseUrl,
        // and is "" when none was stored.
        data.put("baseUrl", prefs.getString(KEY_BASE_URL, ""));
        data.put("operations", operations);
        // Removed before tracking, so a second call finds the store empty and does not report the
        // same operations again.
        prefs.edit().remove(KEY_OPERATIONS).apply();
        LogHelper.d(TAG, "report " + operations.length() + " web operations");
        RiverDataMonitor.getInstance().trackEvent("web_operation", "web", data);
    }

    private JSONArray readOperations(SharedPreferences prefs) {
        try {
            // A corrupt stored value is read as empty, and the next addOperation overwrites it.
            return new JSONArray(prefs.getString(KEY_OPERATIONS, "[]"));
        } catch (JSONException e) {
            LogHelper.w(TAG, e);
            return new JSONArray();
        }
    }
}
