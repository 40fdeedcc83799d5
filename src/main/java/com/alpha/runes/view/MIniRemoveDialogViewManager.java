/*
 * Holds at most one MiniRemoveDialogView behind a lazily created singleton. The first
 * showSpeedGuide call constructs the view, and later calls only show it again. destroyFloatView
 * hides the view and clears it, after which isShowing returns false and setMessage does nothing
 * until the next show.
 */
package com.alpha.runes.view;

import android.app.Activity;

import com.alpha.runes.dialog.OnClickDialogInterface;

public class MIniRemoveDialogViewManager {
    private static volatile MIniRemoveDialogViewManager mIniRemoveDialogViewManager;
    private MiniRemoveDialogView miniRemoveDialogView;

    private MIniRemoveDialogViewManager() {

    }

    public static MIniRemoveDialogViewManager getInstance() {
        if (mIniRemoveDialogViewManager == null) {
            synchronized (MIniRemoveDialogViewManager.class) {
                if (mIniRemoveDialogViewManager == null) {
                    mIniRemoveDialogViewManager = new MIniRemoveDialogViewManager();
                }
            }
        }
        return mIniRemoveDialogViewManager;
    }

    public void destroyFloatView() {
        if (miniRemoveDialogView != null) {
            miniRemoveDialogView.hideFloatView();
            miniRemoveDialogView = null;
        }
    }

    public boolean isShowing() {
        if (miniRemoveDialogView != null) {
            return miniRemoveDialogView.isShowing();
        }
        return false;
    }

    public void setMessage(String msg) {
        if (miniRemoveDialogView != null) {
            miniRemoveDialogView.setMessage(msg);
        }
    }

    /**
     * The title and callback are used only when the view is built. A different title on a later
     * call is not applied.
     */
    public void showSpeedGuide(Activity context, String title, OnClickDialogInterface remindFloatViewInterface) {
        if (miniRemoveDialogView == null) {
            miniRemoveDialogView = new MiniRemoveDialogView(context, title, remindFloatViewInterface);
        } else {
            miniRemoveDialogView.show();
        }
    }
}
