package com.valrevia;

import android.app.Application;

import com.melsalia.mixsdk.JoySDK;

public class LanlaBexApplication extends Application {


    @Override
    public void onCreate() {
        /**
         * 在Application的onCreate中调用预初始化接口
         */
        NutManager.initUMOaid(this);
        super.onCreate();
        // JoySDK's meta-data, parameters and preferences are read before the first activity
        JoySDK.getInstance().onAppCreate(this);
    }
}
