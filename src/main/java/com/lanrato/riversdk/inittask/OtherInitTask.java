/*
 * Runs the remaining SDK setup at background thread priority: web view class and interceptor,
 * login and purchase business, web config, error-dialog visibility, UI tracking exclusions,
 * pending web operation reports, chunk storage and jobs, purchase messages and sharing. Share
 * handlers and senders are registered per SocialType in two EnumMaps given to ShareManager. Last,
 * the environment attestation and Play licensing checks run inside a try block, so an exception
 * there is only logged and does not escape execute().
 */
package com.lanrato.riversdk.inittask;

import android.content.Context;
import android.os.Process;

import com.lanrato.riversdk.chunk.ChunkManager;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.jobservice.JobServiceManager;
import com.lanrato.riversdk.core.model.GlobalConfigHolder;
import com.lanrato.riversdk.core.monitor.DeviceEnviromentDetector;
import com.lanrato.riversdk.core.monitor.PlayLicensingChecker;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.monitor.WebOperationTrackManager;
import com.lanrato.riversdk.core.net.chunks.ChunkStore;
import com.lanrato.riversdk.core.share.ShareManager;
import com.lanrato.riversdk.core.share.SocialType;
import com.lanrato.riversdk.core.tca.actions.impl.ShowPurchaseMsgsAction;
import com.lanrato.riversdk.core.util.ErrorDialogUtil;
import com.lanrato.riversdk.core.webveiew.WebViewManager;
import com.lanrato.riversdk.global.GlobalSDKApi;
import com.lanrato.riversdk.global.login.view.WelcomeDialog;
import com.lanrato.riversdk.global.webview.GlobalWebViewInterceptor;
import com.lanrato.riversdk.global.webview.view.GlobalWebView;
import com.lanrato.riversdk.login.GlobalLoginManager;
import com.lanrato.riversdk.sharehandler.FacebookShareHandler;
import com.lanrato.riversdk.sharehandler.KakaoShareHandler;
import com.lanrato.riversdk.sharehandler.LineShareHandler;
import com.lanrato.riversdk.sharehandler.MessengerShareHandler;
import com.lanrato.riversdk.sharehandler.TwitterShareHandler;
import com.lanrato.riversdk.sharesender.FacebookShareSender;
import com.lanrato.riversdk.sharesender.KakaoShareSender;
import com.lanrato.riversdk.sharesender.TwitterShareSender;
import com.lanrato.riversdk.task.BaseTask;
import com.lanrato.riversdk.webconfig.WebConfigManager;

import java.util.EnumMap;
import java.util.HashSet;
import java.util.Set;

public class OtherInitTask extends BaseTask {
    private static final String TAG = "OtherInitTask";
    private Context appContext;
    private GlobalSDKApi sdkApi;

    public OtherInitTask(Context appContext, GlobalSDKApi sdkApi) {
        // Passes Java's Thread.MIN_PRIORITY to BaseTask and then Android's
        // THREAD_PRIORITY_BACKGROUND through setThreadPriority.
        super(TAG, Thread.MIN_PRIORITY, false);
        setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        this.appContext = appContext;
        this.sdkApi = sdkApi;
    }

    @Override
    public void execute() {
        //webview初始化
        WebViewManager.getInstance().setWebViewClass(GlobalWebView.class);
        //初始化登录的业务管理
        GlobalLoginManager.getInstance().init(appContext);
        //初始化购买业务管理
        sdkApi.getPurchaseBusiness().init(appContext, null);
        //注册Web拦截器,默认初始化是global
        sdkApi.initWebInterceptor(appContext, "global", GlobalWebViewInterceptor.class);
        //初始化Web各种服务的管理
        WebConfigManager.getInstance().init(appContext);

        /*
         * 设置是否隐藏异常，需要读取配置
         * true < 隐藏，不做任何显示 > false
         */
        ErrorDialogUtil.setHideErrorDialog(GlobalConfigHolder.getInstance().getConfig().getBoolData("RiverSDK.HideErrorDialog", false));

        // The raw HashSet holds only WelcomeDialog's class name and is handed to
        // addIgoreUIShowList on RiverDataMonitor.
        Set<String> dialogNameList = new HashSet();
        dialogNameList.add(WelcomeDialog.class.getName());
        RiverDataMonitor.getInstance().addIgoreUIShowList(dialogNameList);

        // 上报所有待上报的Operations
        WebOperationTrackManager.getInstance().reportExistedOperations();

        //初始化本地chunks数据
        ChunkStore.init(appContext);
        //扫描上报本地的chunks
        JobServiceManager.getInstance().init(appContext);
        //初始化Chunk相关功能
        ChunkManager.getInstance().init(appContext, 1, null, null);
        // Reached through its INSTANCE field and initialized after the chunk setup above.
        ShowPurchaseMsgsAction.INSTANCE.init(appContext);

        //分享功能初始化
        EnumMap shareHandlerMap = new EnumMap<>(SocialType.class);
        // Handlers cover five types (Facebook, Messenger, Twitter, Kakao, Line), while the sender
        // map below covers only three (Facebook, Twitter, Kakao). EnumMap keeps entries in
        // SocialType declaration order.
        shareHandlerMap.put(SocialType.FACEBOOK_TYPE, new FacebookShareHandler());
        shareHandlerMap.put(SocialType.MESSENGER_TYPE, new MessengerShareHandler());
        shareHandlerMap.put(SocialType.TWITTER_TYPE, new TwitterShareHandler());
        shareHandlerMap.put(SocialType.KAKAO_TYPE, new KakaoShareHandler());

        shareHandlerMap.put(SocialType.LINE_TYPE, new LineShareHandler());
        // Both maps use raw EnumMap types, so their values are not type-checked; ShareManager
        // receives them exactly as built.
        EnumMap shareSenderMap = new EnumMap<>(SocialType.class);
        shareSenderMap.put(SocialType.FACEBOOK_TYPE, new FacebookShareSender());
        shareSenderMap.put(SocialType.TWITTER_TYPE, new TwitterShareSender());
        shareSenderMap.put(SocialType.KAKAO_TYPE, new KakaoShareSender());

        ShareManager.getInstance().init(shareHandlerMap, shareSenderMap);

        // Exception Protect : begin
        try {
            // A missing google_api_key resource or an exception from either check is caught below;
            // if the attestation call throws, the licensing check never runs.
            String google_api_key = ResourceUtils.getString(appContext, "google_api_key");
            // Attestation is given the proxy's current activity, not appContext.
            DeviceEnviromentDetector.requestSafetyNetAttestationResult(RiverSDKApplicationProxy.getCurrentActivity(), google_api_key);
            PlayLicensingChecker.getInstance(appContext).checkAccess();
        } catch (Exception e) {
            LogHelper.w(TAG, "DeviceEnviromentDetector or PlayLicensingChecker.checkAccess() error.");
            LogHelper.w(TAG, e);
        }
        // Exception Protect : end
    }
}
