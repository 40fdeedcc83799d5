/*
 * Floating guide view that cannot be dragged. It inflates a layout into itself and swallows move
 * events. Before each inherited size update, it refreshes its width range and parent height from
 * the parent.
 */
package com.valrevia.floatwindow;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.valrevia.utils.QGSdkUtils;

/**
 * 代金券引导提示悬浮窗
 */
public class EnVoucherGuideFloatingView extends FloatingMagnetView {


    private Activity activity;
    private float mOriginalRawY;
    private float mOriginalY;
    private int mScreenHeight;
    private Handler mHandler;

    public EnVoucherGuideFloatingView(Context context, int layoutId, Activity activity, Handler mHandler) {
        super(context, null);
        inflate(context,layoutId, this);
        this.activity = activity;
        this.mHandler = mHandler;
    }

    public EnVoucherGuideFloatingView(Context context,Activity activity,Handler mHandler) {
        this(context, QGSdkUtils.getResId(context,"R.layout.nut_voucher_float_view"),activity,mHandler);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // 不允许拖动
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void updateSize() {
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            // Parent width minus own width, e.g. 720 - 150 = 570; skipped while there is no
            // parent.
            mScreenWidth = parent.getWidth() - getWidth();
            mScreenHeight = parent.getHeight();
        }
        super.updateSize();
    }
}
