/*
 * Stand-in for the app store's licence server, which the SDK asks whether this install is
 * licensed. The real service is not available here; this one always refuses (NOT_LICENSED). Its
 * signed data echoes the request (nonce, package, version code) so the caller can check that the
 * answer belongs to its request. It answers on its own worker thread.
 */
package standin.licensing;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class LicenseServer {

    /** Answer of one check. */
    public interface Listener {
        /**
         * @param responseCode LICENSED or NOT_LICENSED
         * @param signedData   "responseCode|nonce|packageName|versionCode|timestamp"
         */
        void onResponse(int responseCode, String signedData);
    }

    public static final int LICENSED = 0;
    public static final int NOT_LICENSED = 1;

    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "standin-license");
        thread.setDaemon(true);
        return thread;
    });

    private LicenseServer() {
    }

    public static void checkLicense(Context context, final int nonce, final String packageName,
                                    final long versionCode, final Listener listener) {
        WORKER.execute(() -> {
            int code = NOT_LICENSED;
            // The real server puts a user id before the timestamp and adds a signature; this
            // string has neither.
            String signedData = code + "|" + nonce + "|" + packageName + "|" + versionCode + "|" + System.currentTimeMillis();
            listener.onResponse(code, signedData);
        });
    }
}
