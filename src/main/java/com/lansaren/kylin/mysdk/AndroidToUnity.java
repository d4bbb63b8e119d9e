/*
 * Sends every message to the Unity object RiverSDK, with name as the method called on it. The
 * static helpers convert maps to JSON text and parse text into JSON, and return null instead of
 * throwing when parsing fails.
 */
package com.lansaren.kylin.mysdk;

import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/** Sends SDK results to the game's Unity object and converts between maps, strings and JSON. */
public class AndroidToUnity {
    /** The Unity game object that receives every SDK message. */
    public static final String UNITY_OBJECT = "RiverSDK";
    private static final AndroidToUnity INSTANCE = new AndroidToUnity();

    public static AndroidToUnity instance() {
        return INSTANCE;
    }

    public void SendSDKMessage(String name, String msg) {
        UnityPlayer.UnitySendMessage(UNITY_OBJECT, name, msg);
    }

    /**
     * Every map entry becomes a string field of the resulting JSON text.
     */
    public static String JSONStringer(Map<String, String> map) {
        return new JSONObject(map).toString();
    }

    public static JSONObject StringToJsonObject(String json) {
        try {
            // Malformed text, or any NullPointerException while parsing, gives null, so callers
            // must check the result.
            return new JSONObject(json);
        } catch (JSONException | NullPointerException e) {
            return null;
        }
    }

    public static JSONArray StringToJsonArray(String json) {
        try {
            return new JSONArray(json);
        } catch (JSONException | NullPointerException e) {
            return null;
        }
    }
}
