/*
 * Singleton entry point for a speed-change feature. init stores the activity and option map in
 * static fields and loads the native layer through Tool.loadRunes; mHandler receives its status
 * messages. It then takes the token from the speedConfig option or from preferences. With no token
 * it fetches a config in a background thread and hands it to initData; otherwise it reuses the
 * cached config through getSpeedConfig. setSpeed later routes the speed by engineCode and mode,
 * and the float ball and dialog are delegated to RunesFloatBallManager. Methods that use mContext
 * depend on init having run first.
 */
package com.alpha.runes.view;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.alpha.runes.bean.LibBean;
import com.alpha.runes.callback.RunesDismissCallback;
import com.alpha.runes.callback.RunesInitCallback;
import com.alpha.runes.callback.RunesManagerGetTokenCallback;
import com.alpha.runes.dialog.DialogDismissListener;
import com.alpha.runes.dialog.RunesDialog;
import com.alpha.runes.enu.RunesStatusCode;
import com.alpha.runes.util.AESUtils;
import com.alpha.runes.util.Base64Util;
import com.alpha.runes.util.Constants;
import com.alpha.runes.util.JsUtil;
import com.alpha.runes.util.PreferencesUtil;
import com.alpha.runes.util.RequestUtil;
import com.alpha.runes.util.Tool;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 加速入口
 */
public class RunesManager {

    /**
     * Shared instance, created on the first getInstance call.
     */
    private static RunesManager runesManager;
    /**
     * Stored by initTools (and so by setSpeed); mHandler reports native load results to it.
     */
    private RunesInitCallback runesInitCallback;
    /**
     * 推荐倍率
     */
    public int reCommendRate = 10;

    /**
     * Set true by the handler's success branches and by a successful reInitTools, and false on
     * codes 1, 3 and 4; triggerRunes calls Tool.init only while it is false.
     */
    public Boolean isInitRunes = false;

    public Boolean isInitRunesManager = false;

    /**
     * Set true only when the handler sees code 0, 2, 6 or 7; setSpeed runs initTools first while
     * it is false.
     */
    private boolean isInitSuccesful = false;

    /**
     * initData sets all four download flags together after a config is parsed, and triggerRunes
     * acts only when all four are true.
     */
    private boolean isArm64Downloaded = false;
    private boolean isArm32Downloaded = false;

    private boolean isx86Downloaded = false;

    private boolean isx64Downloaded = false;

    /**
     * Version from the parsed gameLib list, also persisted as "alpha_runes_version".
     */
    private static int version;
    /**
     * Comes from the speedConfig option, the "alpha_runes_token" preference or a server response;
     * an empty token sends init down the fetch path.
     */
    private String token;

    /**
     * Raw JSON from the speedConfig option; when non-empty, init parses it in preference to the
     * cached "alpha_aes_str".
     */
    private String speedConfig;

    private static LibBean libBean;

    private static RunesDialog dialog;

    private static String gameLib;

    /**
     * Read from "alpha_runes_speed_show" at init: "1" shows the float ball, "2" hides it, and
     * empty defers to the floatBall option; every failure path writes "2".
     */
    static String show_hide;

    private String alphaRunesSpeedShow;
    /**
     * Activity given to init, used for preferences, toasts, UI-thread posts and native calls, so
     * it must be set before those paths run.
     */
    public static Activity mContext;

    /**
     * Options passed to init; the keys "rate", "speedConfig" and "floatBall" are read here, and
     * the map is handed to RunesFloatBallManager.
     */
    static HashMap<String , String> map;

    private WebView webView;

    /**
     * engineCode and mode come from the config and decide in runSpeed which speed path is taken.
     */
    public int engineCode;

    public int mode;

    /**
     * Shown once as a toast on the first runSpeed.
     */
    public String tips;
    public String platform;

    private static Method evalString;


    /**
     * Maps native status codes: 0, 2, 6 and 7 mark success, with 6 and 7 also switching
     * Constants.platForm to "js". Codes 1, 3 and 4 fail with the status text plus the code, for
     * example "...code:3", and hide the float ball. Any other code still reports success. Outside
     * the first group, nothing happens when no callback is set. Returning false lets the Handler's
     * own handleMessage run as well.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 0 || msg.what == 6 || msg.what == 7 || msg.what == 2) {
                if (msg.what == 6 || msg.what == 7) {
                    // 转js加速
                    Constants.platForm = "js";

                }
                isInitSuccesful = true;
                isInitRunes = true;

                if (runesInitCallback != null) {
                    runesInitCallback.onSuccess();
                }

            } else {
                if (runesInitCallback != null) {
                    if (msg.what == 1 || msg.what == 3 || msg.what == 4) {

                        isInitRunes = false;

                        hideFloatBall();
                        runesInitCallback.onFailed(RunesStatusCode.getStatus(msg.what).getMsg() + "code:" + msg.what);
                    } else {
                        runesInitCallback.onSuccess();
                        isInitRunes = true;
                    }

                }
            }
            return false;
        }

    });


    /**
     * WebViewClient that reports manager success when a page finishes loading, replaces SDK script
     * requests and routes app-scheme links to other apps.
     */
    private class MyH5WebviewClient extends WebViewClient {

        private String hostUrl = "";

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (managerCallback != null) {
                managerCallback.onSuccess();
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Any certificate error cancels the load instead of proceeding.
            handler.cancel();
        }


        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {

            // This check runs first, so a URL containing "alipay" passes through even if it also
            // contains "loadsdk".
            if (request.getUrl().toString().contains("alipay")) {
                return super.shouldInterceptRequest(view, request);
            }


            Log.e("jsName", "substring:" + request.getUrl().toString());
            // Requests for loadsdk or pal.max.js are answered from JsUtil.getUrlData for "all.js"
            // instead of the network, served as UTF-8 text/html.
            if (request.getUrl().toString().contains("loadsdk") || request.getUrl().toString().contains("pal.max.js")) {
                String urlData = JsUtil.getUrlData(request, "all.js");
                Log.e("jsName", "hostUrl:" + request.getUrl().toString());

                //  直接返回字符串
                return new WebResourceResponse("text/html", "utf-8", new ByteArrayInputStream(urlData.getBytes()));
            }

            return super.shouldInterceptRequest(view, request);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.e("gamebox", "shouldOverrideUrlLoading:  " + url);
            if (url == null) return false;

            try {
                // These schemes are opened in another app with an ACTION_VIEW intent. Anything
                // else is loaded in the same WebView, and any exception, such as no app handling
                // the intent, returns false so the WebView handles the URL.
                if (url.startsWith("weixin://") || url.startsWith("alipays://")
                        || url.startsWith("mailto://") || url.startsWith("tel://")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    mContext.startActivity(intent);
                    return true;
                }

                // 其余url在webView中加载
                webView.loadUrl(url);
                return true;
            } catch (Exception e) {
                return false;
            }
        }
    }

    private static class MyH5WebViewChromeClient extends WebChromeClient {


        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            // Logs each page console message as "[level] message(source:line)".
            Log.i("Console", "[" + consoleMessage.messageLevel() + "] " + consoleMessage.message() + "(" + consoleMessage.sourceId() + ":" + consoleMessage.lineNumber() + ")");
            return super.onConsoleMessage(consoleMessage);
        }
    }


    private void copySoFile(Activity activity) {
        List<String> cpuDirPaths = new ArrayList<>();
        cpuDirPaths.add("libs/arm64-v8a");
        cpuDirPaths.add("libs/armeabi-v7a");
        List<String> soArr = new ArrayList<>();
        soArr.add("libs/arm64-v8a/librunes.so");
        soArr.add("libs/armeabi-v7a/librunes.so");
        cpuDirPaths.add("libs/x86_64");
        soArr.add("libs/x86_64/librunes.so");
        cpuDirPaths.add("libs/x86");
        soArr.add("libs/x86/librunes.so");
        // The native load goes through Tool.loadRunes, with mHandler receiving the status.
        Tool.loadRunes(activity, mHandler);
    }

    /**
     * Creates filesDir/soPath if it is missing and returns the path of librunes.so inside it, for
     * example "libs/x86" gives "<filesDir>/libs/x86/librunes.so"; the file itself is not created.
     */
    private static String getDestinationPath(Activity activity, String soPath) {
        File targetDir = new File(activity.getFilesDir().getPath() + "/" + soPath);
        if (!targetDir.exists()) {
            targetDir.mkdirs();
        }
        File destinationFile = new File(targetDir.getPath() + "/" + "librunes.so");
        return destinationFile.getPath();
    }

    /**
     * Creates the instance when the field is still null, otherwise returns the existing one.
     */
    public static RunesManager getInstance() {

        if (runesManager == null) {
            synchronized (RunesManager.class) {
                runesManager = new RunesManager();
            }
        }
        return runesManager;
    }

    /**
     * When true, init fetches a config even if a token is already known.
     */
    private boolean isNeedUpdate = false;

    public interface RunesStatusCallback {

        /**
         * 开始加速成功
         */
        void onSuccess();

        /**
         * 开始加速失败
         *
         * @param status {@link RunesStatusCode}
         */
        void onFailed(RunesStatusCode status);
    }


    /**
     * Exception that carries an integer status code read back through getCode.
     */
    public static class TriggerRunesException extends Exception {
        private final int code;

        public TriggerRunesException(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }


    /**
     * 显示魔盒悬浮球
     *
     * @param activity
     */

    public void showFloatBall(Activity activity) {

        // Uses the static option map from init.
        RunesFloatBallManager.getInstance().showFloatBall(activity, map);
    }


    /**
     * 隐藏悬浮球
     */
    public void hideFloatBall() {
        // Posted to the UI thread so it can be called from background callbacks.
        mContext.runOnUiThread(() -> {
            RunesFloatBallManager.getInstance().hideFloatBall();
        });
    }

    public interface InitRunesManagerCallback {

        void onSuccess();

        void onFailed(RunesStatusCode status);

    }

    /**
     * Stored by init; initWebview and onPageFinished call its onSuccess.
     */
    InitRunesManagerCallback managerCallback;


    public void showRunesDialog(Activity activity) {

        RunesFloatBallManager.getInstance().showDialog(activity, map);

    }


    public void showRunesDialog(Activity activity, DialogDismissListener callback) {


        RunesFloatBallManager.getInstance().showDialog(activity, map, callback);

    }


    public void showRunesDialog(Activity activity, RunesDismissCallback callback) {

        RunesFloatBallManager.getInstance().showDialog(activity, map, callback);

    }


    public void showRunesDialog(RunesStatusCallback callback) {

        // Shows the dialog on the activity from init, with a listener that does nothing on
        // dismiss.
        RunesFloatBallManager.getInstance().showDialog(mContext, map, new DialogDismissListener() {
            @Override
            public void dismiss() {

            }
        });

    }


    static boolean speed_type;

    /**
     * 解析json
     */

    public static LibBean parseJson(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        int version = object.getInt("version");
        JSONArray jsonArray = object.getJSONArray("list");
        List<LibBean.ListBean> list = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            String cpu = jsonObject.getString("cpu");
            String link = jsonObject.getString("link");
            int itemVersion = jsonObject.getInt("version");
            list.add(new LibBean.ListBean(cpu, link, itemVersion));
        }
        libBean = new LibBean(version, list);
        return libBean;
    }


    /**
     * Only reports success to managerCallback; no WebView is set up here.
     */
    public void initWebview(Activity activity) {

        if (managerCallback != null) {
            managerCallback.onSuccess();
        }
    }

    /**
     * 触发 Runes
     */
    public void triggerRunes() {

        // Acts only after initData has set all four flags. It reloads the native layer and runs
        // Tool.init with the current token unless initialization already succeeded.
        if (isArm32Downloaded && isArm64Downloaded && isx86Downloaded && isx64Downloaded) {
            Tool.loadRunes(mContext, mHandler);

            if (!isInitRunes) {
                Tool.init(mContext, token);
            }

        }


    }

    /**
     * 初始化
     */
    public void initTools(RunesInitCallback callback) {

        // The callback is stored after loadRunes, and mHandler reads runesInitCallback when it
        // handles the status message.
        Tool.loadRunes(mContext, mHandler);
        this.runesInitCallback = callback;
    }

    byte[] bytes;

    /**
     * 重新初始化有效时间（会重新初始化Runes）
     *
     * @param callback
     */
    public void reInitTools(String token, RunesInitCallback callback) {
        Tool.loadRunes(mContext, mHandler);
        // Result is synchronous. Codes below 5 map to a RunesStatusCode message (3 gives that
        // status text), while 5 and above get a generic message. A failure also stores "2" so the
        // next init hides the float ball.
        int i = Tool.init(mContext, token);
        if (i == RunesStatusCode.AVAILABLE.getCode()) {
            isInitRunes = true;
            callback.onSuccess();
        } else {
            if (i < 5) {
                callback.onFailed(RunesStatusCode.getStatus(i).getMsg());
            } else {
                callback.onFailed("初始化发生未知错误");
            }
            PreferencesUtil.saveString(mContext, "alpha_runes_speed_show", "2");
            isInitRunes = false;
        }

    }

    /**
     * 快速开启加速
     *
     * @param speed 加速的倍率
     */
    public void setSpeed(float speed) {
        // Before the handler has reported success, the speed is applied only from initTools'
        // onSuccess; on failure it is dropped.
        if (!isInitSuccesful) {
            initTools(new RunesInitCallback() {
                @Override
                public void onSuccess() {
                    runSpeed(speed);
                }

                @Override
                public void onFailed(String msg) {

                }
            });
        } else {
            runSpeed(speed);
        }
    }

    private void runSpeed(float speed) {

        Log.e("lanlabex", "runSpped:" + speed + " engineCode:" + engineCode + "mode: " + mode);

        // The flag defaults to true and is cleared even when tips is empty, so the tip toast can
        // appear at most once for this preference store.
        if (PreferencesUtil.getBoolean(mContext, "alpha_first_runnes", true)) {
            if (!TextUtils.isEmpty(tips)) {
                mContext.runOnUiThread(() ->
                        {
                            Toast.makeText(mContext, tips, Toast.LENGTH_SHORT).show();
                        }
                );
            }
            PreferencesUtil.saveBoolean(mContext, "alpha_first_runnes", false);
        }


        // engineCode 4 with mode 2 goes through the Cocos2d-x GL thread, and 4 with mode 3 calls
        // Tool.update directly. Codes 6 and 7 pass the speed truncated to int, so 2.7 becomes 2,
        // and every other combination uses Tool.update.
        if (engineCode == 4 && mode == 2) {
            setCocos2dxjsSpeed(speed);
        } else if (engineCode == 4 && mode == 3) {
            Tool.update(mContext, speed);
        } else if (engineCode == 6 || engineCode == 7) {
            JsUtil.speedAsset((int) speed);
        } else {
            Tool.update(mContext, speed);
        }
    }


    byte[] decode = "".getBytes();

    /**
     * 初始化runes
     *
     * @param maps
     * @param activity
     * @param callback
     */
    public void init(HashMap<String, String> maps, Activity activity, InitRunesManagerCallback callback) {
        // The static context and map are set before loadRunes and the float ball init, which use
        // them.
        mContext = activity;
        this.managerCallback = callback;

        map = maps;

        Tool.loadRunes(activity, mHandler);
        RunesFloatBallManager.getInstance().init(mContext, map);

        show_hide = PreferencesUtil.getString(mContext, "alpha_runes_speed_show", "");

        // Parsed with Integer.parseInt, so a non-numeric rate throws NumberFormatException out of
        // init.
        if (maps.containsKey("rate")) {
            String rate = map.get("rate");
            PreferencesUtil.saveInt(mContext, "alpha_runes_number", Integer.parseInt(rate));
        }

        alphaRunesSpeedShow = PreferencesUtil.getString(mContext, "alpha_runes_speed_float_ball_show", "");


        // Malformed speedConfig JSON or a missing "token" key aborts init with a RuntimeException.
        if (maps.containsKey("speedConfig")) {
            speedConfig = maps.get("speedConfig");
            try {
                JSONObject jsonObject = new JSONObject(speedConfig);
                token = jsonObject.getString("token");
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }

        } else {
            token = PreferencesUtil.getString(mContext, "alpha_runes_token", "");
        }


        if (token.isEmpty() || isNeedUpdate) {

            Log.e("RunesManager.init", "RunesManager.init5");

            // A present speedConfig is handled locally through initData and never triggers the
            // network request, even when its value is empty.
            if (maps.containsKey("speedConfig")) {
                String data = maps.get("speedConfig");
                if (!TextUtils.isEmpty(data)) {
                    initData(data);
                }
                return;
            }

            // Posts the option map as JSON on a new thread. Success goes to initData; failure
            // stores "2" and hides the float ball.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String intent = "https://api.runes-speed.example/speed/init";
                    RequestUtil.postJsonData(intent, String.valueOf(new JSONObject(maps)), mContext, new RunesManagerGetTokenCallback() {
                        @Override
                        public void onSuccess(Object s) {
                            Log.e("RunesManager.init", "firstInitSuccess");
                            initData(s);
                        }

                        @Override
                        public void onFailed(String result) {
                            Log.e("RunesManager.init", "firstInitFailed");
                            PreferencesUtil.saveString(mContext, "alpha_runes_speed_show", "2");
                            hideFloatBall();
                        }
                    }, 1);
                }
            }).start();
        } else {
            // Cached path: the float ball is shown only when floatBall is "1" or absent and the
            // stored float-ball flag is "show". The config is then re-read from speedConfig or the
            // cached copy, and success is reported.
            PreferencesUtil.saveBoolean(mContext, "alpha_runes_tool_type", true);
            PreferencesUtil.saveBoolean(mContext, "alpha_runes_speed_type", false);
            bytes = Base64Util.decode(token);

            if (maps.containsKey("floatBall")) {
                if (map.get("floatBall").equals("1")) {
                    if (alphaRunesSpeedShow.equals("show")) {
                        showFloatBall(mContext);
                    }
                }
            } else {
                if (alphaRunesSpeedShow.equals("show")) {
                    showFloatBall(mContext);
                }
            }
            String aesStr = PreferencesUtil.getString(mContext, "alpha_aes_str", "");

            if (!TextUtils.isEmpty(speedConfig)) {
                getSpeedConfig(speedConfig);
            } else if (!TextUtils.isEmpty(aesStr)) {
                getSpeedConfig(aesStr);
            }
            initWebview(activity);
        }
    }

    /**
     * Accepts two response shapes: an object with "token" is used as the config itself, otherwise
     * {"code","data"} whose data is AES-decrypted into the config. The branch is entered when code
     * is "0" or a token is known, which can include one from an earlier call.
     */
    private void initData(Object result) {

        try {
            JSONObject jsonObject;
            String code = "";
            String dataStr = "";
            String msg;
            JSONObject jsonObject1 = new JSONObject(result.toString());

            if (jsonObject1.has("token")) {
                token = jsonObject1.getString("token");
            } else {
                dataStr = jsonObject1.optString("data");
                code = jsonObject1.optString("code");
            }

            if (code.equals("0") || !TextUtils.isEmpty(token)) {

                String data = AESUtils.decrypt(dataStr);

                if (!TextUtils.isEmpty(token)) {
                    jsonObject = jsonObject1;
                } else {
                    jsonObject = new JSONObject(data);
                }
                // The whole config is cached so a later init that already has a token can rebuild
                // state through getSpeedConfig.
                PreferencesUtil.saveString(mContext, "alpha_aes_str", jsonObject.toString());
                token = jsonObject.optString("token");
                gameLib = jsonObject.optString("gameLib");
                platform = jsonObject.optString("engineName");
                engineCode = jsonObject.optInt("engineCode");
                mode = jsonObject.optInt("mode");
                String tokenRefresh = jsonObject.optString("tokenRefresh");

                PreferencesUtil.saveString(mContext, "alpha_runes_update_time", tokenRefresh);

                tips = jsonObject.optString("tips");

                if (jsonObject.has("icons")) {
                    JSONArray icons = jsonObject.optJSONArray("icons");
                    if (icons.length() > 0) {
                        String iconsString = icons.toString();
                        PreferencesUtil.saveString(mContext, "alpha_icons", iconsString);
                    }


                }

                Tool.init(mContext, token);
                // A missing gameLib becomes "" and makes parseJson throw, and the outer catch then
                // skips the version, the download flags and the token persistence below.
                parseJson(gameLib);

                version = libBean.getVersion();
                initWebview(mContext);


                isArm64Downloaded = true;
                isArm32Downloaded = true;
                isx86Downloaded = true;
                isx64Downloaded = true;
                Log.e("RunesManager.init", "RunesManager.init11");
                PreferencesUtil.saveInt(mContext, "alpha_runes_version", version);
                PreferencesUtil.saveFloat(mContext, "alpha_runes_ratio", (float) jsonObject.optDouble("ratio"));
                // After the float-ball flags are applied, showHideFloatBall applies the stored
                // show/hide choice. Saving the token makes the next init take the cached path.
                if (!token.isEmpty()) {

                    if (map.containsKey("floatBall")) {
                        if (map.get("floatBall").equals("1")) {
                            if (alphaRunesSpeedShow.equals("show")) {
                                showFloatBall(mContext);
                            }
                        }
                    } else {
                        if (alphaRunesSpeedShow.equals("show")) {
                            showFloatBall(mContext);
                        }
                    }
                    showHideFloatBall();
                    PreferencesUtil.saveString(mContext, "alpha_runes_token", token);
                    bytes = Base64Util.decode(token);
                    PreferencesUtil.saveBoolean(mContext, "alpha_runes_speed_type", false);

                }

            } else {
                // Failure: the float ball is marked hidden for later inits, and the server's
                // message is toasted on the UI thread.
                PreferencesUtil.saveString(mContext, "alpha_runes_speed_show", "2");
                Log.e("RunesManager.init", "RunesManager.init9");
                msg = jsonObject1.optString("message");
                mContext.runOnUiThread(() -> Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show()
                );

            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * A non-empty show_hide wins: "1" shows and "2" hides. When it is empty, floatBall "2" or ""
     * hides, any other floatBall value shows, and a missing key or map hides.
     */
    private static void showHideFloatBall() {

        if (TextUtils.isEmpty(show_hide)) {
            if (map != null) {
                if (map.containsKey("floatBall")) {
                    if (map.get("floatBall").isEmpty() || map.get("floatBall").equals("2")) {

                        getInstance().hideFloatBall();
                    } else {
                        getInstance().showFloatBall(mContext);
                    }
                } else {

                    getInstance().hideFloatBall();
                }

            }else{
                getInstance().hideFloatBall();
            }
        } else {
            if (show_hide.equals("1")) {
                getInstance().showFloatBall(mContext);
            } else if (show_hide.equals("2")) {
                getInstance().hideFloatBall();
            }
        }

    }


    /**
     * Stores the current time in milliseconds as a string under the same key the config's
     * tokenRefresh uses.
     */
    private void saveUpdateTime() {
        long time = System.currentTimeMillis();
        PreferencesUtil.saveString(mContext, "alpha_runes_update_time", time + "");
    }


    /**
     * Reads the same fields as initData but skips Tool.init and parseJson. Missing keys fall back
     * to optX defaults: "" for strings, 0 for ints and NaN for ratio. The toast runs on the
     * calling thread.
     */
    private void getSpeedConfig(String result) {

        try {

            JSONObject jsonObject = new JSONObject(result);

            token = jsonObject.optString("token");
            gameLib = jsonObject.optString("gameLib");
            platform = jsonObject.optString("engineName");
            engineCode = jsonObject.optInt("engineCode");
            mode = jsonObject.optInt("mode");
            double ratio = jsonObject.optDouble("ratio");

            PreferencesUtil.saveFloat(mContext, "alpha_runes_ratio", (float) ratio);

            String tokenRefresh = jsonObject.optString("tokenRefresh");

            PreferencesUtil.saveString(mContext, "alpha_runes_update_time", tokenRefresh);

            tips = jsonObject.optString("tips");

            if (jsonObject.has("icons")) {
                JSONArray icons = jsonObject.optJSONArray("icons");
                if (icons.length() > 0) {
                    String iconsString = icons.toString();
                    PreferencesUtil.saveString(mContext, "alpha_icons", iconsString);
                }

            }



        } catch (JSONException e) {
            Toast.makeText(mContext, "加速参数解析失败", Toast.LENGTH_SHORT).show();
        }


    }


    /**
     * 加速模型
     */
    private void getSpeedModels(HashMap<String, String> speedMap, InitRunesManagerCallback callback) {
        new Thread() {
            @Override
            public void run() {
                JSONObject jsonObject = new JSONObject(speedMap);
                String data = jsonObject.toString();
                String url = "https://api.runes-speed.example/speed/plan";
                RequestUtil.getSpeedModel(url, String.valueOf(data), mContext, new RunesManagerGetTokenCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        Log.e("RunesManager.SpeedModel", result.toString());
                        JSONObject jsonObject;
                        try {
                            jsonObject = new JSONObject(result.toString());
                            int code = jsonObject.optInt("code");

                            if (code == 0) {


                                String data = jsonObject.optString("data");
                                //解密data

                                String decrypt = AESUtils.decrypt(data);
                                Log.e("---mSM解密后的data数据--", decrypt);
                                PreferencesUtil.saveString(mContext, "speedList", decrypt);
                                JSONArray jsonArray = new JSONArray(decrypt);
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    Log.e("---m解密后的item数据--", jsonArray.get(i).toString());
                                }
                                callback.onSuccess();
                            } else {
                                callback.onFailed(RunesStatusCode.getStatus(code));
                            }

                        } catch (JSONException e) {
                            throw new RuntimeException(e);
                        }


                    }

                    @Override
                    public void onFailed(String errorMessage) {
                        Log.e("RunesManager.SpeedMode", errorMessage);

                    }
                }, 1);
            }
        }.start();

    }


    private void showToast() {

        // Shown when the Cocos2d-x classes or methods cannot be reached.
        mContext.runOnUiThread(() ->
                Toast.makeText(mContext, "该游戏选无法加速", Toast.LENGTH_SHORT).show());

    }


    /**
     * A speed of 0 becomes 1. The Cocos2d-x activity comes from the static
     * Cocos2dxHelper.getActivity, and Tool.update is run on its GL thread through runOnGLThread.
     */
    private void setCocos2dxjsSpeed(float speed) {

        float checkedSpeed = speed;
        if (checkedSpeed == 0) {
            checkedSpeed = 1;
        }
        Log.e("RunesManager", "coscos2djs1" + checkedSpeed);

        // 使用反射获取 Cocos2dxActivity 和 Cocos2dxJavascriptJavaBridge 类
        Class<?> cocos2dxActivityClass = null;
        try {
            cocos2dxActivityClass = Class.forName("org.cocos2dx.lib.Cocos2dxActivity");
            Class<?> cocos2dxJavascriptJavaBridgeClass = Class.forName("org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge");

            Method getActivityMethod = Class.forName("org.cocos2dx.lib.Cocos2dxHelper").getMethod("getActivity");

            Activity activity = (Activity) getActivityMethod.invoke(null);

            // 获取 Cocos2dxActivity 的 runOnGLThread 方法
            Method runOnGLThreadMethod = cocos2dxActivityClass.getDeclaredMethod("runOnGLThread", Runnable.class);
            runOnGLThreadMethod.setAccessible(true);

            // 获取 Cocos2dxJavascriptJavaBridge 的 evalString 方法
            Method evalStringMethod = cocos2dxJavascriptJavaBridgeClass.getDeclaredMethod("evalString", String.class);
            evalStringMethod.setAccessible(true);

            final float finalSpeed = checkedSpeed;
            runOnGLThreadMethod.invoke(activity, (Runnable) () -> {
                Log.e("RunesManager", "coscos2djs2" + finalSpeed);
                Tool.update(mContext, finalSpeed);
            });

        } catch (ClassNotFoundException | IllegalAccessException |
                 InvocationTargetException | NoSuchMethodException e) {
            showToast();
        }

    }


}
