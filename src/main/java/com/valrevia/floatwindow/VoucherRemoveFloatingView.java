/*
 * Keeps a single overlay, built lazily by add(), that sits at the right edge of an activity's
 * content frame and holds a ripple view plus a bottom strip with a gradient background. startAnim
 * and stopAnim only show or hide that ripple view, so they need add() to have run first. attach
 * and detach track the container in a weak reference, detach also clears the shared instance, and
 * remove() posts its work to the main looper. changeGiftStatus sends a gift marking request and
 * reports the outcome with a toast.
 */
package com.valrevia.floatwindow;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.view.ViewCompat;

import com.valrevia.NutManager;
import com.valrevia.constant.Constant;
import com.valrevia.entity.Gift;
import com.valrevia.manager.DataManager;
import com.valrevia.net.HttpRequest;
import com.valrevia.net.QGParameter;
import com.valrevia.utils.QGSdkUtils;
import com.valrevia.view.FloatViewGiftsAdapter;
import com.valrevia.view.RippleView;

import java.lang.ref.WeakReference;
import java.util.List;

public class VoucherRemoveFloatingView implements IVoucherRemoveFloatingView {

    /**
     * Shared instance from get() with double-checked locking; detach resets it to null so the next
     * get constructs a new object.
     */
    private static volatile VoucherRemoveFloatingView mInstance;

    @SuppressLint("StaticFieldLeak")
    private Activity mActivity;

    private FloatingMagnetView mEnFloatingView;

    /**
     * Weak reference so the container can be collected with its activity; null until attach runs.
     */
    private WeakReference<FrameLayout> mContainer;

    private EnFloatingView enFloatingView;

    private int mLayoutId;
    /**
     * Evaluated during construction, so the overlay wraps its content and is pinned right unless
     * layoutParams replaces it.
     */
    private android.view.ViewGroup.LayoutParams mLayoutParams = getParams();

    /**
     * 判断是否调用过detach
     */
    private boolean isDetached;
    private RelativeLayout nut_rl_close;
    private RippleView nut_rippleview;
    private ListView qg_float_view_gifts_listview;
    private FloatViewGiftsAdapter floatViewGiftsAdapter;
    private List<Gift> gifts;

    @SuppressLint("ClickableViewAccessibility")
    private VoucherRemoveFloatingView(Activity activity) {
        mActivity = activity;
    }

    /**
     * Runs on the looper of the creating thread; the overlay receives this handler and can send
     * what == 1 to trigger remove().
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
        // Locks on the instance so concurrent add() calls build one overlay; the null check makes
        // repeated calls no-ops until remove() clears the field.
        synchronized (this) {
            if (mEnFloatingView != null) {
                return;
            }
            // Resolved by name on every build, overwriting any id set through customView(int).
            mLayoutId = QGSdkUtils.getResId(mActivity, "R.layout.nut_voucher_floatview_guide_view_delete");
            enFloatingView = new EnFloatingView(mActivity, mLayoutId, mActivity, mHandler);
            mEnFloatingView = enFloatingView;
            mEnFloatingView.setLayoutParams(mLayoutParams);
            // Assigned only here, so startAnim and stopAnim throw a NullPointerException if called
            // before the first add().
            nut_rippleview = (RippleView) enFloatingView.findViewById(QGSdkUtils.getResId(mActivity, "R.id.nut_rippleview"));

            LinearLayout nut_ll_bottom = (LinearLayout) enFloatingView.findViewById(QGSdkUtils.getResId(mActivity, "R.id.nut_ll_bottom"));
            RelativeLayout nut_rl_del_view = (RelativeLayout) enFloatingView.findViewById(QGSdkUtils.getResId(mActivity, "R.id.nut_rl_del_view"));
            int[] location = new int[2];
            nut_rl_del_view.getLocationInWindow(location);
            // 定义渐变色
            GradientDrawable drawable = new GradientDrawable();
            drawable.setColor(Color.parseColor("#00000000"));
            drawable.setColor(Color.parseColor("#ff000000"));
            drawable.setOrientation(GradientDrawable.Orientation.TOP_BOTTOM);
            // 设置渐变色的透明度
            drawable.setAlpha(100);
            // Gradient from black at the bottom to transparent (color 0) at the top, set as the
            // strip's background.
            nut_ll_bottom.setBackground(new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[]{Color.BLACK, 0}));

            // Added only after the view is fully set up; with no container recorded,
            // addViewToWindow skips it.
            addViewToWindow(enFloatingView);
        }
    }
    /**
     * Builds on first call only; a later activity reaches the instance through attach(Activity).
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
        // WRAP_CONTENT with gravity RIGHT: a 200 px wide overlay in a 1080 px frame spans x 880 to
        // 1080.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        //父View屏幕靠右
        params.gravity = Gravity.RIGHT;
        return params;
    }

    public boolean isDetached() {
        return isDetached;
    }

    /**
     * 修改礼包的标记状态
     */
    public void changeGiftStatus(String giftCode, String extra, int pos, boolean isChecked) {
        // Body carries the current user id from NutManager and the gift code.
        String params = new QGParameter(mActivity).addParameter("uid", NutManager.getUID()).addParameter("gift_code", giftCode).create();
        HttpRequest<String> request = new HttpRequest<String>() {
            @Override
            public void onSuccess(String result) {
                Log.e("getGift", result);
                // The toast text follows the requested state, not the server result: "标记成功" for
                // isChecked true, "取消标记" for false.
                if (isChecked) {
                    Toast toast = Toast.makeText(mActivity, "", Toast.LENGTH_SHORT);
                    toast.setText("标记成功");
                    toast.show();
                } else {
                    Toast toast = Toast.makeText(mActivity, "", Toast.LENGTH_SHORT);
                    toast.setText("取消标记");
                    toast.show();
                }
                // This view shows no gift list (gifts and its adapter stay unset): the toast is all it shows.
                if (gifts != null) {
                    // pos must index into gifts; the adapter is then told to redraw with the new
                    // flag.
                    gifts.get(pos).setChecked(isChecked);
                    floatViewGiftsAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                Toast toast = Toast.makeText(mActivity, "", Toast.LENGTH_SHORT);
                toast.setText("标记失败");
                toast.show();
                // A failure puts the item back to the state it had before the request.
                if (gifts != null) {
                    gifts.get(pos).setChecked(!isChecked);
                    floatViewGiftsAdapter.notifyDataSetChanged();
                }
            }
        }.addParameter(params).post().setUrl(Constant.HOST + "/v1/user/changeGiftStatus");
        DataManager.getInstance().requestHttp(request);
    }

    @Override
    public VoucherRemoveFloatingView customView(FloatingMagnetView floatingView) {
        // Replaces the overlay used by attach, detach and remove, and makes ensureFloatingView
        // skip building its own.
        this.mEnFloatingView = floatingView;
        return this;
    }

    @Override
    public VoucherRemoveFloatingView customView(int layoutId) {
        mLayoutId = layoutId;
        return this;
    }

    @Override
    public VoucherRemoveFloatingView layoutParams(ViewGroup.LayoutParams params) {
        // Stored for an overlay built later and applied at once to any existing one.
        mLayoutParams = params;
        if (mEnFloatingView != null) {
            mEnFloatingView.setLayoutParams(params);
        }
        return this;
    }

    @Override
    public VoucherRemoveFloatingView listener(MagnetViewListener magnetViewListener) {
        // Ignored before the overlay exists; the listener is not kept for later.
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
    public VoucherRemoveFloatingView attach(FrameLayout container) {
        if (container != null && mEnFloatingView != null) {
            // Same parent means nothing to do; otherwise the view leaves its old parent first,
            // since a view may have only one.
            if (mEnFloatingView.getParent() == container) {
                return this;
            }
            if (mEnFloatingView.getParent() != null) {
                ((ViewGroup) mEnFloatingView.getParent()).removeView(mEnFloatingView);
            }
            mContainer = new WeakReference<>(container);
            container.addView(mEnFloatingView);
        } else {
            // With no overlay yet the container is still recorded for a later add().
            mContainer = new WeakReference<>(container);
        }
        return this;
    }

    @Override
    public VoucherRemoveFloatingView attach(Activity activity) {
        mActivity = activity;
        isDetached = false;
        FrameLayout container = getActivityRoot(activity);
        attach(container);
        return this;
    }

    @Override
    public VoucherRemoveFloatingView detach(FrameLayout container) {
        if (mEnFloatingView != null && container != null) {
            // Removes only while attached to a window; mContainer is forgotten only when it
            // matches the given frame.
            if (ViewCompat.isAttachedToWindow(mEnFloatingView)) {
                container.removeView(mEnFloatingView);
            }
        }
        if (getContainer() == container) {
            mContainer = null;
        }
        enFloatingView = null;
        // Clears the singleton, so the next get() creates a new instance.
        mInstance = null;
        return this;
    }

    @Override
    public VoucherRemoveFloatingView detach(Activity activity) {
        isDetached = true;
        FrameLayout container = getActivityRoot(activity);
        detach(container);
        return this;
    }

    @Override
    public VoucherRemoveFloatingView add() {
        ensureFloatingView();
        return this;
    }

    @Override
    public VoucherRemoveFloatingView remove() {
        // Posted to the main looper so any caller thread, including the handler callback, changes
        // the view tree on the UI thread.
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
                // Cleared even if the view was not attached, so the next add() rebuilds it.
                mEnFloatingView = null;
            }
        });
        return this;
    }

    /**
     * Only toggles visibility; any animation belongs to RippleView itself.
     */
    public void  startAnim(){
        nut_rippleview.setVisibility(View.VISIBLE);
    }

    public void  stopAnim(){
        nut_rippleview.setVisibility(View.GONE);
    }

}
