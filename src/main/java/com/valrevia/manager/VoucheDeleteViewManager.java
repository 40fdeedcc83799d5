/*
 * Shows and hides VoucherRemoveFloatingView for one activity. init() attaches the float and
 * enables show(). show() adds the float and starts its animation, and hide() stops and removes it.
 * destroy() detaches the float and nulls the singleton, so the next getInstance() starts afresh.
 */
package com.valrevia.manager;

import android.app.Activity;

import com.valrevia.floatwindow.VoucherRemoveFloatingView;

/**
 * The delete hint shown while the gift list is dragged below the screen: the remove float
 * (VoucherRemoveFloatingView) with its ripple.
 */
public class VoucheDeleteViewManager {
    private static VoucheDeleteViewManager instance;
    public boolean isInit;
    private boolean showing;
    private Activity mActivity;

    public static VoucheDeleteViewManager getInstance() {
        if (instance == null) {
            instance = new VoucheDeleteViewManager();
        }
        return instance;
    }

    public void init(Activity activity) {
        mActivity = activity;
        VoucherRemoveFloatingView.get(activity).attach(activity);
        isInit = true;
    }

    public boolean isShowing() {
        return showing;
    }

    public void show() {
        // Before init() there is no activity to attach to, so show() does nothing.
        if (!isInit) {
            return;
        }
        VoucherRemoveFloatingView.get(mActivity).add().startAnim();
        showing = true;
    }

    public void hide() {
        // hide() without a matching show() does nothing.
        if (!showing) {
            return;
        }
        VoucherRemoveFloatingView.get(mActivity).stopAnim();
        VoucherRemoveFloatingView.get(mActivity).remove();
        showing = false;
    }

    public void destroy() {
        // Detaches only if init() attached something.
        if (isInit) {
            VoucherRemoveFloatingView.get(mActivity).detach(mActivity);
        }
        isInit = false;
        showing = false;
        instance = null;
    }
}
