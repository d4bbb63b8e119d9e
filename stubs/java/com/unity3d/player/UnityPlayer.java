package com.unity3d.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Unity engine's player class (the engine is the host and cannot be had here).
 * UnitySendMessage prints one line per message and keeps the messages, so runs and tests can read them.
 */
public class UnityPlayer {
    public static final List<String[]> MESSAGES = Collections.synchronizedList(new ArrayList<>());

    public static void UnitySendMessage(String obj, String method, String msg) {
        // Reaches no GameObject; Unity calls the method on it.
        MESSAGES.add(new String[]{obj, method, msg});
        System.out.println("UnitySendMessage " + obj + "." + method + ": " + msg);
    }
}
