/*
 * Keeps one callback object per SDKCallbackType in a single shared instance: code that receives a
 * callback registers it with setCallback, and code that answers later fetches it with getCallback
 * and casts it.
 */
package com.lanrato.riversdk.core.callback;

import java.util.EnumMap;
import java.util.Map;

/** Holds the callbacks the game registers, one per type, for the parts of the SDK that answer them later. */
public class SDKCallbackInstance {
    public enum SDKCallbackType {
        INIT, SWITCH_ACCOUNT, ACCOUNT_BIND, AD_CHANNEL_DATA, GAME_ACTION
    }

    private static final SDKCallbackInstance INSTANCE = new SDKCallbackInstance();
    /**
     * EnumMap is not thread-safe, so both accessors are synchronized. A second setCallback for the
     * same type replaces the first.
     */
    private final Map<SDKCallbackType, Object> callbacks = new EnumMap<>(SDKCallbackType.class);

    public static SDKCallbackInstance getInstance() {
        return INSTANCE;
    }

    public synchronized void setCallback(SDKCallbackType type, Object callback) {
        callbacks.put(type, callback);
    }

    public synchronized Object getCallback(SDKCallbackType type) {
        return callbacks.get(type);
    }
}
