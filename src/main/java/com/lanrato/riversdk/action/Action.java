/*
 * Defines an action that is initialised with a Context, reports whether it is activated and its
 * launch stage (first or second), and reacts to a Trigger. It parses stage-specific JSON params
 * into a role object and builds request params from that role.
 */
package com.lanrato.riversdk.action;

import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.core.tca.model.Trigger;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.json.JSONObject;

public interface Action<T> {

    @Retention(RetentionPolicy.SOURCE)
    @interface StageType { // 启动阶段类型
        int STAGE_FIRST = 1; // 第一阶段
        int STAGE_SECOND = 2; // 第二阶段
    }

    void init(Context context);

    boolean isActivated();

    @Action.StageType
    int getStage();

    boolean runOnThread();

    String getTag();

    void onTrigger(Context context, Trigger trigger);

    void parseParams(@StageType int stage, JSONObject json, T role);

    Bundle getRequestParams(T role);

    boolean isRepeatable();
}
