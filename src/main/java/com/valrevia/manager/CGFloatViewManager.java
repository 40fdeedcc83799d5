/*
 * Creates the float view lazily on the first init and points the same view at the new context on
 * later inits. show and hide pass through to the view and record isShowed. Before any init, show
 * and hide do nothing, and the logo counts as removed.
 */
package com.valrevia.manager;

import android.content.Context;

import com.valrevia.floatview.CGFloatView;

/**
 * Holds the one float ball (CGFloatView) of the game.
 */
public class CGFloatViewManager {
    private static CGFloatViewManager instance;
    private CGFloatView floatView;

    public static CGFloatViewManager getInstance() {
        if (instance == null) {
            instance = new CGFloatViewManager();
        }
        return instance;
    }

    public void init(Context context) {
        if (floatView == null) {
            floatView = new CGFloatView(context);
        } else {
            // Reusing the view keeps its state; only its context moves to the new caller.
            floatView.setContext(context);
        }
    }

    public void show(boolean isByUser) {
        if (floatView != null) {
            floatView.showFloatView(isByUser);
            floatView.isShowed = true;
        }
    }

    public void hide() {
        if (floatView != null) {
            floatView.hideFloatView();
            floatView.isShowed = false;
        }
    }

    public boolean isFloatLogoRemoved() {
        // With no view yet this answers true.
        return floatView == null || floatView.isFloatLogoRemoved();
    }
}
