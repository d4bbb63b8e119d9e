/*
 * Sets up host resolution and modules. It refreshes the global config, reads the RiverSDK.SLD and
 * RiverSDK.TLD values and installs a GlobalHostManager in BaseUrlManager with them. It then
 * initializes network-state tracking and ModuleRegistry, and finally subscribes
 * ModuleRegistry.InitNotifier to BaseUrlManager.
 */
package com.lanrato.riversdk.inittask;

import android.content.Context;

import com.lanrato.riversdk.core.model.GlobalConfigHolder;
import com.lanrato.riversdk.core.net.NetworkStateManager;
import com.lanrato.riversdk.host.GlobalHostManager;
import com.lanrato.riversdk.modules.ModuleRegistry;
import com.lanrato.riversdk.task.BaseTask;
import com.lanrato.riversdk.url.BaseUrlManager;

public class HostInitTask extends BaseTask {
    public static final String TAG = "HostInitTask";
    private final Context appContext;

    public HostInitTask(Context appContext) {
        super(TAG, 3, true);
        this.appContext = appContext;
    }

    @Override
    public void execute() {
        // The config is refreshed before the reads below, so both values come from the updated
        // config.
        GlobalConfigHolder.getInstance().updateConfig(appContext);

        // A missing key yields an empty string, which is passed on to setHostProvider unchanged.
        String tld = GlobalConfigHolder.getInstance().getConfig().getStringData("RiverSDK.TLD", "");
        String sld = GlobalConfigHolder.getInstance().getConfig().getStringData("RiverSDK.SLD", "");

        // Arguments go in sld-then-tld order, the reverse of the order they are read in.
        BaseUrlManager.getInstance().setHostProvider(new GlobalHostManager(), sld, tld);

        // Network state is initialized before ModuleRegistry.init and the listener registration
        // that follow.
        NetworkStateManager.getInstance().init(appContext);

        //模块初始化,注册
        ModuleRegistry.getInstance().init(appContext);
        //模块初始化通知
        BaseUrlManager.getInstance().addListener(new ModuleRegistry.InitNotifier());
    }
}
