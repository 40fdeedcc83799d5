/*
 * Shows an inflated settings panel as a draggable application-level overlay window and forwards
 * taps on its four buttons to a single listener as type codes 1 to 4. The constructor builds the
 * window parameters, inflates and wires the view, and installs a drag handler that moves the
 * window by editing the shared layout params and pushing them through the WindowManager. On
 * release, adjustPosition pulls the window back toward the screen and restarts the manager's
 * auto-hide, which was cancelled on touch-down. show() and dismiss() add or remove the view, and
 * the drag and snap code only works while the view is added.
 */
package com.valrevia.floatview;

import android.content.Context;
import android.graphics.PixelFormat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrevia.manager.FloatViewManager;
import com.valrevia.utils.QGSdkUtils;

public class CGSetFloatView {
    private Context mContext;
    private WindowManager mWindowManager;
    private WindowManager.LayoutParams mLayoutParams;
    private View mFloatView;

    /**
     * Nullable; while it is null, button taps do nothing, including the label toggle on the
     * quality button.
     */
    private OnFloatClickListener onFloatClickListener;


    /**
     * Receives 1 for exit, 2 for the quality toggle, 3 for download and 4 for customer, as
     * assigned in initView.
     */
    public interface OnFloatClickListener {
        void onIconClick(int typeView);
    }

    public CGSetFloatView(Context context) {
        this.mContext = context;
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Wrap-content window that never takes input focus, so key events go to the window behind
        // it; the layout flags let it extend past the decor and screen bounds.
        mLayoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                        WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                        WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                        WindowManager.LayoutParams.FLAG_FULLSCREEN |
                        WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR,
                PixelFormat.TRANSLUCENT);
        // With START|TOP gravity, x and y are pixel offsets from the top-left corner, so the panel
        // first appears at (100, 100).
        mLayoutParams.gravity = Gravity.START | Gravity.TOP;
        mLayoutParams.x = 100;
        mLayoutParams.y = 100;
        // The layout is found by name at runtime and inflated without a parent, because the
        // WindowManager becomes its parent in show().
        mFloatView = LayoutInflater.from(context).inflate(QGSdkUtils.getResId(mContext, "R.layout.nut_cloudgame_set_floatview"), null);
        mFloatView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int viewWidth = mFloatView.getMeasuredWidth();
        int viewHeight = mFloatView.getMeasuredHeight();
        int maxOffsetX = viewWidth * 2 / 3;      // 宽度的三分之二

        initView(mFloatView);
        mFloatView.setOnTouchListener(new View.OnTouchListener() {
            private int lastX;
            private int lastY;

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        lastX = (int) event.getRawX();
                        lastY = (int) event.getRawY();
                        // 按下时取消自动隐藏
                        FloatViewManager.getInstance().cancelAutoHide();
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        // The delta is measured from the previous event, and lastX/lastY are
                        // refreshed afterwards, so each move adds only the new finger travel.
                        int dx = (int) event.getRawX() - lastX;
                        int dy = (int) event.getRawY() - lastY;
                        mLayoutParams.x += dx;
                        mLayoutParams.y += dy;
                        Log.e("lanlabex","mLayoutParams.x:"+mLayoutParams.x);
                        // Needs the view to be attached through show(); dragging relies on that.
                        mWindowManager.updateViewLayout(mFloatView, mLayoutParams);

                        lastX = (int) event.getRawX();
                        lastY = (int) event.getRawY();
                        return true;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // 松手自动弹回到边界内
                        adjustPosition();
                        FloatViewManager.getInstance().restartAutoHide();
                        return true;
                }
                return false;
            }
        });

    }

    /**
     * Snaps the window back after a drag: any negative x or y goes to 0, while an overshoot to the
     * right or bottom is tolerated up to two thirds of the view size, and anything beyond that is
     * pulled fully inside. Example: screen 1080 wide, view 300 wide, limit 200: x = 950 stays, x =
     * 1200 exceeds 980 and becomes 780.
     */
    private void adjustPosition() {
        DisplayMetrics metrics = new DisplayMetrics();
        mWindowManager.getDefaultDisplay().getMetrics(metrics);
        int screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;
        // Uses the laid-out size, which is valid here because the view has been attached and drawn
        // before any touch arrives.
        int viewWidth = mFloatView.getWidth();
        int viewHeight = mFloatView.getHeight();
        int maxOffsetX = viewWidth * 2 / 3;
        int maxOffsetY = viewHeight * 2 / 3;

        if (mLayoutParams.x < 0) {
            mLayoutParams.x = 0;
        } else if (mLayoutParams.x > screenWidth - viewWidth + maxOffsetX) {
            mLayoutParams.x = screenWidth - viewWidth ;
        }

        if (mLayoutParams.y < 0) {
            mLayoutParams.y = 0;
        } else if (mLayoutParams.y > screenHeight - viewHeight + maxOffsetY) {
            mLayoutParams.y = screenHeight - viewHeight ;
        }
        mWindowManager.updateViewLayout(mFloatView, mLayoutParams);
    }

    /**
     * Looks up five views by resource name, so the layout must contain every one of those ids, and
     * gives each button a listener that reports its fixed type code.
     */
    private void initView(View view) {
        RelativeLayout exitGame = view.findViewById(QGSdkUtils.getResId(mContext, "R.id.nut_exit_cg_game"));
        RelativeLayout setHd = view.findViewById(QGSdkUtils.getResId(mContext, "R.id.nut_set_hd"));
        RelativeLayout downloadGame = view.findViewById(QGSdkUtils.getResId(mContext, "R.id.nut_download_game"));
        RelativeLayout customer = view.findViewById(QGSdkUtils.getResId(mContext, "R.id.nut_customer"));
        TextView tv_hd = view.findViewById(QGSdkUtils.getResId(mContext, "R.id.nut_tv_hd"));
        exitGame.setOnClickListener(v -> {
            if (onFloatClickListener != null) {
                onFloatClickListener.onIconClick(1);
            }
        });
        setHd.setOnClickListener(v -> {
            if (onFloatClickListener != null) {
                onFloatClickListener.onIconClick(2);
                // After notifying the listener, flips the label between its two strings: if it
                // currently shows the first one it switches to the second, and any other text,
                // including empty, becomes the first.
                String str_hd = tv_hd.getText().toString();
                if (!TextUtils.isEmpty(str_hd) && str_hd.equals("高清")) {
                    tv_hd.setText("标清");
                } else {
                    tv_hd.setText("高清");
                }
            }
        });
        downloadGame.setOnClickListener(v -> {
            if (onFloatClickListener != null) {
                onFloatClickListener.onIconClick(3);
            }
        });
        customer.setOnClickListener(v -> {
            if (onFloatClickListener != null) {
                onFloatClickListener.onIconClick(4);
            }
        });
    }

    public void setOnFloatClickListener(OnFloatClickListener listener) {
        this.onFloatClickListener = listener;
    }


    public View getView() {
        return mFloatView;
    }

    /**
     * getParent() is non-null while the view is attached, so repeated show() or dismiss() calls do
     * nothing.
     */
    public void show() {
        if (mFloatView.getParent() == null) {
            mWindowManager.addView(mFloatView, mLayoutParams);
        }
    }

    public void dismiss() {
        if (mFloatView.getParent() != null) {
            mWindowManager.removeView(mFloatView);
        }
    }
}
