/*
 * Plain holder of the parsed static resource list; each field can also be changed after parsing
 * through its setter.
 */
package com.lanrato.riversdk.core.webveiew.model;

import java.util.List;

/**
 * The static resource list returned by the server (built by Gson from the reply's data): the html
 * pages to cache, the other resources, and whether preloading is switched on (1).
 */
public class CacheEntryData {

    /**
     * Null when the reply has no htmls field, because Gson leaves missing fields at their Java
     * defaults.
     */
    private List<String> htmls;
    /**
     * 0 when the field is absent from the reply, which means preloading is off.
     */
    private int newPreload;
    private List<CacheEntry> lists;

    public List<String> getHtmls() {
        return htmls;
    }

    public void setHtmls(List<String> htmls) {
        this.htmls = htmls;
    }

    public int getNewPreload() {
        return newPreload;
    }

    public void setNewPreload(int newPreload) {
        this.newPreload = newPreload;
    }

    public List<CacheEntry> getLists() {
        return lists;
    }

    public void setLists(List<CacheEntry> lists) {
        this.lists = lists;
    }
}
