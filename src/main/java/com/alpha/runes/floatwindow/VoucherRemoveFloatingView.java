/*
 * Shows a small overlay pinned to the right edge of an activity's content, with a ripple that can
 * be shown or hidden and a dark gradient at its bottom. get() returns one shared instance, and
 * attach() records the host FrameLayout through a weak reference. add() builds the view once and
 * places it there, and remove() or detach() take it down. startAnim() and stopAnim() work only
 * after add() has built the view, because they use the ripple view it looks up.
 */
package com.alpha.runes.floatwindow;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.core.view.ViewCompat;

import com.alpha.runes.util.QGSdkUtils;
import com.alpha.runes.view.RippleView;

import java.lang.ref.WeakReference;

public class VoucherRemoveFloatingView implements IVoucherRemoveFloatingView {

    private Activity mActivity;
    private FloatingMagnetView mEnFloatingView;
    private EnFloatingView enFloatingView;
    /**
     * Zero until customView(int) sets it; ensureFloatingView() resolves the default layout in that
     * case.
     */
    private int mLayoutId;
    /**
     * Initialised when the instance is created: wrap-content size with gravity RIGHT, so the
     * overlay sits at the container's right edge.
     */
    private ViewGroup.LayoutParams mLayoutParams = getParams();
    private WeakReference<FrameLayout> mContainer;
    private RippleView nut_rippleview;

    /**
     * Volatile for the double-checked locking in get(). detach() from the stored container resets
     * it, so the next get() creates a new instance.
     */
    private static volatile VoucherRemoveFloatingView mInstance;

    private boolean isDetached;

    private VoucherRemoveFloatingView(Activity activity) {
        this.mActivity = activity;
    }

    /**
     * Only the first call's activity is stored; later calls return the existing instance.
     */
    public static VoucherRemoveFloatingView get(Activity activity) {
        if (mInstance == null) {
            synchronized (VoucherRemoveFloatingView.class) {
                if (mInstance == null) {
                    mInstance = new VoucherRemoveFloatingView(activity);
                }
            }
        }
        return mInstance;
    }

    private FrameLayout.LayoutParams getParams() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT
                , ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.RIGHT;
        return params;
    }

    @Override
    public VoucherRemoveFloatingView add() {
        ensureFloatingView();
        return this;
    }

    /**
     * Builds at most once, under this instance's lock; it returns early while mEnFloatingView is
     * set.
     */
    private void ensureFloatingView() {
        synchronized (this) {
            if (mEnFloatingView != null) return;
            // Resolved by name unless a layout was set through customView(int).
            if (mLayoutId == 0) mLayoutId = QGSdkUtils.getResId(mActivity, "R.layout.nut_voucher_floatview_guide_view_delete");
            // mHandler is passed in, so a message with what 1 sent to it leads to remove().
            enFloatingView = new EnFloatingView(mActivity, mLayoutId, mActivity, mHandler);
            mEnFloatingView = enFloatingView;
            enFloatingView.setLayoutParams(mLayoutParams);
            //波纹效果
            nut_rippleview = enFloatingView.findViewById(QGSdkUtils.getResId(mActivity, "R.id.nut_rippleview"));
            LinearLayout nut_ll_bottom = enFloatingView.findViewById(QGSdkUtils.getResId(mActivity, "R.id.nut_ll_bottom"));
            GradientDrawable gradientDrawable=new GradientDrawable();
            gradientDrawable.setColor(Color.parseColor("#00000000"));
            gradientDrawable.setColor(Color.parseColor("#ff000000"));
            gradientDrawable.setOrientation(GradientDrawable.Orientation.TOP_BOTTOM);
            gradientDrawable.setAlpha(100);
            // The bottom bar background fades from opaque black at its bottom edge to fully
            // transparent at its top.
            nut_ll_bottom.setBackground(new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,new int[]{Color.BLACK,0x00000000}));
            // The view is shown only if attach() already set a container; otherwise a later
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


    @Override
    public FloatingMagnetView getView() {
        return mEnFloatingView;
    }


    @Override
    public VoucherRemoveFloatingView customView(int resId) {
        mLayoutId = resId;
        return this;
    }

    @Override
    public VoucherRemoveFloatingView customView(FloatingMagnetView view) {
        mEnFloatingView = view;
        return this;
    }

    @Override
    public VoucherRemoveFloatingView layoutParams(ViewGroup.LayoutParams params) {
        this.mLayoutParams = params;
        if (mEnFloatingView != null) {
            mEnFloatingView.setLayoutParams(params);
        }
        return this;
    }

    @Override
    public VoucherRemoveFloatingView listener(MagnetViewListener listener) {
        if (mEnFloatingView != null) {
            mEnFloatingView.setMagnetViewListener(listener);
        }
        return this;
    }

    @Override
    public VoucherRemoveFloatingView attach(Activity activity) {
        this.mActivity = activity;
        isDetached = false;
        attach(getActivityRoot(activity));
        return this;
    }

    @Override
    public VoucherRemoveFloatingView attach(FrameLayout container) {
        // A null container leaves getContainer() returning null, so add() and remove() skip
        // container work.
        if (container == null) {
            mContainer = new WeakReference<>(container);
            return this;
        }
        if (mEnFloatingView != null) {
            // If the view is already in this container, nothing changes. Otherwise it is moved out
            // of its old parent, so addView() receives a view with no parent.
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
    public VoucherRemoveFloatingView detach(Activity activity) {
        isDetached = true;
        detach(getActivityRoot(activity));
        return this;
    }

    @Override
    public VoucherRemoveFloatingView detach(FrameLayout container) {
        // The view is removed only while it is attached to a window.
        if (mEnFloatingView != null && container != null && ViewCompat.isAttachedToWindow(mEnFloatingView)) {
            container.removeView(mEnFloatingView);
        }
        // Keeps the stored container, the view and the instance when detaching from a different one.
        if (getContainer() == container) {
            mContainer = null;
            enFloatingView = null;
            mInstance = null;
        }
        return this;
    }

    @Override
    public VoucherRemoveFloatingView remove() {
        // Posted to the main looper; mEnFloatingView stays set until the task runs, so an add() in
        // between does nothing.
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
                mEnFloatingView = null;
            }
        });
        return this;
    }

    /**
     * Bound to the looper of the thread that constructs the instance. Message 1 triggers remove()
     * and other codes are ignored.
     */
    private final Handler mHandler = new Handler(new Handler.Callback() {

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
     * Returns the activity's content FrameLayout, or null for a null activity or on any exception.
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


    /**
     * 显示波纹动画
     */
    public void startAnim() {
        // nut_rippleview is set only by ensureFloatingView(), so add() must have built the view
        // first.
        nut_rippleview.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏波纹动画
     */
    public void stopAnim() {
        // The same precondition as startAnim() applies: add() must have run.
        nut_rippleview.setVisibility(View.GONE);
    }


}
