package com.melsalia.mixsdk;

/**
 * A plugin's hooks into the game activity's life cycle; JoySDK calls them as the activity resumes and pauses.
 */
public class ActivityCallbackAdapter {

    public void onResume() {
    }

    public void onPause() {
    }
}
