/*
 * Login manager that adds nothing of its own; every step comes from NormalLoginManager.
 */
package com.lanrato.riversdk.login;

/**
 * Login manager of user mode "3" (platform accounts). It runs the NormalLoginManager flow.
 */
public class ThirdPartyLoginManager extends NormalLoginManager {

    public ThirdPartyLoginManager() {
    }
}
