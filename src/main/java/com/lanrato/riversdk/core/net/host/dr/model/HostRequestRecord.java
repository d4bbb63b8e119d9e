/*
 * Immutable record of one request's outcome, holding the host, the request path, a success flag
 * and a message.
 */
package com.lanrato.riversdk.core.net.host.dr.model;

/**
 * Outcome of one request to a host, as reported by HostDRInterceptor.
 */
public class HostRequestRecord {

    private final String host;
    /**
     * Has no getter; it appears only in toString.
     */
    private final String path;
    private final boolean success;
    private final String message;

    public HostRequestRecord(String host, String path, boolean success, String message) {
        this.host = host;
        this.path = path;
        this.success = success;
        this.message = message;
    }

    public String getHost() {
        return host;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "HostRequestRecord{host=" + host + ", path=" + path + ", success=" + success
                + ", message=" + message + "}";
    }
}
