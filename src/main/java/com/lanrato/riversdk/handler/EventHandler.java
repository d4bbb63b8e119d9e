/*
 * Runs a chain of handlers over a ProcessEvent whose resultCode marks pending (10000), accepted
 * (10001) or refused (10002). Each handler decides in turn. Acceptance passes the event on, a
 * refusal ends the chain with onRefused, and the last handler to accept fires onAccepted.
 * Subclasses override decide to accept, refuse or ignore.
 */
package com.lanrato.riversdk.handler;

import android.app.Activity;

import com.lanrato.riversdk.common.log.LogHelper;

public abstract class EventHandler {

    protected static final int RESULT_ACCEPT = 0;

    protected static final int RESULT_REFUSE = 1;

    protected static final int RESULT_IGNORE = 2;

    protected Activity activity;

    protected ProcessEvent currentEvent;

    private final EventHandler nextHandler;

    public EventHandler(Activity activity, EventHandler nextHandler) {
        this.activity = activity;
        this.nextHandler = nextHandler;
    }

    /**
     * Quietly skips when there is no event, request or callback. Only code 10001 counts as
     * accepted, and any other code, pending included, calls onRefused.
     */
    private void notifyCallback(ProcessEvent event) {
        if (event == null || event.getRequest() == null || event.getRequest().getCallback() == null) {
            return;
        }

        EventCallback callback = event.getRequest().getCallback();

        // 10001: accepted
        if (event.resultCode == 10001) {
            callback.onAccepted();
        } else {
            callback.onRefused();
        }
    }

    private void proceed(ProcessEvent event) {
        forward(event);
    }

    /**
     * Resets the code to 10000 before passing the event on, so each next handler makes its own
     * decision instead of inheriting acceptance. Only the last handler reports to the callback.
     */
    private void forward(ProcessEvent event) {
        if (nextHandler != null) {
            // 10000: pending, next handler decides
            event.resultCode = 10000;
            nextHandler.handle(event);
        } else {
            notifyCallback(event);
        }
    }

    public final void handle(ProcessEvent event) {
        // Since forward always hands on pending events, the refused and accepted branches below
        // apply only to codes already set by whoever called handle.
        this.currentEvent = event;

        // Refuse operation.
        if (event.resultCode == 10002) {
            notifyCallback(event);
            return;
        }

        // Continue operation.
        if (event.resultCode == 10001) {
            // Event codes other than 10001 and 10002 fall through to this handler's decide call.
            proceed(event);
            return;
        }

        // Make decision to continue or cancel operation.
        applyResult(event, decide(event));
    }

    /**
     * For example, A accepts, so the code becomes 10001 and is forwarded; B receives it as 10000
     * and refuses, so the code becomes 10002 and onRefused fires. An ignore leaves the event
     * pending with no forward and no callback.
     */
    protected void applyResult(ProcessEvent event, int result) {
        switch (result) {
            case RESULT_ACCEPT:
                event.resultCode = 10001;
                proceed(event);
                break;
            case RESULT_REFUSE:
                event.resultCode = 10002;
                notifyCallback(event);
                break;
            case RESULT_IGNORE:
                event.resultCode = 10000;
                break;
            default:
                event.resultCode = 10000;
                LogHelper.e("EventHandler", "Invalid result: " + result);
                break;
        }
    }

    /**
     * By default every event is accepted, so a handler that does not override this only passes
     * events along.
     */
    protected int decide(ProcessEvent event) {
        return RESULT_ACCEPT;
    }

}
