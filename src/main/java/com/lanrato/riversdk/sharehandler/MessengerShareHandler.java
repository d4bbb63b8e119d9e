/*
 * Fixes the handler to Platform.MESSENGER; every behaviour is inherited from ShareHandler.
 */
package com.lanrato.riversdk.sharehandler;

import com.lanrato.riversdk.component.core.model.PlatformInfo.Platform;

/**
 * Share handler for Messenger.
 */
public class MessengerShareHandler extends ShareHandler {

    public MessengerShareHandler() {
        super(Platform.MESSENGER);
    }
}
