/*
 * Stores named values in a concurrent map. Every put goes through one private method that turns a
 * null value into a removal. The getters convert on read: strings come from any value's string
 * form, booleans from a Boolean or from text. Readers and writers on different threads need no
 * outside lock, but a read followed by a write is not atomic.
 */
package com.lanrato.riversdk.core.model;

import java.io.Serializable;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A thread-safe bag of named values (strings, booleans, serializable objects), used for the SDK
 * config and for the extras handed to login and web views. Like Bundle, a missing string reads
 * as null unless a default is given; putting null removes the key.
 */
public class DataBundle {
    /**
     * ConcurrentHashMap rejects null values, so put removes the key instead of storing null. A
     * null key still throws.
     */
    private final Map<String, Object> values = new ConcurrentHashMap<>();

    private void put(String key, Object value) {
        if (value == null) {
            values.remove(key);
        } else {
            values.put(key, value);
        }
    }

    public void putStringData(String key, String value) {
        put(key, value);
    }

    public void putBoolData(String key, boolean value) {
        put(key, value);
    }

    public void putSerializableData(String key, Serializable value) {
        put(key, value);
    }

    /**
     * The value as a string (a non-string value gives its string form), null when absent.
     */
    public String getStringData(String key) {
        return getStringData(key, null);
    }

    public String getStringData(String key, String def) {
        Object value = values.get(key);
        // String.valueOf gives the text form of a non-string value, so a stored Boolean true reads
        // back as "true". An absent key gives def.
        return value == null ? def : String.valueOf(value);
    }

    public boolean getBoolData(String key) {
        return getBoolData(key, false);
    }

    /**
     * A boolean value as is; a string is true when it is "true" (any case) or "1"; otherwise or
     * when absent the default.
     */
    public boolean getBoolData(String key, boolean def) {
        Object value = values.get(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof String) {
            String text = ((String) value).trim();
            // Any other string gives false rather than def. For example, "yes" or "false" with def
            // true both give false.
            return "true".equalsIgnoreCase(text) || "1".equals(text);
        }
        return def;
    }

    public Serializable getSerializableData(String key) {
        Object value = values.get(key);
        // Strings and Booleans are Serializable too, so a value put with putStringData or
        // putBoolData also comes back here.
        return value instanceof Serializable ? (Serializable) value : null;
    }

    @Override
    public String toString() {
        // The TreeMap copy sorts the keys, so the printed order is the same on every call.
        return "DataBundle" + new TreeMap<>(values);
    }
}
