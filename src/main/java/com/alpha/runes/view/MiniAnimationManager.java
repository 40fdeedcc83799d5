/*
 * Holds at most one MiniAnimationView behind a lazily created singleton. showAnimation constructs
 * the view only when none exists and otherwise does nothing, not even showing it again.
 * destroyAnimation hides the view and clears the reference, so the next call builds one with the
 * new data map.
 */
package com.alpha.runes.view;

import android.app.Activity;
import android.view.View;

import java.util.HashMap;

/**
 * 动画管理类
 */
public class MiniAnimationManager{
    private static volatile MiniAnimationManager animationManager;
    private MiniAnimationView animationView;
    private MiniAnimationManager() {

    }

    public static MiniAnimationManager getInstance() {
        if (animationManager == null) {
            synchronized (MiniAnimationManager.class) {
                if (animationManager == null) {
                    animationManager = new MiniAnimationManager();
                }
            }
        }
        return animationManager;
    }

    public void destroyAnimation() {
        if (animationView != null) {
            animationView.hideFloatView();
            animationView = null;
        }
    }

    public void showAnimation(Activity activity, View view, HashMap<String, String> dataMap) {
        if (animationView == null) {
            animationView = new MiniAnimationView(activity, view, dataMap);
        }
    }
}
