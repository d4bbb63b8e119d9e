/*
 * Immutable host with its priority; toString gives the host, a dash, then the priority, for
 * example a host at priority 9 ends in "-9".
 */
package com.lanrato.riversdk.core.net.host.dr.model;

/**
 * An API host and its priority; the higher priority is tried first (9 is the main host).
 */
public class HostInfo {

    private final int hostPriority;
    private final String host;

    public HostInfo(int hostPriority, String host) {
        this.hostPriority = hostPriority;
        this.host = host;
    }

    public String getHost() {
        return host;
    }

    public int getHostPriority() {
        return hostPriority;
    }

    @Override
    public String toString() {
        return host + "-" + hostPriority;
    }
}
