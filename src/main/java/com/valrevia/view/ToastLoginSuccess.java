/*
 * Shows a toast at the top center of the screen, built on the main thread from the application
 * context, so the caller's thread does not matter.
 */
package com.valrevia.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

/**
 * The welcome toast after a login, shown at the top; may be shown from any thread.
 */
public class ToastLoginSuccess {
    private final Context mContext;
    private final String mText;
    private final int mDuration;

    private ToastLoginSuccess(Context context, String text, int duration) {
        // Keeping only the application context means this object holds no activity once the screen
        // that made it is gone.
        mContext = context.getApplicationContext();
        mText = text;
        mDuration = duration;
    }

    public static ToastLoginSuccess makeText(Context context, String text, int duration) {
        return new ToastLoginSuccess(context, text, duration);
    }

    public void show() {
        // Unlike runOnUiThread, this always posts, so a call made on the main thread shows the
        // toast only after the current message finishes.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(mContext, mText, mDuration);
                // The offset puts the toast 60 px below the top edge; it is in pixels, not dp.
                toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 60);
                toast.show();
            }
        });
    }
}
