package com.alpha.runes.view;

import android.app.Activity;
import android.view.View;

import java.util.HashMap;

/** The intro animation of the mini stack: AnimationView with the mini guide and manager. */
public class MiniAnimationView extends AnimationView {

    public MiniAnimationView(Activity context, View floatView, HashMap<String, String> map) {
        super(context, floatView, map);
    }

    @Override
    protected void showGuide(Activity context, View floatView) {
        MIniSpeedGuideManager.getInstance().showSpeedGuide(context, "first", floatView);
    }

    @Override
    protected void destroy() {
        MiniAnimationManager.getInstance().destroyAnimation();
    }
}
