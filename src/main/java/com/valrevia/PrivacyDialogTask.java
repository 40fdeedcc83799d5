/*
 * Shows the privacy consent dialog and reports the user's choice to the given callback. The dialog
 * builder is a shared static field on NutManager: it is created on the first run and reused, and
 * its click listener is replaced on every run.
 */
package com.valrevia;

import android.app.Activity;

import com.valrevia.callback.QGCallBack;
import com.valrevia.utils.QGSdkUtils;
import com.valrevia.view.PrivaceDialog_New;

class PrivacyDialogTask implements Runnable {
    final Activity activity;
    final QGCallBack callBack;

    PrivacyDialogTask(Activity activity, QGCallBack callBack) {
        this.activity = activity;
        this.callBack = callBack;
    }

    @Override
    public void run() {
        if (NutManager.privaceDialog == null) {
            // Built with the first run's activity. Later runs reuse it even when they are given a
            // different activity.
            NutManager.privaceDialog = new PrivaceDialog_New.Builder(activity);
        }
        // The dialog is kept; each call's callBack must hear its own answer.
        NutManager.privaceDialog.setOnClickListener(new PrivaceDialog_New.Builder.OnClick() {
            @Override
            public void onCancelClick() {
                NutManager.privaceDialog.dismiss();
                callBack.onFailed(null);
            }

            @Override
            public void onConfirmClick(String fromClick) {
                NutManager.privaceDialog.dismiss();
                // Consent is saved as showPrivace = 1 before onSuccess is called, so the callback
                // sees it already stored.
                QGSdkUtils.saveString(activity, "showPrivace", "1");
                callBack.onSuccess();
            }
        });
        NutManager.privaceDialog.show();
    }
}
