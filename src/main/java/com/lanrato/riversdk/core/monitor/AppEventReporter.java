/*
 * Sends one game event to an external event service, then records the same event through
 * RiverDataMonitor, tagged with the service name. A failed send is only logged, and the
 * RiverDataMonitor track runs either way.
 */
package com.lanrato.riversdk.core.monitor;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;

import java.util.HashMap;
import java.util.Map;

import standin.firebase.FirebaseService;
import standin.social.SocialNetwork;

/**
 * Logs the game's events to the Facebook and Google (Firebase Analytics) event services, and
 * tracks each one as an SDK event of type "facebook" or "google".
 */
public class AppEventReporter {
    private static final String TAG = "AppEventReporter";

    /**
     * @param content sent as the event's fb_content parameter
     */
    public static void reportFacebookEvent(Context context, String eventName, double valueToSum, String content) {
        Map<String, String> params = new HashMap<>();
        // A null content is sent as "", so the parameter map holds no null.
        params.put("fb_content", content == null ? "" : content);
        try {
            int number = SocialNetwork.of("facebook").logEvent(eventName, valueToSum, params);
            LogHelper.d(TAG, "facebook event " + eventName + " logged as " + number);
        } catch (IllegalStateException e) {
            LogHelper.w(TAG, "facebook event " + eventName + " not logged: " + e.getMessage());
        }
        // The tracked data is a copy of the sent parameters plus valueToSum, for example
        // {fb_content="lvl", valueToSum=1.5}.
        Map<String, Object> data = new HashMap<String, Object>(params);
        data.put("valueToSum", valueToSum);
        RiverDataMonitor.getInstance().trackEvent(eventName, "facebook", data);
    }

    /**
     * @param value sent as the event's "value" parameter
     */
    public static void reportGoogleEvent(Context context, String eventName, String value) {
        Map<String, String> params = new HashMap<>();
        params.put("value", value == null ? "" : value);
        // A false return leads only to a warning; the event is tracked anyway.
        if (!FirebaseService.logEvent(context.getApplicationContext(), eventName, params)) {
            LogHelper.w(TAG, "google event name refused: " + eventName);
        }
        RiverDataMonitor.getInstance().trackEvent(eventName, "google", new HashMap<String, Object>(params));
    }
}
