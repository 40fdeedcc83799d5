/*
 * A floating view that inflates a given layout into itself, defaulting to nut_voucher_float_view.
 * It reports touch presses and releases to the supplied Handler as message codes. It still passes
 * every event on to FloatingMagnetView's own touch handling.
 */
package com.alpha.runes.floatwindow;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.alpha.runes.util.QGSdkUtils;

/**
 * 通用浮窗展示
 */
public class EnFloatingView extends FloatingMagnetView {
    private float mOriginalRawY;
    private float mOriginalY;
    private int mScreenHeight;
    public EnFloatingView(Context context, int layoutId, Activity activity, Handler handler) {
        super(context, null);
        inflate(context, layoutId, this);
        this.activity = activity;
        this.mHandler = handler;
    }

    public EnFloatingView(Context context, Activity activity, Handler handler) {
        this(context, QGSdkUtils.getResId(context,"R.layout.nut_voucher_float_view"), activity, handler);
    }
    private Activity activity;
    private Handler mHandler;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mOriginalY = getY();
                mOriginalRawY = event.getRawY();
                // Code 2 marks a press; FloatingView's handler answers it by adding its
                // full-screen transparent overlay.
                mHandler.sendEmptyMessage(2);
                break;
            case MotionEvent.ACTION_UP:
                // On release, code 1 is sent when the inherited isNeedRemove flag is set and 3
                // otherwise; moves and other actions send nothing.
                if (isNeedRemove) {
                    mHandler.sendEmptyMessage(1);
                }else {
                    mHandler.sendEmptyMessage(3);
                }
                break;
        }

        // The message is sent first, and the event then still reaches the base class.
        return super.onTouchEvent(event);
    }

    @Override
    protected void updateSize() {
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            // Horizontal room for the view inside its parent, e.g. a 1080px-wide parent and a
            // 200px-wide view give 880; with no parent the previous values are kept.
            mScreenWidth = parent.getWidth() - getWidth();
            mScreenHeight = parent.getHeight();
        }
        super.updateSize();
    }

}
