package com.valrevia.manager;

import android.app.Activity;

import com.valrevia.NutManager;
import com.valrevia.view.AssistantFloatView;

public class AssistangFloatViewManager {
    private static AssistangFloatViewManager instance;
    private Activity mActivity;
    private AssistantFloatView assistantFloatView;

    public static AssistangFloatViewManager getInstance() {
        if (instance == null) {
            instance = new AssistangFloatViewManager();
        }
        return instance;
    }

    public AssistangFloatViewManager() {
    }

    public void init(Activity activity) {
        mActivity = activity;
        if (assistantFloatView == null) {
            assistantFloatView = new AssistantFloatView(activity);
        }
    }

    public void show(String msg, int delayTime) {
        NutManager.hideFloat();
        assistantFloatView.show(msg, delayTime);
    }


    public AssistantFloatView getAssistantFloatView() {
        return assistantFloatView;
    }

    public void destroy() {
        hide();
        assistantFloatView = null;
        instance = null;
    }

    public void hide() {
        if (assistantFloatView != null) {
            assistantFloatView.hideFloatView();
        }
    }

    public boolean isShowing() {
        if (assistantFloatView == null) {
            return false;
        } else {
            return assistantFloatView.isShowing;
        }
    }

    public boolean isClosed() {
        return assistantFloatView.isClosed;
    }
}
