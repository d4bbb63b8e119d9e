/*
 * A static-only holder with no instances; its one method returns the Bundle that
 * SdkFunctionApi.buildRoleBundle builds, so the Bundle's content is set there.
 */
package com.lanrato.riversdk.functionlist;

import android.os.Bundle;

import com.lanrato.riversdk.function.SdkFunctionApi;
import com.lanrato.riversdk.role.RoleInfo;

/**
 * Request params of the float view's function list.
 */
public class FunctionListManager {

    private FunctionListManager() {
    }

    /**
     * The same params and role entries the function list request sends (taken from the stored
     * account). Callers holding a RoleInfo put its role fields over them.
     */
    public static Bundle getFunctionListParams(RoleInfo roleInfo) {
        return SdkFunctionApi.buildRoleBundle();
    }
}
