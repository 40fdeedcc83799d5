/*
 * Gives the game one static entry point that forwards each call to the SDK's managers, which do
 * the work and report through NutSdk's callbacks. initUMOaid is meant for Application.onCreate and
 * init for an Activity; init loads the shipped settings and starts the toasts itself when that has
 * not happened yet. The user getters read the login result DataManager holds under "userInfo" and
 * fall back to empty or zero values before sign-in. getProductStatus asks the server whether the
 * product is still offered and shows the stop dialog when it is not.
 */
package com.valrevia;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;
import com.valrevia.callback.QGCallBack;
import com.valrevia.constant.Constant;
import com.valrevia.entity.ProductStatusInfo;
import com.valrevia.entity.QGOrderInfo;
import com.valrevia.entity.QGRoleInfo;
import com.valrevia.entity.QGUserInfo;
import com.valrevia.manager.DataManager;
import com.valrevia.manager.ExitManager;
import com.valrevia.manager.NutPayManager;
import com.valrevia.manager.NutInitManager;
import com.valrevia.manager.NutLoginManager;
import com.valrevia.manager.QGFloatViewManager;
import com.valrevia.net.HttpRequest;
import com.valrevia.net.QGParameter;
import com.valrevia.toast.Toaster;
import com.valrevia.utils.LogOverlay;
import com.valrevia.utils.LogcatReader;
import com.valrevia.utils.QGCrashHandler;
import com.valrevia.utils.QGNativeCrashHandler;
import com.valrevia.utils.QGSdkUtils;
import com.valrevia.view.PrivaceDialog_New;

/**
 * The SDK's static API (the newer one; QGManager is the older one and mostly forwards here). Results go
 * to the callbacks set on NutSdk.
 */
public class NutManager {
    public static PrivaceDialog_New.Builder privaceDialog;
    /**
     * Set only by init; null until init runs.
     */
    private static Activity initActivity;

    /** Pre-init from Application.onCreate: reads the shipped settings, starts the toasts, fetches the OAID. */
    public static void initUMOaid(Application app) {
        // Loads the shipped settings into Constant before the toasts, the lifecycle listener and
        // the OAID lookup start.
        QGConfig.load(app);
        Toaster.init(app);
        QGManager.initLifeListener(app);
        initMsa(app);
    }

    /** Fetches the device's OAID from the MSA SDK into Constant.OAID. */
    public static void initMsa(Application app) {
        // The listener may fire after this method returns, so code reading Constant.OAID cannot
        // assume it is already filled.
        MdidSdkHelper.InitSdk(app, false, new IIdentifierListener() {
            @Override
            public void OnSupport(boolean isSupport, IdSupplier idSupplier) {
                // Keeps the previous Constant.OAID when the device has no OAID support, no
                // supplier, or a null id.
                if (isSupport && idSupplier != null && idSupplier.getOAID() != null) {
                    Constant.OAID = idSupplier.getOAID();
                }
            }
        });
    }

    /**
     * Asks the SDK server for the product's settings; the answer goes to NutSdk's InitCallback. Starts the
     * crash reports first (Java handler, native capture, the dumps earlier runs left), and the log overlay
     * when the app's manifest meta-data nut_log_overlay is "1".
     */
    public static void init(Activity activity, String gameId) {
        initActivity = activity;
        // An empty host is taken as the sign that the settings were never loaded, as when
        // initUMOaid was skipped.
        if (TextUtils.isEmpty(Constant.HOST)) {
            QGConfig.load(activity);
        }
        if (!Toaster.isInit()) {
            Toaster.init(activity.getApplication());
        }
        // Crash capture starts before the server request, and dumps left by earlier runs are sent
        // before native capture is armed again.
        QGCrashHandler.getInstance().initCrashHandler(activity);
        QGNativeCrashHandler.uploadPending(activity);
        // read by ToInstallDialog (2 = landscape, as Configuration.orientation)
        QGSdkUtils.saveString(activity, "orientation", String.valueOf(activity.getResources().getConfiguration().orientation));
        // A missing native library only turns native capture off; init goes on.
        try {
            QGNativeCrashHandler.init(activity);
        } catch (UnsatisfiedLinkError e) {
            Log.e("quickgame", "native crash capture off: " + e);
        }
        // getMetaData returns "" when the key is absent, so the overlay stays off by default.
        if ("1".equals(QGConfig.getMetaData(activity, "nut_log_overlay"))) {
            LogOverlay.init(activity);
            LogcatReader.start();
        }
        NutInitManager.getInstance().init(activity, gameId);
    }

    /** Shows the privacy dialog unless the user already agreed (pref showPrivace = "1"). */
    public static void showPrivace(Activity activity, QGCallBack callBack) {
        // A stored "1" means the user agreed before, so the callback runs at once on the calling
        // thread and no dialog shows.
        if ("1".equals(QGSdkUtils.getString(activity, "showPrivace"))) {
            callBack.onSuccess();
            return;
        }
        // The dialog is built on the UI thread, so showPrivace can be called from any thread.
        activity.runOnUiThread(new PrivacyDialogTask(activity, callBack));
    }

    public static void login(Activity activity) {
        NutLoginManager.getInstance().login(activity);
    }

    public static void logout(Activity activity) {
        NutLoginManager.getInstance().logout(activity);
    }

    public static void pay(Activity activity, QGRoleInfo roleInfo, QGOrderInfo orderInfo) {
        NutPayManager.getInstance().pay(activity, roleInfo, orderInfo);
    }

    public static void exit(Activity activity) {
        // The result goes to whichever exit callback is set on NutSdk at the time of this call.
        ExitManager.getInstance().exit(activity, NutSdk.getInstance().getExitCallback());
    }

    public static void setGameRoleInfo(Activity activity, QGRoleInfo roleInfo) {
        NutLoginManager.getInstance().setGameRoleInfo(activity, roleInfo);
    }

    public static void showFloat(boolean isByUser) {
        QGFloatViewManager.getInstance().show(isByUser);
    }

    public static void hideFloat() {
        QGFloatViewManager.getInstance().hide();
    }

    public static void cancelCountDownTimer() {
        QGFloatViewManager.getInstance().cancelCountDownTimer();
    }

    /**
     * The stored object is cast to QGUserInfo; null when DataManager holds nothing under this key.
     */
    private static QGUserInfo userInfo() {
        return (QGUserInfo) DataManager.getInstance().getData("userInfo");
    }

    public static String getUID() {
        QGUserInfo info = userInfo();
        // Checks the user, its userdata and the uid, so each missing case returns "" rather than
        // null.
        return info == null || info.getUserdata() == null || info.getUserdata().getUid() == null ? "" : info.getUserdata().getUid();
    }

    public static String getUserName() {
        QGUserInfo info = userInfo();
        // Only the user and userdata are checked, so a null username comes back as null, not "";
        // getLoginToken behaves the same way.
        return info == null || info.getUserdata() == null ? "" : info.getUserdata().getUsername();
    }

    public static String getLoginToken() {
        QGUserInfo info = userInfo();
        return info == null || info.getUserdata() == null ? "" : info.getUserdata().getToken();
    }

    public static String getAuthToken() {
        QGUserInfo info = userInfo();
        return info == null ? "" : info.getAuthtoken();
    }

    public static int getAge() {
        QGUserInfo info = userInfo();
        // Zero before sign-in, so a caller cannot tell no user from an age of zero.
        return info == null ? 0 : info.getuAge();
    }

    /** As the login answer reads it: checkrealname 0 means the real name is verified. */
    public static boolean getRealName() {
        QGUserInfo info = userInfo();
        // False before sign-in; checkrealname 0 gives true and any other value false.
        return info != null && info.getCheckrealname() == 0;
    }

    public static String getRealUserName() {
        QGUserInfo info = userInfo();
        return info == null ? "" : info.getTrueName();
    }

    /** The game's current Activity, as QGManager's lifecycle listener tracks it. */
    public static Activity getActivity() {
        // Same source as getmCurrentActivity; both can differ from getInitActivity once the game
        // moves to another Activity.
        return QGManager.getActivity();
    }

    public static Activity getInitActivity() {
        return initActivity;
    }

    public static Activity getmCurrentActivity() {
        return QGManager.getActivity();
    }

    /**
     * POST /v1/productStatus: status 0 reports success; 2, 3 and 4 report failure and show the stop dialog
     * (text chosen by from).
     */
    public static void getProductStatus(final Activity activity, final String from, final QGCallBack callBack) {
        HttpRequest<String> request = new HttpRequest<String>() {
            @Override
            public void onSuccess(String result) {
                final ProductStatusInfo info = JSON.parseObject(result, ProductStatusInfo.class);
                // Statuses 2, 3 and 4 mean the product is no longer offered; any other status,
                // such as 0, 1 or 5, counts as success.
                if (info.getStatus() == 2 || info.getStatus() == 3 || info.getStatus() == 4) {
                    // The caller hears of failure with this fixed text before the stop dialog
                    // appears, and the dialog's own result is dropped by the empty callback.
                    callBack.onFailed("游戏下架");
                    QGManager.showStopGameDialog(activity, from, info, new QGCallBack() {
                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onFailed(String msg) {
                        }
                    });
                } else {
                    callBack.onSuccess();
                }
            }

            @Override
            public void onFailed(int errorCode, String error) {
                // Request failures pass the server's error text on unchanged.
                Log.d("productStatus", error);
                callBack.onFailed(error);
            }
        };
        // QGParameter builds the common parameters for this activity as the POST body, sent to the
        // host loaded from the shipped settings.
        request.addParameter(new QGParameter(activity).create())
                .post()
                .setUrl(Constant.HOST + "/v1/productStatus");
        // The answer arrives through the request's callbacks, not as a return value.
        DataManager.getInstance().requestHttp(request);
    }
}
