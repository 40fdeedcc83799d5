/*
 * Lazy singleton that owns at most one SpeedGuideView. showSpeedGuide builds it on first use and
 * re-shows it afterwards, and destroyFloatView hides and drops it so the next show builds a fresh
 * view.
 */
package com.alpha.runes.view;

import android.app.Activity;
import android.view.View;

public class SpeedGuideManager  {

    private static volatile SpeedGuideManager speedGuideManager;

    private SpeedGuideView speedGuideView;


    private SpeedGuideManager() {

    }

    public static SpeedGuideManager getInstance() {

        if (speedGuideManager == null) {

            synchronized (SpeedGuideManager.class) {

                if (speedGuideManager == null) {

                    speedGuideManager = new SpeedGuideManager();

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
        boolean isShowing = false;
        if (speedGuideView != null) {
            isShowing = speedGuideView.isShowing();
        }
        return isShowing;
    }


    /**
     * The first call only constructs the view. Later calls call show() and ignore the new
     * activity, gameName and view.
     */
    public void showSpeedGuide(Activity activity, String gameName, View  view) {
       if (speedGuideView == null) {
           speedGuideView = new SpeedGuideView(activity, gameName, view);
       }else{
           speedGuideView.show();
       }



    }
}
