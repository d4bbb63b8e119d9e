/*
 * Reads the current Wi-Fi SSID, first checking through ConnectivityManager that the active network
 * uses Wi-Fi transport and only then asking WifiManager.
 */
package com.lanrato.riversdk.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * Network details for the device report.
 */
public class NetworkUtil {
    private static final String TAG = "NetworkUtil";

    /**
     * The SSID of the Wi-Fi network in use, "" when the active network is not Wi-Fi or the app
     * may not read Wi-Fi state. Without location permission Android gives "<unknown ssid>".
     */
    public static String getWifiInfo(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            Network network = cm.getActiveNetwork();
            // No active network, or no capabilities for it, is treated the same as a non-Wi-Fi
            // network and gives "".
            NetworkCapabilities capabilities = network == null ? null : cm.getNetworkCapabilities(network);
            if (capabilities == null || !capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                return "";
            }
            // The application context is used to get WifiManager, so the service is not tied to
            // the calling activity.
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifiManager.getConnectionInfo();
            return info == null || info.getSSID() == null ? "" : info.getSSID();
        } catch (SecurityException e) {
            return "";
        }
    }
}
