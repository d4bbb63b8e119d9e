/*
 * Adds nothing to NormalLoginManager, so the gates, requests and stored state all behave exactly
 * as in that class.
 */
package com.lanrato.riversdk.login;

/**
 * Login manager of user mode "2", the mode used when none is configured or stored. It runs the
 * NormalLoginManager flow.
 */
public class DefaultLoginManager extends NormalLoginManager {

    public DefaultLoginManager() {
    }
}
