/*
 * Holds the url of one resource the server asks to cache; Gson fills the field from the reply.
 */
package com.lanrato.riversdk.core.webveiew.model;

/**
 * One static resource the server lists for caching (an entry of CacheEntryData's "lists").
 */
public class CacheEntry {

    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
