/*
 * Singleton entry point: init stores false under the "isDebug" preference and queues a
 * RunnableUtil on the activity's UI thread, while initH5Speed passes the activity to
 * MiniRunesManager to set up its web view.
 */
package com.alpha.runes.view;

import android.app.Activity;

import com.alpha.runes.util.PreferencesUtil;
import com.alpha.runes.util.RunnableUtil;

public class OPManager {


    private static OPManager opManager;

    public static OPManager getInstance() {
        if (opManager == null) {
            synchronized (OPManager.class) {
                opManager = new OPManager();
            }
        }
        return opManager;
    }

    public void init(Activity context) {
        // RunesDialogView reads this key and shows its debug spinners only when it is true.
        PreferencesUtil.saveBoolean(context, "isDebug", false);
        context.runOnUiThread(new RunnableUtil(context));
    }

    public void initH5Speed(Activity context) {
        MiniRunesManager.getInstance().initWebView(context);
    }



}
