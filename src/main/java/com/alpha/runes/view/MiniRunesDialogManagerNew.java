package com.alpha.runes.view;

import android.app.Activity;

import com.alpha.runes.dialog.DialogInterface;

/**
 * Holds at most one main dialog view. hide() keeps it for reuse; destroyDialog() drops it.
 */
public class MiniRunesDialogManager {

    private volatile static MiniRunesDialogManager animationManager = null;

    private MiniRunesDialogManager() {
    }

    public static MiniRunesDialogManager getInstance() {
        if (animationManager == null) {
            synchronized (MiniRunesDialogManager.class) {
                if (animationManager == null) {
                    animationManager = new MiniRunesDialogManager();
                }
            }
        }

        return animationManager;
    }

    private MiniRunesDialogView runesDialogView;

    public void destroyDialog() {
        if (runesDialogView != null) {
            runesDialogView.hideFloatView();
            runesDialogView = null;
        }
    }

    public MiniRunesDialogView getRunesDialogView() {
        return runesDialogView;
    }

    public void hide() {
        if (runesDialogView != null) {
            runesDialogView.hideFloatView();
        }
    }

    /**
     * Arguments are used only when no view exists. Otherwise the existing view, with its original
     * callback, is shown again.
     */
    public void showDialog(Activity context, DialogInterface dialogInterface) {
        if (runesDialogView == null) {
            runesDialogView = new MiniRunesDialogView(context, dialogInterface);
        } else {
            runesDialogView.show();
        }
    }
}
