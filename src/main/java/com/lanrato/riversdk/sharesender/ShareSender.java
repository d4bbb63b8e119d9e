/*
 * Puts each network's award share behind one type. configure takes the award settings first, then
 * share runs the whole flow and reports its outcome to a ShareResultListener.
 */
package com.lanrato.riversdk.sharesender;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

import com.lanrato.riversdk.core.share.ShareAwardInfo;
import com.lanrato.riversdk.webrequest.WebRequestUtil.ShareResultListener;

/**
 * Common type of the award senders: a share that fetches its content from the server, posts it on
 * one network and then asks the server for the reward.
 */
public interface ShareSender {

    /**
     * Takes the award settings (host and signing key); throws IllegalArgumentException when a
     * needed one is missing.
     */
    void configure(Bundle configParams);

    /**
     * imageUri may be null for a share without a picture of the player's own.
     */
    void share(Activity activity, ShareAwardInfo awardInfo, Uri imageUri, ShareResultListener listener);
}
