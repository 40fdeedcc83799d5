/*
 * Bridges the game and the JoySDK channel layer. The game calls the static methods; JoySDK's
 * results come back through the single sdkListener; server checks in WebApiImpl run on new
 * threads; and each outcome reaches the game through Mtj.FinishedToClient. init must run first,
 * since it stores the platform id and init listener that the listener reads. Login is two steps,
 * the channel's token and then the server's check. Pay is three steps: an order from the server,
 * the channel's payment, then the server's confirmation using the order kept in lastOrderNo and
 * lastPayInfo.
 */
package com.galtalix.platform.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.galtalix.mtj.Mtj;
import com.galtalix.platform.core.listener.InitListener;
import com.galtalix.platform.core.pay.PayInfo;
import com.galtalix.platform.core.user.RoleInfo;
import com.galtalix.platform.core.user.UserSession;
import com.galtalix.platform.core.utils.CommonData;
import com.galtalix.platform.core.web.WebApiImpl;
import com.melsalia.mixsdk.JoySDK;
import com.melsalia.mixsdk.listener.IJoySDKListener;
import com.melsalia.mixsdk.listener.IUser;
import com.melsalia.mixsdk.model.PayParams;
import com.melsalia.mixsdk.model.UserExtraData;
import com.melsalia.mixsdk.verify.JoyToken;

import org.json.JSONObject;

/**
 * The game's platform core: sets up CommonData and JoySDK, hands the game's calls on to JoySDK's plugins, checks
 * logins and orders with the game server (WebApiImpl) and hands every result back to the game through
 * Mtj.FinishedToClient(result, data), with the result codes below.
 */
public class FCManager {

    private static final String TAG = "FCManager";

    /**
     * Login and pay codes match JoySDK's result codes 4/5 and 10/11, and the logout code 8 is sent
     * to the game from onLogout.
     */
    public static final int RESULT_LOGIN_SUCCESS = 4;
    public static final int RESULT_LOGIN_FAIL = 5;
    public static final int RESULT_LOGOUT = 8;
    public static final int RESULT_PAY_SUCCESS = 10;
    public static final int RESULT_PAY_FAIL = 11;

    private static int platformId;
    private static InitListener initListener;
    /**
     * Together with lastOrderNo, this holds the order of the last pay call for verifyRecharge to
     * read, so one order at a time can await confirmation and a new pay call replaces the previous
     * one.
     */
    private static PayInfo lastPayInfo;
    private static String lastOrderNo;
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private static final IJoySDKListener sdkListener = new IJoySDKListener() {
        @Override
        public void onResult(int code, String msg) {
            // Code 4 is not handled here, because a channel login goes through onAuthResult and
            // the server check, and login success reaches the game only from verifyLogin. Codes 1
            // and 2 need init to have stored initListener first.
            switch (code) {
                case 1:
                    initListener.onSuccess(String.valueOf(platformId));
                    break;
                case 2:
                    initListener.onInitErr(code, "init failed", platformId, msg);
                    break;
                case 5:
                    Mtj.FinishedToClient(RESULT_LOGIN_FAIL, msg);
                    break;
                case 10:
                    // A channel payment is not reported as success yet; the server confirms it
                    // first.
                    verifyRecharge();
                    break;
                case 11:
                    Mtj.FinishedToClient(RESULT_PAY_FAIL, msg);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onAuthResult(final JoyToken token) {
            // The server check runs on its own thread, so the channel's callback returns without
            // waiting for it.
            new Thread() {
                @Override
                public void run() {
                    verifyLogin(token);
                }
            }.start();
        }

        @Override
        public void onLogout() {
            // Clears every user field with nulls and an aid of 0; the role info stays.
            UserSession.instance().setUser(null, null, null, null, null, 0);
            Mtj.FinishedToClient(RESULT_LOGOUT, "");
        }

        @Override
        public void onSwitchAccount(String result) {
        }
    };

    /**
     * Reads the settings (CommonData; its failures are thrown), then builds JoySDK's plugins; the channel's init
     * result reaches the listener.
     */
    public static void init(Activity activity, int platformId, String ext, InitListener listener) throws Exception {
        // Both are stored before JoySDK.init, since the channel's init result can reach
        // sdkListener while init is still running.
        FCManager.platformId = platformId;
        initListener = listener;
        CommonData.init(activity);
        // Registering before JoySDK.init counts this listener as the game's, so a later init drops
        // only the plugins' listeners and keeps it. A repeated call adds nothing, because
        // duplicates are ignored.
        JoySDK.getInstance().setSDKListener(sdkListener);
        JoySDK.getInstance().init(activity);
    }

    private static void verifyLogin(JoyToken token) {
        JoySDK sdk = JoySDK.getInstance();
        try {
            JSONObject ext = new JSONObject();
            ext.put("userName", token.getUserName());
            // Any failure here, whether a server refusal or a JSON error, skips setting the
            // session and reports a login failure with the exception's message.
            JSONObject answer = WebApiImpl.instance().loginVerify(String.valueOf(sdk.getAppID()),
                    token.getSdkUserId(), token.getToken(), ext.toString(), sdk.getCurrChannel());
            // The session takes the channel name, the sub-channel number as text, the platform id
            // as text, and the app id as aid.
            UserSession.instance().setUser(token.getSdkUserId(), token.getUserName(), sdk.getCurrentChannelName(),
                    String.valueOf(sdk.getCurrChannelSub()), String.valueOf(platformId), sdk.getAppID());
            // The game gets the answer's "data" field, or the whole answer as text when it has
            // none.
            Mtj.FinishedToClient(RESULT_LOGIN_SUCCESS, answer.optString("data", answer.toString()));
        } catch (Exception e) {
            Log.e(TAG, "login verify failed", e);
            Mtj.FinishedToClient(RESULT_LOGIN_FAIL, e.getMessage());
        }
    }

    public static void login(Activity activity, String ext) {
        // These calls need a user plugin; JoySDK.getUser returns null when the parameters name
        // none or it could not be built.
        JoySDK.getInstance().getUser().login();
    }

    public static void logout(Activity activity, String ext) {
        JoySDK.getInstance().getUser().logout();
    }

    public static void exit(Activity activity, String ext) {
        JoySDK.getInstance().getUser().exit();
    }

    /** No channel here has a member centre: the user plugin would have to support "showAccountCenter". */
    public static void memberCenter(Activity activity, String ext) {
        IUser user = JoySDK.getInstance().getUser();
        // Only logs; no account centre is opened, even when the plugin supports it.
        if (user != null && user.isSupportMethod("showAccountCenter")) {
            Log.d(TAG, "memberCenter");
        }
    }

    public static boolean hasMemberCenter() {
        IUser user = JoySDK.getInstance().getUser();
        return user != null && user.isSupportMethod("showAccountCenter");
    }

    public static boolean getNetEaseMemberCenterUpdate() {
        return false;
    }

    public static boolean hasExitView() {
        IUser user = JoySDK.getInstance().getUser();
        return user != null && user.isSupportMethod("exit");
    }

    /** The platform id the game started the core with. */
    public static int getLoginedPlatformId(Object unused) {
        return platformId;
    }

    public static String getNetEaseChannel(String ext) {
        return JoySDK.getInstance().getCurrentChannelName();
    }

    /**
     * Role data types of the game ("0" select server, "1" enter game, "2" create role, "3" level up; other
     * numbers as they are) become JoySDK's data types.
     */
    public static void onRoleInfoLoaded(Activity activity, RoleInfo roleInfo) {
        // Kept in the session because pay reads the role from there.
        UserSession.instance().setRoleInfo(roleInfo);
        UserExtraData data = new UserExtraData();
        data.setDataType(toExtraDataType(roleInfo.getDataType()));
        data.setRoleID(roleInfo.getRoleId());
        data.setRoleName(roleInfo.getRoleName());
        data.setRoleLevel(String.valueOf(roleInfo.getRoleLevel()));
        data.setVipLevel(roleInfo.getVipLevel());
        // A server id that is not a number becomes 0 here, while pay passes it on as text.
        data.setServerID(toInt(roleInfo.getServerId()));
        data.setServerName(roleInfo.getServerName());
        data.setPartyname("");
        JoySDK.getInstance().getUser().submitExtraData(data);
    }

    /**
     * Maps the game's codes: "3" gives TYPE_LEVEL_UP, "7" stays 7, and null or "abc" gives 0
     * through toInt.
     */
    static int toExtraDataType(String dataType) {
        if ("0".equals(dataType)) {
            return UserExtraData.TYPE_SELECT_SERVER;
        } else if ("1".equals(dataType)) {
            return UserExtraData.TYPE_ENTER_GAME;
        } else if ("2".equals(dataType)) {
            return UserExtraData.TYPE_CREATE_ROLE;
        } else if ("3".equals(dataType)) {
            return UserExtraData.TYPE_LEVEL_UP;
        }
        return toInt(dataType);
    }

    private static int toInt(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Asks the game server for an order, then hands it with the current role to the pay plugin. A refused order
     * goes back to the game as a pay failure.
     */
    public static void pay(Activity activity, final PayInfo payInfo, final String ext) {
        new Thread() {
            @Override
            public void run() {
                try {
                    JSONObject answer = WebApiImpl.instance().requestOrder(payInfo,
                            JoySDK.getInstance().getCurrChannel(), ext);
                    // The answer must hold a "data" object with "orderNo"; otherwise the JSON
                    // error takes the pay-failure path.
                    JSONObject order = answer.getJSONObject("data");
                    // Stored before the channel pays, so the code-10 result can confirm this
                    // order.
                    lastPayInfo = payInfo;
                    lastOrderNo = order.getString("orderNo");
                    // If no role info was loaded, this is the session's default empty RoleInfo, so
                    // its fields go out as nulls and level 0.
                    RoleInfo role = UserSession.instance().getRoleInfo();
                    final PayParams params = new PayParams();
                    params.setRoleId(role.getRoleId());
                    params.setRoleName(role.getRoleName());
                    params.setRoleLevel(role.getRoleLevel());
                    params.setServerId(role.getServerId());
                    params.setServerName(role.getServerName());
                    params.setProductName(payInfo.getProductName());
                    params.setProductDesc(payInfo.getProductDesc());
                    params.setPrice(payInfo.getPrice());
                    params.setBuyNum(1);
                    params.setOrderID(lastOrderNo);
                    // The pay plugin is started on the main thread, not on this worker thread.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            JoySDK.getInstance().getPay().pay(params);
                        }
                    });
                } catch (Exception e) {
                    Log.e(TAG, "order failed", e);
                    Mtj.FinishedToClient(RESULT_PAY_FAIL, e.getMessage());
                }
            }
        }.start();
    }

    /** The channel says paid: the game server confirms the order before the game hears of it. */
    private static void verifyRecharge() {
        new Thread() {
            @Override
            public void run() {
                try {
                    JSONObject params = new JSONObject();
                    params.put("channelId", String.valueOf(JoySDK.getInstance().getCurrChannel()));
                    // If pay never ran in this process, lastPayInfo is null and the exception path
                    // reports a pay failure.
                    params.put("orderNo", lastOrderNo);
                    params.put("gameOrderNO", lastPayInfo.getGameOrderNO());
                    params.put("sdkUserId", UserSession.instance().getSdkUserId());
                    JSONObject answer = WebApiImpl.instance().rechargeForOrder(params);
                    Mtj.FinishedToClient(RESULT_PAY_SUCCESS, answer.optString("data", answer.toString()));
                } catch (Exception e) {
                    Log.e(TAG, "recharge check failed", e);
                    Mtj.FinishedToClient(RESULT_PAY_FAIL, e.getMessage());
                }
            }
        }.start();
    }

    public static void onResume(Activity activity) {
        // Forwards to the activity callbacks registered during the last JoySDK.init.
        JoySDK.getInstance().onResume();
    }

    public static void onPause(Activity activity) {
        JoySDK.getInstance().onPause();
    }

    /**
     * The remaining life-cycle hooks forward nothing.
     */
    public static void onStart(Activity activity) {
    }

    public static void onRestart(Activity activity) {
    }

    public static void onStop(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
    }

    public static void onNewIntent(Intent intent) {
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions,
            int[] grantResults) {
    }
}
