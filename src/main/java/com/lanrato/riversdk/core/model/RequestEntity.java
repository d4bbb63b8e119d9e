/*
 * Collects request parameters as string pairs built from a Bundle or a Map. Both obtain methods go
 * through putValue, which turns each value into text and null into "". A null source gives an
 * empty entity.
 */
package com.lanrato.riversdk.core.model;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * The parameters of one request (sent as a form POST). Values are strings; null values are
 * stored as "" so the sent form and any sign computed over the entries agree.
 */
public class RequestEntity extends HashMap<String, String> {

    public RequestEntity() {
        super();
    }

    /**
     * Every entry of the bundle, each value in its string form.
     */
    public static RequestEntity obtain(Bundle bundle) {
        RequestEntity entity = new RequestEntity();
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                // Bundle.get returns the raw value of any type, so numbers and booleans become
                // their text; for example, 5 becomes "5".
                entity.putValue(key, bundle.get(key));
            }
        }
        return entity;
    }

    /**
     * Every entry of the map, each value in its string form.
     */
    public static RequestEntity obtain(Map<String, ?> map) {
        RequestEntity entity = new RequestEntity();
        if (map != null) {
            for (Map.Entry<String, ?> entry : map.entrySet()) {
                entity.putValue(entry.getKey(), entry.getValue());
            }
        }
        return entity;
    }

    private void putValue(String key, Object value) {
        put(key, value == null ? "" : String.valueOf(value));
    }
}
