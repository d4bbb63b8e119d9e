/*
 * Builds the full address of the static resource list by joining its path onto the base URL that
 * BaseUrlManager holds for function 3.
 */
package com.lanrato.riversdk.api;

import com.lanrato.riversdk.url.BaseUrlManager;

/**
 * URLs of server requests that are not named elsewhere.
 */
public class RequestUrls {

    /**
     * Static web resources to cache and preload; served by the static-resource domain (function 3).
     */
    public static final String STATIC_RESOURCE_LIST_PATH = "static_resource/list";

    public static String staticResourceListUrl() {
        return BaseUrlManager.getInstance().getUrl(3, STATIC_RESOURCE_LIST_PATH);
    }
}
