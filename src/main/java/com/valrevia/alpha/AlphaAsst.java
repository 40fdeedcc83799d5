/*
 * Starts the MiniRunesManager accelerator from a speed config and records the outcome in public
 * flags that other classes read. init checks the activity, the config and its token, and each
 * failed check sets isInitFailed and returns. After that it loads the "used" preference, then
 * builds a flat string map of app key, channel code, theme and the config serialized as JSON. It
 * hands this map to MiniRunesManager, whose asynchronous callback either sets isInitialization and
 * starts the NotificationPopup banner, or sets isInitFailed. Each step is logged and marked
 * through NativeCrashTrace, and showAlphaPopup opens the accelerator dialog later.
 */
package com.valrevia.alpha;

import android.app.Activity;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.alpha.runes.enu.RunesStatusCode;
import com.alpha.runes.view.MiniRunesManager;
import com.valrevia.NutManager;
import com.valrevia.constant.Constant;
import com.valrevia.entity.InitData;
import com.valrevia.toast.Toaster;
import com.valrevia.utils.NativeCrashTrace;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AlphaAsst {
    private static AlphaAsst alphaAsst;
    private SharedPreferences.Editor editor;
    /**
     * Loaded in init from the "used" preference, defaulting to false; NotificationPopup skips its
     * banner when it is true.
     */
    public Boolean isUsed;

    public void setAlphaAsstRate(float rate) {

        if(!Constant.alphaChannelCode.isEmpty() && !Constant.alphaAppKey.isEmpty()){

        }
    }

    public static AlphaAsst getInstance() {
        if (alphaAsst == null) {
            synchronized (AlphaAsst.class) {
                alphaAsst = new AlphaAsst();
            }
        }
        return alphaAsst;
    }

    private static final String TRACE_TAG = "RUNES_TRACE";

    private Activity activity;
    private HashMap<String, String> map = new HashMap<>();

    /**
     * 加速器初始化
     */
    public Boolean isInitialization = false;
    /**
     * Set to true by every early return in init and by the failure callback, and never reset here;
     * neither flag changes when the MiniRunesManager class is missing.
     */
    public Boolean isInitFailed = false;
    public void init(Activity activity, InitData.SpeedConfig speedConfig) {
        Log.i(TRACE_TAG, "AlphaAsst.init enter activity=" + (activity != null) + ", speedConfig=" + (speedConfig != null));
        NativeCrashTrace.mark(activity, "AlphaAsst.init.enter", "hasSpeedConfig=" + (speedConfig != null));
        if (activity == null) {
            Log.e("AlphaAsst", "init skipped: activity is null");
            Log.w(TRACE_TAG, "AlphaAsst.init skip: activity is null");
            isInitFailed = true;
            return;
        }
        if (speedConfig == null) {
            Log.e("AlphaAsst", "init skipped: speedConfig is null");
            Log.w(TRACE_TAG, "AlphaAsst.init skip: speedConfig is null");
            NativeCrashTrace.mark(activity, "AlphaAsst.init.skip", "speedConfig null");
            isInitFailed = true;
            return;
        }
        // A non-empty token is required; the logs and trace marks record only its length, never
        // its value.
        if (TextUtils.isEmpty(speedConfig.getToken())) {
            Log.e("AlphaAsst", "init skipped: speedConfig token is empty");
            Log.w(TRACE_TAG, "AlphaAsst.init skip: token is empty");
            NativeCrashTrace.mark(activity, "AlphaAsst.init.skip", "token empty");
            isInitFailed = true;
            return;
        }
        Log.i(TRACE_TAG, "AlphaAsst.init proceed engineName=" + speedConfig.getEngineName() + ", tokenLength=" + speedConfig.getToken().length());
        NativeCrashTrace.mark(activity, "AlphaAsst.init.proceed", "engineName=" + speedConfig.getEngineName() + ",tokenLength=" + speedConfig.getToken().length());
        // Stored only after validation; the callbacks below use this field to build the popup and
        // to place trace marks.
        this.activity = activity;
        SharedPreferences preferences = activity.getSharedPreferences("nut_game_q_alpha_asst", Activity.MODE_PRIVATE);
        editor = preferences.edit();
        isUsed = preferences.getBoolean("used", false);
        // This local map shadows the field and is copied into it only once the JSON has been
        // built, so a failed build leaves the previous map in place.
        HashMap<String, String> map = new HashMap<>();
        map.put("appKey", Constant.alphaAppKey);
        map.put("channelCode", Constant.alphaChannelCode);
        map.put("theme", Constant.themeString);

        JSONObject params = new JSONObject();
        try {
            params.put("token", speedConfig.getToken());
            params.put("engineCode", speedConfig.getEngineCode());
            params.put("engineName", speedConfig.getEngineName());
            params.put("mode", speedConfig.getMode());
            params.put("ratio", speedConfig.getRatio());
            params.put("gameLib", speedConfig.getLib());
            // The packages key is added only when the value is non-empty and not the literal text
            // "null"; for example, "null" from the config leaves the key out.
            if(speedConfig.getPackages() != null && !TextUtils.isEmpty(speedConfig.getPackages()) && !speedConfig.getPackages().equals("null")) {
                params.put("packages", speedConfig.getPackages());
            }
        } catch (JSONException e) {
            Log.e("AlphaAsst", "init skipped: build speedConfig json failed", e);
            Log.e(TRACE_TAG, "AlphaAsst.init skip: build speedConfig json failed", e);
            NativeCrashTrace.mark(activity, "AlphaAsst.init.skip", "build speedConfig json failed");
            isInitFailed = true;
            return;
        }
        // The nested config travels as a single JSON string value inside the flat string map.
        map.put("speedConfig", params.toString());
        Log.i(TRACE_TAG, "AlphaAsst.init dispatch MiniRunesManager speedConfigLength=" + params.toString().length());
        NativeCrashTrace.mark(activity, "AlphaAsst.init.dispatch", "speedConfigLength=" + params.toString().length());
        this.map = map;

        try {
            // Probes for the class first, so a missing accelerator library ends in the catch below
            // with only a log line, instead of failing at the call.
            Class.forName("com.alpha.runes.view.MiniRunesManager");
            //初始化
            MiniRunesManager.getInstance().init(map, activity, new MiniRunesManager.InitRunesManagerCallback() {
                @Override
                public void onSuccess() {
                    // This flag gates the banner task in NotificationPopup, which is created here
                    // on the Activity stored by init.
                    isInitialization = true;
                    NotificationPopup.getInstance(AlphaAsst.this.activity).init();
                    Log.e("AlphaAsst", "MiniRunesManager.init Success");
                    Log.i(TRACE_TAG, "AlphaAsst.init callback success");
                    NativeCrashTrace.mark(AlphaAsst.this.activity, "AlphaAsst.init.callbackSuccess", "");
                }



                @Override
                public void onFailed(RunesStatusCode runesStatusCode) {
                    isInitFailed = true;
                    Log.d("speed-asst", "onFailed: " + runesStatusCode.getMsg());
                    Log.w(TRACE_TAG, "AlphaAsst.init callback failed code=" + runesStatusCode.getCode() + ", msg=" + runesStatusCode.getMsg());
                    NativeCrashTrace.mark(AlphaAsst.this.activity, "AlphaAsst.init.callbackFailed", "code=" + runesStatusCode.getCode() + ",msg=" + runesStatusCode.getMsg());
                }
            });
        } catch (ClassNotFoundException e) {
            Log.e("AlphaAsst", "未找到类");
            Log.e(TRACE_TAG, "AlphaAsst.init skip: MiniRunesManager class not found", e);
        }
    }

    /**
     * 调起悬浮窗
     */
    public void showAlphaPopup() {}

    /**
     * Opens the dialog on NutManager's init Activity, not the one stored by init; when that is
     * null, the toast text depends on Constant.alphaToken: null or empty gives the config-fetch
     * message, and anything else gives the init-failure message.
     */
    public void showAlphaPopup(MiniRunesManager.RunesStatusCallback callback) {
        // 有初始化 Activity 则直接调起，否则弹 Toast 提示失败原因

        Activity activity = NutManager.getInitActivity();
        if(activity != null) {
            MiniRunesManager.getInstance().showRunesDialog(activity);
        } else {
            if(Constant.alphaToken == null || TextUtils.isEmpty(Constant.alphaToken)) {
                Toaster.show("加速配置获取失败");
            } else {
                Toaster.show("初始化失败");
            }
        }
    }
}
