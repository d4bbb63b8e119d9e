/*
 * Offers an update prompt unless the RiverSDK.CloseUpdate config flag is set. It resolves the
 * startup_login_cv URL and passes it to UpdateDialogUtil.checkUpdate along with three string
 * resources for the message, dialog text and button text.
 */
package com.lanrato.riversdk.inittask;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.model.GlobalConfigHolder;
import com.lanrato.riversdk.core.util.UpdateDialogUtil;
import com.lanrato.riversdk.global.GlobalSDKApi;
import com.lanrato.riversdk.task.BaseTask;
import com.lanrato.riversdk.url.BaseUrlManager;

public class SdkUpdateTask extends BaseTask {
    private static final String TAG = "SDKUpdateTask";
    private Context appContext;
    private GlobalSDKApi sdkApi;

    public SdkUpdateTask(Context appContext, GlobalSDKApi sdkApi) {
        super(TAG);
        this.appContext = appContext;
        this.sdkApi = sdkApi;
    }

    @Override
    public void execute() {
        // Read with no explicit default, so the default comes from getBoolData; a true value skips
        // the whole check.
        boolean closeUpdate = GlobalConfigHolder.getInstance().getConfig().getBoolData("RiverSDK.CloseUpdate");
        LogHelper.d(TAG, "closeUpdate:" + closeUpdate);
        if (!closeUpdate) {
            //提示是否更新
            String cv = BaseUrlManager.getInstance().getUrl(1, "startup_login_cv");
            // The three strings are looked up by resource name from appContext at call time.
            UpdateDialogUtil.checkUpdate(appContext, cv, ResourceUtils.getString(appContext, "g1_sdk_update_message"), ResourceUtils.getString(appContext, "g1_sdk_update_dialog_text"),
                    ResourceUtils.getString(appContext, "g1_sdk_update_btn_text"));
        }
    }
}
