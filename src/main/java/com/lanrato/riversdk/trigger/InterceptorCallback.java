package com.lanrato.riversdk.trigger;

import com.lanrato.riversdk.core.tca.model.Trigger;

import org.json.JSONObject;

/**
 * Answer of an Interceptor for one trigger.
 */
public interface InterceptorCallback {

    /**
     * The action may run; data is what the check returned for it (may be null).
     */
    void onContinue(Trigger trigger, JSONObject data);

    /**
     * The action must not run; msg says why.
     */
    void onInterrupt(Trigger trigger, String msg);
}
