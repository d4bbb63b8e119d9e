/*
 * A single method carries a result code and a string map to the game.
 */
package com.lanrato.riversdk.core.callback;

import java.util.Map;

/** Hands a result map to the game. */
public interface GameCallback {
    void onResult(int code, Map<String, String> params);
}
