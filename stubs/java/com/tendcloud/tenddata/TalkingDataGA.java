/*
 * Stand-in for the TalkingData game analytics SDK (com.tendcloud.tenddata.TalkingDataGA). Sends nothing;
 * it only counts the session calls it gets.
 */
package com.tendcloud.tenddata;

import android.app.Activity;

public class TalkingDataGA {

    public static int resumed;
    public static int paused;

    public static void onResume(Activity activity) {
        resumed++;
    }

    public static void onPause(Activity activity) {
        paused++;
    }
}
