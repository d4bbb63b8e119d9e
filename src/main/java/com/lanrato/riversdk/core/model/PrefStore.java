/*
 * Declares typed reads and writes over one SharedPreferences file, each call taking the Context
 * needed to reach it. The getters take a default for the absent case, and setBundle writes a whole
 * Bundle in one call.
 */
package com.lanrato.riversdk.core.model;

import android.content.Context;
import android.os.Bundle;

/**
 * A typed key-value store kept in one SharedPreferences file of the implementation's choosing.
 */
public interface PrefStore {

    boolean getBool(Context context, String key, boolean def);

    int getInt(Context context, String key, int def);

    long getLong(Context context, String key, long def);

    String getString(Context context, String key, String def);

    void setBool(Context context, String key, boolean value);

    void setInt(Context context, String key, int value);

    void setLong(Context context, String key, long value);

    void setString(Context context, String key, String value);

    /** Stores every entry of the bundle. */
    void setBundle(Context context, Bundle value);
}
