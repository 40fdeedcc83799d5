/*
 * Draws a ring of filled dots around the view centre and spins them. An infinite linear animator
 * drives rotation from 0 to 1 over each 5-second cycle, and every update redraws the view. onDraw
 * turns the whole canvas by rotation × 360° and gives each dot an alpha from its index and the
 * rotation. The animation starts when the view is attached to a window and stops when it is
 * detached. The setters change the count, colour, radius and speed, and take effect on the next
 * draw.
 */
package com.valrevia.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * 带强度变化的等分实心loading视图
 */
public class IosProgressView extends View {

    private static final int DEFAULT_DOT_COUNT = 10;
    private static final int DEFAULT_DOT_COLOR = Color.GRAY;
    private static final int DEFAULT_DOT_RADIUS_DP = 20;
    private static final int DEFAULT_ANIMATION_DURATION = 5000;

    private int dotCount;
    private int dotColor;
    private float dotRadius;
    private float rotation = 0;
    /**
     * Set in onSizeChanged. Both stay 0 until the first layout.
     */
    private int centerX, centerY;

    private Paint mPaint;
    private ValueAnimator animator;
    /**
     * Lowest alpha any dot gets, so no dot disappears completely.
     */
    private float minAlpha = 0.1f;

    public IosProgressView(Context context) {
        this(context, null);
    }

    public IosProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * 计算第i个点的alpha值,根据位置和旋转角度计算
     *
     * @param index 点的索引
     * @return 透明度值
     */
    private float calculateAlpha(int index) {
        // 计算当前点的相对位置
        float relativePosition = (1.0f - (float) index / dotCount);

        // 计算旋转偏移量，将旋转角度映射到0-1范围
        float rotationOffset = (rotation % (1.0f / dotCount)) * dotCount;

        // 计算最终alpha值，确保在0-1范围内
        return Math.max(minAlpha, (relativePosition + rotationOffset) % 1.0f);
    }

    /**
     * dp转px
     *
     * @param context 上下文
     * @param dp      dp值
     * @return px值
     */
    private float dpToPx(Context context, float dp) {
        // dp to pixels using the display density. At density 2, 20 dp becomes 40 px.
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /**
     * 初始化参数
     *
     * @param context 上下文
     * @param attrs   属性集
     */
    private void init(Context context, AttributeSet attrs) {
        dotCount = DEFAULT_DOT_COUNT;
        dotColor = DEFAULT_DOT_COLOR;
        dotRadius = dpToPx(context, DEFAULT_DOT_RADIUS_DP);

        // 初始化画笔
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(dotColor);

        // 设置动画
        setupAnimator();
    }

    /**
     * 设置动画
     */
    private void setupAnimator() {
        // Animates from 0 to 1, where one cycle equals one full canvas turn in onDraw.
        animator = ValueAnimator.ofFloat(0, 1);
        animator.setDuration(DEFAULT_ANIMATION_DURATION);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(animation -> {
            rotation = (float) animation.getAnimatedValue();
            invalidate();
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopAnimation();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // 计算每个点之间的间距角度
        float angleInterval = 360f / dotCount;

        // 计算半径大小
        float radius = Math.min(centerX, centerY) - dotRadius * 2;

        // Saving here and restoring after the loop keeps the rotation from carrying into later
        // drawing on this canvas.
        canvas.save();

        // 整体旋转动画
        canvas.rotate(rotation * 360, centerX, centerY);

        for (int i = 0; i < dotCount; i++) {
            // 计算每个点的透明度
            float alpha = calculateAlpha(i);
            mPaint.setAlpha((int) (alpha * 255));

            // 计算每个点的角度
            float angle = i * angleInterval;

            // 计算每个点的坐标
            float x = (float) (centerX + radius * Math.cos(Math.toRadians(angle)));
            float y = (float) (centerY + radius * Math.sin(Math.toRadians(angle)));

            // 绘制点
            canvas.drawCircle(x, y, dotRadius, mPaint);
        }

        canvas.restore();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        centerX = w / 2;
        centerY = h / 2;
    }

    /**
     * 设置动画速度
     *
     * @param speedMultiplier 速度乘数
     */
    public void setAnimationSpeed(float speedMultiplier) {
        if (animator != null) {
            // Duration is the default divided by the multiplier: 2 gives 2500 ms. A running
            // animator is restarted so the new duration applies, and it starts again from 0.
            animator.setDuration((long) (DEFAULT_ANIMATION_DURATION / speedMultiplier));
            if (animator.isRunning()) {
                animator.start();
            }
        }
    }

    /**
     * 设置点的颜色
     *
     * @param color 颜色
     */
    public void setDotColor(int color) {
        this.dotColor = color;
        mPaint.setColor(dotColor);
        invalidate();
    }

    /**
     * 设置点的数量
     *
     * @param count 点的数量
     */
    public void setDotCount(int count) {
        // Read on the next draw, where it sets both the angle step and the alpha steps.
        this.dotCount = count;
        invalidate();
    }

    /**
     * 设置点的半径
     *
     * @param radiusDp 半径值（dp）
     */
    public void setDotRadius(float radiusDp) {
        // Converted to pixels. The ring radius in onDraw shrinks by twice this value.
        this.dotRadius = dpToPx(getContext(), radiusDp);
        invalidate();
    }

    /**
     * 开始动画
     */
    public void startAnimation() {
        // The isRunning check stops a second attach or call from restarting the cycle.
        if (animator != null && !animator.isRunning()) {
            animator.start();
        }
    }

    /**
     * 停止动画
     */
    public void stopAnimation() {
        if (animator != null && animator.isRunning()) {
            // Called on detach so the infinite animator stops calling invalidate on a view that is
            // off screen.
            animator.cancel();
        }
    }
}
