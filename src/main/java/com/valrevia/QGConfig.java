package com.valrevia;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.valrevia.constant.Constant;

import java.io.InputStream;
import java.util.Properties;

/**
 * The settings the app ships for the SDK: assets/nut_sdk.properties (host, channel, product code,
 * WeChat app id, feature switches), read once by load(); and the app's manifest meta-data.
 */
public class QGConfig {
    private static final Properties settings = new Properties();

    /** Reads assets/nut_sdk.properties into the SDK's settings and Constant (HOST, CHANNEL_ID, PRODUCT_CODE). */
    static void load(Context context) {
        try (InputStream in = context.getAssets().open("nut_sdk.properties")) {
            settings.load(in);
        } catch (Exception e) {
            Log.e("quickgame", "nut_sdk.properties: " + e);
        }
        Constant.HOST = settings.getProperty("host", Constant.HOST);
        Constant.CHANNEL_ID = settings.getProperty("channel_id", Constant.CHANNEL_ID);
        if (Constant.PRODUCT_CODE.isEmpty()) {
            Constant.PRODUCT_CODE = settings.getProperty("product_code", "");
        }
    }

    public static String getWXAppId() {
        return settings.getProperty("wx_appid", "");
    }

    public static boolean isSupportAD() {
        return "1".equals(settings.getProperty("support_ad"));
    }

    public static boolean isSupportWXLogin() {
        return "1".equals(settings.getProperty("support_wx_login"));
    }

    public static boolean isSupportIM() {
        return "1".equals(settings.getProperty("support_im"));
    }

    /** The manifest meta-data value under key, as text; "" when there is none. */
    public static String getMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.get(key) != null) {
                return String.valueOf(info.metaData.get(key));
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("quickgame", "getMetaData: " + e);
        }
        return "";
    }
}
