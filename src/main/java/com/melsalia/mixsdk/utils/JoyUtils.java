package com.melsalia.mixsdk.utils;

import org.json.JSONObject;

import java.util.Map;

public class JoyUtils {

    /** The map as a JSON object string. */
    public static String createJsonDataFormHashMap(Map map) {
        return new JSONObject(map).toString();
    }
}
