/*
 * Moves a floating overlay window with one finger and places it again when the finger lifts. Past
 * the left threshold it parks mostly off-screen with the right handle shown. Past the right edge
 * by half its width it parks with the left handle shown. Otherwise it centres horizontally with
 * both handles hidden. Multi-finger events only reach the shared ScaleGestureDetector, and a
 * release within 500 ms of the press also calls the BtnCallback. The same LayoutParams object is
 * changed and pushed to the WindowManager on each move and each release.
 */
package com.valrevia.utils.floatwindow;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.valrevia.utils.DensityUtil;
import com.valrevia.utils.QGSdkUtils;

public class DragTouchListener implements View.OnTouchListener {

    private final View root;
    private final WindowManager windowManager;
    private final WindowManager.LayoutParams layoutParams;
    private ScaleGestureDetector scaleDetector;
    /**
     * The window position saved at ACTION_DOWN; each move is applied relative to it, not to the
     * previous move event.
     */
    private int lastX, lastY;
    private float downX, downY;
    private long touchDown;
    private BtnCallback btnCallback;
    private final FrameLayout btnEdge;
    private final FrameLayout btnEdgeR;
    private final int btnWidth;
    private final int btnWidthR;
    private final int dp5;

    public DragTouchListener(Context context, View rootView, WindowManager windowManager,
                             WindowManager.LayoutParams params,
                             ScaleGestureDetector scaleDetector, BtnCallback btnCallback) {
        this.root = rootView;
        this.windowManager = windowManager;
        this.layoutParams = params;
        this.scaleDetector = scaleDetector;
        this.btnCallback = btnCallback;
        btnEdge = rootView.findViewById(QGSdkUtils.getResId(context, "R.id.nut_rl_drag"));
        btnEdgeR = rootView.findViewById(QGSdkUtils.getResId(context, "R.id.nut_rl_drag_right"));
        btnWidth = DensityUtil.dpToPx(context, 30);
        btnWidthR = DensityUtil.dpToPx(context, 30);
        dp5 = DensityUtil.dpToPx(context, 5);

        Log.d("FloatService", "拖动按钮宽度：" + btnWidth);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // Every event goes to the scale detector first; while two or more fingers are down, the
        // event is consumed without moving the window.
        if (event.getPointerCount() > 1) return true;
        DisplayMetrics dm = root.getContext().getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDown = System.currentTimeMillis();
                downX = event.getRawX();
                downY = event.getRawY();
                lastX = layoutParams.x;
                lastY = layoutParams.y;
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - downX;
                float dy = event.getRawY() - downY;
                // Raw screen coordinates keep the offset steady even though the window moves under
                // the finger.
                int newX = (int) (lastX + dx);
                int newY = (int) (lastY + dy);
                layoutParams.x = newX;
                layoutParams.y = newY;
                windowManager.updateViewLayout(root, layoutParams);
                return true;
            case MotionEvent.ACTION_UP:
                long endTouch = System.currentTimeMillis();
                // The tap test uses only duration, so a drag shorter than 500 ms also fires the
                // callback.
                if ((endTouch - touchDown) < 500) {
                    btnCallback.clickListener();
                }
                int windowCenterX = layoutParams.x;
                int contentCenterX = root.getWidth() / 2;
                int screenCenterX = screenWidth / 2;
                int offpart = layoutParams.x + root.getWidth();
                // The threshold is 80 px plus the handle width; with a 30 dp handle at density 3
                // (90 px), the window docks left once x is -170 or less.
                if (layoutParams.x <= -80 - this.btnWidth) {
                    // 停放在左侧一半
                    layoutParams.x = -layoutParams.width + btnWidthR - dp5;
                    btnEdgeR.setVisibility(View.VISIBLE);
                    btnEdge.setVisibility(View.INVISIBLE);

                } else if (layoutParams.x >= screenWidth - layoutParams.width / 2) {
                    // 停放在右侧一半
                    layoutParams.x = screenWidth - this.btnWidth + dp5;
                    // The window now starts btnWidth minus 5 dp before the right edge; for
                    // example, screen 1080, handle 90 and dp5 15 give x = 1005, with 75 px
                    // showing.
                    btnEdge.setVisibility(View.VISIBLE);
                    btnEdgeR.setVisibility(View.INVISIBLE);

                } else {
                    // 水平居中
                    layoutParams.x = (screenWidth - root.getWidth()) / 2;

                    // Centring uses the measured view width, not layoutParams.width, and y stays
                    // where the drag ended.
                    btnEdge.setVisibility(View.INVISIBLE);
                    btnEdgeR.setVisibility(View.INVISIBLE);
                }

                // 记录位置并更新布局
                lastX = layoutParams.x;
                lastY = layoutParams.y;
                // lastX and lastY now hold the docked position, not the dragged one.
                windowManager.updateViewLayout(root, layoutParams);
                return true;
        }
        return false;
    }
}
