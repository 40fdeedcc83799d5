/*
 * Each accessor reads or writes one typed value by key, fetching the shared instance by name on
 * every call, so callers need only a Context.
 */
package com.alpha.runes.util;

import android.content.Context;
import android.content.SharedPreferences;

/** The accelerator's settings, kept in one SharedPreferences file. */
public class PreferencesUtil {
    private static final String NAME = "alpha_runes";

    private static SharedPreferences sp(Context context) {
        // MODE_PRIVATE limits the file to this app.
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String def) {
        return sp(context).getString(key, def);
    }

    /**
     * As with any SharedPreferences getter, a key stored under another type throws
     * ClassCastException instead of returning the default.
     */
    public static boolean getBoolean(Context context, String key, boolean def) {
        return sp(context).getBoolean(key, def);
    }

    public static void saveString(Context context, String key, String value) {
        // apply() updates memory at once and writes to disk in the background, so a following get
        // sees the value but a failed disk write goes unreported.
        sp(context).edit().putString(key, value).apply();
    }

    public static void saveBoolean(Context context, String key, boolean value) {
        sp(context).edit().putBoolean(key, value).apply();
    }

    public static void saveInt(Context context, String key, int value) {
        sp(context).edit().putInt(key, value).apply();
    }

    public static void saveFloat(Context context, String key, float value) {
        sp(context).edit().putFloat(key, value).apply();
    }
}
