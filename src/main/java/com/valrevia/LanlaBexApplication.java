package com.valrevia;

import android.app.Application;

public class LanlaBexApplication extends Application {


    @Override
    public void onCreate() {
        /**
         * 在Application的onCreate中调用预初始化接口
         */
        NutManager.initUMOaid(this);
        super.onCreate();
    }
}
