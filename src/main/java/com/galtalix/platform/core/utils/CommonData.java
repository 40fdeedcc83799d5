/*
 * Loads startup settings from a properties file in the app's assets and from manifest meta-data,
 * then derives the request and log base URLs into static fields. init must run before any code
 * reads url, logurl, gameId, coreId or the other statics, which stay null or zero until then. The
 * mode meta-data picks the environment, and the area property picks the regional host within it.
 */
package com.galtalix.platform.core.utils;

import android.app.Activity;
import android.os.Build;
import android.util.Log;

import java.io.InputStream;
import java.util.Properties;

/**
 * 公共数据
 * @ClassName: CommonData
 */

public class CommonData {

    /**
     * 正式环境
     */
    public final static String HOST = "main.example";
    // 测试环境
    public final static String TEST_HOST = "203.0.113.30";

    public final static String HOST_DEBUG = "203.0.113.10";// 研发环境

    public final static String ASIA_HOST = "region-a.example";

    public final static String US_HOST = "region-b.example";
    public final static String LOG_HOST = "203.0.113.20";

    /**
     * 端口
     */
    public final static String PORT = "8001";

    public final static String PORT_DEBUG = "80";
    public final static String LOG_PORT = "81";
    public final static String ASIA_PORT = "80";
    public final static String US_PORT = "80";

    public static String logurl; // 日志接口
    /**
     * 请求地址
     */

    public static String url;

    public static String model;
    /**
     * Stays 0 when the properties file has no gameId entry.
     */
    public static int gameId = 0;
    public static String uniqueKey ;

    public static String mode;
    public static Properties configProps;
    public static String sdkVersion;
    /**
     * Holds the raw area property; only the exact values asia and us are matched, so Asia or US
     * falls through to the default host.
     */
    public static String area = null;
    /**
     * 实例ID
     */
    public static int coreId;

    ///////////////////////////////////////////////////
    public static boolean debug = false;

    /**
     * meta-data及配置文件中的key值
     */

    public final static String KEY_MODE = "MODE";
    public final static String KEY_HOST = "host";
    public final static String KEY_GAME_ID = "gameId";
    public final static String KEY_AREA = "area";
    public final static String KEY_ACCOUNT_CONNECTION = "ACCOUNT_CONNECTION";
    public final static String KEY_PAY_CONNECTION = "PAY_CONNECTION";
    public final static String KEY_STATISTICS_CONNECTION = "STATISTICS_CONNECTION";
    public final static String KEY_CORE_ID = "coreId";

    public final static String CONFIG_FILES = "4iconfig.properties";    //配置文件应放置于assets/目录下

    public static void init(Activity activity) throws Exception {
        uniqueKey = AndroidUtils.instance().fetchUdid(activity);
        // Any failure opening or parsing the file propagates to the caller; the finally block
        // closes the stream even when load throws.
        InputStream is = activity.getAssets().open(CONFIG_FILES);
        configProps = new Properties();
        try {
            configProps.load(is);
        } finally {
            is.close();
        }

        // coreId is required: a missing or non-numeric value makes parseInt throw
        // NumberFormatException, which aborts init before url is set.
        coreId = Integer.parseInt(configProps.getProperty(KEY_CORE_ID));

        if(configProps.getProperty(KEY_GAME_ID)!=null){
            gameId = Integer.parseInt(configProps.getProperty(KEY_GAME_ID));
        }
        //获取AndroidMainfest.xml中的meta-data数据
        model = Build.DEVICE;
        // mode is compared case-insensitively, so DEBUG and debug both select the debug branch;
        // any other value, including null, selects the production branch.
        mode = AndroidUtils.instance().getMetaData(activity, KEY_MODE);
        //获取配置的区域
        area = configProps.getProperty(KEY_AREA);
        // 环境判断
        if ("debug".equalsIgnoreCase(mode)) {
            //设置区域
            if ("asia".equals(area)) {
                url = "http://" + ASIA_HOST + ":" + ASIA_PORT;
                logurl = "http://" + ASIA_HOST + ":" + LOG_PORT + "/" + gameId;
            } else {
                url = "http://" + HOST_DEBUG + ":" + PORT_DEBUG;
                logurl = "http://" + HOST_DEBUG + ":" + LOG_PORT + "/" + gameId;
            }
            // Only this branch sets debug; the test and production branches leave it at its
            // initial false.
            debug = true;
        } else if ("test".equalsIgnoreCase(mode)) {
            // Test mode ignores area and sends logs to the debug host.
            url = "http://" + TEST_HOST + ":" + PORT_DEBUG;
            logurl = "http://" + HOST_DEBUG + ":" + LOG_PORT + "/" + gameId;
        } else {
            if ("asia".equals(area)) {
                url = "http://" + ASIA_HOST + ":" + ASIA_PORT;
                logurl = "http://" + ASIA_HOST + ":" + LOG_PORT + "/" + gameId;
            } else if ("us".equals(area)) {
                url = "http://" + US_HOST + ":" + US_PORT;
                logurl = "http://" + US_HOST + ":" + LOG_PORT + "/" + gameId;
            } else {

                String host = configProps.getProperty(KEY_HOST);
                if (null == host || host.isEmpty() ) {
                    host = HOST;
                }
                url = "http://" + host + ":" + PORT;
                logurl = "http://" + LOG_HOST + ":" + LOG_PORT + "/" + gameId;
            }
        }

        // Logs both resolved URLs under the CommonData tag.
        android.util.Log.e("CommonData","url : " + url);
        android.util.Log.e("CommonData","logurl : " + logurl);
    }
}
