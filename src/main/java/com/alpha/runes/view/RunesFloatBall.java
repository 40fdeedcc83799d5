/*
 * Changes the game speed from a float ball. The ball's tap opens a panel whose controls edit one
 * shared speed and run flag, and apply() turns those into RunesManager.setSpeed and the ball's
 * label. Both values are static, so every ball and every opening of the panel start from the last
 * choice made in this process. The panel is filled from that state in isInitSuccess, and each
 * control then goes through setNumber or apply.
 */
package com.alpha.runes.view;

import android.app.Activity;
import android.view.View;
import android.widget.SeekBar;

import com.alpha.runes.dialog.DialogDismissListener;
import com.alpha.runes.dialog.DialogInterface;
import com.alpha.runes.util.PreferencesUtil;
import com.alpha.runes.util.ResourceUtil;

import java.util.HashMap;

/**
 * The classic stack's float ball: the same ball as MiniRunesFloatBall (drag, dock, hide), whose tap opens
 * the full-screen panel RunesDialogView and whose intro is AnimationView. The panel's +/-, seek bar and
 * start/pause set the speed through RunesManager (Tool.update); the eye switch shows/hides the ball; a
 * slot applies the chosen speed and closes the panel.
 */
public class RunesFloatBall extends MiniRunesFloatBall {
    /** The chosen speed (1..RunesManager.reCommendRate) and whether it runs. */
    private static int number = 1;
    /**
     * While this is false the speed in force is 1, whatever number holds.
     */
    private static boolean started;

    public RunesFloatBall(Activity activity, HashMap<String, String> map) {
        this(activity, map, false);
    }

    public RunesFloatBall(Activity activity, HashMap<String, String> map, boolean dialogMode) {
        super(activity, map, dialogMode, "alpha_float_view1");
        // The label mirrors apply(): "x3" while running at 3, the idle text while paused.
        tvSpeed.setText(started ? "x" + number : "加速");
    }

    @Override
    protected void intro() {
        AnimationManager.getInstance().showAnimation(mContext, floatView, map);
    }

    @Override
    public void showGuide() {
        SpeedGuideManager.getInstance().showSpeedGuide(mContext, "first", floatView);
    }

    @Override
    protected void userHide() {
        RunesFloatBallManager.getInstance().hideFloatBall();
        // Hiding from the ball writes the same "2" that the panel's eye switch writes, so both
        // paths leave one stored state under this key.
        PreferencesUtil.saveString(mContext, "alpha_runes_speed_show", "2");
    }

    @Override
    public void showDialog(Activity activity, HashMap<String, String> params, DialogDismissListener listener) {
        RunesDialogManager.getInstance().showDialog(activity, new DialogInterface() {
            private RunesDialogView view() {
                return RunesDialogManager.getInstance().getRunesDialogView();
            }

            private void setNumber(int value) {
                // Clamps into 1..reCommendRate: with a rate of 5, a value of 6 becomes 5 and 0
                // becomes 1. The text and bar then follow the clamped value, and a running speed
                // changes at once rather than at the next start.
                number = Math.max(1, Math.min(RunesManager.getInstance().reCommendRate, value));
                view().setNum(String.valueOf(number));
                view().getSeekBar().setProgress(number);
                if (started) apply();
            }

            @Override
            public void isInitSuccess() {
                SeekBar seekBar = view().getSeekBar();
                // The bar's top is the recommended rate, matching the clamp in setNumber.
                seekBar.setMax(RunesManager.getInstance().reCommendRate);
                view().setNum(String.valueOf(number));
                seekBar.setProgress(number);
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                        // Only user drags count, because setNumber itself calls setProgress, which
                        // reaches here with fromUser false; without the check each change would
                        // loop back. The bar starts at 0, so a drag to 0 is clamped to 1 and the
                        // bar snaps back.
                        if (fromUser) setNumber(progress);
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar bar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar bar) {
                    }
                });
                view().setImgStartPause(ResourceUtil.getDrawableId(mContext, started ? "alpha_pause" : "alpha_start_icon"));
                view().setImg_open(ResourceUtil.getDrawableId(mContext, isShowing() && floatView.getVisibility() == View.VISIBLE ? "alpha_open_icon" : "alpha_hide_icon"));
            }

            @Override
            public void JiaListener() {
                setNumber(number + 1);
            }

            @Override
            public void JianListener() {
                setNumber(number - 1);
            }

            @Override
            public void StartPauseListener(boolean isStart) {
                // The run flag becomes the opposite of the value the panel passes, and apply()
                // makes the change take effect at once.
                started = !isStart;
                view().setImgStartPause(ResourceUtil.getDrawableId(mContext, started ? "alpha_pause" : "alpha_start_icon"));
                apply();
            }

            @Override
            public void VisibilityListener() {
                // Three cases: shown and visible hides the view; shown but gone makes it visible
                // again; not shown at all calls show(). The stored value and the icon then take
                // the new state, "1" for shown and "2" for hidden.
                boolean visible = isShowing() && floatView.getVisibility() == View.VISIBLE;
                if (visible) {
                    floatView.setVisibility(View.GONE);
                } else if (isShowing()) {
                    floatView.setVisibility(View.VISIBLE);
                } else {
                    show();
                }
                PreferencesUtil.saveString(mContext, "alpha_runes_speed_show", visible ? "2" : "1");
                view().setImg_open(ResourceUtil.getDrawableId(mContext, visible ? "alpha_hide_icon" : "alpha_open_icon"));
            }

            @Override
            public void DismissListener() {
                // Closing through the slot always starts the chosen speed, even when it was
                // paused, before the panel is destroyed and the caller told.
                started = true;
                apply();
                RunesDialogManager.getInstance().destroyDialog();
                if (listener != null) listener.dismiss();
            }
        });
    }

    private void apply() {
        // With number 3 and started, this calls setSpeed(3.0f); when paused it calls setSpeed(1),
        // which keeps the chosen number for the next start.
        float speed = started ? number : 1;
        tvSpeed.setText(started ? "x" + number : "加速");
        RunesManager.getInstance().setSpeed(speed);
    }
}
