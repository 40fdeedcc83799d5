package com.valrevia.manager;

import com.valrevia.NutManager;

/**
 * The float ball as QGManager and NutManager see it; the ball itself is CGFloatViewManager's.
 */
public class QGFloatViewManager {
    private static QGFloatViewManager instance;

    public static QGFloatViewManager getInstance() {
        if (instance == null) {
            instance = new QGFloatViewManager();
        }
        return instance;
    }

    public void show(boolean isByUser) {
        CGFloatViewManager.getInstance().init(NutManager.getActivity());
        CGFloatViewManager.getInstance().show(isByUser);
    }

    public void hide() {
        CGFloatViewManager.getInstance().hide();
    }

    public boolean isFloatLogoRemoved() {
        return CGFloatViewManager.getInstance().isFloatLogoRemoved();
    }

    /** Stops the settings panel's count-down, so it does not bring the ball back by itself. */
    public void cancelCountDownTimer() {
        FloatViewManager.getInstance().cancelAutoHide();
    }
}
