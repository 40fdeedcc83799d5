/*
 * Drives account login, logout and post-login work for the SDK through one lazily created
 * instance. login(Activity) may short-circuit for cloud-game tokens or an existing session;
 * otherwise it may request storage permission and then opens LoginActivity. Token, name/password
 * and visitor logins post through DataManager.requestHttp and finish in getAccount for the
 * matching bound account. getAccount merges the returned tokens into the cached "userInfo" entry
 * and calls notifyLoginSuccessed, which reports to the game, greets the user and may show an ad
 * dialog before the notice check. Shared state lives in static Constant flags, DataManager
 * entries, QGSdkUtils preferences and mActivity, which login, veGameLogin or slienceLogin must set
 * first.
 */
package com.valrevia.manager;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.valrevia.NutManager;
import com.valrevia.NutSdk;
import com.valrevia.QGConfig;
import com.valrevia.QGManager;
import com.valrevia.activity.GameSliderBarActivityV2;
import com.valrevia.activity.LoginActivity;
import com.valrevia.activity.TempActivty;
import com.valrevia.aidl.GetToken;
import com.valrevia.alpha.AlphaAsst;
import com.valrevia.callback.LoginCallback;
import com.valrevia.callback.QGCallBack;
import com.valrevia.constant.Constant;
import com.valrevia.entity.InitData;
import com.valrevia.entity.QGRoleInfo;
import com.valrevia.entity.QGUserExtraInfo;
import com.valrevia.entity.QGUserInfo;
import com.valrevia.entity.UserInfo;
import com.valrevia.floatwindow.FloatingView;
import com.valrevia.floatwindow.utils.SystemUtils;
import com.valrevia.fragment.auth.ScanFaceWebFragment;
import com.valrevia.net.HttpRequest;
import com.valrevia.net.QGParameter;
import com.valrevia.permissions.OnPermissionCallback;
import com.valrevia.permissions.PermissionInterceptor;
import com.valrevia.permissions.XXPermissions;
import com.valrevia.plugin.PluginManager;
import com.valrevia.plugin.PluginNode;
import com.valrevia.plugin.PluginStatus;
import com.valrevia.toast.Toaster;
import com.valrevia.utils.ActivitySignupBannerUtil;
import com.valrevia.utils.LegacyQuickGameSdkBridge;
import com.valrevia.utils.NativeCrashTrace;
import com.valrevia.utils.QGCrashHandler;
import com.valrevia.utils.QGSdkUtils;
import com.valrevia.utils.WriteTimeUtils;
import com.valrevia.view.AlertDialog;
import com.valrevia.view.ToastLoginSuccess;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Callers reach the object through getInstance. destroy clears the static reference, so the next
 * getInstance builds a fresh object whose fields are back at their defaults: mActivity null, no WX
 * API, no role info, isAutoLogin true and loginType "0".
 */
public class NutLoginManager {

    /**
     * Log tag used only for the logs that explain why AlphaAsst is or is not initialised after a
     * successful login.
     */
    private static final String RUNES_TRACE_TAG = "RUNES_TRACE";
    /**
     * Passed to QGSdkUtils.encryptAES and decryptAES for the password field of the saved account
     * list. Entries written under one value cannot be read back in saveAccountInfo if the value
     * changes.
     */
    private static final String ACCOUNT_AES_KEY = "AES_KEY_16_CHARS";
    /**
     * Set by setGameRoleInfo before its request is sent, and replaced by an object with
     * empty-string fields in cleanGameRoleInfo. getRoleInfo returns a new empty object while this
     * is still null.
     */
    private QGRoleInfo mRoleInfo;
    public GetToken getToken;
    /**
     * Public and static, so destroy and getInstance together decide which object every caller
     * shares.
     */
    public static NutLoginManager instance;
    private IWXAPI mWXApi;
    /**
     * Re-entry guard for requestPermission. It becomes true on the first request, and each
     * permission callback sets it back to false. While it is true, further calls return without
     * asking for permission and without opening LoginActivity.
     */
    private boolean isRequestPermission;
    /**
     * Set by login(Activity), veGameLogin and slienceLogin. Request callbacks, toasts, dialogs and
     * preference writes use it later, so it is null until one of those methods runs on this
     * instance.
     */
    public Activity mActivity = null;
    /**
     * Set to true after every successful login notification and to false on logout.
     */
    public boolean isAutoLogin = true;
    /**
     * Starts true. Only the initWXLogin overload that takes an explicit app id clears it.
     */
    public boolean isFromSDK = true;
    public boolean isFromLimited = false;
    public boolean isSilenceLogin = false;
    /**
     * Set to "0" after a token auto-login succeeds and to "1" after a name/password or visitor
     * login succeeds. getLoginType returns it.
     */
    public String loginType = "0";
    /**
     * The no-argument Handler constructor binds to the Looper of the thread that creates this
     * instance. The notice runnable is posted through it.
     */
    Handler handler = new Handler();
    /**
     * Cached value of the "dontShow" preference. The notice runnable overwrites it only when the
     * stored value is non-empty, so it stays "false" until the ad dialog's checkbox has written
     * the preference.
     */
    private String dontShow = "false";


    /**
     * Creates the instance on the first call and returns that same object until destroy sets the
     * reference back to null.
     */
    public static NutLoginManager getInstance() {
        if (instance == null) {
            instance = new NutLoginManager();
        }
        return instance;
    }

    /**
     * Builds the WX API once from the configured app id, registers it and hands it to
     * ThirdManager. While mWXApi is set, later calls do nothing, even when they pass a different
     * context.
     */
    public void initWXLogin(Context context) {


        if (mWXApi == null) {
            mWXApi = WXAPIFactory.createWXAPI(context, QGConfig.getWXAppId());
            mWXApi.registerApp(QGConfig.getWXAppId());
            ThirdManager.getInstance().setIWXAPI(mWXApi);
        }
    }

    /**
     * Always marks the instance as not driven by the SDK, even when an API object already exists.
     * Unlike the one-argument form, it uses the caller's id and does not pass the API to
     * ThirdManager.
     */
    public void initWXLogin(Context context, String wxId) {
        isFromSDK = false;
        if (mWXApi == null) {
            mWXApi = WXAPIFactory.createWXAPI(context, wxId);
            mWXApi.registerApp(wxId);
        }
    }

    public IWXAPI getIWXAPI() {
        return mWXApi;
    }


    /**
     * Forwards the reason straight to the game's login callback. NutSdk must already hold one,
     * because no null check is made here.
     */
    public void notifyLoginFiled(String reason) {

        NutSdk.getInstance().getLoginCallback().onFailed(reason);
    }

    /**
     * Builds the game-facing UserInfo from the cached "userInfo" entry and reports it. pageId 1
     * picks the welcome name from the auto-login bound account. Any other value, including the 2
     * passed by getAccount, also notifies the switch-account callback. The entry and its user data
     * must be present, because both are dereferenced without checks.
     */
    public void notifyLoginSuccessed(int pageId) {
        Constant.reLogin = false;
        // An empty bound-account list decides failure below. In that case the game gets the
        // "registration stopped" message, logined is reset, and none of the welcome, reminder or
        // notice steps run.
        final List<QGUserInfo.BindUsers> binds = ((QGUserInfo) DataManager.getInstance().getData("userInfo")).getUserdata().getBindUsers();
        //回调给游戏
        QGUserInfo qgUserInfo = (QGUserInfo) DataManager.getInstance().getData("userInfo");

        UserInfo userInfo = new UserInfo();
        userInfo.setAge(qgUserInfo.getuAge());
        userInfo.setUid(qgUserInfo.getUserdata().getUid());
        userInfo.setUserName(qgUserInfo.getUserdata().getUsername());
        userInfo.setLoginToken(qgUserInfo.getUserdata().getToken());
        // The real-name flag is true only when checkrealname is exactly 0. Any other value, such
        // as 1 or -1, reports false.
        userInfo.setRealName(qgUserInfo.getCheckrealname() == 0 ? true : false);
        // Without showStopAfter, the game hears of the success at once and the float is shown.
        // With it set, the report waits for the product status check for "login", and a failed
        // check reports onFailed to the game instead.
        if (!binds.isEmpty()) {
            if (! Constant.showStopAfter) {
                NutSdk.getInstance().getLoginCallback().onSuccess(userInfo);
                NutManager.showFloat(true);
            } else {
                NutManager.getProductStatus(mActivity, "login", new QGCallBack() {
                    @Override
                    public void onFailed(String message) {
                        Toaster.show("通知游戏登录失败");
                        NutSdk.getInstance().getLoginCallback().onFailed(message);
                    }

                    @Override
                    public void onSuccess() {
                        NutSdk.getInstance().getLoginCallback().onSuccess(userInfo);
                        // The float is shown when the hideFloatThisTime preference is empty or
                        // "0". A pending account switch or logout also forces it, and the logout
                        // flag is consumed here.
                        String hideFloatThisTimeValue = QGSdkUtils.getString(mActivity, "hideFloatThisTime");
                        if (!TextUtils.isEmpty(hideFloatThisTimeValue)) {
                            if (hideFloatThisTimeValue.equals("0")) {
                                NutManager.showFloat(true);
                            }
                        } else {
                            NutManager.showFloat(true);
                        }
                        if (Constant.switchAccount) {
                            NutManager.showFloat(true);
                        } else if (Constant.isLogout) {
                            NutManager.showFloat(true);
                            Constant.isLogout = false;
                        }
                    }
                });
            }
        } else {
            NutSdk.getInstance().getLoginCallback().onFailed("当前游戏已停止注册");
            Constant.logined = false;
            return;
        }

        // These steps run right after the report call. In the showStopAfter path the report is
        // made from the product status callback instead, so these steps do not wait for it.
        getRemand(mActivity);
        isAutoLogin = true;
        requestQGUserExtraInfo();

        String uin = NutManager.getRealUserName();

        // Shortens long fallback names. For example, "abcdefghijkl" (12 characters) becomes
        // "abcdefghij..". A name of exactly 11 characters is kept whole.
        if (uin.length() > 11) {
            uin = uin.substring(0, 10) + "..";
        }

        // The default comes from the last chosen nickname. For page 1 the loop does not break, so
        // if several bound accounts have autoLogin 1, the last one wins.
        String userName = QGSdkUtils.getString(mActivity, "lastChooseUserNickName");
        switch (pageId) {
            case 1:

                if (!binds.isEmpty()) {
                    for (QGUserInfo.BindUsers bindUsers : binds) {
                        if (bindUsers.getAutoLogin() == 1) {
                            userName = bindUsers.getNickName();
                        }
                    }
                }
                break;
            default:
                if (NutSdk.getInstance().getSwitchAccountCallback() != null) {
                    NutSdk.getInstance().getSwitchAccountCallback().onSuccess(userInfo);
                }
                break;
        }
        // Greets with the nickname when it is not the empty string, otherwise with the shortened
        // user name.
        if (!"".equals(userName)) {
            ToastLoginSuccess.makeText(mActivity, mActivity.getResources().getString(QGSdkUtils.getResId(mActivity, "R.string.qg_account_welcome")) + "," + userName, Toast.LENGTH_LONG).show();
        } else {
            ToastLoginSuccess.makeText(mActivity, mActivity.getResources().getString(QGSdkUtils.getResId(mActivity, "R.string.qg_account_welcome")) + "," + uin, Toast.LENGTH_LONG).show();
        }
        // Marks the user as logged in for other SDK parts, resets the auto-set checkbox preference
        // and allows the float to show again.
        Constant.smallUserLogin = true;
        Log.e("quickgame", "SwitchAccountFragment,Constant.smallUserLogin:" + Constant.smallUserLogin);
        QGSdkUtils.saveString(mActivity, "autoSetCheck", "uncheck");
        Constant.hideFloat = false;

        // Clears the guard that gotoLogin checks, so a later login(Activity) can open
        // LoginActivity again.
        LoginActivity.isShowing = false;

        // AlphaAsst is initialised only when the init data, its speed config and a non-empty token
        // all exist and the engine name is exactly "unity3d". Each rejected case logs its own
        // reason under the trace tag.
        InitData initData = (InitData) DataManager.getInstance().getData("initData");
        if (initData == null) {
            Log.w(RUNES_TRACE_TAG, "NutLoginManager.skip AlphaAsst: init data is null");
        } else if (initData.getSpeedConfig() == null) {
            Log.w(RUNES_TRACE_TAG, "NutLoginManager.skip AlphaAsst: speedConfig is null");
        } else if (TextUtils.isEmpty(initData.getSpeedConfig().getToken())) {
            Log.w(RUNES_TRACE_TAG, "NutLoginManager.skip AlphaAsst: token is empty");
        } else {
            String engineName = initData.getSpeedConfig().getEngineName();
            Log.e("lanlabex", "engineName: " + engineName);
            Log.i(RUNES_TRACE_TAG, "NutLoginManager.check AlphaAsst engineName=" + engineName + ", tokenLength=" + initData.getSpeedConfig().getToken().length());
            if (!TextUtils.isEmpty(engineName) && engineName.equals("unity3d")) {
                Log.e("lanlabex", "initOther: 初始化alphaspeed");
                Log.i(RUNES_TRACE_TAG, "NutLoginManager.call AlphaAsst.init");
                AlphaAsst.getInstance().init(mActivity, initData.getSpeedConfig());
                QGCrashHandler.setSDKStage("AlphaAsst初始化完成-unity3d");
            } else {
                Log.w(RUNES_TRACE_TAG, "NutLoginManager.skip AlphaAsst: engineName invalid -> " + engineName);
            }
        }

        // When ads are supported and the user has not ticked the "dontShow" box, the notice
        // runnable is posted only after the dialog's close button runs onSuccess. Otherwise it is
        // posted at once. The dialog's onFailed does nothing.
        if (QGConfig.isSupportAD() && !"true".equals(QGSdkUtils.getString(mActivity, "dontShow"))) {
            showAdDialog(new QGCallBack() {
                @Override
                public void onSuccess() {
                    handler.post(runnable);
                }

                @Override
                public void onFailed(String message) {
                }
            });
        } else {
            handler.post(runnable);
        }

        // The switch flag is consumed here, after the float and switch-account callback decisions
        // above have read it.
        Constant.switchAccount = false;


        // 判断红包配置是否开启,红包配置不为1的时候显示
        if (initData != null && !initData.getProductconfig().getRpDialogSwitch().equals("1")) {
            QGSdkUtils.showRedPack(mActivity);
        }
        // Same rule as the red-pack dialog check just above, applied to the marquee: it is shown
        // unless the scroll switch is "1", and skipped when there is no init data.
        if (initData != null && !initData.getProductconfig().getRpScrollSwitch().equals("1")) {
            QGSdkUtils.showMarQ(mActivity);
        }
    }


    /**
     * Reads the session id from the cached "userInfo" entry, so it must run before that entry is
     * cleared. logout calls it before DataManager.clear. The response is ignored and a failure is
     * only logged.
     */
    public void postSessionId() {
        String sessionId = ((QGUserInfo) DataManager.getInstance().getData("userInfo")).getUserdata().getSiId();
        String uid = NutManager.getUID();
        String formBody = new QGParameter(mActivity)
                .addParameter("sessionId", sessionId)
                .addParameter("uid", uid).create();
        HttpRequest<String> mInitRequest = new HttpRequest<String>() {
            @Override
            public void onSuccess(String t) {
            }

            @Override
            public void onFailed(int errorCode, String error) {
                Log.e("quickgame", error);
            }
        };
        mInitRequest.addParameter(formBody)
                .post()
                .setUrl(Constant.HOST + "/v1/auth/logout");
        DataManager.getInstance().requestHttp(mInitRequest);
    }

    /**
     * Same logout report as the overload above, but with a session id supplied by the caller, so
     * it does not depend on the cached user entry.
     */
    public void postSessionId(String sessionId) {
        String uid = NutManager.getUID();
        Log.e("logout", "uid" + uid);
        String formBody = new QGParameter(mActivity)
                .addParameter("sessionId", sessionId)
                .addParameter("uid", uid).create();
        HttpRequest<String> mInitRequest = new HttpRequest<String>() {
            @Override
            public void onSuccess(String t) {
            }

            @Override
            public void onFailed(int errorCode, String error) {
                Log.e("quickgame", error);
            }
        };
        mInitRequest.addParameter(formBody)
                .post()
                .setUrl(Constant.HOST + "/v1/auth/logout");
        DataManager.getInstance().requestHttp(mInitRequest);
    }

    /**
     * Posts the saved auth token to the auto-login endpoint and passes the "userInfo" key to
     * requestHttp. getAccount later reads and updates the entry under that key. The tag argument
     * is not read here.
     */
    private void autoLoginByToken(String token, String tag) {
        String formBody = new QGParameter(mActivity)
                .addParameter("authToken", token)
                .create();
        HttpRequest<QGUserInfo> mInitRequest = new HttpRequest<QGUserInfo>() {
            @Override
            public void onSuccess(QGUserInfo t) {
                try {
                    NutLoginManager.getInstance().loginType = "0";
                    final List<QGUserInfo.BindUsers> binds = t.getUserdata().getBindUsers();
                    // Only a bound account whose uid equals the saved lastChooseUid continues. Its
                    // nickname is stored and getAccount is called with its own token. With no
                    // match, no callback reaches the game, and any exception here is only printed.
                    String choosed = QGSdkUtils.getString(mActivity, "lastChooseUid");
                    for (QGUserInfo.BindUsers bindUsers : binds) {
                        if (bindUsers.getUid().equals(choosed)) {
                            QGSdkUtils.saveString(mActivity, "lastChooseUserNickName", bindUsers.getNickName());
                            getAccount(bindUsers.getAuthToken());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailed(int errorCode, String error) {
                notifyLoginFiled(error);
            }
        };
        mInitRequest.addParameter(formBody)
                .post()
                .setUrl(Constant.HOST + "/v1/user/autoLogin");
        DataManager.getInstance().requestHttp(mInitRequest, "userInfo");
    }

    /**
     * Does nothing for a missing or finishing activity, or while a LoginActivity is already
     * flagged as showing.
     */
    private void gotoLogin(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (LoginActivity.isShowing) {
            return;
        }
        // Sets the flag before starting the activity, so a second call made before LoginActivity
        // appears is ignored. notifyLoginSuccessed clears it again.
        LoginActivity.isShowing = true;
        Intent intent = new Intent();
        intent.setClass(activity, LoginActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("from", "login_manager");
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }


    public void login(Activity activity) {
        // In a cloud-game session, the stored authToken and lastChooseUid are used directly. This
        // path skips every other check below, including the init-data check and the permission
        // flow.
        if (Constant.veMessageIsInit) {
            veGameLogin(activity, QGSdkUtils.getString(activity, "authToken"), QGSdkUtils.getString(activity, "lastChooseUid"));
            return;
        }
        QGCallBack switchAccountCallback = QGManager.getSwitchAccountCallback();
        Object legacySwitchAccount = LegacyQuickGameSdkBridge.getSwitchAccountCallback();
        // When neither QGManager nor the legacy bridge holds a switch-account callback, a pending
        // switch makes this return silently. An existing login replays the cached user to the
        // game's callback without any network request.
        if (switchAccountCallback == null && legacySwitchAccount == null && Constant.switchAccount) {
            return;
        }
        if (switchAccountCallback == null && legacySwitchAccount == null && Constant.logined) {
            if (NutSdk.getInstance().getLoginCallback() != null) {
                QGUserInfo info = (QGUserInfo) DataManager.getInstance().getData("userInfo");
                UserInfo userInfo = new UserInfo();
                userInfo.setAge(info.getuAge());
                userInfo.setUid(info.getUserdata().getUid());
                userInfo.setUserName(info.getUserdata().getUsername());
                userInfo.setLoginToken(info.getUserdata().getToken());
                userInfo.setRealName(info.getCheckrealname() == 0 ? true : false);
                NutSdk.getInstance().getLoginCallback().onSuccess(userInfo);
            }
            return;
        }
        // Attaches the floating view when it is detached. The class-name check reads
        // NutManager.getActivity(), not the activity passed in, and skips the two listed main
        // activities.
        if (FloatingView.get(activity).isDetached()) {
            if (!NutManager.getActivity().getLocalClassName().equals("com.joypiegame.rxjh.MainActivity") && !NutManager.getActivity().getLocalClassName().equals("com.joypiegame.rxjh.MainRXJHActivity")) {
                FloatingView.get(activity).attach(activity);
            }
        }
        // mActivity is replaced only past the shortcuts above. Their early returns leave the
        // previous activity in place for later callbacks.
        mActivity = activity;
        Constant.isNoticeShowed = false;
        WriteTimeUtils.getInstance().stopWriteTime();
        // Without init data, a localized "not initialised" toast is shown and the same text goes
        // to the game as a failure.
        if (DataManager.getInstance().getData("initData") == null) {
            NativeCrashTrace.mark(
                    activity,
                    "NutLoginManager.login.notInitialized",
                    "initData=null"
            );
            int resId = activity.getResources().getIdentifier("toast_text_not_init", "string", activity.getPackageName());
            QGSdkUtils.showToast(activity, activity.getString(resId));
            notifyLoginFiled(mActivity.getString(mActivity.getResources().getIdentifier("toast_text_not_init", "string", mActivity.getPackageName())));
            return;
        }
        if (QGConfig.isSupportWXLogin()) {
            NutLoginManager.getInstance().initWXLogin(activity);
        }
        //申请权限
        String doNotAskAgain = QGSdkUtils.getString(activity, "doNotAskAgain");
        String showPrivace = QGSdkUtils.getString(activity, "showPrivace");
        // The permission flow runs only while doNotAskAgain is empty and showPrivace is not "2". A
        // denial stores doNotAskAgain as "1", so every later login goes straight to gotoLogin.
        if (TextUtils.isEmpty(doNotAskAgain) && !"2".equals(showPrivace)) {
            requestPermission(activity);
        } else {
            gotoLogin(activity);
        }
    }

    /**
     * Stores the uid and token so that login(Activity) and switchAccount can reuse them while
     * veMessageIsInit is set, then logs in with the token.
     */
    public void veGameLogin(Activity activity, String authToken, String uid) {
        mActivity = activity;
        QGSdkUtils.saveString(activity, "lastChooseUid", uid);
        QGSdkUtils.saveString(activity, "authToken", authToken);
        autoLoginByToken(authToken, "vegame");
    }

    /**
     * 申请权限
     **/
    private void requestPermission(Activity activity) {
        //仅共享账号的游戏不申请权限
        if (QGSdkUtils.isSharedPreferencesOnlyAccountGame(activity)) {
            gotoLogin(activity);
            return;
        }
        // A second call made while a request is still pending returns here without opening
        // LoginActivity. The first request's callback opens it instead.
        if (!isRequestPermission) {
            isRequestPermission = true;
        } else {
            return;
        }
        String appName = QGSdkUtils.getAppName(activity);
        // If the package lookup fails, this stays 0, and neither version condition below can hold,
        // so the legacy read/write storage request is used.
        int targetSdkVersion = 0;
        try {
            final PackageInfo info = activity.getPackageManager()
                    .getPackageInfo(activity.getPackageName(), 0);
            // The value picks the branch below. For example, a device above API 29 with target 30
            // or higher asks for MANAGE_EXTERNAL_STORAGE. A device at API 29 or lower with target
            // 33 asks for the three media permissions. A device above API 29 with target 29 falls
            // to the legacy read/write pair.
            targetSdkVersion = info.applicationInfo.targetSdkVersion;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // android版本大于android 10 且targetSdkVersion>=30
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q && targetSdkVersion >= 30) {
            //只动态申请manager
            XXPermissions.with(activity).permission("android.permission.MANAGE_EXTERNAL_STORAGE")
                    .interceptor(new PermissionInterceptor("“" + appName + "”" + "正在向您获取“文件访问权限”，同意后，将用于储存/读取用户账号信息，保障账号的存储和自动登录。"))
                    .request(new OnPermissionCallback() {
                        // Grant and denial both clear the re-entry guard and continue to
                        // gotoLogin, so the login screen opens either way. Only denial adds a
                        // toast and the doNotAskAgain preference.
                        @Override
                        public void onGranted(List<String> permissions, boolean all) {
                            isRequestPermission = false;
                            gotoLogin(activity);
                        }

                        @Override
                        public void onDenied(List<String> permissions, boolean never) {
                            isRequestPermission = false;
                            Toaster.showShort("未获取到存储权限，某些功能可能无法使用");
                            QGSdkUtils.saveString(activity, "doNotAskAgain", "1");
                            gotoLogin(activity);
                        }
                    });

        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q && targetSdkVersion >= 33) {
            //targetSdkVersion >= 33
            XXPermissions.with(activity).permission("android.permission.READ_MEDIA_IMAGES")
                    .permission("android.permission.READ_MEDIA_VIDEO")
                    .permission("android.permission.READ_MEDIA_AUDIO")
                    .interceptor(new PermissionInterceptor("“" + appName + "”" + "正在向您获取“存储”，同意后，将用于储存/读取用户账号信息，保障账号的存储和自动登录。"))
                    .request(new OnPermissionCallback() {
                        @Override
                        public void onGranted(List<String> permissions, boolean all) {
                            isRequestPermission = false;
                            gotoLogin(activity);
                        }

                        @Override
                        public void onDenied(List<String> permissions, boolean never) {
                            isRequestPermission = false;
                            Toaster.showShort("未获取到存储权限，某些功能可能无法使用");
                            QGSdkUtils.saveString(activity, "doNotAskAgain", "1");
                            gotoLogin(activity);
                        }
                    });

        } else {
            // Shares the same callback rules as the two branches above. The pre-request
            // explanation shown to the user names the storage permission.
            XXPermissions.with(activity).permission("android.permission.READ_EXTERNAL_STORAGE").permission("android.permission.WRITE_EXTERNAL_STORAGE")
                    .interceptor(new PermissionInterceptor("“" + appName + "”" + "正在向您获取“存储”权限，同意后，将用于储存/读取用户账号信息，保障账号的存储和自动登录。"))
                    .request(new OnPermissionCallback() {
                        @Override
                        public void onGranted(List<String> permissions, boolean all) {
                            isRequestPermission = false;

                            gotoLogin(activity);
                        }

                        @Override
                        public void onDenied(List<String> permissions, boolean never) {
                            isRequestPermission = false;
                            Toaster.showShort("未获取到存储权限，某些功能可能无法使用");
                            QGSdkUtils.saveString(activity, "doNotAskAgain", "1");
                            gotoLogin(activity);
                        }
                    });
        }
    }

    /**
     * Drops only the static reference. The next getInstance creates a new object, while the static
     * ad dialog and any Constant flags keep their state.
     */
    public void destroy() {
        instance = null;
    }

    /**
     * Posts the name and password to the name login endpoint, keyed "userInfo". On success
     * loginType becomes "1", and getAccount runs for the bound account matching lastChooseUid. A
     * failure goes to the game through notifyLoginFiled.
     */
    private void login(final String account, final String password) {
        String formBody = new QGParameter(mActivity)
                .addParameter("username", account)
                .addParameter("password", password)
                .create();
        HttpRequest<QGUserInfo> mInitRequest = new HttpRequest<QGUserInfo>() {
            @Override
            public void onSuccess(QGUserInfo t) {
                NutLoginManager.getInstance().loginType = "1";
                final List<QGUserInfo.BindUsers> binds = t.getUserdata().getBindUsers();
                String choosed = QGSdkUtils.getString(mActivity, "lastChooseUid");

                for (QGUserInfo.BindUsers bindUsers : binds) {
                    if (bindUsers.getUid().equals(choosed)) {
                        getAccount(bindUsers.getAuthToken());
                    }
                }
            }
            @Override
            public void onFailed(int errorCode, String error) {
                notifyLoginFiled(error);
            }
        };
        mInitRequest.addParameter(formBody)
                .post()
                .setUrl(Constant.HOST + "/v1/user/loginByName");
        DataManager.getInstance().requestHttp(mInitRequest, "userInfo");
    }

    /**
     * 根据token获取用户信息
     */
    public void getAccount(final String authToken) {
        getAccount(authToken, null);
    }

    /**
     * 根据token获取用户信息，loginCallback（可为null，如静默登录的调用方）同游戏一样收到结果
     */
    public void getAccount(final String authToken, final LoginCallback loginCallback) {
        // Posts the token to the auto-login endpoint without a cache key. On success it copies
        // only the returned authtoken, uid and token into the existing cached "userInfo" entry.
        // Name, age, real-name status and bound accounts therefore stay as the earlier login
        // request stored them.
        String formBody = new QGParameter(mActivity)
                .addParameter("authToken", authToken)
                .create();
        HttpRequest<QGUserInfo> mInitRequest = new HttpRequest<QGUserInfo>() {
            @Override
            public void onSuccess(QGUserInfo t) {
                // isLogined is left untouched when noticeShowNode is 2, while logined is set on
                // every success.
                if (Constant.noticeShowNode != 2) {
                    Constant.isLogined = true;
                }
                Constant.logined = true;
                try {
                    QGUserInfo info = (QGUserInfo) DataManager.getInstance().getData("userInfo");
                    info.setAuthtoken(t.getAuthtoken());
                    info.getUserdata().setUid(t.getUserdata().getUid());
                    info.getUserdata().setToken(t.getUserdata().getToken());
                    UserInfo userInfo = new UserInfo();
                    userInfo.setAge(info.getuAge());
                    userInfo.setUid(info.getUserdata().getUid());
                    userInfo.setUserName(info.getUserdata().getUsername());
                    // This callback gets the auth token as its login token. notifyLoginSuccessed
                    // instead builds the game's UserInfo with the user-data token, so the two
                    // callbacks can receive different token values.
                    userInfo.setLoginToken(info.getAuthtoken());
                    userInfo.setRealName(info.getCheckrealname() == 0 ? true : false);
                    /**初始化透明窗**/
                    SliderBarV2Manager.getInstance(mActivity).init();
                    if (loginCallback != null) {
                        loginCallback.onSuccess(userInfo);
                    }
                    // Page 2 takes the default branch, so a registered switch-account callback is
                    // also told of the login.
                    notifyLoginSuccessed(2);

                } catch (Exception e) {
                    e.printStackTrace();
                    notifyLoginFiled("用户信息异常，请重新登录");
                }
            }
            @Override
            public void onFailed(int errorCode, String error) {
                // A request failure goes to both the optional callback and the game's login
                // callback.
                if (loginCallback != null) {
                    loginCallback.onFailed(error);
                }
                notifyLoginFiled(error);
            }
        };

        mInitRequest.addParameter(formBody)
                .post()
                .setUrl(Constant.HOST + "/v1/user/autoLogin");
        DataManager.getInstance().requestHttp(mInitRequest);


    }


    //弹出时间限制对话框
    public void showLimitedDialog(Activity activity,String msg){
        String btnTxt="";
          QGUserInfo info = (QGUserInfo) DataManager.getInstance().getData("userInfo");
        if (info.getCheckrealname() == 0){
            btnTxt ="";
        }else {
            btnTxt ="我知道了";
        }


        final List<QGUserInfo.BindUsers> binds = info
                .getUserdata().getBindUsers();
        // No dialog is shown for a user without bound accounts.
        if (binds.size() < 1) {
            return;
        }
        // The dialog is built on mActivity. The activity argument is used only to finish it when
        // the user chooses to exit.
        final AlertDialog alertDialog = new AlertDialog(mActivity, null, "防沉迷提示", msg, btnTxt, "退出游戏") {
            @Override
            public void onDismiss() {

            }
        };
        alertDialog.setClickListener(new AlertDialog.onClick() {
            @Override
            public void onLeftClick() {
                alertDialog.dismiss();
            }

            @Override
            public void onRightClick() {
                // Exiting reports an anti-addiction failure to the game, finishes the activity and
                // ends the process with System.exit(0), so nothing after this line runs.
                alertDialog.dismiss();

                NutSdk.getInstance().getLoginCallback().onFailed("防沉迷管控");
                activity.finish();
                System.exit(0);
            }
        });
        alertDialog.hideClose();
        alertDialog.show();
    }


    /**
     * Without init data, only the caller's callback gets the failure; the game's login callback is
     * not told. All later results flow through the caller's callback and, through getAccount, to
     * the game.
     */
    public void slienceLogin(final Activity activity, final LoginCallback loginCallback) {
        this.mActivity = activity;
        if (DataManager.getInstance().getData("initData") == null) {
            int resId = activity.getResources().getIdentifier("toast_text_not_init", "string", activity.getPackageName());
            QGSdkUtils.showToast(activity, activity.getString(resId));
            loginCallback.onFailed(mActivity.getString(mActivity.getResources().getIdentifier("toast_text_not_init", "string", mActivity.getPackageName())));
            return;
        }

        // The visitor registration carries only the parameters QGParameter adds by default.
        String formBody = new QGParameter(mActivity)
                .create();
        HttpRequest<QGUserInfo> mInitRequest = new HttpRequest<QGUserInfo>() {
            @Override
            public void onSuccess(QGUserInfo t) {
                NutLoginManager.getInstance().loginType = "1";
                // The registration plugin node fires only when isNewUser is 1. The after-login
                // node fires for every successful response.
                if (t.getUserdata().getIsNewUser() == 1) {
                    PluginManager.getInstance().callPlugin(PluginNode.REGIST_SUCCESS, mActivity, PluginStatus.REGIST_SUCCESS, t.getUserdata().getUid());
                }
                PluginManager.getInstance().callPlugin(PluginNode.AFTER_LOGIN, mActivity, PluginStatus.LOGIN_SUCCESS, t.getUserdata().getUid());
                // A response id of 40040 with a non-zero age stops the login. The limit dialog is
                // shown, and both the caller and the game get the response message.
                if (t.getId() == 40040 && t.getuAge() != 0) {
                    showLimitedDialog(activity, t.getMessage());
                    loginCallback.onFailed(t.getMessage());
                    notifyLoginFiled(t.getMessage());
                    return;
                }
                String account = t.getUserdata().getUsername();
                String password = t.getUserdata().getUpwd();
                // With no returned password, the auth token is saved in its place, so the account
                // list always gets an entry for a successful visitor.
                if (TextUtils.isEmpty(password)) {
                    password = t.getAuthtoken();
                }
                saveAccountInfo(activity, account, password);
                // A saved password shorter than 32 characters, such as "abc123", opens TempActivty
                // with the trial-play marker.
                if (password.length() < 32) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putString("from", "slienceLogin_tryplay");
                    intent.putExtras(bundle);
                    intent.setClass(activity, TempActivty.class);
                    mActivity.startActivity(intent);
                }
                // A checkrealname of 0 or -1 initialises the slider bar here. Any other value
                // opens TempActivty with the certification marker instead.
                if (t.getCheckrealname() != 0 && t.getCheckrealname() != -1) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putString("from", "slienceLogin_cert");
                    intent.putExtras(bundle);
                    intent.setClass(activity, TempActivty.class);
                    mActivity.startActivity(intent);
                } else {
                    SliderBarV2Manager.getInstance(activity).init();
                }
                requestQGUserExtraInfo();
                // 游客账号同 getAccount 一样登录，调用方和游戏都收到登录结果
                for (QGUserInfo.BindUsers bindUsers : t.getUserdata().getBindUsers()) {
                    // Only the bound account whose uid equals the visitor's own uid continues to
                    // getAccount. That call delivers the final result to both the caller's
                    // callback and the game.
                    if (bindUsers.getUid().equals(t.getUserdata().getUid())) {
                        getAccount(bindUsers.getAuthToken(), loginCallback);
                    }
                }
            }

            // A failed registration reaches only the caller's callback plus a long toast; the
            // game's login callback is not called.
            @Override
            public void onFailed(int errorCode, String error) {
                loginCallback.onFailed(error);
                Toast.makeText(mActivity, error, Toast.LENGTH_LONG).show();
            }
        };
        mInitRequest.addParameter(formBody)
                .post()
                .setUrl(Constant.HOST + "/v1/user/registerVisitor");
        DataManager.getInstance().requestHttp(mInitRequest, "userInfo");

    }

    //抓取开始计时时间
    public void startCountTime() {
        //判断是否需要计时
        QGUserInfo info = (QGUserInfo) DataManager.getInstance().getData("userInfo");
        // After this block uAge equals info.getuAge() in every case, including -1.
        int uAge = -1;
        if (info.getuAge() != -1) {
            uAge = info.getuAge();
        }

        // Timing is skipped only for a real-name-checked user aged 18 or over. An age of 17, or
        // any checkrealname other than 0, goes on to the play-time check.
        if (info.getCheckrealname() == 0 && uAge >= 18) {
            Log.d("quickgame", "账号已实名并且大于18岁");
        } else {
            // The per-user directory sits under external storage as QGDir, then the server-time
            // date from getStringDate, then the product id, channel id and uid.
            String cacheDirPath = Environment.getExternalStorageDirectory() + File.separator + "QGDir" +
                    "/" + getStringDate() + "/" + Constant.PRODUCT_ID + "/" + Constant.CHANNEL_ID + "/" + info.getUserdata().getUid();
            // Timing starts only when the backend enables it with ckPlayTime 1. Otherwise the path
            // is built but not used.
            if (info.getCkPlayTime() == 1) {
                Log.d("quickgame", "cacheDirPath： " + cacheDirPath);
                WriteTimeUtils.getInstance().startWriteTime();
                WriteTimeUtils.getInstance().writeTime(mActivity, cacheDirPath);
                WriteTimeUtils.getInstance().showDiaLog(mActivity, 7);
            } else {
                Log.e("quickgame", "未在后台开启计时功能");
            }
        }
    }

    /**
     * 处理静默登陆账号信息记录
     */
    protected static JSONArray readAccountInfoFromFile(final Activity activity) {
        // Text that fails to parse as a JSON array gives a new empty array, so callers never deal
        // with a parse error.
        String saved_account = QGSdkUtils.getString(activity, "ACCOUNT_INFO"); //读取
        try {
            return new JSONArray(saved_account);
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    /**
     * Removes the last entry, which is the most recently saved one because saveAccountInfo
     * appends. When nothing is left, the stored value becomes the empty string.
     */
    public void deleteTopAccount(Activity activity) {
        JSONArray jsonArray = readAccountInfoFromFile(activity);
        jsonArray.remove(jsonArray.length() - 1);
        if (jsonArray.length() != 0) { //有账号
            QGSdkUtils.saveString(activity, "ACCOUNT_INFO", jsonArray.toString());
        } else {
            QGSdkUtils.saveString(activity, "ACCOUNT_INFO", "");
        }

    }

    /**
     * Rebuilds the list without any entry for this account, then appends a fresh entry, so the
     * latest login always sits last. For example, [A, B] saved with A gives [B, A]. An exception
     * leaves the stored list unchanged.
     */
    public void saveAccountInfo(final Activity activity, String account, String password) {
        try {
            JSONArray jsonArray = readAccountInfoFromFile(activity);
            JSONArray result = new JSONArray();
            for (int i = 0; i < jsonArray.length(); ++i) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                if (!account.equals(jsonObject.getString("account"))) {
                    result.put(jsonObject);
                } else {
                    String pwd = jsonObject.getString("password");
                    if (pwd != null) {
                        // An empty new password reuses the decrypted password of the existing
                        // entry for the same account, so saving with "" keeps the old credential.
                        if ("".equals(password)) {
                            password = QGSdkUtils.decryptAES(pwd, ACCOUNT_AES_KEY);
                        }
                    }

                }
            }
            // A null password removes the account from the list without adding a new entry.
            if (password == null) {
                QGSdkUtils.saveString(activity, "ACCOUNT_INFO", result.toString());
                return;
            }
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("account", account);
            // The password is stored encrypted, next to the account name and the current time in
            // milliseconds.
            jsonObject.put("password", QGSdkUtils.encryptAES(password, ACCOUNT_AES_KEY));
            jsonObject.put("loginTime", System.currentTimeMillis());
            result.put(jsonObject);
            QGSdkUtils.saveString(activity, "ACCOUNT_INFO", result.toString());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 切换账号
     */
    public void switchAccount(Activity activity) {
        String account = QGSdkUtils.getString(activity, "currentLoginAccount");
        String password = QGSdkUtils.getString(activity, "currentLoginPassword");
        // In a cloud-game session the stored authToken is used. Otherwise a saved password longer
        // than 30 characters is treated as a token, so a 32-character token logs in by token,
        // while "abc123" goes through name/password login. mActivity is not updated here.
        if (Constant.veMessageIsInit) {
            autoLoginByToken(QGSdkUtils.getString(activity, "authToken"), "vegame");
        } else {

            if (password.length() > 30) {
                //之前是本地登录 走自动
                NutLoginManager.getInstance().autoLoginByToken(password, "local");
            } else {
                login(account, password);
            }
        }
    }

    /**
     * Posted after login to decide whether the notice screen opens.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            String savedDontShow = QGSdkUtils.getString(mActivity, "dontShow");
            if (!TextUtils.isEmpty(savedDontShow)) {
                dontShow = savedDontShow;
            }
            // The notice opens only when all of these hold: noticeShowNode is 2, the times,
            // version and channel flags are set, and the "dontShow" preference is not "true". That
            // preference is the same one the ad dialog's checkbox writes, so ticking it also
            // suppresses the notice.
            if (Constant.noticeShowNode == 2) {
                if (Constant.noticeTimesNeedShow) {
                    if (dontShow.equals("false")) {
                        if (Constant.noticeVersionNoIsEquals) {
                            if (Constant.noticeChannelCodeShow) {//执行公告弹窗
                                Intent intentNotice = new Intent();
                                intentNotice.putExtra("from", "notice");
                                intentNotice.setClass(mActivity, TempActivty.class);
                                mActivity.startActivity(intentNotice);
                            }
                        }
                    }
                }
            }
        }
    };

    /**
     * The role is kept locally before the request goes out, so getRoleInfo returns it even if
     * reporting fails. The fields are posted together with the current uid.
     */
    public void setGameRoleInfo(final Activity activity, QGRoleInfo info) {
        mRoleInfo = info;
        String formBody = new QGParameter(mActivity)
                .addParameter("uid", NutManager.getUID())
                .addParameter("gameRoleId", info.getRoleId())
                .addParameter("gameRoleName", info.getRoleName())
                .addParameter("serverId", info.getServerId())
                .addParameter("serverName", info.getServerName())
                .addParameter("gameRoleLevel", info.getRoleLevel())
                .addParameter("vipLevel", info.getVipLevel())
                .addParameter("partyName", info.getPartyName())
                .addParameter("rolePower", info.getRolePower())
                .addParameter("gameRoleBalance", info.getBalance())
                .create();
        HttpRequest<String> mInitRequest = new HttpRequest<String>() {
            @Override
            public void onSuccess(String t) {
                Log.d("quickgame", "setGameRoleInfo Success" + t);
                // A response that starts with "[" is treated as carrying no notice and is ignored.
                if (t.startsWith("[")) {
                    return;
                }

                try {
                    JSONObject response = new JSONObject(t);

                    // 试玩奖励通知：trialRewardNotice
                    JSONObject notice = response.optJSONObject("trialRewardNotice");
                    // The notification block is looked up at the top level first and then inside
                    // the notice. When it is absent in both places, nothing is shown.
                    if (notice != null) {

                        JSONObject showNotification = response.optJSONObject("showNotification");
                        if (showNotification == null) {
                            showNotification = notice.optJSONObject("showNotification");
                        }
                        if (showNotification == null) {
                            return;
                        }
                        // Missing description and title fall back to the notice's message and
                        // title, and a missing duration becomes 8, which is used as the banner's
                        // later seconds.
                        final String message = showNotification.optString("description", notice.optString("message"));
                        final String title = showNotification.optString("title", notice.optString("title"));
                        final int type = showNotification.optInt("type");
                        final String url = showNotification.optString("url");
                        final String ok = showNotification.optString("ok");
                        final int duration = showNotification.optInt("duration", 8);
                        // The banner is built on the UI thread, because the request callback may
                        // run elsewhere.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ActivitySignupBannerUtil.Config bannerConfig = new ActivitySignupBannerUtil.Config();
                                bannerConfig.title = title;
                                bannerConfig.description = message;
                                bannerConfig.signupText = ok;
                                bannerConfig.laterSeconds = duration;
                                ActivitySignupBannerUtil.showDelayed90Seconds(
                                        activity,
                                        bannerConfig,
                                        new ActivitySignupBannerUtil.SimpleOnBannerActionListener() {
                                            @Override
                                            public void onSignupClick() {
                                                // Type 0, which is also the value when type is
                                                // missing, opens the gift page with the given url.
                                                // Any other type runs face authentication first.
                                                if (type == 0) {
                                                    openSliderGift(activity, url);
                                                } else {
                                                    openFaceAuthForRoleReward(activity);
                                                }
                                            }

                                            @Override
                                            public void onLaterClick() {
                                            }
                                        }
                                );
                            }
                        });

                    }
                } catch (JSONException e) {
                    // A malformed JSON body is rethrown unchecked from the request callback
                    // instead of being logged.
                    throw new RuntimeException(e);
                }

            }

            @Override
            public void onFailed(int errorCode, String error) {
                Log.e("lanlabex", "setGameRoleInfo onFailed: id=" + errorCode + "    msg:" + error);
            }
        };
        mInitRequest.addParameter(formBody)
                .post()
                .setUrl(Constant.HOST + "/v1/auth/setGameRoleInfo");
        DataManager.getInstance().requestHttp(mInitRequest);

    }

    /**
     * Opens the slider activity at the requested gift. Nothing happens for a missing or finishing
     * activity.
     */
    private void openSliderGift(Activity activity, String giftUrl) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        Intent intent = new Intent();
        // An empty url falls back to "cpl", the same value the face-auth path passes.
        if (TextUtils.isEmpty(giftUrl)) {
            giftUrl = "cpl";
        }
        intent.putExtra("showGift", giftUrl);
        intent.setClass(activity, GameSliderBarActivityV2.class);
        activity.startActivity(intent);
        // overridePendingTransition must follow startActivity to apply. Landscape uses the side
        // animations, and other orientations use the bottom ones.
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            activity.overridePendingTransition(
                    QGSdkUtils.getResId(activity, "R.anim.slide_bar_in"),
                    QGSdkUtils.getResId(activity, "R.anim.slide_bar_out")
            );
        } else {
            activity.overridePendingTransition(
                    QGSdkUtils.getResId(activity, "R.anim.slide_bar_in_bottom"),
                    QGSdkUtils.getResId(activity, "R.anim.slide_bar_out_bottom")
            );
        }
    }

    /**
     * The listener is registered before TempActivty is launched, so the face-auth screen can
     * report to it. Both a result, whether success or failure, and a plain close lead to the gift
     * page.
     */
    private void openFaceAuthForRoleReward(final Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // A one-element array serves as a mutable flag the anonymous listener can capture.
        // Whichever of result or close arrives first opens the gift, and the other is ignored.
        final boolean[] callbackHandled = new boolean[]{false};
        ScanFaceWebFragment.setScanFaceResultListener(new ScanFaceWebFragment.ScanFaceResultListener() {
            @Override
            public void onScanFaceResult(boolean success, String flowId, int authType, int remainCount) {
                openRoleRewardAfterFaceAuth(activity, callbackHandled);
            }

            @Override
            public void onScanFaceClosed() {
                openRoleRewardAfterFaceAuth(activity, callbackHandled);
            }
        });
        Intent intent = new Intent();
        intent.putExtra("from", "slider_face_auth");
        intent.setClass(activity, TempActivty.class);
        activity.startActivityForResult(intent, 10001);
    }

    /**
     * The flag is set before posting, so even two calls in quick succession open the gift only
     * once.
     */
    private void openRoleRewardAfterFaceAuth(final Activity activity, final boolean[] callbackHandled) {
        if (callbackHandled[0] || activity == null || activity.isFinishing()) {
            return;
        }
        callbackHandled[0] = true;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                openSliderGift(activity, "cpl");
            }
        });
    }

    /**
     * Picks the checkbox background by the prefix of the init data's theme string. For example, a
     * theme starting with "07C" gets the green drawable. An unmatched prefix leaves the layout's
     * own background.
     */
    private void setTheme(View view){
        InitData initData = (InitData) DataManager.getInstance().getData("initData");
        if(initData.getAppAuthInfo().getTheme().startsWith("1CC"))
        {
            view.setBackgroundResource(QGSdkUtils.getResId(mActivity,"R.drawable.nut_bg_cb_ad_dialog_circle_center_blue"));
        }
        else if(initData.getAppAuthInfo().getTheme().startsWith("07C"))
        {
            view.setBackgroundResource(QGSdkUtils.getResId(mActivity,"R.drawable.nut_bg_cb_ad_dialog_circle_center_green"));
        }
        else if(initData.getAppAuthInfo().getTheme().startsWith("404"))
        {
            view.setBackgroundResource(QGSdkUtils.getResId(mActivity,"R.drawable.nut_bg_cb_ad_dialog_circle_center_black"));
        }
        else if(initData.getAppAuthInfo().getTheme().startsWith("663"))
        {
            view.setBackgroundResource(QGSdkUtils.getResId(mActivity,"R.drawable.nut_bg_cb_ad_dialog_circle_center_purple"));
        }
        else if(initData.getAppAuthInfo().getTheme().startsWith("FC4"))
        {
            view.setBackgroundResource(QGSdkUtils.getResId(mActivity,"R.drawable.nut_bg_cb_ad_dialog_circle_center_red"));
        }
        else if(initData.getAppAuthInfo().getTheme().startsWith("FF7"))
        {
            view.setBackgroundResource(QGSdkUtils.getResId(mActivity,"R.drawable.nut_bg_cb_ad_dialog_circle_center_orange"));
        }
    }

    /**
     * Static, so the dialog is built once and survives destroy. Later calls only show it again,
     * and its listeners keep the callback and mActivity captured at creation.
     */
    private static Dialog dialog;
    /**
     * Builds and shows the post-login ad dialog. Closing it calls the given callback's onSuccess.
     */
    private void showAdDialog(QGCallBack callback){
        int theme= QGSdkUtils.getResId(mActivity,"R.style.qg_dialog_style");
        if (dialog == null)
        {
            dialog = new Dialog(mActivity,theme);
            Configuration configuration=mActivity.getResources().getConfiguration();
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);//一定要把这个设置放在setContentView前面才有效
            dialog.setContentView(QGSdkUtils.getResId(mActivity,"R.layout.nut_ad_dialog"));

            dialog.setCanceledOnTouchOutside(false);
            ImageView ivAdImg = (ImageView) dialog.findViewById(QGSdkUtils.getResId(mActivity,"R.id.nut_iv_customer_img"));
            RelativeLayout imgClose=(RelativeLayout) dialog.findViewById(QGSdkUtils.getResId(mActivity,"R.id.nut_rl_close"));
            View cbView=dialog.findViewById(QGSdkUtils.getResId(mActivity,"R.id.nut_view_cb"));
            RelativeLayout cbLayout=(RelativeLayout) dialog.findViewById(QGSdkUtils.getResId(mActivity,"R.id.nut_cb_ad_dialog"));
            setTheme(cbView);
            imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
                public void onClick(View v) {
                    callback.onSuccess();
                    dialog.dismiss();
                    }
                });
            cbLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                   // The visible tick means "do not show again". Each click flips both the tick
                   // and the saved "dontShow" preference between "true" and "false".
                   if(cbView.getVisibility()==View.VISIBLE)
                    {
                        QGSdkUtils.saveString(mActivity, "dontShow", "false");
                        cbView.setVisibility(View.GONE);
                    }else {
                        QGSdkUtils.saveString(mActivity, "dontShow", "true");
                        cbView.setVisibility(View.VISIBLE);
                    }
                }
            });
            // Today's date is recorded only when the dialog is first built, not when it is shown
            // again.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            String dateString = sdf.format(System.currentTimeMillis());
            QGSdkUtils.saveString(mActivity, "showAdTime", dateString);
            // RoundedCorners takes its radius in pixels, so the image gets a 10-pixel corner
            // radius at any screen density.
            RequestOptions requestOptions = new RequestOptions()
                    .transform(new RoundedCorners(10));
            // 把图片转换成圆角的
            Glide.with(mActivity)
                    .load(QGSdkUtils.getResId(mActivity, "R.drawable.nut_ad_1"))
                    .apply(requestOptions)
                    .into(ivAdImg);
            ivAdImg.setVisibility(View.VISIBLE);
            dialog.setCancelable(true);
            WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
            layoutParams.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            int width= SystemUtils.getScreenWidth(mActivity);
            int height=SystemUtils.getScreenHeight(mActivity);
            // Landscape uses 90% of the screen height with width at 1.35 times that height. For a
            // 1080-pixel height that gives 972 by 1312. Portrait uses 90% of the screen width with
            // height at 0.75 times it, so a 1080-pixel width gives 972 by 729.
            if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE)
            {
                layoutParams.height=(int) (height*0.9);
                layoutParams.width=(int) (layoutParams.height*1.35);
            } else{
                layoutParams.width = (int)(width * 0.9);
                layoutParams.height = (int)(layoutParams.width * 0.75);
                Log.d("screeninfo", "width:" + width +" height:" + height);
            }
            dialog.getWindow().setAttributes(layoutParams);
            dialog.show();
        }else {
            // A dialog that already exists is shown as built, with no new callback and no
            // resizing.
            dialog.show();
        }
    }
    /**
     * Replaces the shared reminder queues on each response. A failure leaves them empty rather
     * than stale.
     */
    public void getRemand(final Activity activity) {
        String formBody = new QGParameter(activity)
                .addParameter("uid", NutManager.getUID())
                .create();

        HttpRequest<String> mInitRequest = new HttpRequest<String>() {
            @Override
            public void onSuccess(String t) {
                try {
                    JSONObject remands = new JSONObject(t);

                    Iterator<String> iterator = remands.keys();
                    // Both deques start empty and grow together, so the key and the object at the
                    // same position belong to the same reminder.
                    Constant.remands = new ArrayDeque<>();
                    Constant.remandsKey = new ArrayDeque<>();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                            JSONObject remand = remands.getJSONObject(key);
                            // Only reminders with status 1 are kept. For example, a body with "a"
                            // at status 1 and "b" at status 0 leaves keys [a]. A parse error
                            // partway through keeps whatever was added before it.
                            if(remand.getInt("status")==1)
                            {
                                Constant.remandsKey.add(key);
                                Constant.remands.add(remand);
                            }
                    }
                } catch (JSONException e) {
                    Log.e("lanlabex", "onJSONException getRemand:" + e.getMessage());
                }
            }
            @Override
            public void onFailed(int errorCode, String reason) {
                Constant.remands = new ArrayDeque<>();
                Constant.remandsKey = new ArrayDeque<>();

                Log.e("lanlabex", "onFailed getRemand:" + reason);
            }
        };
        mInitRequest.addParameter(formBody)
                .post()
                .setUrl(Constant.HOST + "/v1/system/getRemind");
        DataManager.getInstance().requestHttp(mInitRequest);
    }

    public static String getStringDate(){
        // The "timestamp" entry holds seconds as a string, multiplied by 1000 for Date. A missing
        // entry makes Long.valueOf throw. The result is formatted in the device's default time
        // zone.
        Date currentTime =  new Date(Long.valueOf((String)DataManager.getInstance().getData("timestamp"))*1000 );
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
        return formatter.format(currentTime);
    }

    /**
     * 查询用户详情
     */
    public void requestQGUserExtraInfo() {
        // Fetches the user's extra info and passes the "userExtraInfo" key to requestHttp. The
        // success callback itself does nothing, and failures are only logged.
        String uid = NutManager.getUID();

        String formBody = new QGParameter(mActivity)
                .addParameter("uid", uid)
                .create();

        HttpRequest<QGUserExtraInfo> mInitRequest = new HttpRequest<QGUserExtraInfo>() {
            @Override
            public void onSuccess(QGUserExtraInfo t) {
            }

            @Override
            public void onFailed(int errorCode, String error) {
                Log.e("quickgame", error);
            }
        };
        mInitRequest.addParameter(formBody)
                .post()
                .setUrl(Constant.HOST + "/v1/auth/getUserInfo");
        DataManager.getInstance().requestHttp(mInitRequest, "userExtraInfo");
    }

    public String getLoginType() {
        return this.loginType;
    }

    /**
     * Never returns null: it gives a new empty role while nothing has been set.
     */
    public QGRoleInfo getRoleInfo() {
        return mRoleInfo == null ? new QGRoleInfo() : mRoleInfo;
    }

    /**
     * 清空用户角色信息
     */
    public void cleanGameRoleInfo() {
        // Uses empty strings rather than nulls, so code that reads the cleared role gets "" for
        // every field.
        QGRoleInfo qgRoleInfo = new QGRoleInfo();
        qgRoleInfo.setRoleId("");
        qgRoleInfo.setRoleName("");
        qgRoleInfo.setRoleLevel("");
        qgRoleInfo.setRolePower("");
        qgRoleInfo.setBalance("");
        qgRoleInfo.setVipLevel("");
        qgRoleInfo.setPartyName("");
        qgRoleInfo.setServerId("");
        qgRoleInfo.setServerName("");
        mRoleInfo = qgRoleInfo;
    }

    public void logout(Activity activity) {

        // The login flags are cleared first, so the early return below still leaves the SDK logged
        // out.
        Constant.isLogined = false;
        Constant.logined = false;
        VoucheDeleteViewManager.getInstance().hide();
        VoucheDeleteViewManager.getInstance().destroy();
        AssistangFloatViewManager.getInstance().destroy();
        NutManager.cancelCountDownTimer();
        // The float stays visible during an account switch unless hideFloat forces it hidden.
        if (!Constant.switchAccount || Constant.hideFloat) {
            NutManager.hideFloat();
        }
        Constant.smallUserLogin = false;
        Log.e("lanlabex", "logout, smallUserLogin:" + Constant.smallUserLogin);
        QGUserInfo info = (QGUserInfo) DataManager.getInstance().getData(
                "userInfo");
        // Without a cached user, logout ends after the UI teardown above. No logout report, data
        // clear or logout callback follows.
        if (info == null) {
            return;
        }
        //调用退出上报接口
        postSessionId();
        // Init data is read before the clear and put back afterwards, so it is the only
        // DataManager entry that survives logout.
        Object initData = DataManager.getInstance().getData(
                "initData");
        // The slider bar is torn down only when the product's isShowFloat is "0" and an activity
        // was passed in.
        if ("0".equals(((InitData) initData).getProductconfig().getIsShowFloat())) {
            if (activity != null) {
                SliderBarV2Manager.getInstance(activity).stopDownLoad();
                SliderBarV2Manager.getInstance(activity).destorySliderBar();
            }
        }
        DataManager.getInstance().clear();
        DataManager.getInstance().putData(
                "initData",
                initData);
        isAutoLogin = false;
        // These preferences are reset through mActivity, not the activity argument.
        QGSdkUtils.saveString(mActivity, "screenType", "");
        QGSdkUtils.saveString(mActivity, "windowRate", "");
        QGSdkUtils.saveString(mActivity, "barColor", "");
        cleanGameRoleInfo();
        if (NutSdk.getInstance().getLogoutCallback() != null) {
            NutSdk.getInstance().getLogoutCallback().onSuccess();
        }
        // A slider bar activity that triggered the logout is finished, so it does not stay open
        // after the session is gone.
        if (activity instanceof GameSliderBarActivityV2) {
            activity.finish();
        }
    }
}
