/*
 * Shares an award through the ShareManager singleton and reports the outcome to an SDKCallback.
 * shareAward first writes the award config's social host and secret key into a Bundle and sets it
 * on ShareManager, then starts the share, so the config is in place before the share begins.
 * onActivityResult and initialize pass straight through to the same singleton.
 */
package com.lanrato.riversdk.g4;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.share.ShareAwardInfo;
import com.lanrato.riversdk.core.share.ShareManager;
import com.lanrato.riversdk.webrequest.WebRequestUtil;

import java.util.HashMap;
import java.util.Map;

public class ShareAwardHandler extends ShareHandlerBase{

    @Override
    public void shareAward(Activity activity, AwardConfig awardConfig, ShareAwardInfo shareAwardInfo, Uri imageUri, final SDKCallback callback) {
        Bundle config = new Bundle();
        config.putString("SOCIAL_APP_HOST", awardConfig.getSocialAppHost());
        // The same social host value is stored under both SOCIAL_APP_HOST and FBSOCIAL_APP_HOST.
        config.putString("FBSOCIAL_APP_HOST", awardConfig.getSocialAppHost());
        config.putString("SECRETKEY", awardConfig.getSecretKey());
        ShareManager.getInstance().setConfig(activity, config);

        ShareManager.getInstance().shareAward(activity, shareAwardInfo, imageUri, new WebRequestUtil.ShareResultListener() {
            @Override
            public void onFinished(int code, String msg) {
                // The caller gets the result code plus a map whose only key is "msg", holding msg
                // as given, including null.
                Map<String, String> resultMap = new HashMap<>();
                resultMap.put("msg", msg);
                callback.onResult(code,resultMap);
            }
        });
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Hands activity results to ShareManager unchanged.
        ShareManager.getInstance().onActivityResult(activity, requestCode, resultCode, data);
    }

    @Override
    public void initialize(Context context) {
        ShareManager.getInstance().initialize(context);
    }
}
