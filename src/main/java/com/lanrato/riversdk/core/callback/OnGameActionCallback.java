package com.lanrato.riversdk.core.callback;

/** The game's listener for SDK-side game actions, set through sqSDKSetGameActionCallback. */
public interface OnGameActionCallback {
}
