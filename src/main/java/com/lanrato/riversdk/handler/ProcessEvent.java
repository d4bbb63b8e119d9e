/*
 * The trigger and the request are fixed at construction. resultCode has no accessor and is
 * package-private, so only code in this package, EventHandler, can move it from 10000 to 10001 or
 * 10002. NormalLoginManager, for example, builds one with a Trigger at position 1 and a
 * LoginEventSink.
 */
package com.lanrato.riversdk.handler;

import com.lanrato.riversdk.core.tca.model.Trigger;

/**
 * One event passed along an EventHandler chain: the trigger that raised it, the request waiting
 * for the outcome, and the chain's current result code (10000 pending, 10001 accepted, 10002
 * refused).
 */
public class ProcessEvent {

    /** Written by EventHandler as the event moves along the chain. */
    int resultCode = 10000;

    private final Trigger trigger;

    private final LoginEventSink request;

    public ProcessEvent(Trigger trigger, LoginEventSink request) {
        this.trigger = trigger;
        this.request = request;
    }

    public Trigger getTrigger() {
        return trigger;
    }

    public LoginEventSink getRequest() {
        return request;
    }
}
