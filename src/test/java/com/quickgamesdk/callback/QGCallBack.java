/* Test stand-in for the legacy quickgamesdk SDK's callback (reached only by reflection from LegacyQuickGameSdkBridge). */
package com.quickgamesdk.callback;

public interface QGCallBack {
    void onSuccess();

    void onFailed(String msg);
}
