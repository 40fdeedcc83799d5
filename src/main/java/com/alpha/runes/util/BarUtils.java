/*
 * Reads system bar facts for layout: the status bar height from the platform's status_bar_height
 * dimension, and whether the navigation bar currently shows, from the activity decor view's live
 * insets.
 */
package com.alpha.runes.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.WindowInsets;

public class BarUtils {
    /** Measured by MiniRunesManager from the content view once it is laid out. */
    public static int statusBarHeight;

    public static int getStatusBarHeight() {
        Resources res = Resources.getSystem();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        // An id of 0 means the dimension is not defined, so the height is reported as 0 rather
        // than throwing.
        return id == 0 ? 0 : res.getDimensionPixelSize(id);
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // Tries the context's own resources first, then falls back to the system resources.
        return id == 0 ? getStatusBarHeight() : context.getResources().getDimensionPixelSize(id);
    }

    public static boolean isNavBarVisible(Context context) {
        if (!(context instanceof Activity)) return false;
        View decor = ((Activity) context).getWindow().getDecorView();
        // Insets are null until the decor view is attached, so calling this too early reports the
        // bar as hidden.
        WindowInsets insets = decor.getRootWindowInsets();
        return insets != null && insets.isVisible(WindowInsets.Type.navigationBars());
    }
}
