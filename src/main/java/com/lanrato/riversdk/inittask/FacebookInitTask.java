/*
 * Task that, when executed, hands its stored application context to GlobalSDKApi.facebookInit and
 * does nothing else.
 */
package com.lanrato.riversdk.inittask;

import android.content.Context;

import com.lanrato.riversdk.global.GlobalSDKApi;
import com.lanrato.riversdk.task.BaseTask;

public class FacebookInitTask extends BaseTask {
    private static final String TAG = "FacebookInitTask";
    private Context appContext;
    private GlobalSDKApi sdkApi;

    public FacebookInitTask(Context appContext, GlobalSDKApi sdkApi) {
        super(TAG);
        this.appContext = appContext;
        this.sdkApi = sdkApi;
    }

    @Override
    public void execute() {
        // All Facebook setup happens inside GlobalSDKApi; this task only triggers it.
        sdkApi.facebookInit(appContext);
    }
}
