/*
 * Holds at most one RunesDialogView for the process. showDialog builds it only when none exists,
 * getRunesDialogView hands it to callers, and destroyDialog removes its window and drops the
 * reference so the next showDialog builds a fresh one.
 */
package com.alpha.runes.view;

import android.app.Activity;

import com.alpha.runes.dialog.DialogInterface;

public class RunesDialogManager {


    private volatile static RunesDialogManager runesDialogManager;

    private RunesDialogView runesDialogView;

    private RunesDialogManager() {
    }


    public static RunesDialogManager getInstance() {
        if (runesDialogManager == null) {
            synchronized (RunesDialogManager.class) {
                // The inner check stops two threads that both saw null from building two managers,
                // and volatile makes the finished instance visible to other threads.
                if (runesDialogManager == null) {
                    runesDialogManager = new RunesDialogManager();
                }
            }
        }
        return runesDialogManager;
    }

    public void destroyDialog() {
        if (runesDialogView != null) {
            runesDialogView.hideFloatView();
            runesDialogView = null;
        }
    }


    public RunesDialogView getRunesDialogView() {
        return runesDialogView;
    }

    public void showDialog(Activity context, final DialogInterface dialogInterface) {

        // While a view exists, further calls leave it in place and ignore the new activity and
        // interface.
        if (runesDialogView == null) {
            runesDialogView = new RunesDialogView(context, dialogInterface);
        }
    }


}
