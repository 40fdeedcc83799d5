package com.valrevia.manager;

import com.tencent.mm.opensdk.openapi.IWXAPI;

/**
 * Keeps the SDK's WeChat API object (made by NutLoginManager.initWXLogin) for the other WeChat calls.
 */
public class ThirdManager {
    private static ThirdManager instance;
    private IWXAPI mIWXAPI;

    public static ThirdManager getInstance() {
        if (instance == null) {
            instance = new ThirdManager();
        }
        return instance;
    }

    public void setIWXAPI(IWXAPI api) {
        mIWXAPI = api;
    }

    public IWXAPI getIWXAPI() {
        return mIWXAPI;
    }
}
