package com.igexin.sdk;

/** Stand-in for the push SDK's logger interface: receives the push service's log lines. */
public interface IUserLoggerInterface {
    void log(String s);
}
