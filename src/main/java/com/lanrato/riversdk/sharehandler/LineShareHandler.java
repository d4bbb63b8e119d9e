/*
 * Fixes the handler to Platform.LINE; every behaviour is inherited from ShareHandler.
 */
package com.lanrato.riversdk.sharehandler;

import com.lanrato.riversdk.component.core.model.PlatformInfo.Platform;

/**
 * Share handler for Line.
 */
public class LineShareHandler extends ShareHandler {

    public LineShareHandler() {
        super(Platform.LINE);
    }
}
