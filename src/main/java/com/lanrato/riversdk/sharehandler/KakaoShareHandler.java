/*
 * Fixes the handler to Platform.KAKAO; every behaviour is inherited from ShareHandler.
 */
package com.lanrato.riversdk.sharehandler;

import com.lanrato.riversdk.component.core.model.PlatformInfo.Platform;

/**
 * Share handler for Kakao.
 */
public class KakaoShareHandler extends ShareHandler {

    public KakaoShareHandler() {
        super(Platform.KAKAO);
    }
}
