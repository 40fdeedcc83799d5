/*
 * Manages the centre and close buttons of the floating window: they are shown on touch or through
 * setBtnShow and hidden again after 4 seconds with no further touch. The centre button calls
 * smallWindowUtil.bringAppToFront and then stops the hosting service; the close button stops the
 * service and kills the process. All timing runs through one main-looper Handler and the single
 * hideControls Runnable.
 */
package com.valrevia.utils.floatwindow;

import android.app.Service;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.valrevia.utils.QGSdkUtils;

public class EdgeController {
    private final View root;
    private final WindowManager.LayoutParams params;
    private final WindowManager wm;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean isLeftEdge = true;
    private final Runnable hideControls = () -> {
        this.btnCenter.setVisibility(View.GONE);
        this.btnClose.setVisibility(View.GONE);
    };
    private Context context;

    private ImageView btnEdge, btnCenter, btnClose;

    public EdgeController(Context context, View root, WindowManager wm, WindowManager.LayoutParams params) {
        this.context = context;
        this.root = root;
        this.wm = wm;
        this.params = params;

        btnEdge = root.findViewById(QGSdkUtils.getResId(context, "R.id.nut_btn_edge"));
        btnCenter = root.findViewById(QGSdkUtils.getResId(context, "R.id.nut_btn_center"));
        btnClose = root.findViewById(QGSdkUtils.getResId(context, "R.id.nut_btn_close"));

        init();
    }



    private void snapToEdge() {
        DisplayMetrics dm = root.getContext().getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        int centerX = params.x + root.getWidth() / 2;
        isLeftEdge = centerX < screenWidth / 2;

        params.x = isLeftEdge ? 0 : screenWidth - root.getWidth();
        wm.updateViewLayout(root, params);
    }

    private void stopService() {
        Context ctx = root.getContext();
        // Stops only when the root view's context is itself a Service, as when the view was
        // inflated from FloatService; otherwise nothing happens.
        if (ctx instanceof Service) {
            ((Service) ctx).stopSelf();
        }
    }


    public void init() {
        btnCenter.setOnClickListener(v -> {
            // 恢复 Activity 或 App
            smallWindowUtil.bringAppToFront(context);
            stopService();
        });

        btnClose.setOnClickListener(v -> {
            stopService();
            // Ends the whole app process, not just the window.
            android.os.Process.killProcess(android.os.Process.myPid());
        });

        root.setOnTouchListener((v, event) -> {
            btnCenter.setVisibility(View.VISIBLE);
            btnClose.setVisibility(View.VISIBLE);
            // Removing the pending hide before posting it again keeps only one countdown active.
            handler.removeCallbacks(hideControls);
            handler.postDelayed(hideControls, 4000);
            // Returning false leaves the event for other handling.
            return false;
        });
        // Starts the first countdown so that buttons visible at start hide after 4 s.
        handler.postDelayed(hideControls, 4000);
    }

    /**
     * Shows both buttons and restarts the countdown, the same as a touch does; FloatService calls
     * this on a tap.
     */
    public void setBtnShow() {
        btnCenter.setVisibility(View.VISIBLE);
        btnClose.setVisibility(View.VISIBLE);
        handler.removeCallbacks(hideControls);
        handler.postDelayed(hideControls, 4000);
    }
}
