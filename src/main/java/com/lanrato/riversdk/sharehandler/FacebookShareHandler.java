/*
 * Fixes the handler to Platform.FACEBOOK; every behaviour is inherited from ShareHandler.
 */
package com.lanrato.riversdk.sharehandler;

import com.lanrato.riversdk.component.core.model.PlatformInfo.Platform;

/**
 * Share handler for Facebook.
 */
public class FacebookShareHandler extends ShareHandler {

    public FacebookShareHandler() {
        super(Platform.FACEBOOK);
    }
}
