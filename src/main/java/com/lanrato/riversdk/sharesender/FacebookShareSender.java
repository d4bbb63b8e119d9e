/*
 * Both calls forward unchanged to FacebookShare.getInstance(). Settings, server steps and every
 * result the listener gets therefore come from FacebookShare, and this class holds no state of its
 * own.
 */
package com.lanrato.riversdk.sharesender;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

import com.lanrato.riversdk.core.share.ShareAwardInfo;
import com.lanrato.riversdk.facebook.FacebookShare;
import com.lanrato.riversdk.webrequest.WebRequestUtil.ShareResultListener;

/**
 * Award sender for Facebook: runs the share through the FacebookShare instance.
 */
public class FacebookShareSender implements ShareSender {

    @Override
    public void configure(Bundle configParams) {
        FacebookShare.getInstance().configure(configParams);
    }

    @Override
    public void share(Activity activity, ShareAwardInfo awardInfo, Uri imageUri, ShareResultListener listener) {
        FacebookShare.getInstance().share(activity, awardInfo, imageUri, listener);
    }
}
