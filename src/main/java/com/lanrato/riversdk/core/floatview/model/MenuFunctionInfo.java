/*
 * Gson data class for one float view menu entry. Every value, including the red point flag, is
 * kept as a string exactly as sent, with no conversion or checks.
 */
package com.lanrato.riversdk.core.floatview.model;

/**
 * One float view menu entry (Gson model, field names are the JSON keys). FUNCTION_OPEN is
 * "webview" or "browser"; HAS_RED_POINT is "1" while the entry shows a red point.
 */
public class MenuFunctionInfo {

    /**
     * The upper-case names must stay as they are because Gson matches them against the JSON keys;
     * a renamed field would stay null.
     */
    private String FUNCTION_TYPE;
    private String FUNCTION_OPEN;
    private String FUNCTION_NAME;
    private String FORWARD_LINK;
    /**
     * Text rather than a boolean, so callers compare it with "1". Any other value, or null when
     * the key is missing, means no red point.
     */
    private String HAS_RED_POINT;
    private String FUNCTION_CONFIG_ID;

    public String getFUNCTION_TYPE() {
        return FUNCTION_TYPE;
    }

    public void setFUNCTION_TYPE(String FUNCTION_TYPE) {
        this.FUNCTION_TYPE = FUNCTION_TYPE;
    }

    public String getFUNCTION_OPEN() {
        return FUNCTION_OPEN;
    }

    public void setFUNCTION_OPEN(String FUNCTION_OPEN) {
        this.FUNCTION_OPEN = FUNCTION_OPEN;
    }

    public String getFUNCTION_NAME() {
        return FUNCTION_NAME;
    }

    public void setFUNCTION_NAME(String FUNCTION_NAME) {
        this.FUNCTION_NAME = FUNCTION_NAME;
    }

    public String getFORWARD_LINK() {
        return FORWARD_LINK;
    }

    public void setFORWARD_LINK(String FORWARD_LINK) {
        this.FORWARD_LINK = FORWARD_LINK;
    }

    public String getHAS_RED_POINT() {
        return HAS_RED_POINT;
    }

    public void setHAS_RED_POINT(String HAS_RED_POINT) {
        this.HAS_RED_POINT = HAS_RED_POINT;
    }

    public String getFUNCTION_CONFIG_ID() {
        return FUNCTION_CONFIG_ID;
    }

    public void setFUNCTION_CONFIG_ID(String FUNCTION_CONFIG_ID) {
        this.FUNCTION_CONFIG_ID = FUNCTION_CONFIG_ID;
    }
}
