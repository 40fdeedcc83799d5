/*
 * Keeps one process-wide holder for at most one MiniHideFloatBallDialogView, created lazily and
 * reused. showSpeedGuide builds the view on the first call. Later calls only show the existing
 * view again, so their Activity and callback are not used. destroyFloatView hides the view and
 * drops it, so the next show builds a new one. While no view exists, setMessage and setRemind do
 * nothing and isShowing returns false.
 */
package com.alpha.runes.view;

import android.app.Activity;

import com.alpha.runes.dialog.LongDialogInterface;

public class MIniHideFloatBallDialogViewManager {
    /**
     * volatile lets the double-checked lock in getInstance publish a fully built instance to other
     * threads.
     */
    private static volatile MIniHideFloatBallDialogViewManager mIniHideFloatBallDialogViewManager;
    private MiniHideFloatBallDialogView miniHideFloatBallDialogView;

    private MIniHideFloatBallDialogViewManager() {

    }

    public static MIniHideFloatBallDialogViewManager getInstance() {
        // The outer check skips the lock once the instance exists. The inner one stops two threads
        // that both saw null from creating two instances.
        if (mIniHideFloatBallDialogViewManager == null) {
            synchronized (MIniHideFloatBallDialogViewManager.class) {
                if (mIniHideFloatBallDialogViewManager == null) {
                    mIniHideFloatBallDialogViewManager = new MIniHideFloatBallDialogViewManager();
                }
            }
        }
        return mIniHideFloatBallDialogViewManager;
    }

    public void destroyFloatView() {
        if (miniHideFloatBallDialogView != null) {
            miniHideFloatBallDialogView.hideFloatView();
            miniHideFloatBallDialogView = null;
        }
    }

    public boolean isShowing() {
        if (miniHideFloatBallDialogView != null) {
            return miniHideFloatBallDialogView.isShowing();
        }
        return false;
    }

    public void setMessage(String msg) {
        if (miniHideFloatBallDialogView != null) {
            miniHideFloatBallDialogView.setMessage(msg);
        }
    }

    public void setRemind(int remind) {
        if (miniHideFloatBallDialogView != null) {
            miniHideFloatBallDialogView.setRemind(remind);
        }
    }

    public void showSpeedGuide(Activity context, LongDialogInterface longDialogInterface) {
        if (miniHideFloatBallDialogView == null) {
            miniHideFloatBallDialogView = new MiniHideFloatBallDialogView(context, longDialogInterface);
        } else {
            miniHideFloatBallDialogView.show();
        }
    }
}
