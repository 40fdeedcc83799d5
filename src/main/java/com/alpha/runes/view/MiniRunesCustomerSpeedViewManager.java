/*
 * Holds at most one MiniRunesCustomerSpeedView in a lazily created singleton. The first showDialog
 * constructs the view, which builds itself asynchronously, and later calls rebuild it through
 * show(). destroyDialog removes the window and drops the reference; hide only removes the window.
 */
package com.alpha.runes.view;

import android.app.Activity;

import com.alpha.runes.dialog.DialogInterface;

public class MiniRunesCustomerSpeedViewManager {

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance.
     */
    private volatile static MiniRunesCustomerSpeedViewManager customerSpeedViewManager = null;

    private MiniRunesCustomerSpeedViewManager() {
    }

    public static MiniRunesCustomerSpeedViewManager getInstance() {
        if (customerSpeedViewManager == null) {
            synchronized (MiniRunesCustomerSpeedViewManager.class) {
                if (customerSpeedViewManager == null) {
                    customerSpeedViewManager = new MiniRunesCustomerSpeedViewManager();
                }
            }
        }
        return customerSpeedViewManager;
    }

    private MiniRunesCustomerSpeedView miniRunesCustomerSpeedView;

    /**
     * Removes the window and drops the view, so the next showDialog constructs a fresh one with
     * its new callback.
     */
    public void destroyDialog() {
        if (miniRunesCustomerSpeedView != null) {
            miniRunesCustomerSpeedView.hideFloatView();
            miniRunesCustomerSpeedView = null;
        }
    }

    public MiniRunesCustomerSpeedView getRunesDialogView() {
        return miniRunesCustomerSpeedView;
    }

    /**
     * Removes the window but keeps the instance, so showDialog reuses it through show().
     */
    public void hide() {
        if (miniRunesCustomerSpeedView != null) {
            miniRunesCustomerSpeedView.hideFloatView();
        }
    }

    public boolean isShowing() {
        if (miniRunesCustomerSpeedView != null){
            return miniRunesCustomerSpeedView.isShowing();
        }else {
            return false;
        }
    }

    /**
     * The callback is used only when the view is created; later calls keep the first callback and
     * rebuild the window synchronously.
     */
    public void showDialog(Activity context, DialogInterface dialogInterface) {
        if (miniRunesCustomerSpeedView == null) {
            miniRunesCustomerSpeedView = new MiniRunesCustomerSpeedView(context, dialogInterface);
        } else {
            miniRunesCustomerSpeedView.show();
        }
    }
}
