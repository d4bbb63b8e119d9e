/*
 * Event handler that sends each tracking call to the base TrackEventHandler and then, in every
 * case, passes the event type, name and value to ChunkManager with itself as the listener. As a
 * TriggerListener it forwards trigger starts to TcaManager. handleTrigger posts review, page-event
 * and in-app message notifications to the main thread. Trigger completion is ignored.
 */
package com.lanrato.riversdk.tracking;

import android.app.Activity;
import android.content.Context;

import com.lanrato.riversdk.chunk.ChunkManager;
import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.monitor.handler.TrackEventHandler;
import com.lanrato.riversdk.core.review.GameReviewManager;
import com.lanrato.riversdk.core.tca.TcaManager;
import com.lanrato.riversdk.core.tca.actions.impl.ShowPurchaseMsgsAction;
import com.lanrato.riversdk.core.tca.model.Trigger;
import com.lanrato.riversdk.page.PageEventManager;
import com.lanrato.riversdk.trigger.TriggerListener;

import java.util.Map;

public class TrackEventForwarder extends TrackEventHandler implements TriggerListener{

    /**
     * Always true here and never changed in this class, so the super calls always run.
     */
    private boolean trackingEnabled = true;

    private void dispatchEvent(String eventType, String eventName, String eventValue) {
        // Passes this forwarder along, so ChunkManager gets the object that carries the
        // TriggerListener methods.
        ChunkManager.getInstance().handleEvent(eventType, eventName, eventValue,this);
    }

    public TrackEventForwarder(Context context) {
        super(context);
    }

    @Override
    public void onTriggerStarted(Trigger trigger) {
        TcaManager.getInstance().onTriggerStarted(trigger);
    }

    @Override
    public void handleTrigger(String triggerType, String eventName, String eventValue) {
        // The three notifications run later on the main thread with the activity that is current
        // at that moment. This happens even if handleTrigger was called on another thread.
        TaskExecutor.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Activity activity = RiverSDKApplicationProxy.getCurrentActivity();
                String name = eventName;
                // "finish_add_server" is renamed to "add_server" for the review and page managers.
                // The message action below still gets the original eventName.
                if ("finish_add_server".equals(eventName)) {
                    name = "add_server";
                }
                // 通知应用商店服务
                GameReviewManager.getInstance().checkShowReviewDialog(activity, name, eventValue);
                // 页面事件通知
                PageEventManager.getInstance().onPageEvent(activity, name);
                // 展示轻量化消息盒子
                ShowPurchaseMsgsAction.INSTANCE.showInAppMessages(activity,triggerType,eventName);
            }
        });
    }

    @Override
    public void onTriggerCompleted(Trigger trigger) {

    }

    @Override
    public void trackEvent(String eventType, String eventName, Map<String, Object> map) {
        if (trackingEnabled) {
            super.trackEvent(eventType, eventName, map);
        }
        // The value comes from the map's "eventValue" entry, converted with String.valueOf, so a
        // number 5 becomes "5". A missing map or entry gives "".
        String eventValue = "";
        if (map != null) {
            Object value = map.get("eventValue");
            if (value != null) {
                eventValue = String.valueOf(value);
            }
        }
        dispatchEvent(eventType, eventName, eventValue);
    }

    @Override
    public void trackGameEvent(String eventType, String eventName, String eventValue) {
        if (trackingEnabled) {
            super.trackGameEvent(eventType, eventName, eventValue);
        }
        dispatchEvent(eventType, eventName, eventValue);
    }

    @Override
    public void trackEvent(String eventName) {
        if (trackingEnabled) {
            super.trackEvent(eventName);
        }
        // Events without a type or value are dispatched with "" for both, never null.
        dispatchEvent("", eventName, "");
    }

    @Override
    public void trackEvent(String eventType, String eventName) {
        if (trackingEnabled) {
            super.trackEvent(eventType, eventName);
        }
        dispatchEvent(eventType, eventName, "");
    }

    @Override
    public void trackEvent(String eventName, Map<String, Object> map) {
        if (trackingEnabled) {
            super.trackEvent(eventName, map);
        }
        String eventValue = "";
        if (map != null) {
            Object value = map.get("eventValue");
            if (value != null) {
                eventValue = String.valueOf(value);
            }
        }
        // Same value extraction as the typed overload, with an empty event type.
        dispatchEvent("", eventName, eventValue);
    }
}
