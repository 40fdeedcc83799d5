/*
 * Prepares a game speed-adjustment tool and wires it into the host activity through one shared
 * instance. init checks a speedConfig JSON, or else uses a cached or server-fetched token. It
 * loads the native library through Tool.loadRunes, calls Tool.init with the token and replaces the
 * WebView's client. Native load results arrive on mHandler, which marks the tool ready and
 * notifies the RunesInitCallback stored by initTools. Config parsed by getSpeedConfig or initData
 * fills engineCode, mode and tips, plus preferences that runSpeed later reads to route a speed
 * change. State is shared through static fields and SharedPreferences, and most methods
 * dereference mContext, so init must run first.
 */
package com.alpha.runes.view;

import android.app.Activity;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.alpha.runes.bean.LibBean;
import com.alpha.runes.callback.RunesDismissCallback;
import com.alpha.runes.callback.RunesInitCallback;
import com.alpha.runes.callback.RunesManagerGetTokenCallback;
import com.alpha.runes.dialog.DialogDismissListener;
import com.alpha.runes.enu.RunesStatusCode;
import com.alpha.runes.util.AESUtils;
import com.alpha.runes.util.BarUtils;
import com.alpha.runes.util.Base64Util;
import com.alpha.runes.util.Constants;
import com.alpha.runes.util.FindViewByType;
import com.alpha.runes.util.JsUtil;
import com.alpha.runes.util.NativeCrashTrace;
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

public class MiniRunesManager {
    /**
     * Set true only inside mHandler's success branch, and only when a RunesInitCallback is
     * registered.
     */
    private boolean isInitSuccesful = false;
    private String alphaRunesSpeedShow;
    /**
     * Holds the Base64-decoded token; init resets it to an empty array, and the ready branch of
     * init and initData refill it.
     */
    byte[] bytes;
    /**
     * 加速配置 JSON 字符串
     */
    private String speedConfig;
    /**
     * JSON text with a top-level "version" and a "list" of cpu/link/version entries, filled from
     * config and turned into libBean by parseJson.
     */
    private static String gameLib;
    /**
     * Top-level version from gameLib, persisted as alpha_runes_version by initData.
     */
    private static int version;
    private static LibBean libBean;
    /**
     * Float ball visibility read from alpha_runes_speed_show in init: "1" shows, "2" hides, and
     * empty defers to the floatBall parameter in showHideFloatBall. Failure paths write "2", so
     * the next init hides the ball.
     */
    static String show_hide;
    /**
     * Message from config shown as a toast once, on the first runSpeed call ever made on the
     * device.
     */
    public String tips;
    /**
     * 请求返回的加速数据或加速配置的 Token对象
     */
    private String token;
    /**
     * Stored by initTools; mHandler reports results only when this is non-null.
     */
    private RunesInitCallback runesInitCallback;
    /**
     * The paramsMap from the latest init, static so that showHideFloatBall and the dialog helpers
     * can read the floatBall key and pass it on.
     */
    static HashMap<String, String> map;
    /**
     * Starts false and no shown code changes it; while it is false, a non-empty token always sends
     * init down the ready branch.
     */
    private boolean isNeedUpdate = false;
    /**
     * Static activity set by init and initWebView; it stays null until one of them runs, and
     * nearly every other method dereferences it.
     */
    public static Activity mContext;
    public String platform;
    /**
     * engineCode and mode come from config; runSpeed picks its speed path from this pair, and 0
     * (the default before any config) makes it do nothing.
     */
    public int engineCode;
    public int mode;
    InitRunesManagerCallback managerCallback;
    /**
     * 是否初始化完成 判断这个是来自动触发加速的
     */
    public Boolean isInitRunes = false;
    private WebView webView;
    /**
     * The WebViewClient the host installed before MyH5WebviewClient replaced it. MyH5WebviewClient
     * forwards page events, link decisions and some requests to it.
     */
    private WebViewClient hostClient;
    byte[] decode = "".getBytes();
    /**
     * 结果回调 消息处理：
     * 如果 msg.what 为 0、6、7 或 2，则回调成功。
     * 否则 msg.what 为 1、3 或 4 时回调失败并附带 code 码，其余情况回调成功。
     */
    private Handler mHandler = new Handler(msg -> {
        if (msg.what == 0 || msg.what == 6 || msg.what == 7 || msg.what == 2) {
            if (msg.what == 6 || msg.what == 7) {
                // Codes 6 and 7 also switch Constants.platForm to "js" before success is reported.
                Constants.platForm = "js";
            }
            // Without a registered callback, success messages change neither isInitRunes nor
            // isInitSuccesful, so a later initTools call still runs initTool.
            if (runesInitCallback != null) {
                mContext.getApplication().getPackageName();
                isInitSuccesful = true;
                isInitRunes = true;
                runesInitCallback.onSuccess();
            }
        } else if (runesInitCallback != null) {
            // Any code outside 0, 2, 6, 7, 1, 3 and 4 (for example 5) goes to the else branch and
            // is reported as success.
            if (msg.what == 1 || msg.what == 3 || msg.what == 4) {
                isInitRunes = false;

                hideFloatBall();

                //错误消息由 RunesStatusCode.getStatus(msg.what).getMsg() 加上错误码 msg.what 组成
                runesInitCallback.onFailed(RunesStatusCode.getStatus(msg.what).getMsg() + "code:" + msg.what);
            } else {
                runesInitCallback.onSuccess();
                isInitRunes = true;
            }
        }

        // Returning false lets the Handler still pass the message on to its own handleMessage
        // after this callback.
        return false;
    });

    /**
     * Returns the static activity, which is null before init or initWebView.
     */
    public Activity getmActivity() {
        return mContext;
    }

    /**
     * Checked exception that carries an integer status code, read back through getCode.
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
     * 定义了一个公共的可回调接口
     */
    public interface RunesStatusCallback {
        void onSuccess();
        void onFailed(RunesStatusCode status);
    }

    /**
     * 定义了一个公共的可回调接口
     */
    public interface InitRunesManagerCallback {
        void onSuccess();
        void onFailed(RunesStatusCode status);
    }

    /**
     * Created on the first getInstance call and returned by every later one.
     */
    private static MiniRunesManager runesManager;
    private static final String TRACE_TAG = "RUNES_TRACE";

    /**
     * Registers a new listener on each call, so repeated init calls add more listeners; only
     * onActivityResumed does anything, logging the activity name.
     */
    private void initLifeListener(Application application) {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {
                Log.d("lanlabex","MiniRunesManager.onActivityResumed:"+activity.getLocalClassName());
            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
    }

    /**
     * 返回 MiniRunesManager 的唯一实例
     */
    public static MiniRunesManager getInstance() {

        // Allocation happens inside the class lock, but the null check runs before taking it.
        if (runesManager == null) {
            synchronized (MiniRunesManager.class) {
                runesManager = new MiniRunesManager();
            }
        }
        return runesManager;
    }

    //----------------------------------------------------------------
    /**
     * 通过 Tool.loadRunes 加载 so 文件，结果通过 mHandler 回调
     *
     * @param activity 当前的活动实例
     */
    private void copySoFile(Activity activity) {
        // Delegates to Tool.loadRunes; the outcome arrives later as a message on mHandler rather
        // than as a return value.
        Tool.loadRunes(activity, mHandler);
    }

    /**
     * 获取目标路径
     *
     * @param activity            当前活动实例
     * @param destinationFileName 目标文件名称
     * @return 目标路径 根据参数 activity 获取应用程序的私有文件夹路径，并在该路径下创建一个新的文件夹或获取已有的文件夹，
     * 然后返回文件夹路径加上 "/librunes.so" 文件名
     */
    private static String getDestinationPath(Activity activity, String destinationFileName) {
        // Builds filesDir/<name> and creates it as a directory if missing, ignoring the mkdirs
        // result. For name "lib" the result is ".../files/lib/librunes.so".
        File file = new File(activity.getFilesDir().getPath() + "/" + destinationFileName);
        if (!file.exists()) {
            file.mkdirs();
        }

        return file.getPath() + "/librunes.so";
    }

    /**
     * h5 的webviewChromeClient
     */
    private static class MyH5WebViewChromeClient extends WebChromeClient {
        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            // Logs level, text, source and line of each page console message; returning super
            // keeps WebChromeClient's default handling.
            Log.i("Console", "[" + consoleMessage.messageLevel() + "] " +
                    consoleMessage.message() + "(" + consoleMessage.sourceId() +
                    ":" + consoleMessage.lineNumber() + ")");
            return super.onConsoleMessage(consoleMessage);
        }
    }

    /**
     * 初始化方法，保存加速配置字符串。
     * 根据paramsMap中的参数进行初始化操作，包括保存加速配置、获取数据等。
     *
     * @param paramsMap 参数的Map对象
     * @param context   Activity实例，上下文
     */
    public void init(HashMap<String, String> paramsMap, Activity context, InitRunesManagerCallback managerCallback) {

        // Logs only presence flags, never the config or token values.
        Log.i(TRACE_TAG, "MiniRunesManager.init enter context=" + (context != null)
                + ", paramsMap=" + (paramsMap != null)
                + ", hasSpeedConfig=" + (paramsMap != null && paramsMap.containsKey("speedConfig")));
        NativeCrashTrace.mark(context, "MiniRunesManager.init.enter",
                "hasSpeedConfig=" + (paramsMap != null && paramsMap.containsKey("speedConfig")));
        //计算状态栏高度并保存到 BarUtils 类中
        setStatusBarHeight(context);
        //将当前的context对象赋值给mContext
        mContext = context;
        this.managerCallback = managerCallback;
        //加速配置字符串置空
        speedConfig = null;
        //token置空
        this.token = "";
        //从字符串 "" 中获取字节数据，并将其赋值给bytes变量。
        bytes = "".getBytes();

        // The native load is skipped for one specific package name and when the package name is
        // empty; otherwise its result comes back asynchronously through mHandler.
        String pkgName = context.getPackageName();
        if (!TextUtils.isEmpty(pkgName) && !pkgName.equals("com.fknsgzf.jg")) {
            Tool.loadRunes(context, mHandler);
        }

        initLifeListener(mContext.getApplication());
        // map is replaced before validation, so an aborted init still leaves the new parameters in
        // the static field.
        map = paramsMap;
        //校验传入的加速配置项
        if (paramsMap.containsKey("speedConfig")) {
            String speed = paramsMap.get("speedConfig");
            if (TextUtils.isEmpty(speed)) {
                Log.e("MiniRunesManager", "init aborted: speedConfig is empty");
                Log.w(TRACE_TAG, "MiniRunesManager.init abort: speedConfig is empty");
                NativeCrashTrace.mark(context, "MiniRunesManager.init.abort", "speedConfig empty");
                managerCallback.onFailed(RunesStatusCode.INITERROR);
                return;
            }
            try {
                JSONObject speedObj = new JSONObject(speed);
                String packages = speedObj.optString("packages");
                Log.i(TRACE_TAG, "MiniRunesManager.init parsed speedConfig packagesEmpty=" + TextUtils.isEmpty(packages));
                if (TextUtils.isEmpty(packages)) {
                    Log.w(TRACE_TAG, "MiniRunesManager.init abort: packages is empty");
                    NativeCrashTrace.mark(context, "MiniRunesManager.init.abort", "packages empty");
                    // A missing packages value is reported as status 7 rather than INITERROR.
                    managerCallback.onFailed(RunesStatusCode.getStatus(7));
                    return;
                }
            } catch (JSONException e) {
                Log.e("MiniRunesManager", "init aborted: speedConfig parse failed", e);
                Log.e(TRACE_TAG, "MiniRunesManager.init abort: speedConfig parse failed", e);
                NativeCrashTrace.mark(context, "MiniRunesManager.init.abort", "speedConfig parse failed");
                managerCallback.onFailed(RunesStatusCode.INITERROR);
                return;
            }
        }
        // theme overrides Constants.theme only when non-empty; otherwise the existing value stays.
        if (paramsMap.containsKey("theme")) {
            String theme = paramsMap.get("theme");
            if (!TextUtils.isEmpty(theme)) {
                Constants.theme = theme;
            }
        }

        //在init中初始化浮球
        MiniRunesFloatBallManager.getInstance().init(mContext, map);
        //读取保存的浮球显示状态
        show_hide = PreferencesUtil.getString(mContext, "alpha_runes_speed_show", "");
        // The rate value goes through Integer.parseInt, so a non-numeric value such as "1.5"
        // throws NumberFormatException out of init; "2" is stored as 2.
        if (paramsMap.containsKey("rate")) {
            PreferencesUtil.saveInt(mContext, "alpha_runes_number", Integer.parseInt(paramsMap.get("rate")));
        }
        //获取 alpha_runes_speed_float_ball_show 对应的字符串值。如果该值不存在，则返回空字符串。
        alphaRunesSpeedShow = PreferencesUtil.getString(mContext, "alpha_runes_speed_float_ball_show", "");
        // paramsMap 中是否包含名为 "speedConfig" 的键。
        if (paramsMap.containsKey("speedConfig")) {
            // Second pass: token must be present in speedConfig. initTool then runs at once on
            // this thread with that token; its return code is not checked here.
            speedConfig = paramsMap.get("speedConfig");
            try {
                JSONObject obj = new JSONObject(speedConfig);
                this.token = obj.optString("token");
                if (TextUtils.isEmpty(this.token)) {
                    Log.e("MiniRunesManager", "init aborted: token is empty in speedConfig");
                    Log.w(TRACE_TAG, "MiniRunesManager.init abort: token is empty in speedConfig");
                    NativeCrashTrace.mark(context, "MiniRunesManager.init.abort", "token empty");
                    managerCallback.onFailed(RunesStatusCode.INITERROR);
                    return;
                }
                Log.i(TRACE_TAG, "MiniRunesManager.init token ready tokenLength=" + this.token.length());
                NativeCrashTrace.mark(context, "MiniRunesManager.init.tokenReady", "tokenLength=" + this.token.length());
                initTool("init.speedConfig");
            } catch (Exception e) {
                Log.e("MiniRunesManager", "init aborted: parse speedConfig failed before Tool.init", e);
                Log.e(TRACE_TAG, "MiniRunesManager.init abort: parse speedConfig failed before Tool.init", e);
                NativeCrashTrace.mark(context, "MiniRunesManager.init.abort", "parse before Tool.init failed");
                managerCallback.onFailed(RunesStatusCode.INITERROR);
                return;
            }
        } else {
            // Without speedConfig, the token saved by an earlier initData is used; it is empty on
            // a first run.
            String cachedToken = PreferencesUtil.getString(mContext, "alpha_runes_token", "");
            this.token = cachedToken;
            Log.i(TRACE_TAG, "MiniRunesManager.init use cached token tokenLength=" + (TextUtils.isEmpty(cachedToken) ? 0 : cachedToken.length()));
            NativeCrashTrace.mark(mContext, "MiniRunesManager.init.cachedToken", "tokenLength=" + (TextUtils.isEmpty(cachedToken) ? 0 : cachedToken.length()));
        }
        // initWebview itself calls initTool again for a non-empty token, so on the speedConfig
        // path Tool.init runs a second time.
        if (this.token != null) {
            if (!TextUtils.isEmpty(this.token)) {
                Log.i(TRACE_TAG, "MiniRunesManager.init call initWebview");
                NativeCrashTrace.mark(mContext, "MiniRunesManager.init.beforeInitWebview", "tokenLength=" + this.token.length());
                initWebview();
            }
        }
        // token 不为空且不需要更新
        if (!this.token.isEmpty() && !isNeedUpdate) {
            Log.i(TRACE_TAG, "MiniRunesManager.init enter ready branch tokenLength=" + this.token.length());
            Log.e("RunesManager.init", "开始复制so文件");
            PreferencesUtil.saveBoolean(mContext, "alpha_runes_tool_type", true);
            PreferencesUtil.saveBoolean(mContext, "alpha_runes_speed_type", false);
            bytes = Base64Util.decode(this.token);

            if (map.containsKey("floatBall")) {
                if (map.get("floatBall").equals("1")) {
                    if (alphaRunesSpeedShow.equals("show")) showFloatBall(mContext);
                }
            } else {
                if (alphaRunesSpeedShow.equals("show")) {
                    showFloatBall(mContext);
                }
            }
            String string = PreferencesUtil.getString(mContext, "alpha_aes_str", "");

            // A fresh speedConfig wins over the cached decrypted config in alpha_aes_str. If both
            // are empty, engineCode keeps its value (0 on a fresh instance), and runSpeed then
            // does nothing.
            if (!TextUtils.isEmpty(speedConfig)) {
                getSpeedConfig(speedConfig);
            } else if (!TextUtils.isEmpty(string)) {
                getSpeedConfig(string);
            }
            managerCallback.onSuccess();
        } else {
            Log.i(TRACE_TAG, "MiniRunesManager.init enter initData branch tokenEmpty=" + this.token.isEmpty() + ", isNeedUpdate=" + isNeedUpdate);
            //异步线程调用加速接口
            Log.e("RunesManager.init", "RunesManager.init5");
            //如果支持加速配置的话
            if (paramsMap.containsKey("speedConfig")) {
                String device = paramsMap.get("speedConfig");
                if (!TextUtils.isEmpty(device)) {
                    initData(device);
                }
            } else {
                // Posts paramsMap as JSON to the init endpoint on a background thread. Success
                // hands the response to initData on the request callback, and failure persists "2"
                // so later inits hide the ball, and hides it now.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject jsonObject = new JSONObject(paramsMap);
                        RequestUtil.postJsonData("https://api.speed.example/speed/init", String.valueOf(jsonObject), mContext, new RunesManagerGetTokenCallback() {
                            @Override
                            public void onSuccess(Object result) {
                                Log.e("RunesManager.init", "firstInitSuccess");
                                initData(result);
                            }

                            @Override
                            public void onFailed(String error) {
                                //数据获取失败的处理方法
                                Log.e("RunesManager.init", "firstInitFailed");
                                PreferencesUtil.saveString(mContext, "alpha_runes_speed_show", "2");
                                hideFloatBall();
                            }
                        }, 1);
                    }
                }).start();
            }
        }
    }

    /**
     * 调用 Tool.init 初始化加速工具，context 为空或 token 为空时跳过并返回 INITERROR 状态码
     *
     * @param source 调用来源，用于日志追踪
     * @return Tool.init 返回的状态码
     */
    private int initTool(String source) {
        // Both guards return the INITERROR code without calling Tool, so callers comparing against
        // AVAILABLE see a failure.
        if (mContext == null) {
            Log.e("MiniRunesManager", "Tool.init skipped(" + source + "): context is null");
            Log.w(TRACE_TAG, "MiniRunesManager.initTool skip source=" + source + ": context is null");
            NativeCrashTrace.mark(null, "MiniRunesManager.initTool.skip", "source=" + source + ",context null");
            return RunesStatusCode.INITERROR.getCode();
        }
        if (TextUtils.isEmpty(token)) {
            Log.e("MiniRunesManager", "Tool.init skipped(" + source + "): token is empty");
            Log.w(TRACE_TAG, "MiniRunesManager.initTool skip source=" + source + ": token is empty");
            NativeCrashTrace.mark(mContext, "MiniRunesManager.initTool.skip", "source=" + source + ",token empty");
            return RunesStatusCode.INITERROR.getCode();
        }
        Log.d("MiniRunesManager", "Tool.init from " + source + ", tokenLength=" + token.length());
        Log.i(TRACE_TAG, "MiniRunesManager.initTool invoke source=" + source + ", tokenLength=" + token.length());
        NativeCrashTrace.mark(mContext, "MiniRunesManager.initTool.begin",
                "source=" + source + ",tokenLength=" + token.length());
        // Runs synchronously on the caller's thread; the returned code is traced and passed back
        // unchanged.
        int init = Tool.init(mContext, token);
        NativeCrashTrace.mark(mContext, "MiniRunesManager.initTool.return", "source=" + source + ",code=" + init);
        return init;
    }

    /**
     *  未初始化时初始化加速工具，结果通过 runesInitCallback 回调
     */
    public void initTools(RunesInitCallback runesInitCallback) {
        // The callback is stored before initTool so that mHandler can report to it. When
        // isInitRunes is already true, this call does not invoke the callback.
        this.runesInitCallback = runesInitCallback;
        if (!isInitRunes) initTool("initTools");
    }

    /**
     * 初始化webview
     */
    public void initWebView(Activity context) {
        // Same steps as initWebview, but the given activity replaces mContext first.
        mContext = context;

        // findWebView searches the activity for a WebView; when none is found, no settings or
        // client are applied.
        webView = FindViewByType.findWebView(mContext);
        // WebView.getWebViewClient exists only from API 26. Below that, hostClient keeps its
        // previous value (null at first), and events are then not forwarded.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (webView != null) {
                hostClient = webView.getWebViewClient();
            }
        }
        if (webView == null) {
            Log.e("webview", "webview为空");
            NativeCrashTrace.mark(mContext, "MiniRunesManager.initWebView.empty", "");
            return;
        }
        if (!TextUtils.isEmpty(token)) {
            initTool("initWebView");
        }

        // Settings and the client are applied on the UI thread, the thread WebView calls belong
        // on.
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                WebSettings webSetting = webView.getSettings();
                //启用JavaScript
                webSetting.setJavaScriptEnabled(true);
                //设置手势缩放开启
                webSetting.setSupportZoom(true);
                webSetting.setJavaScriptCanOpenWindowsAutomatically(true);

                webSetting.setAllowFileAccess(true);                              // 允许访问文件
                webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);      // 支持内容重新布局

                // 启用内置缩放控件
                webSetting.setBuiltInZoomControls(true);
                // 支持 viewport 宽度
                webSetting.setUseWideViewPort(true);
                // Set to false again later in this block, so multiple windows end up disabled.
                webSetting.setSupportMultipleWindows(true);         // 设置支持多窗口

                // 启用 DOM 存储
                webSetting.setDomStorageEnabled(true);

                // 启用定位
                webSetting.setGeolocationEnabled(true);                         // 启用地理定位

                webSetting.setPluginState(WebSettings.PluginState.ON_DEMAND);   // 设置可调用插件
                webSetting.setRenderPriority(WebSettings.RenderPriority.HIGH);   // 设置优先渲染

                webSetting.setJavaScriptCanOpenWindowsAutomatically(true);      // 设置JavaScript可打开窗口
                webSetting.setSupportMultipleWindows(false);                    // 禁用多窗口

                //允许无用户手势时自动播放媒体
                webSetting.setMediaPlaybackRequiresUserGesture(false);



                //noinspection deprecation
                CookieManager.getInstance().setAcceptCookie(true);
                CookieSyncManager.createInstance(mContext).startSync();

                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.setAcceptCookie(true);
                CookieSyncManager.createInstance(mContext).startSync();

                // Replaces the host's client; hostClient, captured above, keeps receiving
                // forwarded events.
                webView.setWebViewClient(new MyH5WebviewClient());
            }
        });

    }

    /**
     * Called from init and from initData. initData may run on the request thread, which is why the
     * settings block is posted to the UI thread.
     */
    public void initWebview() {
        webView = FindViewByType.findWebView(mContext);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (webView != null) {
                hostClient = webView.getWebViewClient();
            }
        }

        if (webView == null) {
            Log.e("webview", "webview为空");
            NativeCrashTrace.mark(mContext, "MiniRunesManager.initWebview.empty", "");
            return;
        }
        if (!TextUtils.isEmpty(token)) {
            // Tool.init is called again whenever a token is known, even if earlier calls have
            // already run.
            initTool("initWebview");
        }

        mContext.runOnUiThread(new Runnable() {
            //在UI线程上执行
            @Override
            public void run() {
                WebSettings webSetting = webView.getSettings();
                //启用JavaScript
                webSetting.setJavaScriptEnabled(true);
                webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
                webSetting.setAllowFileAccess(true);                              // 允许访问文件
                webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);      // 支持内容重新布局

                // 设置支持缩放及内置缩放控件
                webSetting.setSupportZoom(true);
                webSetting.setBuiltInZoomControls(true);
                // 支持 viewport 宽度
                webSetting.setUseWideViewPort(true);

                webSetting.setSupportMultipleWindows(true);         // 设置支持多窗口

                // 启用 DOM 存储
                webSetting.setDomStorageEnabled(true);

                // 启用定位
                webSetting.setGeolocationEnabled(true);                         // 启用地理定位

                webSetting.setPluginState(WebSettings.PluginState.ON_DEMAND);   // 设置可调用插件
                webSetting.setRenderPriority(WebSettings.RenderPriority.HIGH);   // 设置优先渲染

                webSetting.setJavaScriptCanOpenWindowsAutomatically(true);      // 设置JavaScript可打开窗口
                webSetting.setSupportMultipleWindows(false);

                webSetting.setMediaPlaybackRequiresUserGesture(false);



                //noinspection deprecation
                CookieManager.getInstance().setAcceptCookie(true);
                CookieSyncManager.createInstance(mContext).startSync();

                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.setAcceptCookie(true);
                CookieSyncManager.createInstance(mContext).startSync();

                webView.setWebViewClient(new MyH5WebviewClient());
            }
        });

    }

    /**
     * 拦截 H5 游戏的脚本请求，替换为加速脚本，其余事件转发给宿主的 WebViewClient
     */
    private class MyH5WebviewClient extends WebViewClient {
        /**
         * Directory of the last script this client replaced. Later requests under it go to the
         * host client instead of being replaced again.
         */
        private String hostUrl = "";

        @Override
        public void onPageFinished(WebView view, String url) {
            // Page start and finish are only forwarded to the host client; this client adds
            // nothing to them.
            if (hostClient != null) {
                hostClient.onPageFinished(webView, url);
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (hostClient != null) {
                hostClient.onPageStarted(webView, url, favicon);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // the host's client handling or blocking the link decides
            if (hostClient != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && hostClient.shouldOverrideUrlLoading(view, request)) {
                return true;
            }
            return super.shouldOverrideUrlLoading(view, request);
        }


        // ssl错误交给宿主处理
        @Override
        public void onReceivedSslError(WebView web, SslErrorHandler handler, SslError sslError) {
            // Whether to proceed or cancel is left entirely to the host client.
            if (hostClient != null) {
                hostClient.onReceivedSslError(web, handler, sslError);
            }
        }


        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            //H5对接支付宝
            if (request.getUrl().toString().contains("alipay")) {
                return super.shouldInterceptRequest(view, request);
            }
            // A URL containing ".json" also contains ".js", so JSON requests enter this branch too
            // and are routed to the host client below.
            if (request.getUrl().toString().contains(".js") || request.getUrl().toString().contains("loadsdk")) {
                String requestUrl = request.getUrl().toString();
                String disName = requestUrl.substring(0, requestUrl.lastIndexOf("/"));
                Log.e("jsName", "substring:" + disName);
                if (TextUtils.isEmpty(request.getUrl().toString())) {
                    if (hostClient != null) {
                        return hostClient.shouldInterceptRequest(view, request);
                    } else {
                        return super.shouldInterceptRequest(view, request);
                    }
                }
                //SDK 脚本不拦截
                if (request.getUrl().toString().contains("hgame-sdk") || request.getUrl().toString().contains("libQuickSDK_v2.js")) {
                    return super.shouldInterceptRequest(view, request);
                }
                // The emptiness check matters because contains("") is true, so an unset hostUrl
                // would otherwise send every script to the host client.
                if (request.getUrl().toString().contains(hostUrl) && !TextUtils.isEmpty(hostUrl)) {
                    //已替换过的脚本目录，让宿主自己执行拦截规则
                    if (hostClient != null) {
                        return hostClient.shouldInterceptRequest(view, request);
                    } else {
                        return super.shouldInterceptRequest(view, request);
                    }
                } else if (request.getUrl().toString().contains("huosdk.js") || request.getUrl().toString().contains(".json")
                        || request.getUrl().toString().contains("qzone") || request.getUrl().toString().contains("qq.com")
                        || request.getUrl().toString().contains("game.js")
                ) {
                    if (hostClient != null) {
                        return hostClient.shouldInterceptRequest(view, request);
                    } else {
                        return super.shouldInterceptRequest(view, request);
                    }
                } else {

                    // Any other script is replaced. For ".../game/main.js", hostUrl becomes
                    // ".../game", and the body comes from JsUtil for "all.js" based on this
                    // request.
                    int i = request.getUrl().toString().lastIndexOf("/");
                    hostUrl = request.getUrl().toString().substring(0, i);
                    String alljs = "all.js";
                    String html = JsUtil.getUrlData(request, alljs);
                    Log.e("jsName", "hostUrl:" + request.getUrl().toString());
                    // getBytes uses the platform default charset, which on Android is UTF-8 and
                    // matches the declared encoding.
                    return new WebResourceResponse("text/html", "utf-8", new ByteArrayInputStream(html.getBytes()));
                }

            } else {
                return super.shouldInterceptRequest(view, request);
            }
        }

        /**
         * Older string overload. A URL starting with "https" already matches the "http" test, so
         * web and ftp links load in the WebView.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.e("gamebox", "shouldOverrideUrlLoading:  " + url);

            if (url.startsWith("http") ||
                    url.startsWith("https") ||
                    url.startsWith("ftp")) {
                return false;
            }

            try {
                //非 http 链接交给系统应用打开
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                view.getContext().startActivity(intent);
                return true;
            } catch (ActivityNotFoundException e) {
                Log.e("unused", "open url fail=" + url);
                Toast.makeText(
                        view.getContext(),
                        "手机还没有安装支持打开此网页的应用！",
                        Toast.LENGTH_SHORT).show();
                // Returns true even when no app can handle the URL, so the WebView does not try to
                // load the unsupported scheme.
                return true;
            }
        }
    }

    /**
     * 重新进行TOOL初始化的方法，reInitTools 用于重新初始化加速工具，接受一个字符串类型的token参数和一个RunesInitCallback类型的回调函数。
     */
    public void reInitTools(String token, RunesInitCallback runesInitCallback) {
        // Starts the asynchronous native load, then calls initTool synchronously with the new
        // token. Results may reach both mHandler's registered callback and the callback passed
        // here.
        Tool.loadRunes(mContext, mHandler);
        this. token = token;
        int init = initTool("reInitTools");
        // Only AVAILABLE counts as success. Codes below 5 map to status messages, for example 3
        // gives getStatus(3).getMsg(), and 5 or above gives a generic error.
        if (init == RunesStatusCode.AVAILABLE.getCode()) {
            isInitRunes = true;
            runesInitCallback.onSuccess();
        } else {
            if (init < 5) {
                runesInitCallback.onFailed(RunesStatusCode.getStatus(init).getMsg());
            } else {
                runesInitCallback.onFailed("初始化发生未知错误");
            }
            // A failure persists "2", so the next init hides the float ball.
            PreferencesUtil.saveString(mContext, "alpha_runes_speed_show", "2");
            isInitRunes = false;
        }

    }

    /**
     * runesManager.setSpeed(Float speed) 手动设置游戏加速
     * Runes 手动设置游戏加速设置方法
     *
     * @param speed speed是参数是倍率，为0时按1处理
     */
    public void setSpeed(float speed) {
        // A speed of 0 is treated as 1 inside runSpeed.
        runSpeed(speed);
    }

    /**
     * 加载 so 文件，未初始化时初始化加速工具
     */
    public void triggerRunes() {
        // The native load is started each time; initTool is skipped once isInitRunes is true.
        Tool.loadRunes(mContext, mHandler);
        if (!isInitRunes) initTool("triggerRunes");
    }

    /**
     * Show Runes dialog box where the float ball is located
     *
     * @param activity Indicates the current activity
     */
    public void showRunesDialog(Activity activity) {
        // Every dialog variant receives the map from the latest init.
        MiniRunesFloatBallManager.getInstance().showDialog(activity, map);
    }

    public void showRunesDialog(Activity activity, RunesDismissCallback runesDismissCallback) {
        MiniRunesFloatBallManager.getInstance().showDialog(activity, map, runesDismissCallback);
    }

    public void showRunesDialog(Activity activity, DialogDismissListener dismissListener) {
        MiniRunesFloatBallManager.getInstance().showDialog(activity, map, dismissListener);
    }

    public void showRunesDialog(RunesStatusCallback callback) {
        // Shows the dialog on the stored activity with a dismiss listener that does nothing.
        MiniRunesFloatBallManager.getInstance().showDialog(mContext, map, new DialogDismissListener() {
            @Override
            public void dismiss() {
            }
        });
    }

    /**
     * 显示悬浮球
     *
     * @param activity 当前活动Activity
     */
    public void showFloatBall(Activity activity) {
        // Read before posting; a non-empty saved edge direction is passed as true to
        // showHideMiniBall.
        String edgeSaveDirection = PreferencesUtil.getString(activity, "alpha_runes_speed_auto_edge", "");
        // on the main thread: initData calls this from the request thread
        activity.runOnUiThread(() -> {
            MiniRunesFloatBallManager.getInstance().showFloatBall(activity, map);
            boolean edgeShow = !TextUtils.isEmpty(edgeSaveDirection);
            MiniRunesFloatBallManager.getInstance().showHideMiniBall(edgeShow, false);
        });
    }

    /**
     * 隐藏悬浮球
     */
    public void hideFloatBall() {
        // Does nothing before mContext is set; otherwise hides on the UI thread.
        if (mContext != null) mContext.runOnUiThread(() -> MiniRunesFloatBallManager.getInstance().hideFloatBall());
    }

    //----------------------------------------------------------------
    /**
     * 判断引擎类型和模式，调用不同的方法来实现游戏加速
     * @param speed 游戏速度
     */
    private void runSpeed(float speed) {
        // A speed of 0 becomes 1, so 0 behaves as the normal rate.
        if (0 == speed) speed = 1;
        Log.e("lanlabex", "runSpped:" + speed + " engineCode:" + engineCode + "mode: " +mode);
        // The first-run flag is cleared after the first call even when tips is empty, so tips can
        // never show later.
        if (PreferencesUtil.getBoolean(mContext, "alpha_first_runnes", true)) {
            if (!TextUtils.isEmpty(tips)) {
                mContext.runOnUiThread(() -> Toast.makeText(mContext, tips, Toast.LENGTH_SHORT).show());
            }
            PreferencesUtil.saveBoolean(mContext, "alpha_first_runnes", false);
        }
        // Routing: engine 4 with mode 2 uses the cocos2d-x bridge, and engine 4 with mode 3 calls
        // traceUpdate. Engines 6 or 7 get a truncated int (1.5 becomes 1), and any other non-zero
        // engine, such as 4 with mode 1, also calls traceUpdate.
        if (engineCode == 4 && mode == 2) {
            setCocos2dxjsSpeed(speed);
        } else if (engineCode == 4 && mode == 3) {
            Tool.traceUpdate(mContext, speed, "MiniRunesManager.runSpeed.mode3");
        } else if (engineCode == 6 || engineCode == 7) {
            JsUtil.speedAsset((int) speed);
        } else if (engineCode != 0) {
            Tool.traceUpdate(mContext, speed, "MiniRunesManager.runSpeed.default");
        }
    }


    //----------------------------------------------------------------
    private void saveUpdateTime() {
        // Stores the current time in milliseconds under the same key that config parsing fills
        // with tokenRefresh.
        long currentTimeMillis = System.currentTimeMillis();
        PreferencesUtil.saveString(mContext, "alpha_runes_update_time", currentTimeMillis + "");
    }

    /**
     * 解析json字符串，获取相关的数据，并将加速模型的相关配置保存到相应的变量和SharedPreferences中
     *
     * @param json json字符串
     */
    private void getSpeedConfig(String json) {
        try {
            // Overwrites token and the engine fields from the given config JSON; missing keys give
            // "" or 0 through optString and optInt.
            JSONObject obj = new JSONObject(json);
/**
 * 这段代码首先通过解析JSON字符串，获取了一些参数的值，并将其赋给了相应的变量。
 * 然后，它使用SharedPreferences将一些参数的值保存到预设文件中。
 */
            token = obj.optString("token");
            gameLib = obj.optString("gameLib");
            platform = obj.optString("engineName");
            //引擎代码
            engineCode = obj.optInt("engineCode");
            mode = obj.optInt("mode");
        // optDouble returns NaN when "ratio" is missing, and NaN is saved as the float.
        double optDouble = obj.optDouble("ratio");
        PreferencesUtil.saveFloat(mContext, "alpha_runes_ratio", (float) optDouble);
            String tokenRefresh = obj.optString("tokenRefresh");
        PreferencesUtil.saveString(mContext, "alpha_runes_update_time",tokenRefresh);
        tips = obj.optString("tips");
        // Icons are saved only as a non-empty array; otherwise any earlier alpha_icons value
        // stays.
        if (obj.has("icons")) {
            JSONArray optJSONArray = obj.optJSONArray("icons");
            if (optJSONArray.length() > 0){
                String iconsString = optJSONArray.toString();
                PreferencesUtil.saveString(mContext, "alpha_icons", iconsString);
            }
        }

    } catch (JSONException e) {
            // The toast is shown on the calling thread, which is the thread init runs on.
            Toast.makeText(mContext, "加速参数解析失败", Toast.LENGTH_SHORT).show();
    }

    }
    /**
     * Requests the plan list on a new thread. Code 0 decrypts "data", stores it as speedList and
     * calls onSuccess; any other code maps through getStatus. A network failure is only logged,
     * and a JSON error is rethrown on that background thread.
     */
    private void getSpeedModels(HashMap<String, String> paramsMap, InitRunesManagerCallback callback) {
        new Thread() {
            @Override
            public void run() {
                JSONObject jsonObject = new JSONObject(paramsMap);
                String url = "https://api.speed.example/speed/plan";
                RequestUtil.getSpeedModel(url, String.valueOf(jsonObject), mContext, new RunesManagerGetTokenCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        Log.e("RunesManager.SpeedModel", result.toString());
                        try {
                            JSONObject jsonObject = new JSONObject(result.toString());
                            int code = jsonObject.optInt("code");
                            if (code == 0) {
                                String data = jsonObject.optString("data");
                                String decrypt = AESUtils.decrypt(data);
                                Log.e("---mSM解密后的data数据--", decrypt);
                                PreferencesUtil.saveString(mContext, "speedList", decrypt);
                                JSONArray jsonArray = new JSONArray(decrypt);
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    Object item = jsonArray.get(i);
                                    Log.e("---m解密后的item数据--", item.toString());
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

    /**
     * 处理初始化数据，data 字段为 AES 加密的数据
     * @param device 加密状态的初始化数据
     */
    private void initData(Object device) {



        // device is either a speedConfig string or the init endpoint's response, both handled as
        // JSON text.
        try {
            JSONObject object = new JSONObject(device.toString());
            String data = "";
            String code = "";
            //从返回的数据中获取数据，先获取token，没有token时获取data和code
            if (object.has("token")) {
                this.token = object.getString("token");
            } else {
                data = object.optString("data");
                code = object.optString("code");
            }
            // code不为零并且token是空的话，就直接提示初始化出现问题了
            if (!code.equals("0") && TextUtils.isEmpty(this.token)) {
                PreferencesUtil.saveString(mContext, "alpha_runes_speed_show", "2");
                Log.e("RunesManager.init", "RunesManager.init9");
                //取出提示信息，在应用程序的主线程（UI 线程）上显示一个 Toast 消息。
                String message = object.optString("message");
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                    }
                });
            } else {
                // Without a token the decrypted data becomes the config object; with a token the
                // response itself is the config.
                String decrypt = AESUtils.decrypt(data);
                Log.e("---minit解密后的data数据--", "length=" + (decrypt == null ? 0 : decrypt.length()));
                if (TextUtils.isEmpty(this.token)) {
                    object = new JSONObject(decrypt);
                }
                // Saved as alpha_aes_str so a later init with a cached token can apply it through
                // getSpeedConfig.
                PreferencesUtil.saveString(mContext, "alpha_aes_str", object.toString());
                //解密后处理数据，并将token保存在本地
                this.token = object.optString("token");
                gameLib = object.optString("gameLib");
                platform = object.optString("engineName");
                engineCode = object.optInt("engineCode");
                mode = object.optInt("mode");
                String tokenRefresh = object.optString("tokenRefresh");
                PreferencesUtil.saveString(mContext, "alpha_runes_update_time",tokenRefresh);
                tips = object.optString("tips");
                if (object.has("icons"))   {
                    JSONArray optJSONArray = object.optJSONArray("icons");
                    if (optJSONArray.length() > 0){
                        String iconsString = optJSONArray.toString();
                        PreferencesUtil.saveString(mContext, "alpha_icons", iconsString);
                    }
                }
                //解析so文件的版本数据
                parseJson(gameLib);
                // Reads the static libBean that parseJson has just assigned.
                version = libBean.getVersion();
                Log.e("RunesManager.init", "RunesManager.init11");
                PreferencesUtil.saveInt(mContext,"alpha_runes_version",version);
                double rate =  object.optDouble("ratio");

                    PreferencesUtil.saveFloat(mContext,"alpha_runes_ratio",(float) rate);

                    // Only a non-empty token shows the float ball and persists the token as
                    // alpha_runes_token, which init reads when no speedConfig is passed.
                    if (!this.token.isEmpty()) {
                    //显示浮球
                    if (map.containsKey("floatBall")) {
                        if (map.get("floatBall").equals("1")) {
                            if (alphaRunesSpeedShow.equals("show")) showFloatBall(mContext);
                        }
                    } else {
                        if (alphaRunesSpeedShow.equals("show")) {
                            showFloatBall(mContext);
                        }
                    }

                    //根据show_hide判断是否显示浮球：为空时按map中的floatBall判断，
                    // 是1就显示浮球，是2就隐藏浮球
                    showHideFloatBall();
                    // 把token保存到alpha_runes_token中
                    PreferencesUtil.saveString(mContext, "alpha_runes_token", this.token);
                    // 解析token，转换成byte类型
                    bytes = Base64Util.decode(this.token);
                    PreferencesUtil.saveBoolean(mContext, "alpha_runes_speed_type", false);
                }
                // Runs whether or not a token was found here.
                initWebview();
            }

        }catch (JSONException e) {
            // Parse errors are only printed; no callback is notified and no state is reset.
            e.printStackTrace();
        }
    }



    /**
     * 解析 gameLib 字符串为 LibBean
     *
     */
    public static LibBean parseJson(String jsonStr) throws JSONException {
        // getInt, getString and getJSONArray throw on a missing key, so one bad entry fails the
        // whole parse and leaves libBean unchanged.
        JSONObject jsonObject = new JSONObject(jsonStr);
        int version = jsonObject.getInt("version");
        JSONArray listArray = jsonObject.getJSONArray("list");
        List<LibBean.ListBean> listBeans = new ArrayList<>();
        for (int i = 0; i < listArray.length(); i++) {
            JSONObject listObject = listArray.getJSONObject(i);
            String type = listObject.getString("cpu");
            String url = listObject.getString("link");
            int ver = listObject.getInt("version");
            LibBean.ListBean listBean = new LibBean.ListBean(type, url, ver);
            listBeans.add(listBean);
        }
        // The parsed result is also stored in the static libBean, which initData reads right after
        // this call.
        libBean = new LibBean(version, listBeans);
        return libBean;
    }

    private void showToast() {
        // Shown when the cocos2d-x classes or methods cannot be reached.
        mContext.runOnUiThread(() -> Toast.makeText(mContext, "该游戏选无法加速", Toast.LENGTH_SHORT).show());
    }

    private void setCocos2dxjsSpeed(float speed) {
        if (0 == speed) speed = 1;
        Log.e("RunesManager", "coscos2djs1" + speed);
        try {

            // Reflection reaches the cocos2d-x engine classes without a compile-time dependency;
            // if any is absent, the catch shows a toast instead.
            Class<?> cocos2dxActivityClass = Class.forName("org.cocos2dx.lib.Cocos2dxActivity");
            Class<?> cocos2dxHelperClass = Class.forName("org.cocos2dx.lib.Cocos2dxHelper");
            Class<?> jsJavaBridgeClass = Class.forName("org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge");
            Method cocos2dxHelperGetActivityMethod = cocos2dxHelperClass.getMethod("getActivity");
            Method runOnGLThreadMethod = cocos2dxActivityClass.getDeclaredMethod("runOnGLThread", Runnable.class);
            Method evalStringMethod = jsJavaBridgeClass.getDeclaredMethod("evalString", String.class);

            // getActivity is a static method, so it is invoked with a null receiver.
            Activity cocos2dxActivity = (Activity) cocos2dxHelperGetActivityMethod.invoke(null);
            runOnGLThreadMethod.setAccessible(true);
            evalStringMethod.setAccessible(true);
            final float finalSpeed = speed;
            // Posts traceUpdate onto the engine's GL thread through runOnGLThread, with the speed
            // captured as a final copy.
            runOnGLThreadMethod.invoke(cocos2dxActivity, (Runnable) () -> {
                Log.e("RunesManager", "coscos2djs2" + finalSpeed);
                Tool.traceUpdate(mContext, finalSpeed, "MiniRunesManager.setCocos2dxjsSpeed");
            });
        } catch (ClassNotFoundException | IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
            showToast();
        }

    }

    /**
     * 找到屏幕的顶层content view，用屏幕实际高度减去其高度得到status bar的高度。
     * Set status bar height 设置状态栏高度的方法
     *
     * @param activity 当前活动Activity
     */
    private static void setStatusBarHeight(Activity activity) {
        // Subtracts the content view's height from the full real display height; for example, 2400
        // real pixels and 2300 content pixels give 100.
        DisplayMetrics displayMetrics = new DisplayMetrics();
//获取设备的实际显示尺寸，存储在displayMetrics对象中，并取出heightPixels。
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);
        int heightPixels = displayMetrics.heightPixels;
        final View decorView = activity.findViewById(android.R.id.content);
//这段代码是为了获取状态栏高度。
        decorView.post(() -> BarUtils.statusBarHeight = heightPixels - decorView.getHeight());
    }

    //----------------------------------------------------------------
    /**
     * 初始化浮球显示隐藏
     */
    private static void showHideFloatBall() {
        // With nothing saved, the floatBall parameter decides: "1" or any other non-empty value
        // shows the ball, while "", "2", a missing key or a null map hides it. A saved value other
        // than "1" or "2" changes nothing.
        if (TextUtils.isEmpty(show_hide)) {
            //检查map中floatBall键是否存在并执行相应的操作。
            if (null != map) {
                if (map.containsKey("floatBall")) {
                    if (map.get("floatBall").isEmpty() || map.get("floatBall").equals("2")) {
                        MiniRunesManager.getInstance().hideFloatBall();
                    } else {
                        //显示浮球
                        MiniRunesManager.getInstance().showFloatBall(mContext);
                    }
                } else {
                    MiniRunesManager.getInstance().hideFloatBall();
                }
            } else {
                MiniRunesManager.getInstance().hideFloatBall();
            }

        } else {
            if (show_hide.equals("1")) {
                MiniRunesManager.getInstance().showFloatBall(mContext);
            } else if (show_hide.equals("2")) {

                MiniRunesManager.getInstance().hideFloatBall();
            }
        }
    }
}
