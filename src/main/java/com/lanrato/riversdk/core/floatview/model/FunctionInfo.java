/*
 * Gson data class for the float view's menu configuration. It holds the parsed list of entries and
 * a url, with no logic.
 */
package com.lanrato.riversdk.core.floatview.model;

import java.util.List;

/**
 * Float view function list as the server sends it (Gson model, field names are the JSON keys):
 * the menu entries and the float view's own url.
 */
public class FunctionInfo {

    /**
     * Renaming a field breaks parsing of its JSON key.
     */
    private List<MenuFunctionInfo> function_lists;
    private String sdk_url;

    public List<MenuFunctionInfo> getFunction_lists() {
        return function_lists;
    }

    public void setFunction_lists(List<MenuFunctionInfo> function_lists) {
        this.function_lists = function_lists;
    }

    public String getSdk_url() {
        return sdk_url;
    }
}
