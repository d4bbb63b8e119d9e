/*
 * Fixes its callback once at construction for the life of the event. Chain code reaches it through
 * ProcessEvent.getRequest().getCallback(), so a null check is needed before telling it.
 */
package com.lanrato.riversdk.handler;

/**
 * The request a login ProcessEvent carries through the EventHandler chain: it holds the callback
 * told when the chain accepts or refuses. The callback may be null when nobody waits for the outcome.
 */
public class LoginEventSink {

    private final EventCallback callback;

    public LoginEventSink(EventCallback callback) {
        this.callback = callback;
    }

    public EventCallback getCallback() {
        return callback;
    }
}
