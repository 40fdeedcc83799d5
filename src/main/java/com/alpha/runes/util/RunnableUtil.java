package com.alpha.runes.util;

import android.app.Activity;

import com.alpha.runes.view.MiniRunesManager;

/** OPManager's start task: hooks the activity's H5 game WebView for the speed script. */
public class RunnableUtil implements Runnable {
    private final Activity activity;

    public RunnableUtil(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        MiniRunesManager.getInstance().initWebView(activity);
    }
}
