/*
 * Draws a stream of concentric stroke circles centred in the view that widen and fade out, redrawn
 * by a main-thread timer every 30 ms. init reads the density attribute, sets up the stroke paint,
 * seeds one circle and starts the timer. Each onDraw grows every circle, drops those wider than
 * half the view, and adds a new one once the newest has moved far enough out. stop ends the timer
 * chain at its next tick, and start resumes it only when it was stopped.
 */
package com.alpha.runes.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import com.alpha.runes.R;
import com.alpha.runes.util.Constants;

import java.util.ArrayList;
import java.util.List;

public class RippleView extends View {
    private int mColor;
    private Paint mPaint;

    /**
     * Radius added to each circle per frame, in pixels; at the fixed 0.8 and one frame per 30 ms,
     * a circle grows about 26.7 px per second.
     */
    private float mSpeed;
    //画圆的步伐
    private int mDensity;
    //波纹的密度
    private List<Circle> mCircles;
    //用于保存每个圆
    private boolean mRunning = true;
    /**
     * Bound to the main looper so the timer's invalidate calls run on the UI thread, whatever
     * thread builds the view.
     */
    private Handler mHandler;

    public RippleView(Context context) {
        this(context, null);
    }

    public RippleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RippleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.mRippleView);
        mColor = typedArray.getColor(R.styleable.mRippleView_cColor, Color.BLACK);
        mSpeed = (float) 0.8;
        // The newest circle's radius must pass this many pixels before the next circle is spawned;
        // it is 10 when the attribute is absent.
        mDensity = typedArray.getInt(R.styleable.mRippleView_cDensity, 10);
        typedArray.recycle();
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        // Constants.theme is used as a hex colour without its leading '#'; Color.parseColor throws
        // IllegalArgumentException for any other form.
        mPaint.setColor(Color.parseColor("#" + Constants.theme));
        mPaint.setStyle(Paint.Style.STROKE);
        mCircles = new ArrayList<>();
        mHandler = new Handler(Looper.getMainLooper());

        //初始化一个圆的数据
        Circle circle = new Circle();
        mCircles.add(circle);

        startAnim();
    }

    private void startAnim() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mRunning) {
                    invalidate();
                    // Re-posts itself only while mRunning holds, so clearing the flag ends the
                    // chain after at most one more tick.
                    mHandler.postDelayed(this, 30);
                }
            }
        }, 30);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Removals are gathered and applied after the loop because removing from mCircles inside
        // the for-each would throw ConcurrentModificationException.
        List<Circle> delList = new ArrayList<>();
        //需要删除的对象的集合
        for (Circle c : mCircles) {
            c.width += mSpeed;
            //定义画圆的笔的数据信息
            mPaint.setAlpha(c.alpha);
            mPaint.setStrokeWidth(c.width / 3f);
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, c.width, mPaint);

            // A circle past the half-width edge is still drawn in this frame and removed
            // afterwards.
            if (c.width > getWidth() / 2f) {
                delList.add(c);
            }
            // Opacity falls linearly with radius and takes effect from the next frame. In a 200 px
            // wide view, radius 50 gives 255 - 127 = 128; past radius 100 the value goes negative
            // and is clamped to 0.
            c.alpha = 255 - (int) ((c.width / (getWidth() / 2f)) * 255);
            if (c.alpha < 0) {
                c.alpha = 0;
            }
        }
        mCircles.removeAll(delList);

        // With the defaults (density 10, speed 0.8), the newest circle passes 10 px after 13
        // frames, so a new ring starts about every 390 ms. The empty check keeps at least one
        // circle alive.
        if (mCircles.size() == 0 || mCircles.get(mCircles.size() - 1).width > mDensity) {
            Circle circle = new Circle();
            mCircles.add(circle);
        }
    }


    public void setSpeed(float speed) {
        mSpeed = speed;
    }

    public void start() {
        // Guarded so that a view that is already running does not get a second timer chain.
        if (!mRunning) {
            mRunning = true;
            startAnim();
        }
    }

    public void stop() {
        mRunning = false;
    }

    /**
     * 定义一个内部类 定义每个圆的实体信息
     */
    private static class Circle {
        float width;
        int alpha;

        public Circle() {
            width = 0;
            alpha = 255;
        }
    }


}
