/*
 * Keeps a horizontal row of image entries in its own application window. It tracks the screen side
 * and whether the row is shown, hidden or in an interim ANIM_ state, and reports every change to
 * an optional listener. updateContentLocation picks the side from x, and addContent makes each
 * click notify the action listener first. hideContent enters the interim state, then after
 * animDuration milliseconds on the main thread removes the window and settles as hidden.
 */
package com.valrevia.floatview.content;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valrevia.floatview.ScaleBitmapFactory;

/**
 * The row of entries that opens beside the float logo. Entries are images added with
 * addContent; the row is a window of its own at the logo's position.
 */
public class QGFloatContent {

    public interface OnContentActionListener {
        void onClickValid(boolean isClick);

        void onTouchValid(boolean isTouch);
    }

    public interface OnContentAnimListener {
        void onAnimteStart();

        void onAnimateEnd();
    }

    public interface OnStateChangeListener {
        void onStateChange(QGContentState state);
    }

    private final Context context;
    private final DisplayMetrics metrics;
    private final WindowManager wm;
    private final LinearLayout contentView;
    private final WindowManager.LayoutParams params;
    /**
     * Starts hidden on the left until a location is set.
     */
    private QGContentState state = QGContentState.LEFT_HIDE;
    /**
     * Delay in milliseconds before hideContent finishes; 300 unless setAnimDuration changes it.
     */
    private int animDuration = 300;

    private OnContentActionListener actionListener;
    private OnContentAnimListener animListener;
    private OnStateChangeListener stateChangeListener;

    public QGFloatContent(Context context, DisplayMetrics metrics, WindowManager wm) {
        this.context = context;
        this.metrics = metrics;
        this.wm = wm;
        contentView = new LinearLayout(context);
        contentView.setOrientation(LinearLayout.HORIZONTAL);
        params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                PixelFormat.TRANSLUCENT);
        // START | TOP makes params.x and params.y offsets from the top-left corner.
        params.gravity = Gravity.START | Gravity.TOP;
    }

    public void updateContentLocation(Point point) {
        params.x = point.x;
        params.y = point.y;
        // Example: on a 1080-pixel-wide screen, x 539 gives LEFT_HIDE and x 540 gives RIGHT_HIDE;
        // only the stored x and y change, and the window is not updated here.
        changeState(point.x < metrics.widthPixels / 2 ? QGContentState.LEFT_HIDE : QGContentState.RIGHT_HIDE);
    }

    public void addContent(int id, View.OnClickListener l) {
        ImageView item = new ImageView(context);
        // Each image is decoded at whatever scale ScaleBitmapFactory holds when the entry is
        // added.
        item.setImageBitmap(ScaleBitmapFactory.decodeResource(context.getResources(), id));
        // The action listener hears of the click before the entry's own handler runs; l is called
        // without a null check, so it must not be null.
        item.setOnClickListener(v -> {
            if (actionListener != null) {
                actionListener.onClickValid(true);
            }
            l.onClick(v);
        });
        contentView.addView(item);
    }

    public void removeFloatView() {
        // Removing only while the view has a parent keeps repeated calls from throwing on a view
        // that is not attached.
        if (contentView.getParent() != null) {
            wm.removeViewImmediate(contentView);
        }
    }

    /** Puts the panel in its hidden state at once, without animation. */
    public void hide() {
        removeFloatView();
        // Any right-side state, including both ANIM_RIGHT states, settles on RIGHT_HIDE; every
        // other state settles on LEFT_HIDE.
        if (state == QGContentState.RIGHT_SHOW || state == QGContentState.ANIM_RIGHT_SHOWING
                || state == QGContentState.ANIM_RIGHT_HIDDEN || state == QGContentState.RIGHT_HIDE) {
            changeState(QGContentState.RIGHT_HIDE);
        } else {
            changeState(QGContentState.LEFT_HIDE);
        }
    }

    /** Collapses a shown panel, reporting the animation's start and end. */
    public void hideContent() {
        // The side is fixed when the call starts, and only RIGHT_SHOW counts as right, so a call
        // from any other state, even RIGHT_HIDE, ends in LEFT_HIDE.
        boolean right = state == QGContentState.RIGHT_SHOW;
        changeState(right ? QGContentState.ANIM_RIGHT_HIDDEN : QGContentState.ANIM_LEFT_HIDDEN);
        if (animListener != null) {
            animListener.onAnimteStart();
        }
        // A fresh main-thread Handler runs the finishing step; nothing cancels it, so a state set
        // before it fires is overwritten.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            removeFloatView();
            changeState(right ? QGContentState.RIGHT_HIDE : QGContentState.LEFT_HIDE);
            if (animListener != null) {
                animListener.onAnimateEnd();
            }
        }, animDuration);
    }

    public QGContentState getContentState() {
        return state;
    }

    /**
     * Public, so outside code can set any state; the listener is called each time, even when the
     * state is unchanged.
     */
    public void changeState(QGContentState state) {
        this.state = state;
        if (stateChangeListener != null) {
            stateChangeListener.onStateChange(state);
        }
    }

    /**
     * Only hideContent reads this, and a value set after a hideContent call does not change the
     * delay already posted.
     */
    public void setAnimDuration(int duration) {
        animDuration = duration;
    }

    public void setContentActionListener(OnContentActionListener l) {
        actionListener = l;
    }

    public void setContentAnimListener(OnContentAnimListener l) {
        animListener = l;
    }

    public void setContentStateChangeListener(OnStateChangeListener l) {
        stateChangeListener = l;
    }
}
