/*
 * Stand-in for the game engine's org.cocos2dx.utils.PSDeviceID (screen metrics helper of the Cocos2d-x side).
 * Reads the screen size from the running Android system.
 */
package org.cocos2dx.utils;

import android.content.res.Resources;
import android.util.DisplayMetrics;

public class PSDeviceID {

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    /** Screen diagonal in inches. */
    public static double getScreenSizeOfDevice() {
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        double x = dm.widthPixels / (double) dm.xdpi;
        double y = dm.heightPixels / (double) dm.ydpi;
        return Math.sqrt(x * x + y * y);
    }
}
