/*
 * Reports connectivity by opening a plain socket to the resolved IP, under the name SocketTest,
 * without requiring authentication.
 */
package com.lanrato.riversdk.probe;

import com.lanrato.riversdk.core.net.utils.SocketConnector;
import com.lanrato.riversdk.netprobe.ConnectionProbe;

public class SocketTestProbe extends ConnectionProbe {
    private static final String NAME = "SocketTest";

    /**
     * The host argument is ignored; the result is whatever SocketConnector.connect returns.
     */
    @Override
    public int probe(String host, String ip) {
        // Connects to port 80 of the resolved IP with a timeout of 1000.
        return SocketConnector.connect(ip, 80, 1000);
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public boolean requiresAuth() {
        return false;
    }
}
