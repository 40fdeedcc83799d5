/*
 * A FrameLayout that hosts the inflated settings panel as a floating application window that can
 * be dragged partly off screen. Dragging first moves the window's layout position within the
 * screen bounds. Once the window reaches an edge, the remaining finger travel is applied as view
 * translation, limited to two thirds of the view size, so part of the panel slides beyond the
 * edge. The view size is measured lazily by ensureMeasured, on first touch or after show()
 * attaches the window.
 */
package com.valrevia.floatview;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.valrevia.utils.QGSdkUtils;

public class FloatView extends FrameLayout {
    /** A view that contains all the contents of FloatView, such as background, button, etc. */
    private View mContentView;

    /** WindowManager. */
    private WindowManager mWindowManager;

    /** Parameters of the layout of the FloatView. */
    private WindowManager.LayoutParams mLayoutParams;



    /**
     * Baseline captured at ACTION_DOWN; each move is computed from these rather than from the
     * previous event, so rounding does not accumulate.
     */
    private float downRawX, downRawY;
    private int initialLayoutX, initialLayoutY;
    private float initialTransX, initialTransY;

    /**
     * Read once in the constructor, so all later bounds use the display size from that moment.
     */
    private int screenWidth, screenHeight;
    /**
     * Zero means not yet measured; ensureMeasured fills these once and never repeats the
     * measurement.
     */
    private int viewWidth = 0;
    private int viewHeight = 0;

    public FloatView(Context context) {
        super(context);

        // The panel is inflated with this view as its root, so the content becomes a child of this
        // FrameLayout.
        mContentView = View.inflate(context,
                QGSdkUtils.getResId(context,
                        "R.layout.nut_cloudgame_set_floatview"),
                this);


        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        // Get the size of the screen
        DisplayMetrics metrics = new DisplayMetrics();
        mWindowManager.getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;

        // Layout parameters
        mLayoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        // Offsets count from the top-left corner; the panel starts at (100, 200).
        mLayoutParams.gravity = Gravity.START | Gravity.TOP;
        mLayoutParams.x = 100;
        mLayoutParams.y = 200;

        initTouch();
    }

    // 限制数值在[min, max]内
    private float clamp(float value, float min, float max) {
        // Assumes min <= max, which holds because the callers pass ±two thirds of a non-negative
        // size.
        if (value < min) {
            return min;
        } else if (value > max) {
            return max;
        }
        return value;
    }

    // 第一次测量完成测量宽高
    private void ensureMeasured() {
        // Measures with the screen size as an upper bound; if the result is still 0 in either
        // axis, 100 px is used, so the bounds math never works with a zero size.
        if (viewWidth == 0 || viewHeight == 0) {
            measure(MeasureSpec.makeMeasureSpec(screenWidth, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(screenHeight, MeasureSpec.AT_MOST));
            viewWidth = getMeasuredWidth();
            viewHeight = getMeasuredHeight();
            if (viewWidth == 0) viewWidth = 100;
            if (viewHeight == 0) viewHeight = 100;
        }
    }

    private void initTouch() {

        setClickable(true);
        setFocusable(true);

        setOnTouchListener((v, ev) -> {
            ensureMeasured();

            // getActionMasked strips the pointer index, so a second finger's events do not match
            // these cases.
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN: {
                    // 记录手指按下时的屏幕坐标
                    downRawX = ev.getRawX();
                    downRawY = ev.getRawY();
                    // 记录按下时布局左上角坐标
                    initialLayoutX = mLayoutParams.x;
                    initialLayoutY = mLayoutParams.y;
                    // 记录按下时平移量
                    initialTransX = getTranslationX();
                    initialTransY = getTranslationY();
                    return true;
                }
                case MotionEvent.ACTION_MOVE: {
                    float curRawX = ev.getRawX();
                    float curRawY = ev.getRawY();

                    float dx = curRawX - downRawX;
                    float dy = curRawY - downRawY;

                    // 允许移出屏幕三分之二
                    float allowX = viewWidth * 2.0f / 3.0f;
                    float allowY = viewHeight * 2.0f / 3.0f;

                    // 计算新布局坐标（相对于按下时基点）：窗口先跟着手指移动
                    int newX = initialLayoutX + Math.round(initialTransX + dx);
                    int newY = initialLayoutY + Math.round(initialTransY + dy);

                    // 保证布局坐标不小于0（避免负值超出可视区）
                    if (newX < 0) newX = 0;
                    if (newX > screenWidth - viewWidth) newX = screenWidth - viewWidth;
                    if (newY < 0) newY = 0;
                    if (newY > screenHeight - viewHeight) newY = screenHeight - viewHeight;

                    // 窗口贴边后剩下的位移才用平移，并限制在±allowX/Y
                    float targetTransX = initialLayoutX + initialTransX + dx - newX;
                    float targetTransY = initialLayoutY + initialTransY + dy - newY;
                    float finalTransX = clamp(targetTransX, -allowX, allowX);
                    float finalTransY = clamp(targetTransY, -allowY, allowY);

                    // 更新平移与布局
                    setTranslationX(finalTransX);
                    setTranslationY(finalTransY);

                    mLayoutParams.x = newX;
                    mLayoutParams.y = newY;
                    // A failed update, such as when the view is not attached, is only logged, so
                    // the drag still consumes the event.
                    try {
                        mWindowManager.updateViewLayout(this, mLayoutParams);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                }
                case MotionEvent.ACTION_UP:
                // The gesture is consumed and position and translation are left as they are; no
                // snap-back is applied.
                case MotionEvent.ACTION_CANCEL: {

                    return true;
                }
            }
            return false;
        });
    }


    public void dismiss() {
        if (getParent() != null) {
            try {
                mWindowManager.removeView(this);
            } catch (Exception ignored) {}
        }
    }

    public void show() {
        if (getParent() == null) {
            mWindowManager.addView(this, mLayoutParams);
            // Posted so that measuring runs after the window attach has been processed, filling
            // the size before the first drag.
            post(this::ensureMeasured);
        }
    }
}
