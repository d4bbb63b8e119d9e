/*
 * Stand-in for the device integrity services the SDK asks: the Play Integrity token and the
 * SafetyNet attestation. Google Play services are not available here; this builds the answers
 * from the request (nonce, package name, api key) and the device's Build fields, and answers on
 * its own worker thread. Tokens are "<base64url header>.<base64url payload>.<base64url digest>".
 */
package standin.integrity;

import android.content.Context;
import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class IntegrityService {

    /** Answer of one request. */
    public interface Listener {
        void onSuccess(String token);

        void onFailure(int code, String error);
    }

    public static final int ERROR_NONCE = 1;
    public static final int ERROR_API_KEY = 2;
    public static final int ERROR_INTERNAL = 3;

    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "standin-integrity");
        thread.setDaemon(true);
        return thread;
    });

    private IntegrityService() {
    }

    /** Play Integrity: a token over the nonce, the package and the device verdict. */
    public static void requestIntegrityToken(final Context context, final String nonce, final Listener listener) {
        WORKER.execute(() -> {
            if (context == null) {
                listener.onFailure(ERROR_INTERNAL, "no context");
                return;
            }
            // Only the length is checked; Play Integrity also requires the nonce to be URL-safe
            // Base64 without wrapping and at most 500 bytes, so a nonce the real API would refuse
            // can pass here.
            if (nonce == null || nonce.length() < 16) {
                listener.onFailure(ERROR_NONCE, "nonce is missing or shorter than 16 characters");
                return;
            }
            try {
                JSONObject payload = new JSONObject();
                payload.put("nonce", nonce);
                payload.put("packageName", context.getPackageName());
                payload.put("timestampMillis", System.currentTimeMillis());
                // Play Integrity nests its verdicts (requestDetails, appIntegrity, deviceIntegrity
                // with a list of recognition verdicts); this flat payload has a different shape.
                payload.put("deviceVerdict", looksLikeEmulator() ? "NO_DEVICE_INTEGRITY" : "MEETS_DEVICE_INTEGRITY");
                listener.onSuccess(sign("integrity", payload, context.getPackageName()));
            } catch (JSONException e) {
                listener.onFailure(ERROR_INTERNAL, e.toString());
            }
        });
    }

    /** SafetyNet: an attestation over the nonce, signed with the api key. */
    public static void attest(final Context context, final byte[] nonce, final String apiKey, final Listener listener) {
        WORKER.execute(() -> {
            if (context == null) {
                listener.onFailure(ERROR_INTERNAL, "no context");
                return;
            }
            if (apiKey == null || apiKey.isEmpty()) {
                listener.onFailure(ERROR_API_KEY, "api key is missing");
                return;
            }
            if (nonce == null || nonce.length < 16) {
                listener.onFailure(ERROR_NONCE, "nonce is missing or shorter than 16 bytes");
                return;
            }
            try {
                boolean emulator = looksLikeEmulator();
                JSONObject payload = new JSONObject();
                payload.put("nonce", Base64.getEncoder().encodeToString(nonce));
                payload.put("timestampMs", System.currentTimeMillis());
                payload.put("apkPackageName", context.getPackageName());
                payload.put("ctsProfileMatch", !emulator);
                // SafetyNet's payload also carries the APK and certificate digests, which this one
                // leaves out.
                payload.put("basicIntegrity", !emulator || !String.valueOf(Build.TAGS).contains("test-keys"));
                listener.onSuccess(sign("attestation", payload, apiKey));
            } catch (JSONException e) {
                listener.onFailure(ERROR_INTERNAL, e.toString());
            }
        });
    }

    private static boolean looksLikeEmulator() {
        String fingerprint = String.valueOf(Build.FINGERPRINT).toLowerCase();
        return fingerprint.contains("generic") || fingerprint.contains("emulator")
                || fingerprint.contains("robolectric") || String.valueOf(Build.MODEL).contains("sdk");
    }

    private static String sign(String kind, JSONObject payload, String key) throws JSONException {
        Base64.Encoder encoder = Base64.getUrlEncoder().withoutPadding();
        String header = encoder.encodeToString(new JSONObject().put("typ", kind).toString().getBytes(StandardCharsets.UTF_8));
        String body = encoder.encodeToString(payload.toString().getBytes(StandardCharsets.UTF_8));
        try {
            // The third part is a plain SHA-256 over the header, body and key, not a signature
            // from Google as in real tokens, so it cannot be checked against a certificate.
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest((header + "." + body + "." + key).getBytes(StandardCharsets.UTF_8));
            return header + "." + body + "." + encoder.encodeToString(digest);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
