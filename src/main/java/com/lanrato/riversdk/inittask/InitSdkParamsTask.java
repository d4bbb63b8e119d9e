/*
 * Loads the base SDK state in a fixed order: the config from the named SDKConfig class, the device
 * ID, stored account data, the global model, device info and utilities. BaseUrlManager then loads
 * its hosts. Only after that is the hardware/report URL resolved and an asynchronous device report
 * started against it.
 */
package com.lanrato.riversdk.inittask;

import android.content.Context;

import com.lanrato.riversdk.core.model.AccountStore;
import com.lanrato.riversdk.core.model.GlobalConfigHolder;
import com.lanrato.riversdk.core.util.UtilManager;
import com.lanrato.riversdk.device.DeviceInfoHelper;
import com.lanrato.riversdk.global.model.GlobalModelManager;
import com.lanrato.riversdk.device.DeviceInfoReporter;
import com.lanrato.riversdk.task.BaseTask;
import com.lanrato.riversdk.url.BaseUrlManager;

public class InitSdkParamsTask extends BaseTask {
    private static final String TAG = "InitSDKParamsTask";
    private Context appContext;

    public InitSdkParamsTask(Context appContext) {
        super(TAG, 3, true);
        this.appContext = appContext;
    }

    @Override
    public void execute() {
        GlobalConfigHolder.getInstance().initConfig(appContext, "com.lanrato.riversdk.core.config.SDKConfig");
        // DeviceInfoHelper.getDeviceId is called here, before DeviceInfoHelper.init runs a few
        // lines below.
        GlobalConfigHolder.getInstance().setDeviceId(DeviceInfoHelper.getDeviceId());
        // AccountStore is initialized and then loaded with the same context, in that order.
        AccountStore.getInstance().init(appContext);
        AccountStore.getInstance().load(appContext);
        GlobalModelManager.getInstance().init(appContext);
        DeviceInfoHelper.init(appContext);
        UtilManager.getInstance().init(appContext);

        // Hosts are loaded before the getUrl call below, which builds the report URL.
        BaseUrlManager.getInstance().loadHosts();

        String cdpUrl = BaseUrlManager.getInstance().getUrl(11, "hardware/report");
        DeviceInfoReporter.getInstance().reportAsync(appContext, cdpUrl);
    }
}
