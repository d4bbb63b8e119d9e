/*
 * Holds only the error code, with no resolution.
 */
package com.google.android.gms.common;

/**
 * Stand-in for Google Play services' ConnectionResult (Play services are not served here): the
 * error code of a failed connection.
 */
public final class ConnectionResult {
    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
