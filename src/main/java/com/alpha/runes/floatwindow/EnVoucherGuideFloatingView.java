/*
 * Same floating view as EnFloatingView, inflating nut_voucher_float_view by default, but it sends
 * no handler messages and keeps every move event away from FloatingMagnetView's touch handling.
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
public class EnVoucherGuideFloatingView extends FloatingMagnetView {
    private float mOriginalRawY;
    private float mOriginalY;
    private int mScreenHeight;
    public EnVoucherGuideFloatingView(Context context, int layoutId, Activity activity, Handler handler) {
        super(context, null);
        inflate(context, layoutId, this);
        this.activity = activity;
        this.mHandler = handler;
    }

    public EnVoucherGuideFloatingView(Context context, Activity activity, Handler handler) {
        this(context, QGSdkUtils.getResId(context,"R.layout.nut_voucher_float_view"), activity, handler);
    }
    private Activity activity;
    private Handler mHandler;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 拖动事件直接消费，不交给父类处理
        if (event.getAction() != MotionEvent.ACTION_MOVE) {
            // Down, up and cancel reach the base class unchanged; only ACTION_MOVE is answered
            // here, by returning true.
            return super.onTouchEvent(event);
        }
        return true;
    }

    @Override
    protected void updateSize() {
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            // Parent width minus own width, e.g. 720 - 150 = 570; nothing is updated while the
            // view has no parent.
            mScreenWidth = parent.getWidth() - getWidth();
            mScreenHeight = parent.getHeight();
        }
        super.updateSize();
    }

}
