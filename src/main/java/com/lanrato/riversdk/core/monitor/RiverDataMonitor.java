/*
 * Turns SDK happenings (init, login, bind, purchase, share, invite, clicks, failed requests) into
 * events made of a type, a name and a string-keyed data map. Each event goes to one lazily made
 * TrackEventHandler. Every public tracker ends in record, or in handler.trackGameEvent for game
 * events, and events are dropped while the SDK has no context. Model objects are flattened to maps
 * through Gson. View clicks are filtered by the ignore list and, while a web page is recording,
 * diverted to WebOperationTrackManager; failed requests are filtered by the registered
 * interceptors.
 */
package com.lanrato.riversdk.core.monitor;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.model.RoleData;
import com.lanrato.riversdk.core.monitor.handler.TrackEventHandler;
import com.lanrato.riversdk.core.monitor.interceptor.TrackNetworkInterceptor;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.share.SocialType;
import com.lanrato.riversdk.tracking.TrackEventForwarder;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Records the SDK's tracking events. Each event goes to one TrackEventForwarder, which posts it to
 * the server and hands it to ChunkManager for the configured triggers.
 */
public class RiverDataMonitor {
    private static final String TAG = "RiverDataMonitor";

    /**
     * Event type of the events the SDK records itself; game events carry the game's type.
     */
    public static final String SDK_EVENT_TYPE = "sdk";

    private static volatile RiverDataMonitor instance;

    /**
     * Created once by getHandler and read only under its lock.
     */
    private TrackEventHandler eventHandler;
    /**
     * Class names of SDK screens and dialogs left out of UI tracking.
     */
    private final Set<String> ignoreUIShowList = new HashSet<>();
    /**
     * Copy-on-write, so trackNetErrorEvent can iterate while another thread registers an
     * interceptor without a ConcurrentModificationException.
     */
    private final List<TrackNetworkInterceptor> networkInterceptors = new CopyOnWriteArrayList<>();

    public static RiverDataMonitor getInstance() {
        if (instance == null) {
            synchronized (RiverDataMonitor.class) {
                if (instance == null) {
                    instance = new RiverDataMonitor();
                }
            }
        }
        return instance;
    }

    /**
     * The handler is made on first use with the application context; before the SDK has a
     * context there is none and events are dropped with a log line.
     */
    private synchronized TrackEventHandler getHandler() {
        if (eventHandler == null) {
            Context context = RiverSDKApplicationProxy.getContext();
            if (context == null) {
                return null;
            }
            // Made only once a context exists; a null context returns null without caching
            // anything, so the next event tries again.
            eventHandler = new TrackEventForwarder(context);
        }
        return eventHandler;
    }

    /**
     * Shared end point of the SDK trackers; here eventType comes first, while the public
     * trackEvent takes the name first.
     */
    private void record(String eventType, String eventName, Map<String, Object> data) {
        TrackEventHandler handler = getHandler();
        if (handler == null) {
            LogHelper.w(TAG, "no context yet, event dropped: " + eventName);
            return;
        }
        handler.trackEvent(eventType, eventName, data);
    }

    /**
     * Returns a fresh mutable map, so callers such as trackInvite can add further keys.
     */
    private Map<String, Object> single(String key, Object value) {
        Map<String, Object> data = new HashMap<>();
        data.put(key, value);
        return data;
    }

    /**
     * The fields of a model object (PurchaseInfo, RoleData) as a map.
     */
    private Map<String, Object> fieldsOf(Object model) {
        Map<String, Object> data = new HashMap<>();
        if (model == null) {
            return data;
        }
        // Primitives become their string form and anything else its JSON text: a price of 0.99
        // gives "0.99", and a list field gives text such as ["a","b"].
        JsonObject json = new Gson().toJsonTree(model).getAsJsonObject();
        for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
            JsonElement value = entry.getValue();
            data.put(entry.getKey(), value.isJsonPrimitive() ? value.getAsString() : value.toString());
        }
        return data;
    }

    public void trackSDKInit() {
        // Null data, which the base handler sends as "{}".
        record(SDK_EVENT_TYPE, "sdk_init", null);
    }

    public void trackCallLogin(String type) {
        record(SDK_EVENT_TYPE, "call_login", single("type", type));
    }

    public void trackCallBind(String type) {
        record(SDK_EVENT_TYPE, "call_bind", single("type", type));
    }

    public void trackLoginSuccess(Map<String, Object> params) {
        record(SDK_EVENT_TYPE, "login_success", params);
    }

    public void trackLoginCallback(Map<String, Object> params) {
        record(SDK_EVENT_TYPE, "login_callback", params);
    }

    public void trackBindCallback(Map<String, Object> params) {
        record(SDK_EVENT_TYPE, "bind_callback", params);
    }

    /**
     * @param status the login step, e.g. "login_start", "show_privacy_dialog"
     */
    public void trackLoginStatus(String status, Map<String, Object> params) {
        // Copies the caller's map so adding "status" never changes it; a "status" key already in
        // params is overwritten by the step.
        Map<String, Object> data = params == null ? new HashMap<String, Object>() : new HashMap<>(params);
        data.put("status", status);
        record(SDK_EVENT_TYPE, "login_status", data);
    }

    public void trackCallPurchase(PurchaseInfo purchaseInfo) {
        record(SDK_EVENT_TYPE, "call_purchase", fieldsOf(purchaseInfo));
    }

    public void trackPurchaseSuccess(PurchaseInfo purchaseInfo) {
        record(SDK_EVENT_TYPE, "purchase_success", fieldsOf(purchaseInfo));
    }

    /**
     * @param status "0" when the invite starts, "1" when it succeeded
     */
    public void trackInvite(SocialType type, String status) {
        // String.valueOf turns a null type into the text "null" instead of throwing.
        Map<String, Object> data = single("socialType", String.valueOf(type));
        data.put("status", status);
        record(SDK_EVENT_TYPE, "invite", data);
    }

    /**
     * @param status "0" when the share starts, "1" when it succeeded
     */
    public void trackShare(SocialType type, String status) {
        Map<String, Object> data = single("socialType", String.valueOf(type));
        data.put("status", status);
        record(SDK_EVENT_TYPE, "share", data);
    }

    /**
     * The role entered a server; triggers configured on "finish_add_server" fire on this event.
     */
    public void trackAddServer(RoleData roleData) {
        record(SDK_EVENT_TYPE, "finish_add_server", fieldsOf(roleData));
    }

    /**
     * @param action what was done with the user center, e.g. "open"
     */
    public void trackUserCenter(String action) {
        record(SDK_EVENT_TYPE, "user_center", single("action", action));
    }

    public void trackOperationEvent(String eventName, Map<String, Object> params) {
        // Operation events carry their own "operation" type, not SDK_EVENT_TYPE.
        record("operation", eventName, params);
    }

    /**
     * A game event (the game's own type, name and value), also matched against the triggers.
     */
    public void trackGameEvent(String eventType, String eventName, String eventValue) {
        TrackEventHandler handler = getHandler();
        if (handler == null) {
            LogHelper.w(TAG, "no context yet, game event dropped: " + eventName);
            return;
        }
        // Goes to the handler's trackGameEvent, which keeps the value as eventValue and sends
        // empty data, instead of through record.
        handler.trackGameEvent(eventType, eventName, eventValue);
    }

    /**
     * @param eventName event name, e.g. "custom_sdk_statistics"
     * @param type      what the event is about, e.g. "host", "integrity"
     */
    public void trackEvent(String eventName, String type, Map<String, Object> data) {
        // The second argument becomes the event type: trackEvent("custom_sdk_func", "license",
        // data) records type "license" with name "custom_sdk_func".
        record(type, eventName, data);
    }

    /**
     * A failed request. Left out when a registered TrackNetworkInterceptor intercepts the key.
     *
     * @param key   the request's name or url
     * @param extra anything the caller adds
     */
    public void trackNetErrorEvent(String eventName, String key, String extra, String error) {
        // The first interceptor that claims the key stops the event; with none registered, every
        // failure is recorded under type "net".
        for (TrackNetworkInterceptor interceptor : networkInterceptors) {
            if (interceptor.intercept(key)) {
                LogHelper.d(TAG, "net error not tracked, intercepted: " + key);
                return;
            }
        }
        Map<String, Object> data = single("key", key);
        data.put("extra", extra);
        data.put("error", error);
        record("net", eventName, data);
    }

    /**
     * A click on a view of an SDK screen or dialog. Clicks on a web content view while it is open
     * are kept by WebOperationTrackManager and reported when it closes.
     */
    public void trackViewClick(Object source, View view) {
        if (source == null || view == null) {
            return;
        }
        // The page is the source's runtime class name, the same form the ignore list holds, so a
        // listed screen or dialog is skipped.
        String page = source.getClass().getName();
        if (isIgnoredUI(page)) {
            return;
        }
        Map<String, Object> data = single("page", page);
        data.put("view", viewName(view));
        // Only a View source is diverted; a click whose source is not a View is recorded at once
        // even while a web page is recording.
        if (source instanceof View && WebOperationTrackManager.getInstance().isRecording()) {
            WebOperationTrackManager.getInstance().addOperation(data);
            return;
        }
        record(SDK_EVENT_TYPE, "view_click", data);
    }

    /**
     * The view's resource entry name, or its class name when it has no id.
     */
    private String viewName(View view) {
        // Resolves the id to its resource entry name; an id with no resource entry falls back to
        // the number as text.
        if (view.getId() != View.NO_ID) {
            try {
                return view.getResources().getResourceEntryName(view.getId());
            } catch (Resources.NotFoundException e) {
                return String.valueOf(view.getId());
            }
        }
        return view.getClass().getSimpleName();
    }

    /**
     * Adds to the list and never replaces it; a null set is ignored.
     */
    public void addIgoreUIShowList(Set<String> classNames) {
        if (classNames == null) {
            return;
        }
        // Writers and readers both lock the set itself, since a HashSet has no locking of its own.
        synchronized (ignoreUIShowList) {
            ignoreUIShowList.addAll(classNames);
        }
    }

    private boolean isIgnoredUI(String className) {
        synchronized (ignoreUIShowList) {
            return ignoreUIShowList.contains(className);
        }
    }

    /**
     * A null interceptor is ignored, so the loop in trackNetErrorEvent never meets one.
     */
    public void addTrackNetworkInterceptor(TrackNetworkInterceptor interceptor) {
        if (interceptor != null) {
            networkInterceptors.add(interceptor);
        }
    }
}
