/*
 * Builds the posted form of an event and sends it. Each overload ends in the private record, which
 * turns the data map into JSON text; game events instead go to buildEvent with their value and
 * "{}". buildEvent adds the time, device id, game id, package name and game version from
 * GlobalConfigHolder. The static send posts the result to the track url that BaseUrlManager
 * resolves. The handler holds no state but the application context.
 */
package com.lanrato.riversdk.core.monitor.handler;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.callback.JsonCallback;
import com.lanrato.riversdk.core.jobservice.JobServiceManager;
import com.lanrato.riversdk.core.model.GlobalConfigHolder;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.monitor.GameRoleReporter;
import com.lanrato.riversdk.core.net.NetworkClient;
import com.lanrato.riversdk.url.BaseUrlManager;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the handlers that receive tracked events (RiverDataMonitor's handler is
 * TrackEventForwarder). The base records each event and posts it to the server's track path; an
 * event that cannot be sent is kept by JobServiceManager, which sends it again at the next init.
 * Subclasses override the calls they act on and call super to keep the report.
 */
public class TrackEventHandler {
    private static final String TAG = "TrackEventHandler";

    /**
     * Function 8 is the data collection domain of the host table.
     */
    public static final int TRACK_FUNCTION = 8;
    public static final String TRACK_PATH = "sdk/track";

    /**
     * Application context, so the handler does not keep any Activity passed to it alive.
     */
    protected final Context context;

    public TrackEventHandler(Context context) {
        this.context = context.getApplicationContext();
    }

    public void trackEvent(String eventType, String eventName, Map<String, Object> map) {
        record(eventType, eventName, map);
    }

    public void trackGameEvent(String eventType, String eventName, String eventValue) {
        send(context, buildEvent(eventType, eventName, eventValue, "{}"));
    }

    /**
     * The overloads without an event type send an empty one.
     */
    public void trackEvent(String eventName) {
        record("", eventName, null);
    }

    public void trackEvent(String eventType, String eventName) {
        record(eventType, eventName, null);
    }

    public void trackEvent(String eventName, Map<String, Object> map) {
        record("", eventName, map);
    }

    /**
     * Not routed through the overridable overloads, so a subclass sees each event once.
     */
    private void record(String eventType, String eventName, Map<String, Object> map) {
        // A null map becomes "{}"; values go through org.json's JSONObject, so a JSONArray value
        // such as WebOperationTrackManager's list nests as an array.
        String data = map == null ? "{}" : new JSONObject(map).toString();
        send(context, buildEvent(eventType, eventName, "", data));
    }

    /**
     * The fields of one event as they are posted, with the game version the game set. Null values
     * become "".
     */
    private Map<String, String> buildEvent(String eventType, String eventName, String eventValue, String data) {
        Map<String, String> event = new HashMap<>();
        event.put("eventType", valueOf(eventType));
        event.put("eventName", valueOf(eventName));
        event.put("eventValue", valueOf(eventValue));
        event.put("data", data);
        // Client time in milliseconds, taken when the event is built; the map handed to the
        // pending queue after a failure already holds it.
        event.put("time", String.valueOf(System.currentTimeMillis()));
        event.put("deviceId", valueOf(GlobalConfigHolder.getInstance().getDeviceId()));
        // "" when PRODUCTID is not set in the config.
        event.put("gameId", valueOf(GlobalConfigHolder.getInstance().getConfig().getStringData("PRODUCTID", "")));
        event.put("packageName", context.getPackageName());
        // "" until GameRoleReporter's version key is set in the runtime data.
        event.put("gameVersion", GlobalConfigHolder.getInstance().getRuntimeData().getStringData(GameRoleReporter.GAME_VERSION_KEY, ""));
        return event;
    }

    /**
     * Posts one event (NetworkClient sends it off the caller's thread). Only a transport error
     * hands the event to JobServiceManager to be sent later; a reply other than result 1 is
     * logged and the event dropped.
     */
    public static void send(final Context context, final Map<String, String> event) {
        LogHelper.d(TAG, "track " + event.get("eventType") + "/" + event.get("eventName") + " " + event.get("data"));
        String url = BaseUrlManager.getInstance().getUrl(TRACK_FUNCTION, TRACK_PATH);
        NetworkClient.getInstance().request(context, url, RequestEntity.obtain(event), new JsonCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject result) {
                // Result 1 is success; a refused or missing result is only logged and the event is
                // not queued again.
                if (result == null || result.optInt("result") != 1) {
                    LogHelper.w(TAG, "track event refused: " + result);
                }
            }

            @Override
            public void callbackError(String msg) {
                LogHelper.w(TAG, "track event not sent: " + msg);
                // The same map is queued, so its original time and fields are sent again later.
                JobServiceManager.getInstance().addPendingEvent(context, event);
            }
        });
    }

    private static String valueOf(String value) {
        return value == null ? "" : value;
    }
}
