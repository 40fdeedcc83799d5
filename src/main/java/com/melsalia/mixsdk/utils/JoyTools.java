/*
 * Looks up one value in the app's manifest meta-data and returns it as text, with numbers or
 * booleans turned into their string form. Missing meta-data, a missing key or an unknown package
 * all yield null.
 */
package com.melsalia.mixsdk.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class JoyTools {

    /** The application's meta-data value for the key, as a string; null when absent. */
    public static String getMetaData(Context context, String key) {
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            Object value = ai.metaData == null ? null : ai.metaData.get(key);
            return value == null ? null : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
