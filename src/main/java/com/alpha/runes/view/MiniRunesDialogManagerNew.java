/*
 * Holds at most one MiniRunesDialogViewNew in a lazily created singleton and routes show, hide and
 * destroy calls to it. Other views reach its speed list through getRunesDialogView.
 */
package com.alpha.runes.view;

import android.app.Activity;

import com.alpha.runes.dialog.DialogInterface;

public class MiniRunesDialogManagerNew {

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance.
     */
    private volatile static MiniRunesDialogManagerNew animationManager = null;

    private MiniRunesDialogManagerNew() {
    }

    public static MiniRunesDialogManagerNew getInstance() {
        if (animationManager == null) {
            synchronized (MiniRunesDialogManagerNew.class) {
                if (animationManager == null) {
                    animationManager = new MiniRunesDialogManagerNew();
                }
            }
        }

        return animationManager;
    }

    private MiniRunesDialogViewNew runesDialogView;

    /**
     * Hides with playAnimation false and forgets the view, so the next showDialog creates a new
     * one with the given callback.
     */
    public void destroyDialog() {
        if (runesDialogView != null) {
            runesDialogView.hideFloatView(false);
            runesDialogView = null;
        }
    }

    public MiniRunesDialogViewNew getRunesDialogView() {
        return runesDialogView;
    }

    public void hide(boolean playAnimation) {
        if (runesDialogView != null) {
            runesDialogView.hideFloatView(playAnimation);
        }
    }

    /**
     * Only the first call, or the first after destroyDialog, uses context and dialogInterface;
     * otherwise the existing view's show() runs.
     */
    public void showDialog(Activity context, DialogInterface dialogInterface) {
        if (runesDialogView == null) {
            runesDialogView = new MiniRunesDialogViewNew(context, dialogInterface);
        } else {
            runesDialogView.show();
        }
    }
}
