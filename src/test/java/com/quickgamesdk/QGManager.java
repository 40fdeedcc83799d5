/* Test stand-in for the legacy quickgamesdk SDK's manager (reached only by reflection from LegacyQuickGameSdkBridge). */
package com.quickgamesdk;

import com.quickgamesdk.callback.QGCallBack;

public class QGManager {
    public static QGCallBack switchAccountCallback;

    public static QGCallBack getSwitchAccountCallback() {
        return switchAccountCallback;
    }
}
