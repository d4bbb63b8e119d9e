/*
 * The answer goes through the callback rather than a return value, so an implementation may decide
 * at once or later. The action is passed so the check can depend on what would run.
 */
package com.lanrato.riversdk.interceptor;

import android.content.Context;

import com.lanrato.riversdk.action.Action;
import com.lanrato.riversdk.core.tca.model.Trigger;
import com.lanrato.riversdk.trigger.InterceptorCallback;

/**
 * Checks a fired trigger before its action runs and answers through the callback: onContinue to
 * let the action run, onInterrupt to stop it.
 */
public interface Interceptor {

    void intercept(Context context, Trigger trigger, Action action, InterceptorCallback callback);
}
