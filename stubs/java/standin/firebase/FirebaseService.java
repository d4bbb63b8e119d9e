/*
 * Stand-in for the Firebase services the SDK uses: the installation (instance) id, the messaging
 * token and Analytics events. Firebase is not available here; this computes the id and token from
 * the app's package name and a random seed stored once per install, and answers on its own worker
 * thread. Logged events are kept in order (getLoggedEvents); a name Analytics would refuse (not
 * 1-40 letters, digits or underscores starting with a letter, or a reserved prefix) is dropped.
 */
package standin.firebase;

import android.content.Context;
import android.content.SharedPreferences;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class FirebaseService {

    /** Answer of one request. */
    public interface Listener {
        void onSuccess(String value);

        void onFailure(String error);
    }

    private static final String PREFS = "standin_firebase";
    private static final String KEY_SEED = "seed";

    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "standin-firebase");
        thread.setDaemon(true);
        return thread;
    });

    private static final List<Map<String, String>> EVENTS = Collections.synchronizedList(new ArrayList<>());

    private FirebaseService() {
    }

    /**
     * Analytics: logs one event with its parameters.
     *
     * @return false when the name is refused and the event dropped
     */
    public static boolean logEvent(Context context, String name, Map<String, String> params) {
        if (context == null || name == null || !name.matches("[A-Za-z][A-Za-z0-9_]{0,39}")
                || name.startsWith("firebase_") || name.startsWith("google_") || name.startsWith("ga_")) {
            return false;
        }
        Map<String, String> event = new LinkedHashMap<>();
        event.put("name", name);
        if (params != null) {
            // Parameters are copied without any check, unlike Analytics, which also restricts
            // parameter names and the number of parameters per event; an event that Analytics
            // would trim or refuse for its parameters is kept whole here.
            event.putAll(params);
        }
        EVENTS.add(event);
        return true;
    }

    /** The events logged so far, each its name and parameters. */
    public static List<Map<String, String>> getLoggedEvents() {
        synchronized (EVENTS) {
            return new ArrayList<>(EVENTS);
        }
    }

    /** The installation id: 22 url-safe characters, the same for the whole install. */
    public static void getInstallationId(final Context context, final Listener listener) {
        // The listener runs on this class's worker thread, not on the main thread, where
        // Firebase's Task listeners run unless they are given an executor; any callback that
        // touches views needs its own hop to the main thread.
        WORKER.execute(() -> {
            if (context == null) {
                listener.onFailure("no context");
                return;
            }
            listener.onSuccess(installationId(context));
        });
    }

    /** The messaging token: the installation id joined with a digest of it and the package. */
    public static void getToken(final Context context, final Listener listener) {
        WORKER.execute(() -> {
            if (context == null) {
                listener.onFailure("no context");
                return;
            }
            String id = installationId(context);
            listener.onSuccess(id + ":" + hex(sha256("token:" + id + ":" + context.getPackageName())));
        });
    }

    private static String installationId(Context context) {
        String seed = seed(context);
        byte[] digest = sha256(context.getPackageName() + ":" + seed);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(digest).substring(0, 22);
    }

    private static synchronized String seed(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String seed = prefs.getString(KEY_SEED, null);
        if (seed == null) {
            seed = Long.toHexString(new SecureRandom().nextLong());
            prefs.edit().putString(KEY_SEED, seed).commit();
        }
        return seed;
    }

    private static byte[] sha256(String text) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
