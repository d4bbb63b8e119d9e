/*
 * Persists tracking events that failed to send and replays them. addPendingEvent appends one event
 * to a JSON array string in preferences and trims the array to the newest MAX_PENDING. init takes
 * the whole array out on a TaskExecutor task and hands each entry, turned back into a string map,
 * to TrackEventHandler.send. Both store accessors are synchronized on the singleton, so an append
 * and a take cannot interleave.
 */
package com.lanrato.riversdk.core.jobservice;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.core.monitor.handler.TrackEventHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Keeps the tracking events that could not be sent, in preferences, and sends them again when
 * init runs.
 */
public class JobServiceManager {
    private static final String TAG = "JobServiceManager";
    private static final String STORAGE_NAME = "RIVERSDK_TRACK_SP_STORAGE";
    private static final String KEY_PENDING = "PENDING_EVENTS";
    /**
     * At most this many events are kept; the oldest go first.
     */
    private static final int MAX_PENDING = 100;

    /**
     * Created lazily with double-checked locking; volatile makes the fully built instance visible
     * to other threads.
     */
    private static volatile JobServiceManager instance;

    public static JobServiceManager getInstance() {
        if (instance == null) {
            synchronized (JobServiceManager.class) {
                if (instance == null) {
                    instance = new JobServiceManager();
                }
            }
        }
        return instance;
    }

    /**
     * Scans the stored events on a background thread and sends each again. The store is
     * emptied first; an event whose send fails again is stored again.
     */
    public void init(Context context) {
        final Context appContext = context.getApplicationContext();
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // The store is cleared before the loop, so any event stored again while sending
                // starts a fresh array and is not read a second time in this run.
                JSONArray pending = takePending(appContext);
                LogHelper.d(TAG, "pending track events: " + pending.length());
                for (int i = 0; i < pending.length(); i++) {
                    JSONObject item = pending.optJSONObject(i);
                    // Entries that are not JSON objects are skipped.
                    if (item != null) {
                        TrackEventHandler.send(appContext, toMap(item));
                    }
                }
            }
        });
    }

    public synchronized void addPendingEvent(Context context, Map<String, String> event) {
        SharedPreferences prefs = prefs(context);
        JSONArray pending = read(prefs);
        pending.put(new JSONObject(event));
        JSONArray kept = new JSONArray();
        // Keeps only the last MAX_PENDING entries: with 100 stored, adding one gives 101, and the
        // copy starts at index 1, dropping the oldest.
        for (int i = Math.max(0, pending.length() - MAX_PENDING); i < pending.length(); i++) {
            kept.put(pending.opt(i));
        }
        // apply() writes to disk asynchronously but updates the in-memory preferences at once, so
        // the next read sees the new array.
        prefs.edit().putString(KEY_PENDING, kept.toString()).apply();
    }

    private synchronized JSONArray takePending(Context context) {
        SharedPreferences prefs = prefs(context);
        JSONArray pending = read(prefs);
        prefs.edit().remove(KEY_PENDING).apply();
        return pending;
    }

    private SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(STORAGE_NAME, Context.MODE_PRIVATE);
    }

    private JSONArray read(SharedPreferences prefs) {
        try {
            return new JSONArray(prefs.getString(KEY_PENDING, "[]"));
        } catch (JSONException e) {
            LogHelper.w(TAG, e);
            return new JSONArray();
        }
    }

    private Map<String, String> toMap(JSONObject item) {
        Map<String, String> event = new HashMap<>();
        Iterator<String> keys = item.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // optString turns numbers and nested values into text, so the map holds strings only.
            event.put(key, item.optString(key));
        }
        return event;
    }
}
