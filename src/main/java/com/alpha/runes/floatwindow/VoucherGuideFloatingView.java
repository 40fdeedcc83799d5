/*
 * Shows a full-screen, two-step guide overlay over an activity's content and takes it down when
 * the user finishes. One shared instance, created by get(), holds the overlay view, the activity
 * and a weak reference to the host FrameLayout. attach() picks that container (the activity's
 * content root), add() builds the view once and places it there, and remove() or detach() take it
 * away. The view reaches the screen whichever of attach() and add() runs first, because attach()
 * also adds a view that is already built. The step button moves from the first set of panels to
 * the second, and a second click removes the overlay.
 */
package com.alpha.runes.floatwindow;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.DisplayCutout;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.alpha.runes.R;
import com.alpha.runes.util.QGSdkUtils;

import java.lang.ref.WeakReference;

public class VoucherGuideFloatingView implements IVoucherGuideFloatingView {
    private Activity mActivity;
    /**
     * The overlay this instance owns. It is null until add() or customView(FloatingMagnetView)
     * sets it, and null again after the task posted by remove() runs. ensureFloatingView() returns
     * early while it is set.
     */
    private FloatingMagnetView mEnFloatingView;
    /**
     * Typed alias of the view that ensureFloatingView() built; detach() clears it when leaving the
     * stored container.
     */
    private EnVoucherGuideFloatingView enFloatingView;
    private int mLayoutId = R.layout.nut_voucher_floatview_guide_view;
    private ViewGroup.LayoutParams mLayoutParams;
    /**
     * Held weakly so the singleton does not keep a destroyed activity's layout alive;
     * getContainer() returns null when it is unset or collected.
     */
    private WeakReference<FrameLayout> mContainer;

    /**
     * Volatile for the double-checked locking in get(). detach() from the stored container resets
     * it to null, so the next get() builds a fresh instance.
     */
    private static volatile VoucherGuideFloatingView mInstance;

    private boolean isDetached;
    private TextView nut_tv_float_view_next;


    private VoucherGuideFloatingView(Activity activity) {
        this.mActivity = activity;
        this.mLayoutParams = getParams();
    }

    /**
     * The activity argument is used only when no instance exists. Later calls return the shared
     * one unchanged, so a caller that switches activities must call attach(Activity) to update
     * mActivity.
     */
    public static VoucherGuideFloatingView get(Activity activity) {
        if (mInstance == null) {
            synchronized (VoucherGuideFloatingView.class) {
                if (mInstance == null) {
                    mInstance = new VoucherGuideFloatingView(activity);
                }
            }
        }
        return mInstance;
    }

    /**
     * Full-screen size so the guide covers the whole content area.
     */
    private FrameLayout.LayoutParams getParams() {
        return new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT
                , ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * Reads the platform dimension named status_bar_height and yields 0 when the identifier lookup
     * returns 0.
     */
    private int getTraditionalStatusBarHeight(Activity activity) {
        int statusBarHeight = 0;
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = activity.getResources().getDimensionPixelSize(resourceId);
        }
        return statusBarHeight;
    }

    @Override
    public VoucherGuideFloatingView add() {
        ensureFloatingView();
        return this;
    }

    /**
     * Builds the overlay at most once, under this instance's lock. While mEnFloatingView is set,
     * including a view given through customView(FloatingMagnetView), it returns without changes. A
     * layout id set through customView(int) takes effect only if that call comes before this one
     * runs.
     */
    private void ensureFloatingView() {
        synchronized (this) {
            if (mEnFloatingView != null) return;
            // mHandler is passed in, so a message with what 1 sent to it leads to remove().
            enFloatingView = new EnVoucherGuideFloatingView(mActivity, mLayoutId, mActivity, mHandler);
            mEnFloatingView = enFloatingView;
            enFloatingView.setLayoutParams(mLayoutParams);
            RelativeLayout rl6 = enFloatingView.findViewById(QGSdkUtils.getResId(mActivity, "R.id.rl_6"));
            nut_tv_float_view_next = enFloatingView.findViewById(QGSdkUtils.getResId(mActivity, "R.id.nut_tv_float_view_next"));

            Configuration mConfiguration = mActivity.getResources().getConfiguration(); // 获取设置的配置信息
            int ori = mConfiguration.orientation; // 获取屏幕方向

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // These margins are plain pixels: 10 px on the right and, in portrait, 300 px on top.
            // Only the landscape top margin converts 50 dp through dp2px.
            params.rightMargin = 10;
            if (ori == Configuration.ORIENTATION_LANDSCAPE) {
                // 横屏
                params.topMargin=QGSdkUtils.dp2px(mActivity,50.0F);
            } else {
                // 竖屏及其他
                params.topMargin=300;
            }

            // rl6 must exist in the inflated layout; this replaces its layout params entirely.
            rl6.setLayoutParams(params);
            //重新显示布局
            RelativeLayout rl1 = enFloatingView.findViewById(QGSdkUtils.getResId(mActivity, "R.id.rl_1"));
            RelativeLayout rl2 = enFloatingView.findViewById(QGSdkUtils.getResId(mActivity, "R.id.rl_2"));
            RelativeLayout rl3 = enFloatingView.findViewById(QGSdkUtils.getResId(mActivity, "R.id.rl_3"));
            RelativeLayout rl4 = enFloatingView.findViewById(QGSdkUtils.getResId(mActivity, "R.id.rl_4"));
            RelativeLayout rl5 = enFloatingView.findViewById(QGSdkUtils.getResId(mActivity, "R.id.rl_5"));
            //隐藏布局
            if(nut_tv_float_view_next.getText().equals("下一步")){
                rl1.setVisibility(View.VISIBLE);
                rl2.setVisibility(View.VISIBLE);
                rl3.setVisibility(View.VISIBLE);
                rl4.setVisibility(View.GONE);
                rl5.setVisibility(View.GONE);
            }else{
                rl1.setVisibility(View.GONE);
                rl2.setVisibility(View.GONE);
                rl3.setVisibility(View.GONE);
                rl4.setVisibility(View.VISIBLE);
                rl5.setVisibility(View.VISIBLE);
            }
            //按钮点击事件
            nut_tv_float_view_next.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The first click sets the text to 开始使用 and swaps the panels; a click with any
                    // other text removes the overlay.
                    if(nut_tv_float_view_next.getText().equals("下一步")){
                    nut_tv_float_view_next.setText("开始使用");
                    rl1.setVisibility(View.GONE);
                    rl2.setVisibility(View.GONE);
                    rl3.setVisibility(View.GONE);
                    rl4.setVisibility(View.VISIBLE);
                    rl5.setVisibility(View.VISIBLE);
                }else{
                    remove();
                }
                }
            });

            // If attach() has not set a container yet, the view is built but not shown; a later
            // attach() adds it.
            addViewToWindow(enFloatingView);
        }
    }

    private void addViewToWindow(View view) {
        FrameLayout container = getContainer();
        if (container == null) {
            return;
        }
        container.addView(view);
    }


    /**
     * On API 28 and above, a display cutout's safe top inset is used when the decor view already
     * has root insets. Before the view is attached, or when there is no cutout, it falls back to
     * the status_bar_height resource.
     */
    public int getStatusBarHeight(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowInsets rootWindowInsets = activity.getWindow().getDecorView().getRootWindowInsets();
            if (rootWindowInsets != null) {
                DisplayCutout displayCutout = rootWindowInsets.getDisplayCutout();
                if (displayCutout != null) {
                    return displayCutout.getSafeInsetTop();
                }
            }
        }
        return getTraditionalStatusBarHeight(activity);
    }

    @Override
    public FloatingMagnetView getView() {
        return mEnFloatingView;
    }

    /**
     * True when the visible display frame starts below the top edge. For example, rect.top is 72
     * while a 72-px status bar shows, and 0 when the bar is hidden.
     */
    public boolean isStatusBarVisible(Activity activity) {
        Rect rect = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        return rect.top > 0;
    }


    @Override
    public VoucherGuideFloatingView customView(int resId) {
        mLayoutId = resId;
        return this;
    }

    @Override
    public VoucherGuideFloatingView customView(FloatingMagnetView view) {
        mEnFloatingView = view;
        return this;
    }

    @Override
    public VoucherGuideFloatingView layoutParams(ViewGroup.LayoutParams params) {
        this.mLayoutParams = params;
        if (mEnFloatingView != null) {
            mEnFloatingView.setLayoutParams(params);
        }
        return this;
    }

    @Override
    public VoucherGuideFloatingView listener(MagnetViewListener listener) {
        if (mEnFloatingView != null) {
            mEnFloatingView.setMagnetViewListener(listener);
        }
        return this;
    }

    @Override
    public VoucherGuideFloatingView attach(Activity activity) {
        // Updates mActivity so a view built afterwards is created against the current activity.
        this.mActivity = activity;
        isDetached = false;
        attach(getActivityRoot(activity));
        return this;
    }

    @Override
    public VoucherGuideFloatingView attach(FrameLayout container) {
        // A null container leaves a reference that yields null, so later add() and remove() skip
        // container work.
        if (container == null) {
            mContainer = new WeakReference<>(container);
            return this;
        }
        if (mEnFloatingView != null) {
            // If the view is already in this container, nothing is done. Otherwise it is taken out
            // of its old parent first, because a view that has a parent cannot be added again.
            if (mEnFloatingView.getParent() == container) {
                return this;
            }
            if (mEnFloatingView.getParent() != null) {
                ViewGroup parent = (ViewGroup) mEnFloatingView.getParent();
                parent.removeView(mEnFloatingView);
            }
            mContainer = new WeakReference<>(container);
            container.addView(mEnFloatingView);
        } else {
            mContainer = new WeakReference<>(container);
        }
        return this;
    }

    @Override
    public VoucherGuideFloatingView detach(Activity activity) {
        isDetached = true;
        detach(getActivityRoot(activity));
        return this;
    }

    @Override
    public VoucherGuideFloatingView detach(FrameLayout container) {
        // The view is removed only while it is attached to a window; detaching from some other
        // container leaves it in place.
        if (mEnFloatingView != null && container != null && ViewCompat.isAttachedToWindow(mEnFloatingView)) {
            container.removeView(mEnFloatingView);
        }
        // The stored container, the view and the instance are dropped only when it is the one
        // being detached from (the view may have moved to another activity's container already).
        if (getContainer() == container) {
            mContainer = null;
            enFloatingView = null;
            mInstance = null;
        }
        return this;
    }

    @Override
    public VoucherGuideFloatingView remove() {
        // The removal is posted to the main looper, so it runs on the UI thread after this call
        // returns. Until then mEnFloatingView stays set, and an add() in between returns without
        // building a new view.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (mEnFloatingView == null) {
                    return;
                }
                if (ViewCompat.isAttachedToWindow(mEnFloatingView)) {
                    FrameLayout container = getContainer();
                    if (container != null) {
                        container.removeView(mEnFloatingView);
                    }
                }
                // Cleared even when no container was found, so the next add() builds a fresh
                // overlay.
                mEnFloatingView = null;
            }
        });
        return this;
    }

    /**
     * Created during construction with no looper argument, so it runs on the looper of the thread
     * that first calls get(). Message 1 triggers remove() and other codes are ignored. Returning
     * false lets the handler's own handleMessage run as well.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    remove();
                    break;
                default:
            }
            return false;
        }
    });

    private FrameLayout getContainer() {
        if (this.mContainer == null) {
            return null;
        }
        return this.mContainer.get();
    }

    /**
     * Returns the activity's content FrameLayout. Any exception during the lookup is printed and
     * turned into null, which attach and detach then treat as no container.
     */
    private FrameLayout getActivityRoot(Activity activity) {
        if (activity == null) {
            return null;
        }
        try {
            return activity.getWindow().getDecorView().findViewById(android.R.id.content);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * True after detach(Activity), false again after attach(Activity).
     */
    public boolean isDetached() {
        return isDetached;
    }
}
