/*
 * Mutable bean that Gson fills from the "tca" JSON in TcaManager. It is matched by action name
 * when it fires and compared by all six fields.
 */
package com.lanrato.riversdk.core.tca.model;

import java.util.Objects;

/**
 * One TCA trigger from the server config: the event that fires it (type, name, value), the action
 * it names (tcaAction, e.g. "gameButton") with its id, and the stage it belongs to
 * (triggerPosition 1 before login, 2 after entering a server). Kept in sets, so equality covers
 * every field.
 */
public class Trigger {

    /**
     * Gson builds this through the no-arg constructor, so a key absent from the JSON keeps "" here
     * and an absent number stays 0; an explicit null still sets null.
     */
    private String tcaAction = "";
    private int tcaActionId;
    private String eventType = "";
    private String eventName = "";
    private String eventValue = "";
    /**
     * 0 when the JSON omits it, which matches neither stage.
     */
    private int triggerPosition;

    public Trigger() {
    }

    public String getTcaAction() {
        return tcaAction;
    }

    public void setTcaAction(String tcaAction) {
        this.tcaAction = tcaAction;
    }

    public int getTcaActionId() {
        return tcaActionId;
    }

    public void setTcaActionId(int tcaActionId) {
        this.tcaActionId = tcaActionId;
    }

    public String getEventType() {
        return eventType;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public String getEventValue() {
        return eventValue;
    }

    public void setEventValue(String eventValue) {
        this.eventValue = eventValue;
    }

    public int getTriggerPosition() {
        return triggerPosition;
    }

    public void setTriggerPosition(int triggerPosition) {
        this.triggerPosition = triggerPosition;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Trigger)) return false;
        Trigger trigger = (Trigger) o;
        // Both ids and all names must match, so two entries that differ only in tcaActionId are
        // distinct.
        return tcaActionId == trigger.tcaActionId
                && triggerPosition == trigger.triggerPosition
                && Objects.equals(tcaAction, trigger.tcaAction)
                && Objects.equals(eventType, trigger.eventType)
                && Objects.equals(eventName, trigger.eventName)
                && Objects.equals(eventValue, trigger.eventValue);
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals. Setters can change those fields, so a trigger must not
        // be changed while it sits in a hash set or map, or it can no longer be found there.
        return Objects.hash(tcaAction, tcaActionId, eventType, eventName, eventValue, triggerPosition);
    }

    @Override
    public String toString() {
        return "Trigger{tcaAction=" + tcaAction + ", tcaActionId=" + tcaActionId + ", eventType=" + eventType
                + ", eventName=" + eventName + ", eventValue=" + eventValue + ", triggerPosition=" + triggerPosition + "}";
    }
}
