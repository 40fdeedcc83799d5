package com.alpha.runes.util;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.alpha.runes.enu.RunesStatusCode;

/**
 * Bridge to the native speed library librunes. loadRunes loads it for this device's ABI (chosen with
 * is64App / isApp64BitAbi) and posts the loader code to the handler: 0 loaded, 3 this device is not
 * supported. init hands the token to the library, update/traceUpdate set the game speed.
 */
public class Tool {
    private static boolean loaded;

    private static native int nativeInit(String token, String abi);

    private static native int nativeUpdate(float speed);

    private static native float nativeSpeed();

    /** The ABI whose library this device takes, the "cpu" of the server's gameLib list. */
    public static String abi(Context context) {
        boolean is64 = isApp64BitAbi.isApp(context) || !is64App.CPU_ARCHITECTURE_TYPE_32.equals(is64App.getArchType(context));
        if (is64App.checkIfCPUx86()) return is64 ? "x86_64" : "x86";
        return is64 ? "arm64-v8a" : "armeabi-v7a";
    }

    public static synchronized void loadRunes(Context context, Handler handler) {
        if (!loaded) {
            try {
                System.loadLibrary("runes");
                loaded = true;
            } catch (UnsatisfiedLinkError e) {
                NativeCrashTrace.mark(context, "Tool.loadRunes.failed", String.valueOf(e.getMessage()));
            }
        }
        if (handler != null) handler.sendEmptyMessage(loaded ? RunesStatusCode.AVAILABLE.getCode() : RunesStatusCode.DEVICE_NOT_SUPPORT.getCode());
    }

    /** Returns a RunesStatusCode code, 0 when the library took the token. */
    public static int init(Context context, String token) {
        if (!loaded) return RunesStatusCode.DEVICE_NOT_SUPPORT.getCode();
        if (TextUtils.isEmpty(token)) return RunesStatusCode.INITERROR.getCode();
        return nativeInit(token, abi(context));
    }

    public static void update(Context context, float speed) {
        if (loaded) nativeUpdate(speed);
    }

    public static void traceUpdate(Context context, float speed, String tag) {
        NativeCrashTrace.mark(context, tag, "speed=" + speed);
        update(context, speed);
    }

    /** The speed the library runs the game at (1 until one is set). */
    public static float getSpeed() {
        return loaded ? nativeSpeed() : 1f;
    }
}
