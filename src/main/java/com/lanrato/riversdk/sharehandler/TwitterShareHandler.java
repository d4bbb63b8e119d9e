/*
 * Fixes the handler to Platform.TWITTER; every behaviour is inherited from ShareHandler.
 */
package com.lanrato.riversdk.sharehandler;

import com.lanrato.riversdk.component.core.model.PlatformInfo.Platform;

/**
 * Share handler for Twitter.
 */
public class TwitterShareHandler extends ShareHandler {

    public TwitterShareHandler() {
        super(Platform.TWITTER);
    }
}
