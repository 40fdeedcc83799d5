/*
 * Drags the view inside its parent with setX and setY, using offsets saved at ACTION_DOWN. On
 * release it either reports removal or starts MoveAnimator toward a side. updateSize() runs at
 * each DOWN before any move: it refreshes the parent height used to clamp y and sets mScreenWidth,
 * the travel range for x. MoveAnimator runs on the main looper and is stopped on each new DOWN and
 * on detach, so a glide never fights the finger.
 */
package com.valrevia.floatwindow;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Base of the in-activity floats: follows the finger while dragged and, on release, glides to the
 * nearer side edge. A short press counts as a click. While dragged with its lower edge on the
 * bottom of the parent, isNeedRemove is set and a release reports onRemove.
 */
public class FloatingMagnetView extends FrameLayout {

    /**
     * Gap in pixels kept between the docked view and the parent's side.
     */
    public static final int MARGIN_EDGE = 13;
    /**
     * A release within 150 ms of DOWN counts as a click whether or not the view moved, unless the
     * removal case fires.
     */
    private static final int TOUCH_TIME_THRESHOLD = 150;

    private float mOriginalRawX;
    private float mOriginalRawY;
    private float mOriginalX;
    private float mOriginalY;
    private long mLastTouchDownTime;
    private MagnetViewListener mMagnetViewListener;
    protected MoveAnimator mMoveAnimator;
    /**
     * Parent width minus this view's width, which is the largest x. It is zero until the first
     * DOWN that finds a parent, and is set only while not positive.
     */
    protected int mScreenWidth;
    private int mScreenHeight;
    protected boolean isNeedRemove;

    public FloatingMagnetView(Context context) {
        this(context, null);
    }

    public FloatingMagnetView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMoveAnimator = new MoveAnimator();
        setClickable(true);
    }

    public void setMagnetViewListener(MagnetViewListener magnetViewListener) {
        this.mMagnetViewListener = magnetViewListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event == null) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mOriginalX = getX();
                mOriginalY = getY();
                mOriginalRawX = event.getRawX();
                mOriginalRawY = event.getRawY();
                mLastTouchDownTime = SystemClock.uptimeMillis();
                updateSize();
                mMoveAnimator.stop();
                break;
            case MotionEvent.ACTION_MOVE:
                updateViewPosition(event);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Removal takes priority over both the snap and the click. The flag is cleared so
                // the next gesture starts fresh.
                if (isNeedRemove) {
                    isNeedRemove = false;
                    if (mMagnetViewListener != null) {
                        mMagnetViewListener.onRemove(this);
                    }
                    break;
                }
                moveToEdge();
                if (SystemClock.uptimeMillis() - mLastTouchDownTime < TOUCH_TIME_THRESHOLD
                        && mMagnetViewListener != null) {
                    mMagnetViewListener.onClick(this);
                }
                break;
        }
        return true;
    }

    private void updateViewPosition(MotionEvent event) {
        // The new position is the start position plus the finger's raw travel, so it does not
        // depend on where the parent sits on screen.
        float desX = mOriginalX + event.getRawX() - mOriginalRawX;
        float desY = mOriginalY + event.getRawY() - mOriginalRawY;
        if (desY < 0) {
            desY = 0;
        }
        // With a parent 1920 high and a 150 px view, y is held at most 1770, and reaching that
        // bottom sets isNeedRemove. With no height yet (0), y is only held at or above 0 and
        // removal never arms.
        if (mScreenHeight > 0 && desY > mScreenHeight - getHeight()) {
            desY = mScreenHeight - getHeight();
        }
        isNeedRemove = mScreenHeight > 0 && desY + getHeight() >= mScreenHeight;
        setX(desX);
        setY(desY);
    }

    protected void updateSize() {
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            mScreenHeight = parent.getHeight();
            if (mScreenWidth <= 0) {
                mScreenWidth = parent.getWidth() - getWidth();
            }
        }
    }

    public boolean isNearestLeft() {
        // Compares the view's centre with the middle of the parent; mScreenWidth plus the width is
        // the parent width. With parent 1080 and view 150 (mScreenWidth 930), the threshold is
        // 540.
        return getX() + getWidth() / 2f < (mScreenWidth + getWidth()) / 2f;
    }

    public void moveToEdge() {
        // The destination x is 13 or mScreenWidth minus 13; y stays where the release left it.
        float moveDistance = isNearestLeft() ? MARGIN_EDGE : mScreenWidth - MARGIN_EDGE;
        mMoveAnimator.start(moveDistance, getY());
    }

    @Override
    protected void onDetachedFromWindow() {
        mMoveAnimator.stop();
        super.onDetachedFromWindow();
    }

    /**
     * Moves the view to the destination in about 400 ms, one step per frame on the main looper.
     */
    protected class MoveAnimator implements Runnable {

        private final Handler handler = new Handler(Looper.getMainLooper());
        private float destinationX;
        private float destinationY;
        private long startingTime;

        void start(float x, float y) {
            this.destinationX = x;
            this.destinationY = y;
            startingTime = SystemClock.uptimeMillis();
            handler.post(this);
        }

        @Override
        public void run() {
            // Returns without rescheduling once the view is detached, so no further frames are
            // posted.
            if (!isAttachedToWindow()) {
                return;
            }
            // Each frame moves the view by the fraction progress of the remaining distance, so it
            // eases out. Once 400 ms have passed, progress reaches 1 and the view lands exactly on
            // the destination.
            float progress = Math.min(1, (SystemClock.uptimeMillis() - startingTime) / 400f);
            setX(getX() + (destinationX - getX()) * progress);
            setY(getY() + (destinationY - getY()) * progress);
            if (progress < 1) {
                handler.postDelayed(this, 16);
            }
        }

        void stop() {
            handler.removeCallbacks(this);
        }
    }
}
