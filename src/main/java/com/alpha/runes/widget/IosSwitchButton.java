/*
 * Draws a toggle switch: a rounded 40x20 dp track whose color depends on the checked state, with a
 * white circular thumb at a quarter or three quarters of the view width. One setChecked overload
 * flips the state and reports it to the listener passed in. The other sets the state directly
 * without notifying anyone. Both redraw.
 */
package com.alpha.runes.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.alpha.runes.util.DensityUtil;

public class IosSwitchButton extends View {

    private Paint paint;
    private Context context;
    private boolean isChecked = false;

    public IosSwitchButton(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public IosSwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    private void init() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    public boolean isChecked() {
        return isChecked;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // 绘制背景
        paint.setColor(isChecked ? Color.parseColor("#3176ff") : Color.parseColor("#4a4a4a"));
        // The track is always 40x20 dp from the origin, whatever the measured size, with corners
        // rounded by 50 px.
        RectF rectF = new RectF(0, 0, DensityUtil.dpToPx(context, 40), DensityUtil.dpToPx(context, 20));
        canvas.drawRoundRect(rectF, 50, 50, paint);

        // 绘制滑块
        paint.setColor(Color.WHITE);
        // The thumb is centered vertically in the 20 dp track, with a radius 5 px smaller than
        // half of it. Example: at density 2, 20 dp is 40 px, giving center 20 and radius 15.
        canvas.drawCircle(isChecked ? getWidth() * 0.75f : getWidth() * 0.25f, DensityUtil.dpToPx(context, 20) / 2, DensityUtil.dpToPx(context, 20) / 2 - 5, paint);

    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int desiredWidth = DensityUtil.dpToPx(context, 40);
        int desiredHeight = DensityUtil.dpToPx(context, 20);

        // resolveSize keeps exact sizes from the parent and caps the desired size at an at-most
        // limit.
        int width = resolveSize(desiredWidth, widthMeasureSpec);
        int height = resolveSize(desiredHeight, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    /**
     * Flips the state, redraws, then reports the new value. listener must be non-null or the call
     * throws after the state has already changed.
     */
    public void setChecked(onCheckedListener listener) {
        this.isChecked = !isChecked;
        invalidate();
        listener.isChecked(isChecked);
    }

    /**
     * Sets the state without notifying any listener.
     */
    public void setChecked(boolean isCheck) {
        this.isChecked = isCheck;
        invalidate();
    }

    public onCheckedListener checkedListener;

    public void setOnCheckedListener(onCheckedListener checkedListener) {
        this.checkedListener = checkedListener;
    }

    public interface onCheckedListener {
        void isChecked(boolean isChecked);
    }
}
