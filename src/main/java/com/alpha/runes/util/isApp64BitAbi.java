/*
 * Reports whether the app runs with a 64-bit native ABI by reading the last folder name of its
 * native library path and matching it against three 64-bit names; any exception counts as not
 * 64-bit.
 */
package com.alpha.runes.util;

import android.content.Context;
import android.util.Log;

public class isApp64BitAbi {
    public static boolean isApp(Context application_context) {
        String app_library;

        try
        {
            app_library = application_context.getApplicationInfo().nativeLibraryDir;
            // Example: "/data/app/pkg/lib/arm64" yields "arm64" and true, and ".../lib/arm" yields
            // false. A path with no slash is used whole, since lastIndexOf returns -1.
            app_library = app_library.substring(app_library.lastIndexOf('/')+1);
            if (!"arm64".equals(app_library) && !"x86_64".equals(app_library) && !"mips64".equals(app_library))
                return false;
            return true;
        }
        //abi error
        catch (Exception e)
        {
            Log.e("---Exception---", "isApp64BitAbi error="+e);
            return false;
        }

    }
}
