package com.lanrato.riversdk.gamebutton;

import android.content.Context;

import org.json.JSONObject;

/**
 * Game buttons (first version): loads the button list the "gameButton" config names and shows the
 * buttons over the game.
 */
public class GameButtonManager {
    private static final String TAG = "GameButtonManager";

    private GameButtonManager() {
    }

    /**
     * Loads the buttons for the given stage (1 or 2) from the config.
     */
    public static void loadGameButton(Context context, int stage, JSONObject gameButtonInfo) {
        throw new UnsupportedOperationException("pending");
    }

    public static void showGameButton(Context context) {
        throw new UnsupportedOperationException("pending");
    }
}
