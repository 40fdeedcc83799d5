/*
 * The constructor restores saved state (the quick-speed list and the auto-edge flag), inflates the
 * layout and wires touch, click and long-click before show() adds the view. The static current
 * field lets the listener types built without a ball reach the most recently constructed one.
 * Speed changes enter through setDataList, which relabels the ball and passes the speed to
 * MiniRunesManager. The position lives only in params: drags move it and dock() rewrites x. Hiding
 * by the user clears the saved show and auto-edge keys.
 */
package com.alpha.runes.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.alpha.runes.bean.SpeedList;
import com.alpha.runes.callback.RunesDismissCallback;
import com.alpha.runes.dialog.DialogDismissListener;
import com.alpha.runes.dialog.DialogInterface;
import com.alpha.runes.dialog.OnClickDialogInterface;
import com.alpha.runes.util.DensityUtil;
import com.alpha.runes.util.PreferencesUtil;
import com.alpha.runes.util.ResourceUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The mini accelerator's float ball: an overlay on the activity showing the current speed. A tap opens
 * the speed panel, a drag moves it (with the "move" guide; a drop on the bottom strip asks to remove the
 * ball), on release it docks to the nearer side edge, half tucked away while auto-edge is on. A long
 * press asks to hide it. The first show plays the intro animation. Built on the UI thread.
 */
public class MiniRunesFloatBall {
    /** The ball the static touch listeners move. */
    private static MiniRunesFloatBall current;

    protected final Activity mContext;
    /**
     * Passed unchanged to the intro animation and the panel.
     */
    protected final HashMap<String, String> map;
    private final WindowManager mManager;
    /**
     * The single layout params; x and y are the ball's on-screen position.
     */
    private final WindowManager.LayoutParams params;
    protected final View floatView;
    protected final TextView tvSpeed;
    /**
     * Guards addView and removeView so each happens at most once per show/hide cycle.
     */
    private boolean isShowing;
    /**
     * When true, dock() leaves half the ball off-screen.
     */
    private boolean autoEdge;
    private List<SpeedList> dataList;

    public MiniRunesFloatBall(Activity activity, HashMap<String, String> map) {
        this(activity, map, false);
    }

    /** With dialogMode the ball is built but not shown (the panel is opened on its own). */
    public MiniRunesFloatBall(Activity activity, HashMap<String, String> map, boolean dialogMode) {
        this(activity, map, dialogMode, "alpha_float_view_mini");
    }

    protected MiniRunesFloatBall(Activity activity, HashMap<String, String> map, boolean dialogMode, String layout) {
        mContext = activity;
        this.map = map;
        // Set on every construction, so a newer ball takes over the static listeners.
        current = this;
        dataList = savedList();
        // Any non-empty saved string means on; userHide stores "", which reads as off.
        autoEdge = !TextUtils.isEmpty(PreferencesUtil.getString(activity, "alpha_runes_speed_auto_edge", ""));
        mManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        // A null root drops the layout root's own params; the window params below are used
        // instead.
        floatView = LayoutInflater.from(activity).inflate(ResourceUtil.getLayoutId(activity, layout), null, false);
        tvSpeed = floatView.findViewById(ResourceUtil.getId(activity, "alpha_tv_float_view"));
        // Before any pick the label reads "x1".
        tvSpeed.setText("x" + getCurrentSpeed());
        // Bound to this ball directly rather than to whichever ball is current.
        floatView.setOnTouchListener(new ImageviewOnTouch(this));
        // Returning true consumes the long press, so no click follows it.
        floatView.setOnLongClickListener(v -> {
            askHide();
            return true;
        });
        floatView.setOnClickListener(v -> showDialog(mContext, this.map));
        // TYPE_APPLICATION attaches to the activity's window. NOT_FOCUSABLE leaves key input to
        // the game, NOT_TOUCH_MODAL passes touches outside the ball through, and LAYOUT_NO_LIMITS
        // allows the negative x used for tucking.
        params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.START | Gravity.TOP;
        // Starts at the left edge, a third of the way down the screen.
        params.y = activity.getResources().getDisplayMetrics().heightPixels / 3;
        if (!dialogMode) show();
    }

    /** The quick speeds saved by the panel ([{speed, select}]), none before the first pick. */
    private List<SpeedList> savedList() {
        List<SpeedList> list = new ArrayList<>();
        try {
            // A missing key parses "[]" to an empty list. A corrupt value lands in the catch,
            // which keeps any items parsed before the bad one.
            JSONArray array = new JSONArray(PreferencesUtil.getString(mContext, "QuickSpeedList", "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                SpeedList item = new SpeedList();
                // A missing speed comes back as "".
                item.setSpeed(o.optString("speed"));
                item.setSelected(o.optBoolean("select"));
                list.add(item);
            }
        } catch (Exception ignored) {
            // nothing saved yet
        }
        return list;
    }

    public String getCurrentSpeed() {
        // The first selected entry wins; with none selected or an empty list the speed is "1".
        for (SpeedList item : dataList) {
            if (item.isSelected()) return item.getSpeed();
        }
        return "1";
    }

    public List<SpeedList> getDataList() {
        return dataList;
    }

    /** Takes the panel's list and runs the game at its selected speed. */
    public void setDataList(List<SpeedList> list) {
        dataList = list;
        String speed = getCurrentSpeed();
        tvSpeed.setText("x" + speed);
        // The selected speed must parse as a float, e.g. "2.5" gives 2.5f.
        MiniRunesManager.getInstance().setSpeed(Float.parseFloat(speed));
    }

    public boolean isShowing() {
        return isShowing;
    }

    public void show() {
        // Adding the same view to the WindowManager twice throws, hence the guard.
        if (isShowing) return;
        mManager.addView(floatView, params);
        isShowing = true;
        // Posted so dock() runs after layout, when the width is measured.
        floatView.post(this::dock);
        // The intro plays on every show while alpha_runes_if_remind_long is unset or false.
        if (!PreferencesUtil.getBoolean(mContext, "alpha_runes_if_remind_long", false)) intro();
    }

    /** The intro animation (with its "don't remind" toggle), then the first-time guide. */
    protected void intro() {
        MiniAnimationManager.getInstance().showAnimation(mContext, floatView, map);
    }

    public void hideFloatBall() {
        if (!isShowing) return;
        isShowing = false;
        // Removes the view synchronously, so it is gone when this returns.
        mManager.removeViewImmediate(floatView);
    }

    /** The first-time guide, once (its flag SpeedGuidisFirstShow is saved by the guide). */
    public void showGuide() {
        // Shows only while the ball is on screen and the guide's flag is still empty.
        if (isShowing && TextUtils.isEmpty(PreferencesUtil.getString(mContext, "SpeedGuidisFirstShow", ""))) {
            MIniSpeedGuideManager.getInstance().showSpeedGuide(mContext, "first", floatView);
        }
    }

    /** isShow: auto-edge on (the docked ball is half tucked away); the ball re-docks at once. */
    public void showHideMiniBall(boolean isShow, boolean isHide) {
        autoEdge = isShow;
        // Re-docking applies the new tuck setting at once.
        if (isShowing) dock();
    }

    public void showDialog(Activity activity, HashMap<String, String> params) {
        showDialog(activity, params, (DialogDismissListener) null);
    }

    public void showDialog(Activity activity, HashMap<String, String> params, RunesDismissCallback callback) {
        // Adapts the callback to a listener that calls its onDismissed.
        showDialog(activity, params, callback == null ? null : (DialogDismissListener) callback::onDismissed);
    }

    public void showDialog(Activity activity, HashMap<String, String> params, DialogDismissListener listener) {
        // The manager builds its view only on the first call, so only that call's callback is
        // kept; later calls reshow the same view and drop this one until destroyDialog.
        MiniRunesDialogManagerNew.getInstance().showDialog(activity, new DialogInterface() {
            @Override
            public void DismissListener() {
                if (listener != null) listener.dismiss();
            }

            @Override
            public void JiaListener() {
            }

            @Override
            public void JianListener() {
            }

            @Override
            public void VisibilityListener() {
            }

            @Override
            public void StartPauseListener(boolean isStart) {
            }

            @Override
            public void isInitSuccess() {
            }
        });
    }

    private void dock() {
        if (!isShowing) return;
        int screen = mContext.getResources().getDisplayMetrics().widthPixels;
        // Before the first layout the width is 0, so 50dp stands in for it.
        int w = floatView.getWidth() > 0 ? floatView.getWidth() : DensityUtil.dpToPx(mContext, 50);
        // Picks the side from the ball's centre. With screen 1080 and w 150, x 600 gives centre
        // 675, so the ball goes right: x 930, or 1005 when tucked. x 100 gives centre 175, so it
        // goes left: x 0, or -75 when tucked.
        boolean left = params.x + w / 2 < screen / 2;
        params.x = left ? (autoEdge ? -w / 2 : 0) : (autoEdge ? screen - w / 2 : screen - w);
        mManager.updateViewLayout(floatView, params);
    }

    /** Hides the ball at the user's word: it stays off until switched on in the panel. */
    protected void userHide() {
        MiniRunesFloatBallManager.getInstance().hideFloatBall();
        // Both keys become "", which readers that test for empty, as the constructor does, treat
        // as off.
        PreferencesUtil.saveString(mContext, "alpha_runes_speed_float_ball_show", "");
        PreferencesUtil.saveString(mContext, "alpha_runes_speed_auto_edge", "");
    }

    /** Drags the ball; a short touch is left to the click listener. */
    public static class ImageviewOnTouch implements View.OnTouchListener {
        /**
         * Finger and ball positions recorded at ACTION_DOWN; each move is measured from them.
         */
        private float downX, downY;
        private int startX, startY;
        private boolean dragging;
        private final MiniRunesFloatBall bound;

        /**
         * Without a bound ball, the current one is looked up at each touch.
         */
        public ImageviewOnTouch() {
            this(null);
        }

        ImageviewOnTouch(MiniRunesFloatBall ball) {
            bound = ball;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            MiniRunesFloatBall ball = bound != null ? bound : current;
            // Returning false leaves the event to the view's own click handling.
            if (ball == null || !ball.isShowing) return false;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getRawX();
                    downY = event.getRawY();
                    startX = ball.params.x;
                    startY = ball.params.y;
                    dragging = false;
                    // Not consumed, so the view still sees the press and can report a click or
                    // long press.
                    return false;
                case MotionEvent.ACTION_MOVE:
                    float dx = event.getRawX() - downX, dy = event.getRawY() - downY;
                    // Moves under 8dp of total travel still count as a tap, e.g. under 24px on a
                    // 3x-density screen.
                    if (!dragging && Math.hypot(dx, dy) < DensityUtil.dpToPx(ball.mContext, 8)) return false;
                    if (!dragging) {
                        dragging = true;
                        // Keeps a drag from also raising the hide prompt.
                        v.cancelLongPress();
                        MIniSpeedGuideManager.getInstance().destroyFloatView();
                        // Any showing guide is closed before the "move" guide appears.
                        MIniSpeedGuideManager.getInstance().showSpeedGuide(ball.mContext, "move", ball.floatView);
                    }
                    // Offsets from the start position rather than adding each step, so rounding
                    // never accumulates.
                    ball.params.x = startX + (int) dx;
                    ball.params.y = startY + (int) dy;
                    ball.mManager.updateViewLayout(ball.floatView, ball.params);
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // A touch that never became a drag returns false so the click listener runs; a
                    // drag is consumed, so no click follows it.
                    if (!dragging) return false;
                    dragging = false;
                    MIniSpeedGuideManager.getInstance().destroyFloatView();
                    ball.dock();
                    int height = ball.mContext.getResources().getDisplayMetrics().heightPixels;
                    // The finger's raw y decides removal, checked after docking. On a 2400px-high
                    // screen at 3x density, the strip starts at 2160.
                    if (event.getRawY() > height - DensityUtil.dpToPx(ball.mContext, 80)) ball.askRemove();
                    return true;
                default:
                    return false;
            }
        }
    }

    /** A long press asks whether to hide the ball (or hides it when "don't remind" was ticked). */
    public static class onLongClickListener implements View.OnLongClickListener {
        @Override
        public boolean onLongClick(View v) {
            // Acts on the most recently built ball.
            MiniRunesFloatBall ball = current;
            if (ball == null) return false;
            ball.askHide();
            return true;
        }
    }

    private void askRemove() {
        // Only OK removes the ball; dismissing the prompt leaves it in place.
        MIniRemoveDialogViewManager.getInstance().showSpeedGuide(mContext, "确定要移除加速球吗？可在【加速器】中重新开启", new OnClickDialogInterface() {
            @Override
            public void OkListener() {
                MIniRemoveDialogViewManager.getInstance().destroyFloatView();
                userHide();
            }

            @Override
            public void DismissListener() {
            }
        });
    }

    private void askHide() {
        // Once "don't remind" has been saved, a long press hides the ball without asking.
        if (PreferencesUtil.getBoolean(mContext, "alpha_runes_hide_no_remind", false)) {
            userHide();
            return;
        }
        // A one-element array so the anonymous callback can flip it.
        final boolean[] noRemind = {false};
        MIniHideFloatBallDialogViewManager manager = MIniHideFloatBallDialogViewManager.getInstance();
        manager.showSpeedGuide(mContext, new com.alpha.runes.dialog.LongDialogInterface() {
            @Override
            public void OkListener() {
                // The tick is saved only on OK, so closing the dialog forgets it.
                PreferencesUtil.saveBoolean(mContext, "alpha_runes_hide_no_remind", noRemind[0]);
                manager.destroyFloatView();
                userHide();
            }

            @Override
            public void DismissListener() {
                manager.destroyFloatView();
            }

            @Override
            public void RemindListener() {
                noRemind[0] = !noRemind[0];
                // Swaps the checkbox icon to match the new state.
                manager.setRemind(ResourceUtil.getDrawableId(mContext, noRemind[0] ? "alpha_xz_img" : "alpha_no_xz_img"));
            }
        });
    }
}
