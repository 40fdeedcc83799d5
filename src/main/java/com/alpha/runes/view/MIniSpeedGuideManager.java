/*
 * Holds at most one MiniSpeedGuideView behind a lazily created singleton. The first showSpeedGuide
 * call builds it, later calls show it again, and destroyFloatView hides it and drops the
 * reference.
 */
package com.alpha.runes.view;

import android.app.Activity;
import android.view.View;

public class MIniSpeedGuideManager {
    private static volatile MIniSpeedGuideManager speedGuideManager;
    private MiniSpeedGuideView speedGuideView;

    private MIniSpeedGuideManager() {

    }

    public static MIniSpeedGuideManager getInstance() {
        if (speedGuideManager == null) {
            synchronized (MIniSpeedGuideManager.class) {
                if (speedGuideManager == null) {
                    speedGuideManager = new MIniSpeedGuideManager();
                }
            }
        }
        return speedGuideManager;
    }

    public void destroyFloatView() {
        if (speedGuideView != null) {
            speedGuideView.hideFloatView();
            speedGuideView = null;
        }
    }

    public boolean isShowing() {
        if (speedGuideView != null) {
            return speedGuideView.isShowing();
        }
        return false;
    }

    /**
     * currSpeed and view reach the guide only on construction. A new speed passed later takes
     * effect only after destroyFloatView.
     */
    public void showSpeedGuide(Activity context, String currSpeed, View view) {
        if (speedGuideView == null) {
            speedGuideView = new MiniSpeedGuideView(context, currSpeed,view);
        } else {
            speedGuideView.show();
        }
    }
}
