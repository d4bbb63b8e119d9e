package standin.google;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Stand-in for the Google Play services sign-in connection (Play services are not served here).
 * connect() reports on the main thread: onConnected when a server client id was given, else a
 * failure with DEVELOPER_ERROR (the service's answer to an app without a valid client id).
 * disconnect() drops the connection.
 */
public class GoogleSignInService {
    /** ConnectionResult code for a wrongly configured app. */
    public static final int DEVELOPER_ERROR = 10;
    private final String serverClientId;
    private final GoogleApiClient.ConnectionCallbacks callbacks;
    private final GoogleApiClient.OnConnectionFailedListener failedListener;
    private boolean connected;

    public GoogleSignInService(String serverClientId, GoogleApiClient.ConnectionCallbacks callbacks,
                               GoogleApiClient.OnConnectionFailedListener failedListener) {
        this.serverClientId = serverClientId;
        this.callbacks = callbacks;
        this.failedListener = failedListener;
    }

    public synchronized void connect() {
        if (connected) {
            return;
        }
        final boolean configured = serverClientId != null && !serverClientId.isEmpty();
        connected = configured;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!configured) {
                    failedListener.onConnectionFailed(new ConnectionResult(DEVELOPER_ERROR));
                } else if (isConnected()) {
                    callbacks.onConnected(null);
                }
            }
        });
    }

    public synchronized void disconnect() {
        connected = false;
    }

    public synchronized boolean isConnected() {
        return connected;
    }
}
