/*
 * Callback contract for the stages of a trigger: start, handling of a raw event, and completion.
 */
package com.lanrato.riversdk.trigger;

import com.lanrato.riversdk.core.tca.model.Trigger;

public interface TriggerListener {

    void onTriggerStarted(Trigger trigger);

    void handleTrigger(String triggerType, String eventName, String eventValue);

    void onTriggerCompleted(Trigger trigger);

}
