package com.valrevia.floatwindow.utils;

import android.content.Context;

/**
 * Screen size of the window the given context shows in, in pixels.
 */
public class SystemUtils {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
