/*
 * Both calls forward unchanged to KakaoShare.getInstance(). Settings, server steps and every
 * result the listener gets therefore come from KakaoShare, and this class holds no state of its
 * own.
 */
package com.lanrato.riversdk.sharesender;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

import com.lanrato.riversdk.core.share.ShareAwardInfo;
import com.lanrato.riversdk.kakao.KakaoShare;
import com.lanrato.riversdk.webrequest.WebRequestUtil.ShareResultListener;

/**
 * Award sender for Kakao: runs the share through the KakaoShare instance.
 */
public class KakaoShareSender implements ShareSender {

    @Override
    public void configure(Bundle configParams) {
        KakaoShare.getInstance().configure(configParams);
    }

    @Override
    public void share(Activity activity, ShareAwardInfo awardInfo, Uri imageUri, ShareResultListener listener) {
        KakaoShare.getInstance().share(activity, awardInfo, imageUri, listener);
    }
}
