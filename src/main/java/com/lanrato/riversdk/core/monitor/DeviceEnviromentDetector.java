/*
 * Runs a SafetyNet attestation: a 32-byte random nonce goes with the request. The asynchronous
 * answer is either decoded and compared against that nonce, or reported as an error code and
 * message. Both outcomes end in trackResult, which logs the map and tracks it as a
 * "custom_sdk_func" event of type "safetynet".
 */
package com.lanrato.riversdk.core.monitor;

import android.app.Activity;
import android.content.Context;
import android.util.Base64;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import standin.integrity.IntegrityService;

/**
 * Asks SafetyNet for an attestation of this device and tracks its verdict.
 */
public class DeviceEnviromentDetector {
    private static final String TAG = "DeviceEnviromentDetector";

    /**
     * Requests an attestation over a fresh random nonce. The verdict (cts profile match, basic
     * integrity, whether the nonce came back unchanged) or the error is tracked as a
     * "custom_sdk_func"/"safetynet" event.
     *
     * @param activity the current activity; the application context is used when it is null
     * @param apiKey   the SafetyNet api key (resource google_api_key)
     */
    public static void requestSafetyNetAttestationResult(Activity activity, String apiKey) {
        Context context = activity != null ? activity : RiverSDKApplicationProxy.getContext();
        // The nonce is final so the listener can compare it with the one echoed in the payload.
        // SecureRandom makes it a fresh, unpredictable value on each request.
        final byte[] nonce = new byte[32];
        new SecureRandom().nextBytes(nonce);
        IntegrityService.attest(context, nonce, apiKey, new IntegrityService.Listener() {
            @Override
            public void onSuccess(String jws) {
                trackResult(readVerdict(jws, nonce));
            }

            @Override
            public void onFailure(int code, String error) {
                LogHelper.w(TAG, "safetynet attestation failed: " + code + " " + error);
                Map<String, Object> data = new HashMap<>();
                data.put("code", code);
                data.put("error", error);
                trackResult(data);
            }
        });
    }

    /**
     * Reads the payload (the middle part) of the attestation.
     */
    private static Map<String, Object> readVerdict(String jws, byte[] nonce) {
        Map<String, Object> data = new HashMap<>();
        // The attestation has three dot-separated parts (header, payload, signature), and only the
        // middle one is decoded here.
        String[] parts = jws.split("\\.");
        try {
            if (parts.length != 3) {
                // A wrong part count is thrown as a JSONException so it lands in the same catch
                // and is tracked as an error.
                throw new JSONException("not a signed attestation");
            }
            // The payload is URL-safe Base64 without padding. A bad character makes Base64.decode
            // throw IllegalArgumentException, which is also caught below.
            byte[] decoded = Base64.decode(parts[1], Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
            JSONObject payload = new JSONObject(new String(decoded, StandardCharsets.UTF_8));
            // The sent bytes are encoded with default Base64 and NO_WRAP before comparing. A
            // missing nonce field gives "" from optString, so the match is false.
            String sentNonce = Base64.encodeToString(nonce, Base64.NO_WRAP);
            data.put("nonceMatch", sentNonce.equals(payload.optString("nonce")));
            // optBoolean gives false for a missing field, so an absent verdict is tracked as
            // false.
            data.put("ctsProfileMatch", payload.optBoolean("ctsProfileMatch"));
            data.put("basicIntegrity", payload.optBoolean("basicIntegrity"));
        } catch (JSONException | IllegalArgumentException e) {
            LogHelper.w(TAG, "safetynet attestation unreadable: " + e);
            // String.valueOf turns a null message into the text "null", so the map never holds a
            // null error.
            data.put("error", String.valueOf(e.getMessage()));
        }
        return data;
    }

    private static void trackResult(Map<String, Object> data) {
        LogHelper.i(TAG, "safetynet result: " + data);
        RiverDataMonitor.getInstance().trackEvent("custom_sdk_func", "safetynet", data);
    }
}
