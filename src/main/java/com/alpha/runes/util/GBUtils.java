package com.alpha.runes.util;

import android.app.Activity;
import android.content.Context;
import android.view.WindowInsets;

public class GBUtils {

    /** True when the screen has a cutout (notch) where the activity draws. */
    public static boolean hasNotchScreen(Context context) {
        if (!(context instanceof Activity)) return false;
        WindowInsets insets = ((Activity) context).getWindow().getDecorView().getRootWindowInsets();
        return insets != null && insets.getDisplayCutout() != null;
    }
}
