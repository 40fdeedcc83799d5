/*
 * Keeps at most one MiniRunesQuickSpeedSetting in a static field and routes show, query and close
 * calls to it. The first showSetting creates the panel, which appears later on the handler's turn,
 * and later calls only re-show it. destroyAnimation hides the panel and clears the reference, so
 * the next showSetting builds a new one with the speed passed then.
 */
package com.alpha.runes.view;

import android.app.Activity;

import com.alpha.runes.bean.SpeedList;

import java.util.List;

public class MiniRunesQuickSpeedSettingManager {
    private static volatile MiniRunesQuickSpeedSettingManager quickSpeedSettingManager;
    /**
     * Static, so one panel is shared process-wide however the manager is obtained.
     */
    private static MiniRunesQuickSpeedSetting miniRunesQuickSpeedSetting;
    private boolean isShowing;

    public void show() {
        if (miniRunesQuickSpeedSetting!=null){
            miniRunesQuickSpeedSetting.show();
        }
    }

    public boolean getIsShowing(){
        if (miniRunesQuickSpeedSetting!=null){
          return miniRunesQuickSpeedSetting.isShowing();
        }
        return false;
    }
    public static MiniRunesQuickSpeedSettingManager getInstance(){
        if (quickSpeedSettingManager == null) {
            synchronized (MiniRunesQuickSpeedSettingManager.class) {
                if (quickSpeedSettingManager == null) {
                    quickSpeedSettingManager = new MiniRunesQuickSpeedSettingManager();
                }
            }
        }
        return quickSpeedSettingManager;
    }


    public void destroyAnimation() {
        if (miniRunesQuickSpeedSetting!=null){
            miniRunesQuickSpeedSetting.hideFloatView();
            // Clearing the reference makes the next showSetting build a fresh panel.
            miniRunesQuickSpeedSetting =null;
        }
    }


    /**
     * currentSpeed is used only when creating; an existing panel keeps the speed it was built
     * with.
     */
    public void showSetting(Activity mContext, String currentSpeed) {
        if (miniRunesQuickSpeedSetting == null) {
            miniRunesQuickSpeedSetting = new MiniRunesQuickSpeedSetting(mContext,currentSpeed);
        } else {

            show();
        }
    }

    public void setDataList(List<SpeedList> dataList) {
    }
}
