/*
 * Wraps SharedPreferences so that each read and write names its file and key on every call, with
 * prefs opening the named file in private mode each time. Reads come in three spellings (getX,
 * get, getValue) that all reach the same typed getX method. Writes likewise go through putX, put
 * and putValue, while putBundle writes many keys in a single edit.
 */
package com.lanrato.riversdk.common.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

/**
 * Static access to named SharedPreferences files (private mode). Typed reads return the default
 * when the key is absent or holds a value of another type. Writes are applied asynchronously.
 */
public class PrefsHelper {
    private static final String TAG = "PrefsHelper";

    /**
     * Called on every access; this class holds no SharedPreferences instance, so the context only
     * needs to be valid for the call.
     */
    private static SharedPreferences prefs(Context context, String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    // ---- reads ----

    public static boolean getBoolean(Context context, String name, String key, boolean def) {
        // Reading a key stored as another type throws ClassCastException, and this catch turns it
        // into the default. For example, key "a" holding the string "true" reads as def, not true.
        try {
            return prefs(context, name).getBoolean(key, def);
        } catch (ClassCastException e) {
            return def;
        }
    }

    public static int getInt(Context context, String name, String key, int def) {
        try {
            return prefs(context, name).getInt(key, def);
        } catch (ClassCastException e) {
            return def;
        }
    }

    public static long getLong(Context context, String name, String key, long def) {
        try {
            return prefs(context, name).getLong(key, def);
        } catch (ClassCastException e) {
            return def;
        }
    }

    /**
     * An absent key gives def from SharedPreferences itself; only a value of another type, such as
     * an int, reaches the catch.
     */
    public static String getString(Context context, String name, String key, String def) {
        try {
            return prefs(context, name).getString(key, def);
        } catch (ClassCastException e) {
            return def;
        }
    }

    /**
     * The get overloads are chosen by the type of def. For example, get(ctx, f, k, 0) reads an int
     * and get(ctx, f, k, 0L) reads a long, so a stored long read with an int default falls back to
     * the default.
     */
    public static boolean get(Context context, String name, String key, boolean def) {
        return getBoolean(context, name, key, def);
    }

    public static int get(Context context, String name, String key, int def) {
        return getInt(context, name, key, def);
    }

    public static long get(Context context, String name, String key, long def) {
        return getLong(context, name, key, def);
    }

    public static String get(Context context, String name, String key, String def) {
        return getString(context, name, key, def);
    }

    /**
     * The getValue overloads are another spelling of get and behave the same way.
     */
    public static boolean getValue(Context context, String name, String key, boolean def) {
        return getBoolean(context, name, key, def);
    }

    public static int getValue(Context context, String name, String key, int def) {
        return getInt(context, name, key, def);
    }

    public static long getValue(Context context, String name, String key, long def) {
        return getLong(context, name, key, def);
    }

    public static String getValue(Context context, String name, String key, String def) {
        return getString(context, name, key, def);
    }

    /**
     * Reports presence whatever type is stored, so this can be true while a typed read still
     * returns the default.
     */
    public static boolean contains(Context context, String name, String key) {
        return prefs(context, name).contains(key);
    }

    // ---- writes ----

    public static void putBoolean(Context context, String name, String key, boolean value) {
        // Each put opens its own editor and applies it, so several puts in a row are separate
        // edits; putBundle writes many keys together.
        prefs(context, name).edit().putBoolean(key, value).apply();
    }

    public static void putInt(Context context, String name, String key, int value) {
        prefs(context, name).edit().putInt(key, value).apply();
    }

    public static void putLong(Context context, String name, String key, long value) {
        prefs(context, name).edit().putLong(key, value).apply();
    }

    public static void putString(Context context, String name, String key, String value) {
        prefs(context, name).edit().putString(key, value).apply();
    }

    public static void put(Context context, String name, String key, boolean value) {
        putBoolean(context, name, key, value);
    }

    public static void put(Context context, String name, String key, int value) {
        putInt(context, name, key, value);
    }

    public static void put(Context context, String name, String key, long value) {
        putLong(context, name, key, value);
    }

    public static void put(Context context, String name, String key, String value) {
        putString(context, name, key, value);
    }

    /**
     * Unlike the other put overloads this takes no key, because the bundle's own keys become the
     * preference keys.
     */
    public static void put(Context context, String name, Bundle bundle) {
        putBundle(context, name, bundle);
    }

    public static void putValue(Context context, String name, String key, boolean value) {
        putBoolean(context, name, key, value);
    }

    public static void putValue(Context context, String name, String key, int value) {
        putInt(context, name, key, value);
    }

    public static void putValue(Context context, String name, String key, long value) {
        putLong(context, name, key, value);
    }

    public static void putValue(Context context, String name, String key, String value) {
        putString(context, name, key, value);
    }

    /**
     * Writes every entry of the bundle in one edit: booleans, ints, longs and floats keep their
     * type, anything else is stored as its string form; a null value removes the key.
     */
    public static void putBundle(Context context, String name, Bundle bundle) {
        // A null bundle writes nothing and leaves existing keys alone.
        if (bundle == null) {
            return;
        }
        SharedPreferences.Editor editor = prefs(context, name).edit();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            // Checked first, so a null value removes the key instead of being stored as "null"
            // through String.valueOf.
            if (value == null) {
                editor.remove(key);
            } else if (value instanceof Boolean) {
                editor.putBoolean(key, (Boolean) value);
            } else if (value instanceof Integer) {
                editor.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                editor.putLong(key, (Long) value);
            } else if (value instanceof Float) {
                editor.putFloat(key, (Float) value);
            } else {
                // Doubles, shorts, arrays and any other types end here. For example, a double 2.5
                // is stored as the string "2.5" and must be read back with getString.
                editor.putString(key, String.valueOf(value));
            }
        }
        // One apply covers all entries, so the bundle's keys are written as a single edit.
        editor.apply();
    }

    public static void remove(Context context, String name, String key) {
        prefs(context, name).edit().remove(key).apply();
    }

    /**
     * Empties only the named file; keys in other files are untouched.
     */
    public static void clear(Context context, String name) {
        prefs(context, name).edit().clear().apply();
    }
}
