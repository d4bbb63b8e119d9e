/*
 * Keeps an action's name, fixed at construction, and leaves building its Bundle of request
 * parameters to subclasses.
 */
package com.lanrato.riversdk.task;

import android.os.Bundle;

/**
 * A named action whose request parameters a subclass builds.
 */
public abstract class BaseAction {
    private final String actionName;

    public BaseAction(String actionName) {
        this.actionName = actionName;
    }

    public String getActionName() {
        return actionName;
    }

    protected abstract Bundle buildParams();
}
