/*
 * Inflates a layout into itself as a floating view and reports touch phases to the supplied
 * Handler. A press sends message 2. A release sends message 1 when the inherited isNeedRemove flag
 * is set and message 3 otherwise. Every event then goes on to the superclass. Each size update
 * first refreshes the width range and parent height from the parent, when attached.
 */
package com.valrevia.floatwindow;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.valrevia.utils.QGSdkUtils;

public class EnFloatingView extends FloatingMagnetView {


    private Activity activity;

    private float mOriginalRawY;
    private float mOriginalY;
    private int mScreenHeight;
    private Handler mHandler;

    public EnFloatingView(Context context,int layoutId,Activity activity,Handler mHandler) {
        super(context, null);
        // Passing this as root attaches the inflated layout as a child of this view.
        inflate(context,layoutId, this);
        this.activity = activity;
        this.mHandler = mHandler;
    }

    public EnFloatingView(Context context,Activity activity,Handler mHandler) {
        this(context,QGSdkUtils.getResId(context,"R.layout.nut_voucher_float_view"),activity,mHandler);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                //记录按下时的纵坐标
                mOriginalY = getY();
                mOriginalRawY = event.getRawY();
                mHandler.sendEmptyMessage(2);
                break;
            case MotionEvent.ACTION_UP:
                if(isNeedRemove){
                    mHandler.sendEmptyMessage(1);
                } else {
                    mHandler.sendEmptyMessage(3);
                }
                break;
        }
        // The superclass still gets every action, including the press and release already reported
        // above.
        return super.onTouchEvent(event);
    }

    @Override
    protected void updateSize() {
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            // Parent width minus own width, e.g. 1080 - 200 = 880; while detached the values from
            // the last update are kept.
            mScreenWidth = parent.getWidth() - getWidth();
            mScreenHeight = parent.getHeight();
        }
        super.updateSize();
    }
}
