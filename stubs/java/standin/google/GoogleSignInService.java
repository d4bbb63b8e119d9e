/*
 * Stands in for Google sign-in, but connecting fails only when no server client id is given and
 * signing in never shows an account picker. Unlike the real service, it never asks the user
 * anything.
 */
package standin.google;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the Google Play services sign-in connection (Play services are not served here).
 * connect() reports on the main thread: onConnected when a server client id was given, else a
 * failure with DEVELOPER_ERROR (the service's answer to an app without a valid client id).
 * disconnect() drops the connection. While connected, signIn() answers at once (no account
 * picker) with the account computed from the user name the run gives (setUser, or the system
 * property "standin.google.user", else "player") and an id token made for the server client id.
 */
public class GoogleSignInService {
    /** ConnectionResult code for a wrongly configured app. */
    public static final int DEVELOPER_ERROR = 10;

    /** A signed-in Google account. */
    public static final class Account {
        public final String id;
        public final String email;
        public final String displayName;
        public final String idToken;

        Account(String id, String email, String displayName, String idToken) {
            this.id = id;
            this.email = email;
            this.displayName = displayName;
            this.idToken = idToken;
        }
    }

    private static final AtomicInteger SIGN_INS = new AtomicInteger();
    private static volatile String user;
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

    /** The person who signs in from now on (given by the run or a test). */
    public static void setUser(String userName) {
        user = userName;
    }

    /** Signs the current user in; refuses while not connected. */
    public synchronized Account signIn() {
        if (!connected) {
            throw new IllegalStateException("Google sign-in is not connected.");
        }
        String name = user != null && !user.isEmpty() ? user : System.getProperty("standin.google.user", "player");
        long bits = UUID.nameUUIDFromBytes(("google:" + name).getBytes(StandardCharsets.UTF_8)).getMostSignificantBits();
        String id = String.valueOf(100000000000000000L + Math.floorMod(bits, 900000000000000000L));
        // The id token is 32 hex characters, not a JSON Web Token as Google issues, so nothing can
        // decode or verify it as one.
        String token = UUID.nameUUIDFromBytes((serverClientId + ":" + id + ":" + SIGN_INS.incrementAndGet())
                .getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
        return new Account(id, name + "@gmail.example", name, token);
    }

    /** Signs the user out; refuses while not connected. */
    public synchronized void signOut() {
        // Only the connection is checked: no account is cleared, so the next signIn gives the same
        // user again without asking. Google's sign-out forgets the chosen account.
        if (!connected) {
            throw new IllegalStateException("Google sign-in is not connected.");
        }
    }
}
