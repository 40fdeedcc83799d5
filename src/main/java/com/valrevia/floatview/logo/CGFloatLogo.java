/*
 * Keeps one logo ImageView as its own application window and moves it by editing a single shared
 * WindowManager.LayoutParams, which every position change writes and then pushes through update().
 * Drags handled by TouchHandler change params.x and params.y directly and set the state to
 * LOGO_MOVING. On release, and in show(), isAtLeft() picks a side and changeLogoState() turns that
 * state into an x and records it. Moves only become visible after addFloatView(), since update()
 * does nothing while the view has no parent. Listeners hear touch downs, clicks and the snap.
 */
package com.valrevia.floatview.logo;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.ImageView;

import com.valrevia.floatview.ScaleBitmapFactory;
import com.valrevia.utils.QGSdkUtils;

/**
 * The float ball: a window with the logo image that can be dragged, snaps to the nearer side
 * edge on release, and can tuck itself half behind that edge.
 */
public class CGFloatLogo {

    public interface ShowCallback {
        void complete();
    }

    public interface LogoActionListener {
        void onClickValid(View v);

        void onTouchValid(MotionEvent event);
    }

    public interface LogoAnimListener {
        void onAnimatetart();

        void onAnimateEnd();
    }

    /**
     * Starts true before any window exists; only addFloatView and removeFloatView change it.
     */
    public boolean isQGFloatRemoved = true;

    private Context context;
    private final DisplayMetrics metrics;
    private final WindowManager wm;
    private final ImageView logoView;
    private final WindowManager.LayoutParams params;
    /**
     * Width of the logo bitmap at its natural size, measured once in the constructor. Every edge
     * position and the centre test use it, even after updateFloatBallSize shrinks the window.
     */
    private final int logoSize;
    /**
     * Holds the last state given to changeLogoState, or LOGO_MOVING while a drag is under way.
     */
    private QGLogoState logoState = QGLogoState.LOGO_UNDEFINE;
    private boolean touchValid = true;
    private boolean clickValid = true;
    private LogoActionListener actionListener;
    private LogoAnimListener animListener;

    public CGFloatLogo(Context context, DisplayMetrics metrics, WindowManager wm) {
        this.context = context;
        this.metrics = metrics;
        this.wm = wm;
        logoView = new ImageView(context);
        logoView.setImageBitmap(ScaleBitmapFactory.decodeResource(context.getResources(),
                QGSdkUtils.getResId(context, "R.drawable.qg_float_view_logo")));
        // Measuring with UNSPECIFIED gives the bitmap's own width before any layout, so logoSize
        // is known before the view has a window.
        logoView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        logoSize = logoView.getMeasuredWidth();
        // FLAG_NOT_FOCUSABLE leaves key input to the window beneath. FLAG_LAYOUT_NO_LIMITS lets x
        // go negative or past the right side, which the half-hidden states need.
        params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                PixelFormat.TRANSLUCENT);
        // With START|TOP gravity, params.x and params.y are offsets from the top-left corner,
        // which all the position math here assumes.
        params.gravity = Gravity.START | Gravity.TOP;
        logoView.setOnTouchListener(new TouchHandler());
    }

    /**
     * Only sets the coordinates; the window moves at the next update(), for example from
     * changeLogoState.
     */
    public void updateLogoLocation(Point point) {
        params.x = point.x;
        params.y = point.y;
    }

    public void addFloatView() {
        // Checking the parent first keeps a second call from adding the same view twice.
        if (logoView.getParent() == null) {
            wm.addView(logoView, params);
        }
        isQGFloatRemoved = false;
    }

    public void removeFloatView() {
        if (logoView.getParent() != null) {
            wm.removeViewImmediate(logoView);
        }
        isQGFloatRemoved = true;
    }

    public void hide(boolean anim) {
        logoView.setVisibility(View.GONE);
    }

    /** Shows the ball docked at the side its position lies on. */
    public void show(ShowCallback callback) {
        logoView.setVisibility(View.VISIBLE);
        // Re-docks from the current x, so a ball left half hidden or partway across comes back
        // fully on screen at its side.
        changeLogoState(isAtLeft() ? QGLogoState.LOGO_LEFT_EDGE : QGLogoState.LOGO_RIGHT_EDGE);
        if (callback != null) {
            callback.complete();
        }
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void updateFloatBallSize(boolean isSimulator) {
        // On a simulator the window is three quarters of the logo, so 96 px becomes 72 px;
        // positions still use the full logoSize.
        int size = isSimulator ? logoSize * 3 / 4 : logoSize;
        params.width = size;
        params.height = size;
        update();
    }

    public QGLogoState getLogoState() {
        return logoState;
    }

    /** Moves the ball to the place of the state: docked at the edge or half behind it. */
    public void changeLogoState(QGLogoState state) {
        // With a 1080 px wide screen and a 96 px logo, the edge and open states put x at 0 or 984,
        // and the hide states put it at -48 or 1032, leaving half the ball off screen. Other
        // states, such as LOGO_MOVING, keep x as it is but are still recorded.
        switch (state) {
            case LOGO_LEFT_EDGE:
            case LOGO_LEFT_OPEN:
                params.x = 0;
                break;
            case LOGO_RIGHT_EDGE:
            case LOGO_RIGHT_OPEN:
                params.x = metrics.widthPixels - logoSize;
                break;
            case LOGO_LEFT_HIDE:
                params.x = -logoSize / 2;
                break;
            case LOGO_RIGHT_HIDE:
                params.x = metrics.widthPixels - logoSize / 2;
                break;
            default:
                break;
        }
        logoState = state;
        update();
    }

    public WindowManager.LayoutParams getLogoViewParams() {
        return params;
    }

    public void setLogoHalfAtLeft() {
        changeLogoState(QGLogoState.LOGO_LEFT_HIDE);
    }

    public void setLogoHalfAtRight() {
        changeLogoState(QGLogoState.LOGO_RIGHT_HIDE);
    }

    public void setTouchValid(boolean touchValid) {
        this.touchValid = touchValid;
    }

    public void setClickValid(boolean clickValid) {
        this.clickValid = clickValid;
    }

    public void setLogoActionListener(LogoActionListener l) {
        actionListener = l;
    }

    public void setLogoAnimListener(LogoAnimListener l) {
        animListener = l;
    }

    private boolean isAtLeft() {
        // Compares the ball's centre with the middle of the screen. With width 1080 and logo 96,
        // x=400 gives 448 < 540, so left; x=500 gives 548, so right.
        return params.x + logoSize / 2 < metrics.widthPixels / 2;
    }

    private void update() {
        // Skipped while detached; the params changes are kept and take effect when addFloatView
        // adds the view.
        if (logoView.getParent() != null) {
            wm.updateViewLayout(logoView, params);
        }
    }

    /**
     * Per-gesture drag state: the raw finger position and window position at DOWN, and whether the
     * touch slop was passed.
     */
    private class TouchHandler implements View.OnTouchListener {
        private float downX;
        private float downY;
        private int startX;
        private int startY;
        private boolean moved;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (actionListener != null) {
                        // Reported on every DOWN, even when touch or click handling is turned off.
                        actionListener.onTouchValid(event);
                    }
                    downX = event.getRawX();
                    downY = event.getRawY();
                    startX = params.x;
                    startY = params.y;
                    moved = false;
                    return true;
                case MotionEvent.ACTION_MOVE:
                    // Until the finger passes the system touch slop on either axis, the gesture
                    // stays a possible click and the window does not move. Once moved is set, the
                    // slop is not checked again. When touchValid is false, the window never
                    // follows the finger.
                    int slop = ViewConfiguration.get(v.getContext()).getScaledTouchSlop();
                    if (!touchValid || (!moved && Math.abs(event.getRawX() - downX) < slop
                            && Math.abs(event.getRawY() - downY) < slop)) {
                        return true;
                    }
                    moved = true;
                    logoState = QGLogoState.LOGO_MOVING;
                    // x is not clamped, so the ball may be dragged past either side; y is held
                    // between 0 and the screen height minus logoSize.
                    params.x = startX + (int) (event.getRawX() - downX);
                    params.y = Math.max(0, Math.min(metrics.heightPixels - logoSize,
                            startY + (int) (event.getRawY() - downY)));
                    update();
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // A drag snaps to the nearer side, between the two anim listener calls. A
                    // touch that never passed the slop counts as a click when clicks are allowed.
                    if (moved) {
                        if (animListener != null) {
                            animListener.onAnimatetart();
                        }
                        changeLogoState(isAtLeft() ? QGLogoState.LOGO_LEFT_EDGE : QGLogoState.LOGO_RIGHT_EDGE);
                        if (animListener != null) {
                            animListener.onAnimateEnd();
                        }
                    } else if (clickValid && actionListener != null) {
                        actionListener.onClickValid(v);
                    }
                    return true;
            }
            // Other actions, such as extra pointers, are left unhandled.
            return false;
        }
    }
}
