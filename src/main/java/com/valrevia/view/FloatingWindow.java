/*
 * Adds a blue overlay window in its constructor, with a red 40 dp strip along the top. Dragging
 * the strip moves the window. Dragging anywhere else on the window resizes it from the top-left
 * corner. Both touch listeners change the one shared params object and push it with
 * updateViewLayout. removeFloatingView takes the window away again.
 */
package com.valrevia.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

public class FloatingWindow {

    private WindowManager windowManager;
    private LinearLayout floatingView;
    /**
     * Shared by both touch listeners. No size is set on it, so the no-arg constructor's
     * MATCH_PARENT width and height apply until the first resize drag.
     */
    private WindowManager.LayoutParams params;

    public FloatingWindow(Context context) {
        // 获取 WindowManager
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        // 设置窗口的布局参数
        params = new WindowManager.LayoutParams();
        // TYPE_APPLICATION_OVERLAY (TYPE_PHONE before Android 8, which rejects TYPE_PHONE) is a
        // system window type, so adding it needs the overlay permission rather than an activity token.
        params.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
        // RGBA_8888 gives the window an alpha channel.
        params.format = PixelFormat.RGBA_8888;
        // Without FLAG_NOT_FOCUSABLE the window would take key input away from the window behind
        // it.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // With START|TOP, x and y are offsets from the top-left corner. Moving only changes x and
        // y, and resizing only changes width and height.
        params.gravity = Gravity.START | Gravity.TOP;

        // 创建一个 LinearLayout 作为悬浮窗体
        floatingView = new LinearLayout(context);
        floatingView.setBackgroundColor(Color.BLUE); // 设置背景颜色

        // 创建一个可拖动的区域（可以根据需要自定义）；高 40dp：无内容的 View 包裹内容时会占满整个高度
        View draggableView = new View(context);
        draggableView.setBackgroundColor(Color.RED); // 设置可拖动区域的背景颜色
        LinearLayout.LayoutParams draggableParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (40 * context.getResources().getDisplayMetrics().density)
        );
        // The strip is added as a child, so touches on it go to its own listener first. Because
        // that listener consumes them, they never reach the resize listener.
        floatingView.addView(draggableView, draggableParams);

        // 设置触摸监听器以实现拖动
        draggableView.setOnTouchListener(new View.OnTouchListener() {
            private int initialX;
            private int initialY;
            private float initialTouchX;
            private float initialTouchY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Stores the window origin and the raw screen point, so each move is an
                        // offset from where the press began.
                        initialX = params.x;
                        initialY = params.y;
                        initialTouchX = event.getRawX();
                        initialTouchY = event.getRawY();
                        return true;

                    case MotionEvent.ACTION_UP:
                        return true;

                    case MotionEvent.ACTION_MOVE:
                        // Raw coordinates are used because the window moves under the finger.
                        params.x = initialX + (int) (event.getRawX() - initialTouchX);
                        params.y = initialY + (int) (event.getRawY() - initialTouchY);
                        windowManager.updateViewLayout(floatingView, params);
                        return true;
                }
                return false;
            }
        });

        // 设置窗体可缩放的区域（需要根据实际需求调整 View 的设置）
        floatingView.setOnTouchListener(new View.OnTouchListener() {
            private int initialWidth;
            private int initialHeight;
            private float initialTouchX;
            private float initialTouchY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Local coordinates work for resizing because the top-left origin stays
                        // fixed. Example: a press at x = 280 on a 300 px wide view, moved to x =
                        // 330, gives width 350.
                        initialWidth = floatingView.getWidth();
                        initialHeight = floatingView.getHeight();
                        initialTouchX = event.getX();
                        initialTouchY = event.getY();
                        return true;

                    case MotionEvent.ACTION_UP:
                        return true;

                    case MotionEvent.ACTION_MOVE:
                        params.width = initialWidth + (int) (event.getX() - initialTouchX);
                        params.height = initialHeight + (int) (event.getY() - initialTouchY);
                        windowManager.updateViewLayout(floatingView, params);
                        return true;
                }
                return false;
            }
        });

        // 添加悬浮窗体到 WindowManager
        windowManager.addView(floatingView, params);
    }

    public void removeFloatingView() {
        // Must follow the addView in the constructor, and the same floatingView is passed.
        windowManager.removeView(floatingView);
    }
}
