/*
 * Shows one reused floating view and dismisses it 5000 ms after each show or restart; on dismissal
 * it initialises and shows CGFloatViewManager with the last stored context.
 */
package com.valrevia.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.valrevia.floatview.CGSetFloatView;

public class FloatViewManager {
    private static FloatViewManager instance;
    private CGSetFloatView floatView;
    private Context mContext;

    /**
     * Main-looper handler, so the delayed dismissal runs on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private Runnable hideTask;

    private FloatViewManager() {}

    public static FloatViewManager getInstance() {
        if (instance == null) {
            instance = new FloatViewManager();
        }
        return instance;
    }

    // 创建并显示，同时重新开始自动隐藏计时
    public void showFloatView(Context context) {
        // Kept for the handover in dismissFloatView; an existing view is not rebuilt with this
        // context.
        this.mContext = context;
        if (floatView == null) {
            floatView = new CGSetFloatView(context);
        }
        floatView.show();
        restartAutoHide(); // 启动自动隐藏逻辑
    }

    public CGSetFloatView getFloatView() {
        return floatView;
    }

    public void restartAutoHide() {
        // Cancelling first leaves one pending hide, so each call moves the deadline to 5000 ms
        // from now.
        cancelAutoHide();
        hideTask = this::dismissFloatView;
        handler.postDelayed(hideTask, 5000);
    }

    public void cancelAutoHide() {
        if (hideTask != null) {
            handler.removeCallbacks(hideTask);
        }
    }

    public void dismissFloatView() {
        if (floatView != null) {
            handler.removeCallbacks(hideTask); // 安全移除
            floatView.dismiss();
            CGFloatViewManager.getInstance().init(mContext);
            CGFloatViewManager.getInstance().show(true);
            // Cleared so the next show builds a new view and a repeated dismiss does nothing.
            floatView = null;
        }
    }
}
