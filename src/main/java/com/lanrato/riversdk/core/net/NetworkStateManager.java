/*
 * Tracks whether the device has a connected network for the rest of the SDK, which reads it
 * through isConnected on the single shared instance. init must run once with a Context. It takes
 * an initial reading from the active network info, then registers a default-network callback that
 * updates the volatile flag from a system thread. Until init succeeds the flag stays at its
 * initial true.
 */
package com.lanrato.riversdk.core.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;

import com.lanrato.riversdk.common.log.LogHelper;

/**
 * Keeps track of whether the device has a connected network.
 */
public class NetworkStateManager {

    private static final String TAG = "NetworkStateManager";

    /**
     * Volatile so the double-checked creation in getInstance publishes a fully built object to
     * other threads.
     */
    private static volatile NetworkStateManager instance;

    private ConnectivityManager connectivityManager;
    /**
     * Starts true, so before init, or when no ConnectivityManager exists, callers assume they are
     * online.
     */
    private volatile boolean connected = true;

    private NetworkStateManager() {
    }

    public static NetworkStateManager getInstance() {
        if (instance == null) {
            synchronized (NetworkStateManager.class) {
                if (instance == null) {
                    instance = new NetworkStateManager();
                }
            }
        }
        return instance;
    }

    /**
     * Reads the current state and follows changes of the default network. Later calls do nothing.
     */
    public synchronized void init(Context context) {
        // connectivityManager also marks init as done; it is set only after a manager is found, so
        // a failed init can be retried.
        if (connectivityManager != null) {
            return;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            LogHelper.w(TAG, "no ConnectivityManager");
            return;
        }
        connectivityManager = manager;
        // Needs connectivityManager assigned first, because readConnected dereferences it.
        connected = readConnected();
        manager.registerDefaultNetworkCallback(new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                connected = true;
                LogHelper.i(TAG, "network available");
            }

            @Override
            public void onLost(Network network) {
                // Re-reads the active network instead of storing false, since another network may
                // still be connected after the default one is lost.
                connected = readConnected();
                LogHelper.i(TAG, "network lost, connected=" + connected);
            }
        });
        LogHelper.i(TAG, "init connected=" + connected);
    }

    public boolean isConnected() {
        return connected;
    }

    private boolean readConnected() {
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
