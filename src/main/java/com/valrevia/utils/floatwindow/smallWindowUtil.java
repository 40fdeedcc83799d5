package com.valrevia.utils.floatwindow;

import android.content.Context;
import android.content.Intent;

/**
 * Brings the app's task back to the front (from the small-game float window).
 */
public class smallWindowUtil {
    public static void bringAppToFront(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent == null) {
            return;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        context.startActivity(intent);
    }
}
