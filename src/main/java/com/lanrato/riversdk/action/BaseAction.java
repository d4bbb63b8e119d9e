/*
 * Gives actions shared defaults: identity by action name, running on a thread, repeatable, and no
 * request params. It also has a helper that picks the trigger-mode section out of a JSON config.
 * Subclasses still supply init, activation, stage, tag, trigger handling and param parsing.
 */
package com.lanrato.riversdk.action;

import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ActivityUtils;
import com.lanrato.riversdk.common.utils.StringUtils;

import java.util.Objects;

import org.json.JSONObject;

public abstract class BaseAction implements Action {

    protected static final String TRIGGER_MODE = "triggerMode";

    private String actionName;

    public BaseAction(String actionName) {
        this.actionName = actionName;
    }

    /**
     * Two actions are equal when their action names match, including when both are null, and
     * hashCode hashes the same name, so equal actions share a hash.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof BaseAction)) return false;
        BaseAction action = (BaseAction) o;
        return Objects.equals(getActionName(), action.getActionName());
    }

    public String getActionName() {
        return actionName;
    }

    @Override
    public Bundle getRequestParams(Object role) {
        return null;
    }

    @Override
    public boolean runOnThread() {
        return true;
    }

    @Override
    public int hashCode() {
        return Objects.hash(getActionName());
    }

    protected boolean isValidActivity(Context context) {
        return ActivityUtils.isValid(context);
    }

    @Override
    public boolean isRepeatable(){
        return true;
    }

    /**
     * Returns json unchanged when json is null or triggerMode is empty. Otherwise it returns the
     * object under the triggerMode key only if its result field is 1: with mode "push",
     * {"push":{"result":1}} gives that inner object, while {"push":{"result":0}} gives null. Any
     * exception while reading is logged under getTag and also yields null.
     */
    protected JSONObject parseJSON(String triggerMode, JSONObject json) {
        if (json == null || StringUtils.isEmpty(triggerMode)) {
            return json;
        }

        JSONObject triggerObj = json.optJSONObject(triggerMode);
        JSONObject result = null;
        try {
            if (triggerObj.optInt("result") == 1) {
                result = triggerObj;
            }
        } catch (Exception e) {
            LogHelper.e(getTag(), "parseJSON e:" + e.getMessage());
        }

        return result;
    }
}
