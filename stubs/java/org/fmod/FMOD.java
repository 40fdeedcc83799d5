/*
 * Stand-in for the FMOD sound engine's Java side (org.fmod.FMOD of fmod.jar). Keeps only the state the
 * game reads; the native library itself is the stand-in stubs/native/fmod.c.
 */
package org.fmod;

import android.content.Context;

public class FMOD {

    private static Context gContext;

    public static void init(Context context) {
        gContext = context;
    }

    public static void close() {
        gContext = null;
    }

    public static boolean checkInit() {
        return gContext != null;
    }
}
