/*
 * Keeps one process-wide floating panel over an activity's content FrameLayout, plus a full-screen
 * transparent overlay shown while the panel is pressed. Callers get the singleton, attach it to an
 * activity so its root container is stored weakly, then call add() to inflate and place the panel.
 * remove() or the close button takes it off again. Panel and overlay are EnFloatingViews that
 * report touches to mHandler, which adds the overlay on press and on release removes it, plus the
 * panel when its isNeedRemove flag is set. Removals are posted to the main looper.
 */
package com.alpha.runes.floatwindow;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.core.view.ViewCompat;

import com.alpha.runes.util.QGSdkUtils;

import java.lang.ref.WeakReference;

public class FloatingView implements IFloatingView {

    /**
     * Volatile so the double-checked locking in get() publishes a fully built instance;
     * detach(FrameLayout) resets it to null, so the next get() builds a new one.
     */
    private static volatile FloatingView mInstance;
    /**
     * Held weakly; getContainer() yields null once it is cleared or collected, and addViewToWindow
     * then skips adding.
     */
    private WeakReference<FrameLayout> mContainer;
    private FloatingMagnetView mEnFloatingView;
    private Activity mActivity;
    private boolean isDetached;
    /**
     * Set true by add() and false by remove() and the close button; public, so callers read it
     * directly.
     */
    public boolean isShowing;


    private RelativeLayout nut_rl_close;
    private LinearLayout nut_ll_root;
    private ListView qg_float_view_gifts_listview;

    private FloatingMagnetView mTransparentView;

    /**
     * After ensureFloatingView this and mEnFloatingView refer to the same panel; this typed field
     * is used for findViewById and for the click listener set in addView.
     */
    private EnFloatingView enFloatingView;
    private EnFloatingView transparentView;

    private FloatingView(Activity activity) {
        this.mActivity = activity;
    }

    /**
     * The activity is used only when no instance exists yet; later calls return the existing
     * instance unchanged, so attach(activity) is what switches activities.
     */
    public static FloatingView get(Activity activity) {
        if (mInstance == null) {
            synchronized (FloatingView.class) {
                if (mInstance == null) {
                    mInstance = new FloatingView(activity);
                }
            }
        }
        return mInstance;
    }

    @Override
    public FloatingView attach(Activity activity) {
        mActivity = activity;
        isDetached = false;
        return attach(getActivityRoot(activity));
    }

    @Override
    public FloatingView detach(Activity activity) {
        isDetached = true;
        return detach(getActivityRoot(activity));
    }

    @Override
    public FloatingView add() {
        // Only the first add() after creation or remove() builds the panel, since
        // ensureFloatingView returns early while mEnFloatingView is set; without a stored
        // container the panel is built but only shown by a later attach(FrameLayout).
        isShowing = true;
        ensureFloatingView();
        return this;
    }

    @Override
    public FloatingView attach(FrameLayout container) {
        if (container != null && mEnFloatingView != null) {
            // A view can have only one parent, so it is taken out of any other container before
            // addView; attaching to the same container again changes nothing.
            if (mEnFloatingView.getParent() == container) return this;
            if (mEnFloatingView.getParent() != null) {
                ((ViewGroup) mEnFloatingView.getParent()).removeView(mEnFloatingView);
            }
            mContainer = new WeakReference<>(container);
            // Keeps the view's own params (wrap-content at the right edge, set in ensureFloatingView).
            container.addView(mEnFloatingView);
            return this;
        }
        // With no panel yet, or a null container, only the container is remembered for
        // ensureFloatingView to add to later.
        mContainer = new WeakReference<>(container);
        return this;
    }

    @Override
    public FloatingView detach(FrameLayout container) {
        if (mEnFloatingView != null && container != null) {
            // removeView is skipped when the panel is not currently in a window.
            if (ViewCompat.isAttachedToWindow(mEnFloatingView)) {
                container.removeView(mEnFloatingView);
            }
        }
        // Only when detaching from the stored container (the view may already be in another one).
        if (getContainer() == container) {
            mContainer = null;
            enFloatingView = null;
            mInstance = null;
        }
        return this;
    }

    @Override
    public FloatingView remove() {
        // Posted to the main looper so the removal runs on the UI thread; clearing mEnFloatingView
        // lets the next add() inflate a fresh panel.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mEnFloatingView == null) return;
                if (ViewCompat.isAttachedToWindow(mEnFloatingView)) {
                    if (getContainer() != null) {
                        getContainer().removeView(mEnFloatingView);
                    }
                }
                isShowing = false;
                mEnFloatingView = null;
            }
        });
        return this;
    }

    @Override
    public FloatingView customView(int layoutId) {
        return this;
    }

    @Override
    public FloatingView customView(FloatingMagnetView view) {
        mEnFloatingView = view;
        return this;
    }

    @Override
    public FloatingView layoutParams(ViewGroup.LayoutParams params) {
        if (mEnFloatingView != null) {
            mEnFloatingView.setLayoutParams(params);
        }
        return this;
    }

    @Override
    public FloatingView listener(MagnetViewListener listener) {
        if (mEnFloatingView != null) {
            mEnFloatingView.setMagnetViewListener(listener);
        }
        return this;
    }

    @Override
    public FloatingMagnetView getView() {
        return mEnFloatingView;
    }

    private FrameLayout.LayoutParams getParams() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.RIGHT;
        params.rightMargin = 10;
        params.topMargin = QGSdkUtils.dp2px(mActivity, 80.0F);
        return params;
    }

    private void ensureFloatingView() {
        synchronized (FloatingView.this) {
            if (mEnFloatingView != null) return;
            // Pinned right with a 10px margin; in landscape the top margin is 50dp converted by
            // dp2px, in portrait a raw 300px.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.RIGHT;
            params.rightMargin = 10;
            if (mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                params.topMargin = QGSdkUtils.dp2px(mActivity, 50.0F);
            } else {
                params.topMargin = 300;
            }
            // The panel is given mHandler, so its touches drive the message codes handled at the
            // end of this class.
            enFloatingView = new EnFloatingView(mActivity, QGSdkUtils.getResId(mActivity,"R.layout.nut_voucher_float_view"), mActivity, mHandler);
            mEnFloatingView = enFloatingView;
            mEnFloatingView.setLayoutParams(params);

            nut_rl_close = enFloatingView.findViewById(QGSdkUtils.getResId(mActivity,"R.id.nut_rl_close"));
            qg_float_view_gifts_listview = enFloatingView.findViewById(QGSdkUtils.getResId(mActivity,"R.id.qg_float_view_gifts_listview"));
            // The close button hides the panel and removes it through remove().
            nut_rl_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isShowing = false;
                    remove();
                }
            });
            addViewToWindow(mEnFloatingView);
        }
    }

    private void addView() {
        // A full-screen overlay, built on each press (message 2) from nut_transparent_view; it is
        // also an EnFloatingView wired to mHandler, so touches on it send the same codes.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);
        params.rightMargin = 0;
        params.leftMargin = 0;
        params.topMargin = 0;
        params.bottomMargin = 0;
        transparentView = new EnFloatingView(mActivity, QGSdkUtils.getResId(mActivity,"R.layout.nut_transparent_view"), mActivity, mHandler);
        mTransparentView = transparentView;
        mTransparentView.setLayoutParams(params);

        // Clicking the panel removes the overlay, checking the mTransparentView field at click
        // time.
        enFloatingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mTransparentView == null) return;
                if (ViewCompat.isAttachedToWindow(mTransparentView)) {
                    if (getContainer() != null) {
                        getContainer().removeView(mTransparentView);
                    }
                }
                mTransparentView = null;
            }
        });
        // Added after the panel, so FrameLayout draws it above the panel.
        addViewToWindow(transparentView);
    }

    private void addViewToWindow(View view) {
        if (getContainer() == null){
            return;
        }
        getContainer().addView(view);
    }


    private FrameLayout getContainer() {
        if (mContainer == null) return null;
        return mContainer.get();
    }

    /**
     * android.R.id.content is the activity's content FrameLayout; any exception is printed and
     * null returned, which leaves attach with no container.
     */
    private FrameLayout getActivityRoot(Activity activity) {
        if (activity == null) return null;
        try {
            return activity.getWindow().getDecorView().findViewById(android.R.id.content);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public boolean isDetached() {
        return isDetached;
    }

    /**
     * Built without a Looper, so it binds to the looper of the thread constructing FloatingView;
     * that thread needs one, or the Handler constructor throws.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Codes from EnFloatingView.onTouchEvent: 2 on press adds the overlay, 1 on release
            // with isNeedRemove set removes panel and overlay, 3 on other releases removes only
            // the overlay.
            switch (msg.what) {
                case 1:
                    remove();
                    // Posted after remove()'s own runnable, so the main looper takes off the panel
                    // first and then the overlay.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (mTransparentView == null) return;
                            if (ViewCompat.isAttachedToWindow(mTransparentView)) {
                                if (getContainer() != null) {
                                    getContainer().removeView(mTransparentView);
                                }
                            }
                            mTransparentView = null;
                        }
                    });
                    break;
                case 2:
                    addView();
                    break;
                case 3:
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (mTransparentView == null) return;
                            if (ViewCompat.isAttachedToWindow(mTransparentView)) {
                                if (getContainer() != null) {
                                    getContainer().removeView(mTransparentView);
                                }
                            }
                            mTransparentView = null;
                        }
                    });

                    break;
            }
            // Returning false lets Handler.handleMessage run as well, which does nothing on a
            // plain Handler.
            return false;
        }
    });
}
