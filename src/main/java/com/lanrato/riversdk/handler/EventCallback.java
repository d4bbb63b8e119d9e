package com.lanrato.riversdk.handler;

/**
 * Told how an EventHandler chain ended for one event.
 */
public interface EventCallback {

    /** Every handler of the chain accepted the event. */
    void onAccepted();

    /** A handler refused the event. */
    void onRefused();
}
