/*
 * Inflates a bubble view once and adds it to the activity's content FrameLayout when shown,
 * removing it when hidden; the same view is reused across shows. The auto-hide runnable and the
 * close button both hide the bubble and then call NutManager.showFloat(true). isShowing and
 * isClosed are public flags for callers to read: only the close button sets isClosed, and show
 * clears it.
 */
package com.valrevia.view;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.valrevia.NutManager;
import com.valrevia.utils.QGSdkUtils;

/**
 * The assistant's message bubble over the game, at the top right of the activity. It goes away
 * after the given time or when closed; either way the float ball comes back.
 */
public class AssistantFloatView {
    public boolean isShowing;
    public boolean isClosed;

    private final Activity mActivity;
    private final View bubble;
    private final TextView message;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable autoHide = new Runnable() {
        @Override
        public void run() {
            hideFloatView();
            NutManager.showFloat(true);
        }
    };

    public AssistantFloatView(Activity activity) {
        mActivity = activity;
        // Inflated with no parent, so its layout params come from show.
        bubble = LayoutInflater.from(activity).inflate(
                QGSdkUtils.getResId(activity, "R.layout.nut_assistant_float_view"), null, false);
        message = bubble.findViewById(QGSdkUtils.getResId(activity, "R.id.nut_tv_assistant_msg"));
        bubble.findViewById(QGSdkUtils.getResId(activity, "R.id.nut_tv_assistant_close")).setOnClickListener(v -> {
            isClosed = true;
            hideFloatView();
            NutManager.showFloat(true);
        });
    }

    /** Shows msg; after delayTime ms (if above 0) the bubble goes away by itself. */
    public void show(String msg, int delayTime) {
        message.setText(msg);
        // The parent check stops a repeated show from adding the view twice, which would throw
        // IllegalStateException; a second call only updates the text and the timer.
        if (bubble.getParent() == null) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.TOP | Gravity.RIGHT;
            params.topMargin = QGSdkUtils.dp2px(mActivity, 50);
            FrameLayout content = mActivity.getWindow().getDecorView().findViewById(android.R.id.content);
            content.addView(bubble, params);
        }
        isShowing = true;
        isClosed = false;
        // Cancelling the old timer first means the newest delay wins. Showing with 5000 and then
        // with 2000 one second later hides the bubble at 3 s. A delay of 0 or less leaves it up
        // until it is closed.
        handler.removeCallbacks(autoHide);
        if (delayTime > 0) {
            handler.postDelayed(autoHide, delayTime);
        }
    }

    public void hideFloatView() {
        // Dropping the pending auto-hide keeps a manual hide from being followed later by an extra
        // showFloat call.
        handler.removeCallbacks(autoHide);
        if (bubble.getParent() != null) {
            ((FrameLayout) bubble.getParent()).removeView(bubble);
        }
        isShowing = false;
    }
}
