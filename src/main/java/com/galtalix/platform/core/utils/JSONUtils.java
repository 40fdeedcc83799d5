package com.galtalix.platform.core.utils;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtils {

    public static JSONObject build(String json) throws JSONException {
        return new JSONObject(json);
    }

    /** The value as a string, or null when the key is absent. */
    public static String getString(JSONObject json, String key) {
        return json.has(key) ? json.optString(key) : null;
    }

    /** The value as an int, or -1 when the key is absent or not a number. */
    public static int getInt(JSONObject json, String key) {
        return json.optInt(key, -1);
    }
}
