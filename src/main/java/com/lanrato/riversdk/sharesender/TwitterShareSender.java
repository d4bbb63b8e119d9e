package com.lanrato.riversdk.sharesender;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

import com.lanrato.riversdk.core.share.ShareAwardInfo;
import com.lanrato.riversdk.webrequest.WebRequestUtil.ShareResultListener;

/**
 * Award sender for Twitter (content from ingame/get_twitter_content, reward from
 * ingame/get_twitter_reward). The Twitter award share is a later job.
 */
public class TwitterShareSender implements ShareSender {

    @Override
    public void configure(Bundle configParams) {
        throw new UnsupportedOperationException("pending");
    }

    @Override
    public void share(Activity activity, ShareAwardInfo awardInfo, Uri imageUri, ShareResultListener listener) {
        throw new UnsupportedOperationException("pending");
    }
}
