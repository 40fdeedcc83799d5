package com.melsalia.mixsdk.device;

import com.melsalia.mixsdk.JoySDK;

public class DeviceUtils {

    private static boolean gotOaid = false;

    /** The device-report endpoint, SDK parameter "DeviceReportUrl". */
    public static String getDeviceUrl() {
        return JoySDK.getInstance().getSDKParams().getString("DeviceReportUrl");
    }

    /** The media code the app carries in its meta-data ("JoySDK_MediaCode"); null when it has none. */
    public static String getMediaCodeFromSDK() {
        Object code = JoySDK.getInstance().getMetaData().get("JoySDK_MediaCode");
        return code == null ? null : String.valueOf(code);
    }

    public static boolean hadGetOaid() {
        return gotOaid;
    }

    public static void setGetOaid() {
        gotOaid = true;
    }
}
