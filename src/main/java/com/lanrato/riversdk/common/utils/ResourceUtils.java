/*
 * Resolves resource ids from a name and type through Resources.getIdentifier against the app's
 * package name. The typed getters for strings, string arrays and colours build on those ids.
 * forbidFontChange separately pins a Resources object's font scale to 1.
 */
package com.lanrato.riversdk.common.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

/**
 * Looks resources up by name in the application's own package (getIdentifier), so the SDK needs
 * no generated R class. A name that does not exist gives id 0.
 */
public class ResourceUtils {
    private static final String TAG = "ResourceUtils";

    private static int getIdentifier(Context context, String name, String type) {
        // Searches only context.getPackageName(), so any name not found under that package gives
        // 0.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /**
     * The type "id" means view ids, not the ids of every kind of resource.
     */
    public static int getResourceId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    public static int getId(Context context, String name) {
        return getResourceId(context, name);
    }

    public static int getLayoutId(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    public static int getDrawableId(Context context, String name) {
        return getIdentifier(context, name, "drawable");
    }

    private static int getStringId(Context context, String name) {
        return getIdentifier(context, name, "string");
    }

    public static int getArrayId(Context context, String name) {
        return getIdentifier(context, name, "array");
    }

    public static int getIntegerId(Context context, String name) {
        return getIdentifier(context, name, "integer");
    }

    private static int getColorId(Context context, String name) {
        return getIdentifier(context, name, "color");
    }

    /**
     * The string resource of that name, formatted with the arguments when any are given.
     *
     * @throws Resources.NotFoundException when there is no string of that name
     */
    public static String getString(Context context, String name, Object... formatArgs) {
        int id = getStringId(context, name);
        // Without arguments the plain getString is used, so a "%" in the text is returned as it is
        // instead of being parsed as a format; a null array counts as no arguments.
        if (formatArgs == null || formatArgs.length == 0) {
            return context.getString(id);
        }
        return context.getString(id, formatArgs);
    }

    public static String[] getStringArray(Context context, String name) {
        // An unknown name gives id 0, and getStringArray then throws Resources.NotFoundException.
        return context.getResources().getStringArray(getArrayId(context, name));
    }

    /**
     * The colour value (ARGB) of the colour resource of that name.
     */
    public static int getColor(Context context, String name) {
        // The current theme is passed, so colours that depend on the theme resolve against it.
        return context.getResources().getColor(getColorId(context, name), context.getTheme());
    }

    /**
     * Keeps the SDK's screens at the designed text size: when the system font scale is not 1, the
     * given resources are updated to font scale 1 and returned.
     */
    public static Resources forbidFontChange(Context context, Resources resources) {
        Configuration configuration = resources.getConfiguration();
        // The test is for exactly 1.0f, so any other scale, larger or smaller, is reset.
        if (configuration.fontScale != 1.0f) {
            // A copy of the configuration is changed and then applied with updateConfiguration,
            // which alters the passed Resources itself, so every holder of that object sees scale
            // 1 afterwards.
            Configuration fixed = new Configuration(configuration);
            fixed.fontScale = 1.0f;
            resources.updateConfiguration(fixed, resources.getDisplayMetrics());
        }
        // The same object is returned whether or not it was changed.
        return resources;
    }
}
