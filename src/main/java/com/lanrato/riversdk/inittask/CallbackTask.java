/*
 * Sends the SDK init notification. It records the init event with RiverDataMonitor, then hands the
 * current config and the callback registered under INIT to GlobalSDKApi.handleInit.
 */
package com.lanrato.riversdk.inittask;

import android.content.Context;
import android.os.Process;

import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.model.GlobalConfigHolder;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.global.GlobalSDKApi;
import com.lanrato.riversdk.task.BaseTask;

public class CallbackTask extends BaseTask {
    private static final String TAG = "CallbackTask";
    private Context appContext;
    private GlobalSDKApi sdkApi;

    public CallbackTask(Context appContext, GlobalSDKApi sdkApi) {
        super(TAG, 4, true);
        // Sets the running thread to Android's default priority; OtherInitTask uses background
        // priority instead.
        setThreadPriority(Process.THREAD_PRIORITY_DEFAULT);
        this.appContext = appContext;
        this.sdkApi = sdkApi;
    }

    @Override
    public void execute() {
        // SDK初始化完成时的通知
        RiverDataMonitor.getInstance().trackSDKInit();
        sdkApi.handleInit(appContext, GlobalConfigHolder.getInstance().getConfig(),
                (SDKCallback) SDKCallbackInstance.getInstance().getCallback(SDKCallbackInstance.SDKCallbackType.INIT));
    }
}
