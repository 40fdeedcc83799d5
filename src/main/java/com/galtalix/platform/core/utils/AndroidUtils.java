/*
 * Offers two device helpers through one eagerly built instance: a device id that falls back to a
 * stored random id, and the app's meta-data values as text.
 */
package com.galtalix.platform.core.utils;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;

import java.util.UUID;

public class AndroidUtils {

    private static final AndroidUtils instance = new AndroidUtils();

    public static AndroidUtils instance() {
        return instance;
    }

    /** Device id: ANDROID_ID, or a random id kept in the app's preferences when there is none. */
    public String fetchUdid(Activity activity) {
        String id = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        // ANDROID_ID can be null or empty. In that case a random UUID is made once and kept under
        // "udid" in the "fc_platform" preferences, so later calls return the same id until the
        // app's data is cleared.
        if (!StringUtils.isEmpty(id)) {
            return id;
        }
        android.content.SharedPreferences sp = activity.getSharedPreferences("fc_platform", Activity.MODE_PRIVATE);
        id = sp.getString("udid", null);
        if (StringUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString();
            sp.edit().putString("udid", id).apply();
        }
        return id;
    }

    /** The application's meta-data value for the key, as a string; null when absent. */
    public String getMetaData(Activity activity, String key) {
        try {
            ApplicationInfo ai = activity.getPackageManager().getApplicationInfo(activity.getPackageName(),
                    PackageManager.GET_META_DATA);
            Bundle meta = ai.metaData;
            Object value = meta == null ? null : meta.get(key);
            // String.valueOf turns non-string values into text, so an int entry of 123 returns
            // "123"; a missing bundle or key returns null.
            return value == null ? null : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
