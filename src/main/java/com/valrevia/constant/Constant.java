/*
 * Holds mutable static fields shared across the whole process, with no accessors or
 * synchronisation, so any code may read or overwrite them at any time. Strings start empty, the
 * flags start false and the ints start at zero, except LANLABEX_VERSION, which starts at one.
 */
package com.valrevia.constant;

import org.json.JSONObject;

import java.util.ArrayDeque;

/**
 * Process-wide SDK settings and flags. HOST, CHANNEL_ID and PRODUCT_CODE are read from the asset
 * nut_sdk.properties when the SDK starts (NutManager.initUMOaid / NutManager.init).
 */
public class Constant {
    public static String HOST = "";
    public static String CHANNEL_ID = "";
    public static String OAID = "";
    public static String PRODUCT_ID = "";
    public static String PRODUCT_CODE = "";
    public static String GAMEBOX_DOWNLOADURL = "";
    public static int UPDATETYPE;
    public static String VERSION_CODE = "";
    public static String alphaAppKey = "";
    public static String alphaChannelCode = "";
    public static String alphaToken = "";
    public static String themeString = "";
    /**
     * The only field here with a non-zero starting number.
     */
    public static int LANLABEX_VERSION = 1;
    public static int noticeShowNode;
    public static int payStatus;
    public static int orientation;
    public static boolean isLogined;
    public static boolean logined;
    public static boolean reLogin;
    public static boolean showStopAfter;
    public static boolean switchAccount;
    public static boolean isLogout;
    public static boolean smallUserLogin;
    public static boolean hideFloat;
    public static boolean veMessageIsInit;
    public static boolean isNoticeShowed;
    public static boolean noticeTimesNeedShow;
    public static boolean noticeVersionNoIsEquals;
    public static boolean noticeChannelCodeShow;
    public static boolean bdConvertIsInit;
    public static boolean isWebViewShowing;
    public static boolean payTypeIsScan;
    public static boolean isPaySuccess;
    /**
     * Both deques start empty and are shared like the other fields; nothing in this class keeps
     * remands and remandsKey the same length or in step.
     */
    public static ArrayDeque<JSONObject> remands = new ArrayDeque<>();
    public static ArrayDeque<String> remandsKey = new ArrayDeque<>();
}
