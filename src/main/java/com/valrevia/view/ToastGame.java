/*
 * Holds an activity, a text and a duration, and on show builds and shows a standard toast on that
 * activity's UI thread.
 */
package com.valrevia.view;

import android.app.Activity;
import android.widget.Toast;

/**
 * A plain toast over the game screen; may be shown from any thread.
 */
public class ToastGame {
    private final Activity mActivity;
    private final String mText;
    private final int mDuration;

    private ToastGame(Activity activity, String text, int duration) {
        mActivity = activity;
        mText = text;
        mDuration = duration;
    }

    public static ToastGame makeText(Activity activity, String text, int duration) {
        return new ToastGame(activity, text, duration);
    }

    public void show() {
        // runOnUiThread runs at once when already on the UI thread and posts otherwise, so show
        // can be called from a worker thread.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mActivity, mText, mDuration).show();
            }
        });
    }
}
