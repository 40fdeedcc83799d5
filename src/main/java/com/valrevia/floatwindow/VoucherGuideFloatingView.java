/*
 * Keeps a single guide overlay over an activity's content frame, built lazily by add() from a
 * layout resolved through QGSdkUtils and stretched to fill the frame. The overlay has two steps:
 * the first group of panels with a button labelled "下一步", then the second group after one tap, and
 * the tap after that removes it. attach and detach record or drop the container in a weak
 * reference, and detach also clears the shared instance so the next get builds a new one. remove()
 * posts its work to the main looper, and the overlay can also request removal by sending message 1
 * to the handler passed to it.
 */
package com.valrevia.floatwindow;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.valrevia.R;
import com.valrevia.entity.Gift;
import com.valrevia.utils.QGSdkUtils;
import com.valrevia.view.FloatViewGiftsAdapter;

import java.lang.ref.WeakReference;
import java.util.List;

public class VoucherGuideFloatingView implements IVoucherGuideFloatingView {

    /**
     * Shared instance created by get() with double-checked locking; volatile so another thread
     * never sees a half-built object; detach sets it back to null.
     */
    private static volatile VoucherGuideFloatingView mInstance;

    @SuppressLint("StaticFieldLeak")
    private Activity mActivity;

    private FloatingMagnetView mEnFloatingView;

    /**
     * Weak reference so holding the container does not keep the activity's view tree alive; null
     * until attach runs.
     */
    private WeakReference<FrameLayout> mContainer;

    private EnVoucherGuideFloatingView enFloatingView;

    private int mLayoutId =R.layout.alpha_voucher_floatview_guide_view_delete;
    /**
     * Runs during construction, before the constructor body, so every new instance starts with
     * match-parent size on both axes.
     */
    private android.view.ViewGroup.LayoutParams mLayoutParams = getParams();

    /**
     * 判断是否调用过detach
     */
    private boolean isDetached;
    private RelativeLayout nut_rl_close;
    private TextView nut_tv_float_view_next;
    private ListView qg_float_view_gifts_listview;
    private FloatViewGiftsAdapter floatViewGiftsAdapter;
    private List<Gift> gifts;

    /**
     * Private so instances come only from get(); the view argument is only stored, and the overlay
     * itself is built later in ensureFloatingView.
     */
    @SuppressLint("ClickableViewAccessibility")
    private VoucherGuideFloatingView(Activity activity, View view) {
        mActivity = activity;
        voucherFloatView = view;
    }
    private final View voucherFloatView;
    /**
     * Bound to the looper of the thread that creates the instance and passed into the overlay so
     * it can send what == 1 to ask for remove(); returning false lets the Handler's own
     * handleMessage run too.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(final Message msg) {
            if (msg.what == 1) {//删除
                remove();
            }
            return false;
        }
    });

    /**
     * Skips the add when no container was attached or the weak reference was cleared, so add()
     * before attach builds the view without showing it.
     */
    private void addViewToWindow(View view) {
        if (getContainer() == null) {
            return;
        }
        getContainer().addView(view);
    }
    /**
     * 确保FloatingView被添加
     */
    private void ensureFloatingView() {
        // Locks on the instance so two add() calls cannot build two overlays; the null check makes
        // later calls no-ops until remove() clears the field.
        synchronized (this) {
            if (mEnFloatingView != null) {
                return;
            }


            // Both fields point at the same new view; enFloatingView keeps the concrete type used
            // for the findViewById lookups below.
            enFloatingView = new EnVoucherGuideFloatingView(mActivity, QGSdkUtils.getResId(mActivity, "R.layout.nut_voucher_floatview_guide_view"), mActivity, mHandler);
            mEnFloatingView = enFloatingView;
            mEnFloatingView.setLayoutParams(mLayoutParams);

            RelativeLayout rl6 = (RelativeLayout) enFloatingView.findViewById(QGSdkUtils.getResId(mActivity, "R.id.rl_6"));
            nut_tv_float_view_next = (TextView) enFloatingView.findViewById(QGSdkUtils.getResId(mActivity, "R.id.nut_tv_float_view_next"));
            //设置边距
            Configuration mConfiguration = mActivity.getResources().getConfiguration(); //获取设置的配置信息
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // Right margin is a fixed 10 px; in landscape the top margin is 10 dp on an emulator
            // and 50 dp otherwise, converted through dp2px, while in portrait it is 300 raw pixels
            // with no dp conversion.
            layoutParams.rightMargin = 10;
            if (mConfiguration.orientation == mConfiguration.ORIENTATION_LANDSCAPE) {
                if(QGSdkUtils.getIsEmulator(mActivity)){
                    layoutParams.topMargin = QGSdkUtils.dp2px(mActivity,10);
                }else {
                    layoutParams.topMargin = QGSdkUtils.dp2px(mActivity,50);
                }
            }else{
                layoutParams.topMargin = 300;
            }
            rl6.setLayoutParams(layoutParams);

            RelativeLayout rl1 = (RelativeLayout) enFloatingView.findViewById(QGSdkUtils.getResId(mActivity, "R.id.rl_1"));
            RelativeLayout rl2 = (RelativeLayout) enFloatingView.findViewById(QGSdkUtils.getResId(mActivity, "R.id.rl_2"));
            RelativeLayout rl3 = (RelativeLayout) enFloatingView.findViewById(QGSdkUtils.getResId(mActivity, "R.id.rl_3"));
            RelativeLayout rl4 = (RelativeLayout) enFloatingView.findViewById(QGSdkUtils.getResId(mActivity, "R.id.rl_4"));
            RelativeLayout rl5 = (RelativeLayout) enFloatingView.findViewById(QGSdkUtils.getResId(mActivity, "R.id.rl_5"));
            // The panel set follows the button's label as inflated: "下一步" shows rl_1 to rl_3 and
            // hides rl_4 and rl_5, and any other label shows the reverse.
            if(nut_tv_float_view_next.getText().equals("下一步")){
                rl1.setVisibility(View.VISIBLE);
                rl2.setVisibility(View.VISIBLE);
                rl3.setVisibility(View.VISIBLE);
                rl4.setVisibility(View.GONE);
                rl5.setVisibility(View.GONE);
            }else {
                rl1.setVisibility(View.GONE);
                rl2.setVisibility(View.GONE);
                rl3.setVisibility(View.GONE);
                rl4.setVisibility(View.VISIBLE);
                rl5.setVisibility(View.VISIBLE);
            }
            nut_tv_float_view_next.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.e("lanlabex","onClick:"+ nut_tv_float_view_next.getText());
                    // A tap on "下一步" relabels the button and swaps the panels, so the label no
                    // longer matches and the next tap reaches remove().
                    if(nut_tv_float_view_next.getText().equals("下一步")){
                        nut_tv_float_view_next.setText("开始使用");
                        rl1.setVisibility(View.GONE);
                        rl2.setVisibility(View.GONE);
                        rl3.setVisibility(View.GONE);
                        rl4.setVisibility(View.VISIBLE);
                        rl5.setVisibility(View.VISIBLE);
                    }else {
                        remove();
                    }
                }
            });

            // Added last, after panels and listener are set, so the container receives a fully
            // configured view.
            addViewToWindow(enFloatingView);
        }
    }
    /**
     * Later calls return the existing instance and ignore both arguments; a different activity
     * takes effect only through attach(Activity).
     */
    public static VoucherGuideFloatingView get(Activity activity, View view) {
        if (mInstance == null) {
            synchronized (VoucherGuideFloatingView.class) {
                if (mInstance == null) {
                    mInstance = new VoucherGuideFloatingView(activity, view);
                }
            }
        }
        return mInstance;
    }

    /**
     * 获取根容器
     */
    private FrameLayout getActivityRoot(Activity activity) {
        if (activity == null) {
            return null;
        }

        try {
            //获取android.R.id.content的引用，实际类型是ContentFrameLayout，内部包含一个子元素，即开发者指定的Layout 布局文件
            //也可以直接返回该layout布局文件最外层的ViewGroup
            return (FrameLayout) activity.getWindow().getDecorView().findViewById(android.R.id.content);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private FrameLayout getContainer() {
        if (mContainer == null) {
            return null;
        }
        return mContainer.get();
    }

    /**
     * 设置FloatingView的位置
     *
     * @return FrameLayout.LayoutParams
     */
    private FrameLayout.LayoutParams getParams() {
        return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public boolean isDetached() {
        return isDetached;
    }

    /**
     * 判断状态栏是否显示
     *
     * @param activity
     * @return true 显示了
     */

    public boolean isStatusBarVisible(Activity activity) {

        Rect rectangle = new Rect();

        Window window = activity.getWindow();

        window.getDecorView().getWindowVisibleDisplayFrame(rectangle);

        // The visible frame's top is the space taken above the window: a top of 0, as in full
        // screen, gives false, and any positive top gives true.
        return rectangle.top > 0;

    }

    /**
     * 传统获取状态栏高度的方法
     *
     * @return int px
     */
    private int getTraditionalStatusBarHeight(Activity activity) {
        int statusHeight = 0;
        // getIdentifier returns 0 when the platform dimension is absent, which leaves the height
        // at 0.
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusHeight = activity.getResources().getDimensionPixelSize(resourceId);
        }
        return statusHeight;
    }

    /**
     * 获取状态栏高度，28或者以上版本优先取刘海屏顶部安全距离
     *
     * @return px
     */
    public int getStatusBarHeight(Activity activity) {
        int statusBarHeight = 0;
        // From API 28 the display cutout's top safe inset is preferred; with no root insets or no
        // cutout it falls back to the resource dimension.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
            DisplayCutout dc = insets != null ? insets.getDisplayCutout() : null;
            if (dc != null) {
                statusBarHeight = dc.getSafeInsetTop();
            } else {
                statusBarHeight = getTraditionalStatusBarHeight(activity);
            }
        } else {
            statusBarHeight = getTraditionalStatusBarHeight(activity);
        }
        return statusBarHeight;
    }

    @Override
    public VoucherGuideFloatingView customView(FloatingMagnetView floatingView) {
        // Replaces the overlay used by attach, detach and remove; ensureFloatingView then skips
        // building its own because the field is non-null.
        this.mEnFloatingView = floatingView;
        return this;
    }

    @Override
    public VoucherGuideFloatingView customView(int layoutId) {
        mLayoutId = layoutId;
        return this;
    }

    @Override
    public VoucherGuideFloatingView layoutParams(ViewGroup.LayoutParams params) {
        // Stored so an overlay built later gets it, and applied at once to any existing one.
        mLayoutParams = params;
        if (mEnFloatingView != null) {
            mEnFloatingView.setLayoutParams(params);
        }
        return this;
    }

    @Override
    public VoucherGuideFloatingView listener(MagnetViewListener magnetViewListener) {
        // Has no effect before the overlay exists, because the listener is not kept for later.
        if (mEnFloatingView != null) {
            mEnFloatingView.setMagnetViewListener(magnetViewListener);
        }
        return this;
    }

    @Override
    public FloatingMagnetView getView() {
        return mEnFloatingView;
    }

    @Override
    public VoucherGuideFloatingView attach(FrameLayout container) {
        if (container != null && mEnFloatingView != null) {
            // Attaching to the current parent returns early, so the same view is never added
            // twice.
            if (mEnFloatingView.getParent() == container) {
                return this;
            }
            // A view can have only one parent, so it leaves its old container before addView.
            if (mEnFloatingView.getParent() != null) {
                ((ViewGroup) mEnFloatingView.getParent()).removeView(mEnFloatingView);
            }
            mContainer = new WeakReference<>(container);
            container.addView(mEnFloatingView);
        } else {
            // With no overlay yet the container is still recorded, so a later add() places the
            // view in it.
            mContainer = new WeakReference<>(container);
        }
        return this;
    }

    @Override
    public VoucherGuideFloatingView attach(Activity activity) {
        // Resets isDetached and replaces the stored activity before looking up its content frame.
        mActivity = activity;
        isDetached = false;
        FrameLayout container = getActivityRoot(activity);
        attach(container);
        return this;
    }

    @Override
    public VoucherGuideFloatingView detach(FrameLayout container) {
        if (mEnFloatingView != null && container != null) {
            // Removes only while the view is attached to a window; otherwise the container is left
            // as is.
            if (ViewCompat.isAttachedToWindow(mEnFloatingView)) {
                container.removeView(mEnFloatingView);
            }
        }
        // Forgets the container only when it is the one being detached, so detaching another frame
        // keeps the recorded one.
        if (getContainer() == container) {
            mContainer = null;
        }
        enFloatingView = null;
        mInstance = null;
        return this;
    }

    @Override
    public VoucherGuideFloatingView detach(Activity activity) {
        isDetached = true;
        FrameLayout container = getActivityRoot(activity);
        detach(container);
        return this;
    }

    @Override
    public VoucherGuideFloatingView add() {
        ensureFloatingView();
        return this;
    }

    @Override
    public VoucherGuideFloatingView remove() {
        // Posted to the main looper so callers on any thread, including the handler callback and
        // the click listener, touch the view tree on the UI thread; removal runs after the current
        // message finishes.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mEnFloatingView == null) {
                    return;
                }
                if (ViewCompat.isAttachedToWindow(mEnFloatingView)) {
                    if (getContainer() != null) {
                        getContainer().removeView(mEnFloatingView);
                    }
                }
                // Cleared even when the view was not attached, so the next add() builds a fresh
                // overlay.
                mEnFloatingView = null;
            }
        });
        return this;
    }
}
