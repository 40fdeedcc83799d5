/*
 * The dialog is built inside runOnUiThread, so exit may be called from any thread. Each button
 * first dismisses the dialog, then reports to the callback passed in and to NutSdk's exit
 * callback, each only when it is not null. Only "sure" touches the session and the plugins.
 */
package com.valrevia.manager;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.valrevia.NutManager;
import com.valrevia.NutSdk;
import com.valrevia.callback.ExitCallback;
import com.valrevia.plugin.PluginManager;
import com.valrevia.plugin.PluginNode;
import com.valrevia.plugin.PluginStatus;
import com.valrevia.utils.QGSdkUtils;

/**
 * The SDK's exit confirmation (layout qg_exit_dialog): "sure" ends the session on the server (when someone is
 * logged in), calls the plugins' BEFORE_EXIT and reports success to the game's ExitCallback (and to the QGCallBack
 * given to NutSdk.exitDialog), which then closes the game; "cancel" reports failure and the game goes on.
 */
public class ExitManager {
    private static ExitManager instance;

    public static synchronized ExitManager getInstance() {
        if (instance == null) {
            instance = new ExitManager();
        }
        return instance;
    }

    public void exit(final Activity activity, final ExitCallback callback) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final Dialog dialog = new Dialog(activity, QGSdkUtils.getResId(activity, "R.style.qg_dialog_style"));
                dialog.setContentView(QGSdkUtils.getResId(activity, "R.layout.qg_exit_dialog"));
                // Not cancelable, so back or an outside tap cannot close it; only the two buttons
                // end it, and each one reports a result.
                dialog.setCancelable(false);
                dialog.findViewById(QGSdkUtils.getResId(activity, "R.id.qg_exit_cancel")).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        if (callback != null) {
                            callback.onFailed("取消退出");
                        }
                        if (NutSdk.getInstance().getExitCallBack() != null) {
                            NutSdk.getInstance().getExitCallBack().onFailed("取消退出");
                        }
                    }
                });
                dialog.findViewById(QGSdkUtils.getResId(activity, "R.id.qg_exit_sure")).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // An empty uid means nobody is logged in, so no session is posted.
                        if (!NutManager.getUID().isEmpty()) {
                            NutLoginManager.getInstance().postSessionId();
                        }
                        // The plugins run before either callback, so they act before the game
                        // closes in answer to onSuccess.
                        PluginManager.getInstance().callPlugin(PluginNode.BEFORE_EXIT, activity, PluginStatus.EXIT_SUCCESS);
                        if (callback != null) {
                            callback.onSuccess();
                        }
                        if (NutSdk.getInstance().getExitCallBack() != null) {
                            NutSdk.getInstance().getExitCallBack().onSuccess();
                        }
                    }
                });
                dialog.show();
            }
        });
    }
}
