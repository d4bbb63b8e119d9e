/*
 * Runs the SDK's start-up work as two task queues and answers the game's init request.
 * startInitTasks fills one queue with the params, host, social, ad plugin, update, callback and
 * other init tasks, and puts the identifier task in a queue of its own. Each queue is started only
 * after all its tasks are added. handleInit gathers this install's identifiers and sends them only
 * after the stage-1 config request has finished. The remaining methods hand work to the services
 * that the init tasks start.
 */
package com.lanrato.riversdk.global;

import android.content.Context;

import com.lanrato.riversdk.attribution.ConversionDataManager;
import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.constant.CallbackKey;
import com.lanrato.riversdk.core.model.DataBundle;
import com.lanrato.riversdk.core.model.GlobalConfigHolder;
import com.lanrato.riversdk.core.tca.TcaManager;
import com.lanrato.riversdk.global.purchase.manager.sync.PurchaseSyncManager;
import com.lanrato.riversdk.googleplay.GooglePlayPurchaseManager;
import com.lanrato.riversdk.inittask.AdPluginInitTask;
import com.lanrato.riversdk.inittask.CallbackTask;
import com.lanrato.riversdk.inittask.FacebookInitTask;
import com.lanrato.riversdk.inittask.FirebaseIdTask;
import com.lanrato.riversdk.inittask.HostInitTask;
import com.lanrato.riversdk.inittask.InitSdkParamsTask;
import com.lanrato.riversdk.inittask.OtherInitTask;
import com.lanrato.riversdk.inittask.SdkUpdateTask;
import com.lanrato.riversdk.platform.SocialPlatformHelper;
import com.lanrato.riversdk.task.TaskQueue;
import com.lanrato.riversdk.tracking2.SDKApiImpl;
import com.lanrato.riversdk.core.webveiew.WebViewManager;

import java.util.HashMap;
import java.util.Map;

/** The global-region SDK: the init task queue and the services the init tasks start. */
public class GlobalSDKApi extends SDKApiImpl {
    private static final String TAG = "GlobalSDKApi";
    /**
     * One purchase manager for the whole life of this API object, created with it and handed out
     * by getPurchaseBusiness.
     */
    private final PurchaseSyncManager purchaseBusiness = new GooglePlayPurchaseManager();

    @Override
    protected void startInitTasks(Context context) {
        // All tasks are added before start. The first two get only the context; the rest also get
        // this API object.
        TaskQueue queue = TaskExecutor.getInstance().createQueue();
        queue.addTask(new InitSdkParamsTask(context));
        queue.addTask(new HostInitTask(context));
        queue.addTask(new FacebookInitTask(context, this));
        queue.addTask(new AdPluginInitTask(context, this));
        queue.addTask(new SdkUpdateTask(context, this));
        queue.addTask(new CallbackTask(context, this));
        queue.addTask(new OtherInitTask(context, this));
        queue.start();

        TaskQueue firebaseQueue = TaskExecutor.getInstance().createQueue();
        firebaseQueue.addTask(new FirebaseIdTask(context));
        firebaseQueue.start();
    }

    /** Answers the game's INIT callback with the identifiers of this install. */
    public void handleInit(Context context, DataBundle config, final SDKCallback callback) {
        // Every key is always present: a missing config value is stored as the getStringData
        // default "" rather than left out.
        final Map<String, String> params = new HashMap<>();
        params.put(CallbackKey.PACKAGENAME, context.getPackageName());
        params.put(CallbackKey.GID, config.getStringData("GAMECODE", ""));
        params.put(CallbackKey.PID, config.getStringData("PRODUCTID", ""));
        params.put(CallbackKey.PTCODE, config.getStringData("RiverSDK.PublishPlatform", ""));
        params.put(CallbackKey.DEV, GlobalConfigHolder.getInstance().getDeviceId());
        // The stage-1 (sdkInit) config is applied before the game hears that init is done.
        TcaManager.getInstance().requestSdkInit(context, new Runnable() {
            @Override
            public void run() {
                // A null callback is allowed: the sdkInit request still runs, but no result is
                // delivered. The map goes out with result code 1.
                if (callback != null) {
                    callback.onResult(1, params);
                }
            }
        });
    }

    public void facebookInit(Context context) {
        SocialPlatformHelper.initialize(context, PlatformInfo.Platform.FACEBOOK);
    }

    /** Starts install attribution; its conversion data and install info go to installInfoUrl. */
    public void initAdSdk(String installInfoUrl, Context context, DataBundle adSdkParams) {
        ConversionDataManager.getInstance().start(context, installInfoUrl);
    }

    public void initWebInterceptor(Context context, String name, Class<?> interceptorClass) {
        WebViewManager.getInstance().registerInterceptor(context, name, interceptorClass);
    }

    public PurchaseSyncManager getPurchaseBusiness() {
        return purchaseBusiness;
    }
}
