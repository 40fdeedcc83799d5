/*
 * Manages a slide-down banner in its own window over one Activity, inviting the user to open
 * GameSliderBarActivityV2. init clears any state and queues one banner task, and checkNotification
 * runs 30 s later. When it finds a task it runs it and checks again after another 30 s; when the
 * queue is empty the chain stops. The queued task shows the banner only once AlphaAsst has
 * initialized and "used" is false. show schedules hide for 15 s later and animates the window's y
 * from -320 to 80 over 300 ms, and hide animates it back. Window and animator work is posted to a
 * main-looper Handler, and the instance tears itself down when its Activity is destroyed.
 */
package com.valrevia.alpha;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrevia.activity.GameSliderBarActivityV2;

import java.util.LinkedList;
import java.util.Queue;

public class NotificationPopup {
    private ValueAnimator animator;
    private WindowManager mWindowManager;
    private WindowManager.LayoutParams mLayoutParams;
    private final Activity mActivity;
    private View notificationPopupView;
    private TextView notificationButtonText;
    private TextView notificationText;
    private static NotificationPopup notificationPopup;
    /**
     * Runs on the main looper, so timers, window changes and animator starts happen on the UI
     * thread whichever thread calls into this class.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Queue<Runnable> notificationQueue = new LinkedList<>();


    private NotificationPopup(Activity mActivity) {
        this.mActivity = mActivity;
        initView();
        // When its Activity is destroyed the banner's window is removed and the instance let go,
        // so neither outlives it; the next getInstance builds a new one on the Activity it gets.
        mActivity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityDestroyed(Activity activity) {
                // The callback is registered on the Application and so sees every Activity being
                // destroyed; only the bound one matters here.
                if (activity != NotificationPopup.this.mActivity) return;
                // Unregistering first means this runs once, and the Application no longer holds a
                // reference to this instance.
                activity.getApplication().unregisterActivityLifecycleCallbacks(this);
                clear();
                // Dropping pending posts also drops an addView that has not run yet, so the window
                // cannot be attached after the Activity is gone.
                mHandler.removeCallbacksAndMessages(null);
                // getParent is null when addView never ran, in which case there is no window to
                // remove.
                if (notificationPopupView.getParent() != null) {
                    mWindowManager.removeViewImmediate(notificationPopupView);
                }
                // The static is cleared only if it still points to this instance, so a newer
                // instance is left in place.
                if (notificationPopup == NotificationPopup.this) {
                    notificationPopup = null;
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) { }

            @Override
            public void onActivityStarted(Activity activity) { }

            @Override
            public void onActivityResumed(Activity activity) { }

            @Override
            public void onActivityPaused(Activity activity) { }

            @Override
            public void onActivityStopped(Activity activity) { }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }
        });
    }

    /**
     * The Activity passed first is kept until it is destroyed; until then later calls return the
     * same instance whatever Activity they pass.
     */
    public static NotificationPopup getInstance(Activity mActivity) {
        if (notificationPopup == null) {
            synchronized (NotificationPopup.class) {
                notificationPopup = new NotificationPopup(mActivity);
            }
        }
        return notificationPopup;
    }

    /**
     * 检查通知队列
     */
    private final Runnable checkNotification = new Runnable() {
        @Override
        public void run() {
            // With the single task from init, the task runs at 30 s, the next check at 60 s finds
            // the queue empty, and nothing further is scheduled.
            if (!notificationQueue.isEmpty()) {
                Runnable runnable = notificationQueue.poll();
                runnable.run();
                // Rescheduling only after running a task means at most one banner every 30 s.
                mHandler.postDelayed(checkNotification, 30 * 1000);
            }
        }
    };

    /**
     * 隐藏悬浮窗
     */
    private final Runnable hideNotification = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    private void hide() {
        // Removing the pending timer means that when a button tap has already hidden the banner,
        // the 15 s timer does not animate it again.
        mHandler.removeCallbacks(hideNotification);

        playPopupAnimation(80, -320, false);
    }

    /**
     * 初始化资源对象
     */
    private void initView() {
        // Because a root is passed, inflate attaches the layout to a new LinearLayout and returns
        // that wrapper, so the wrapper is the view added to the window.
        notificationPopupView = LayoutInflater.from(mActivity).inflate(mActivity.getResources().getIdentifier("qg_sdk_notification_popup", "layout", mActivity.getPackageName()), new LinearLayout(mActivity));
        notificationPopupView.setVisibility(View.GONE);

        notificationButtonText = notificationPopupView.findViewById(mActivity.getResources().getIdentifier("qg_sdk_notification_btn", "id", mActivity.getPackageName()));
        notificationButtonText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mActivity, GameSliderBarActivityV2.class);
                mActivity.startActivity(intent);
                hide();
            }
        });

        notificationText = notificationPopupView.findViewById(mActivity.getResources().getIdentifier("qg_sdk_notification_text", "id", mActivity.getPackageName()));

        mWindowManager = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
        // FLAG_NOT_FOCUSABLE leaves key input with the Activity, and FLAG_LAYOUT_NO_LIMITS lets y
        // go off the top of the screen so the banner can be parked there.
        mLayoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                PixelFormat.TRANSPARENT);
        mLayoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        mLayoutParams.x = 0;
        // Starts parked at -320, above the top edge, matching the off-screen end of the hide
        // animation.
        mLayoutParams.y = -320;

        // Posted rather than called directly; the destroy callback relies on getParent to tell
        // whether it has run.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mWindowManager.addView(notificationPopupView, mLayoutParams);
            }
        });
    }

    /**
     * 悬浮窗显示/隐藏动画
     */
    private void playPopupAnimation(int start, int end, Boolean isShow) {
        // Each call replaces the field, so clear can cancel only the most recent animation.
        animator = ValueAnimator.ofInt(start, end);

        animator.setDuration(300);

        animator.setInterpolator(new DecelerateInterpolator());

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Every frame moves the window itself, not the view inside it, via
                // updateViewLayout.
                mLayoutParams.y = (int) animation.getAnimatedValue();

                if (mWindowManager != null) {
                    mWindowManager.updateViewLayout(notificationPopupView, mLayoutParams);
                }
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                notificationPopupView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // A finished show leaves the banner visible and a finished hide leaves it GONE; a
                // cancel always hides it.
                notificationPopupView.setVisibility(isShow ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                notificationPopupView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animator animation) { }
        });
        // Posted so that start runs on the main looper thread, which ValueAnimator needs for its
        // frame callbacks.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                animator.start();
            }
        });
    }

    /**
     * 展示悬浮窗
     */
    private void show() {
        // For example, a banner shown at 30 s hides at 45 s, before the next queue check at 60 s.
        mHandler.postDelayed(hideNotification, 15 * 1000);

        playPopupAnimation(-320, 80, true);
    }

    public void clear() {
        if (animator != null) {
            animator.cancel();
        }
        while (!notificationQueue.isEmpty()) {
            notificationQueue.poll();
        }
        mHandler.removeCallbacks(hideNotification);
        mHandler.removeCallbacks(checkNotification);
        // The reset is posted to the main thread; it sets y back to -320 without updating the
        // layout, so the window moves only when the next animation frame applies the new params.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mLayoutParams.y = -320;

                if (mWindowManager != null && notificationPopupView != null) {
                    notificationPopupView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Called from AlphaAsst's success callback; calling it again throws away pending work and
     * restarts the 30 s wait.
     */
    public void init() {
        clear();

        notificationQueue.add(new Runnable() {
            @Override
            public void run() {
                // The conditions are checked when the task runs, not when it is queued, so a later
                // change to either flag still counts.
                if (!AlphaAsst.getInstance().isInitialization) return; // 不满足获取条件
                if (AlphaAsst.getInstance().isUsed) return; // 不满足获取条件
                notificationText.setText("该游戏可以加速哦！");
                notificationButtonText.setText("去加速");
                show();
            }
        });
        mHandler.postDelayed(checkNotification, 30 * 1000);
    }
}
