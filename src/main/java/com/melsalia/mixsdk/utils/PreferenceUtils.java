/*
 * Reads and writes the SDK's values in one private preferences file through a single shared
 * instance. Every call looks the file up again through JoySDK's application, so each call needs
 * JoySDK to hold its application already.
 */
package com.melsalia.mixsdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.melsalia.mixsdk.JoySDK;

/**
 * JoySDK's stored values (agreement, media code, OAID), in the preferences file "joy_sdk".
 */
public class PreferenceUtils {

    private static final String FILE = "joy_sdk";
    private static final String KEY_MEDIA_CODE = "media_code";
    private static final String KEY_OAID = "oaid";

    private static final PreferenceUtils instance = new PreferenceUtils();

    public static PreferenceUtils instance() {
        return instance;
    }

    private SharedPreferences sp() {
        return JoySDK.getInstance().getApplication().getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public String getMediaCode() {
        // Null when never stored, whereas getOaid falls back to an empty string.
        return sp().getString(KEY_MEDIA_CODE, null);
    }

    public void setMediaCode(String mediaCode) {
        // apply() writes to disk in the background; a read right after already sees the new value.
        sp().edit().putString(KEY_MEDIA_CODE, mediaCode).apply();
    }

    public String getOaid() {
        return sp().getString(KEY_OAID, "");
    }

    public void setOaid(String oaid) {
        sp().edit().putString(KEY_OAID, oaid).apply();
    }

    public boolean getBoolean(String key, boolean def) {
        return sp().getBoolean(key, def);
    }

    public void putBoolean(String key, boolean value) {
        sp().edit().putBoolean(key, value).apply();
    }
}
