package com.lanrato.riversdk.sharehandler;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.lanrato.riversdk.component.core.model.PlatformInfo.Platform;
import com.lanrato.riversdk.platform.SocialPlatformHelper;

/**
 * Common base of the share handlers: each one stands for one network, starts that network's SDK
 * and passes activity results on to it.
 */
public abstract class ShareHandler {
    private final Platform platform;
    private final SocialPlatformHelper platformHelper;

    protected ShareHandler(Platform platform) {
        this.platform = platform;
        this.platformHelper = new SocialPlatformHelper().setPlatform(platform);
    }

    public void initialize(Context context) {
        SocialPlatformHelper.initialize(context, platform);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        platformHelper.onActivityResult(activity, requestCode, resultCode, data);
    }
}
