/*
 * Writes debug logs under the single tag JoySDK, formatted as tag.method: msg.
 */
package com.melsalia.mixsdk.utils;

import android.util.Log;

public class LogUtil {

    public static void d(String tag, String method, String msg) {
        Log.d("JoySDK", tag + "." + method + ": " + msg);
    }
}
