/*
 * Redeclares GameCallback.onResult unchanged, so any SDKCallback can be passed where a
 * GameCallback is expected.
 */
package com.lanrato.riversdk.core.callback;

import java.util.Map;

/** The game's callback: code 1 is success, -1 a user cancel (purchase), anything else a failure with "msg". */
public interface SDKCallback extends GameCallback {
    @Override
    void onResult(int code, Map<String, String> params);
}
