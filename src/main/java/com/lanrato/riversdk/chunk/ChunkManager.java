/*
 * Keeps the current stage and trigger list in a process-wide singleton and dispatches tracked
 * events against them. init sets the stage, replaces the trigger list and sets the fallback
 * listener. handleEvent walks the list and, for every matching trigger, calls the listener's three
 * methods in order. The list is copy-on-write, so init may run while an event is being matched.
 */
package com.lanrato.riversdk.chunk;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.tca.model.Trigger;
import com.lanrato.riversdk.trigger.TriggerListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Matches tracked events against the configured TCA triggers. Each configured trigger whose event
 * it is, and whose stage (triggerPosition) has been reached, fires: the listener gets
 * onTriggerStarted, handleTrigger with the event, then onTriggerCompleted. Events no trigger
 * names are dropped.
 */
public class ChunkManager {
    private static final String TAG = "ChunkManager";

    private static volatile ChunkManager instance;

    private Context appContext;
    /**
     * The stage and listener are volatile, so a call to init on one thread is seen by handleEvent
     * on another without locking.
     */
    private volatile int stage;
    private final List<Trigger> triggers = new CopyOnWriteArrayList<>();
    private volatile TriggerListener defaultListener;

    private ChunkManager() {
    }

    public static ChunkManager getInstance() {
        if (instance == null) {
            synchronized (ChunkManager.class) {
                if (instance == null) {
                    instance = new ChunkManager();
                }
            }
        }
        return instance;
    }

    /**
     * Sets the current stage (1 before login, 2 after entering a server), the triggers to match
     * and the listener used when handleEvent gets none. Calling it again replaces all three, but
     * null triggers keep the ones set (init's own call must not drop a config that came first).
     */
    public void init(Context context, int stage, List<Trigger> triggers, TriggerListener defaultListener) {
        if (context != null) {
            this.appContext = context.getApplicationContext();
        }
        this.stage = stage;
        if (triggers != null) {
            this.triggers.clear();
            this.triggers.addAll(triggers);
        }
        // Unlike the triggers, the listener is always replaced, so passing null clears the
        // fallback.
        this.defaultListener = defaultListener;
        LogHelper.d(TAG, "init stage=" + stage + " triggers=" + this.triggers.size());
    }

    /**
     * Empty eventType or eventValue in a trigger matches any event type or value. A null listener
     * falls back to the one given to init; with neither the event is dropped.
     */
    public void handleEvent(String eventType, String eventName, String eventValue, TriggerListener listener) {
        TriggerListener target = listener != null ? listener : defaultListener;
        if (target == null) {
            return;
        }
        // Iterates a snapshot: a listener that calls init again does not change this event's set.
        for (Trigger trigger : triggers) {
            // A trigger fires when its triggerPosition is at most the current stage: at stage 2,
            // triggers at 1 and 2 match; at stage 1, only those at 1 match. A null eventName
            // matches nothing, and one event can fire several triggers in list order.
            if (trigger.getTriggerPosition() <= stage
                    && eventName != null && eventName.equals(trigger.getEventName())
                    && (isEmpty(trigger.getEventType()) || trigger.getEventType().equals(eventType))
                    && (isEmpty(trigger.getEventValue()) || trigger.getEventValue().equals(eventValue))) {
                // For each trigger the listener sees started, then the event, then completed; an
                // exception thrown by the listener stops the remaining triggers for this event.
                target.onTriggerStarted(trigger);
                target.handleTrigger(eventType, eventName, eventValue);
                target.onTriggerCompleted(trigger);
            }
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
