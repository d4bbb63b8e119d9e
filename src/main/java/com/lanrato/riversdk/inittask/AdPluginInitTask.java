/*
 * Initializes the advertising plugin and connects conversion data to its handler. execute() passes
 * the install_info URL, the context and the ad parameters from GlobalConfigHolder to
 * GlobalSDKApi.initAdSdk. It then initializes AfIdProvider and registers a callback on
 * ConversionDataManager. Each successful conversion map is logged and forwarded with the context
 * to ConversionHandler; error and failure results are dropped.
 */
package com.lanrato.riversdk.inittask;

import android.content.Context;

import com.lanrato.riversdk.attribution.AfIdProvider;
import com.lanrato.riversdk.attribution.ConversionDataManager;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.conversion.ConversionHandler;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.model.GlobalConfigHolder;
import com.lanrato.riversdk.global.GlobalSDKApi;
import com.lanrato.riversdk.task.BaseTask;
import com.lanrato.riversdk.url.BaseUrlManager;

import java.util.Map;

public class AdPluginInitTask extends BaseTask {
    public static final String TAG = "ADPluginInitTask";//广告插件初始化task
    private Context appContext;
    private GlobalSDKApi sdkApi;

    public AdPluginInitTask(Context appContext, GlobalSDKApi sdkApi) {
        super(TAG);
        this.appContext = appContext;
        this.sdkApi = sdkApi;
    }

    @Override
    public void execute() {
        //广告插件初始化
        String installInfoUrl = BaseUrlManager.getInstance().getUrl(1, "install_info");
        sdkApi.initAdSdk(installInfoUrl, appContext, GlobalConfigHolder.getInstance().getAdSdkParams());

        AfIdProvider.getInstance().init(appContext);
        // The callback captures appContext, so the context stays referenced for as long as
        // ConversionDataManager holds this callback.
        ConversionDataManager.getInstance().setConversionCallback(new ResultCallback<Map<String, String>>() {
            @Override
            public void onSuccess(int msgCode, final Map<String, String> data) {
                LogHelper.i(TAG, "RiverConversionCallback:" + data.toString());
                ConversionHandler.getInstance().handleConversion(appContext, data);
            }

            // Errors and failures are ignored: nothing is logged and nothing is forwarded to
            // ConversionHandler.
            @Override
            public void onError(int errorCode, String errorMsg) {

            }

            @Override
            public void onFailure(int failureCode, String failureMsg) {

            }
        });
    }
}
