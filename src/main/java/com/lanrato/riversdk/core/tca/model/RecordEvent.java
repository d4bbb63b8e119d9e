/*
 * Immutable value for one recorded trigger event. It is compared and hashed by all eight fields,
 * so a set of records, as in EventRecordService, drops exact repeats only.
 */
package com.lanrato.riversdk.core.tca.model;

import java.util.Objects;

/**
 * A trigger event recorded for one user and role: who (userId, serverId, roleId), which event
 * (type, name, value), when it was recorded (millis) and how often it has happened since (count).
 */
public class RecordEvent {

    /**
     * All fields are final and set once in the constructor; nulls are allowed and are handled by
     * Objects.equals and Objects.hash.
     */
    private final String userId;
    private final String serverId;
    private final String roleId;
    private final String eventType;
    private final String eventName;
    private final String eventValue;
    private final long time;
    private final int count;

    public RecordEvent(String userId, String serverId, String roleId, String eventType, String eventName,
                       String eventValue, long time, int count) {
        this.userId = userId;
        this.serverId = serverId;
        this.roleId = roleId;
        this.eventType = eventType;
        this.eventName = eventName;
        this.eventValue = eventValue;
        this.time = time;
        this.count = count;
    }

    public String getUserId() {
        return userId;
    }

    public String getServerId() {
        return serverId;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getEventType() {
        return eventType;
    }

    public String getEventName() {
        return eventName;
    }

    public String getEventValue() {
        return eventValue;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof RecordEvent)) return false;
        RecordEvent that = (RecordEvent) o;
        // Primitive fields are compared first, as the cheap test. Two records of the same event
        // differ if time or count differs, so count 1 and count 2 are two entries.
        return time == that.time
                && count == that.count
                && Objects.equals(userId, that.userId)
                && Objects.equals(serverId, that.serverId)
                && Objects.equals(roleId, that.roleId)
                && Objects.equals(eventType, that.eventType)
                && Objects.equals(eventName, that.eventName)
                && Objects.equals(eventValue, that.eventValue);
    }

    @Override
    public int hashCode() {
        // Hashes the same eight fields that equals compares, so equal records always get equal
        // hashes.
        return Objects.hash(userId, serverId, roleId, eventType, eventName, eventValue, time, count);
    }

    @Override
    public String toString() {
        // Prints every field, so a logged record carries its user, server and role ids.
        return "RecordEvent{userId=" + userId + ", serverId=" + serverId + ", roleId=" + roleId + ", eventType=" + eventType
                + ", eventName=" + eventName + ", eventValue=" + eventValue + ", time=" + time + ", count=" + count + "}";
    }
}
