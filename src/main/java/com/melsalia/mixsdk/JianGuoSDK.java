/*
 * Bridges the game-facing JoySDK layer to the NutManager/NutSdk vendor SDK. initSDK must run
 * first: it registers the activity hooks and the vendor callbacks, then calls NutManager.init.
 * After that, vendor outcomes for init, login, logout, pay and exit come back through those
 * callbacks and are turned into JoySDK.onResult codes or onLoginResult/onLogout calls. The other
 * public methods forward login, logout, role data, payment and exit to NutManager, each using the
 * activity returned by JoySDK.getContext().
 */
package com.melsalia.mixsdk;

import android.app.Activity;
import android.text.TextUtils;

import com.melsalia.mixsdk.model.PayParams;
import com.melsalia.mixsdk.model.UserExtraData;
import com.melsalia.mixsdk.utils.JoyUtils;
import com.valrevia.NutManager;
import com.valrevia.NutSdk;
import com.valrevia.QGManager;
import com.valrevia.callback.ExitCallback;
import com.valrevia.callback.InitCallback;
import com.valrevia.callback.LoginCallback;
import com.valrevia.callback.LogoutCallback;
import com.valrevia.callback.PayCallback;
import com.valrevia.entity.QGOrderInfo;
import com.valrevia.entity.QGRoleInfo;
import com.valrevia.entity.UserInfo;

import java.util.HashMap;
import java.util.Map;

public class JianGuoSDK {

    private static JianGuoSDK instance;

    private JianGuoSDK() {
    }

    /**
     * Creates the single instance on the first call; every later call returns that same object.
     */
    public static JianGuoSDK getInstance() {
        if (instance == null) {
            instance = new JianGuoSDK();
        }
        return instance;
    }

    /**
     * The callbacks are set before NutManager.init so a listener is already in place when the init
     * result arrives. The game id passed to the vendor is the SDK param stored under ProductCode.
     */
    public void initSDK(Activity activity) {
        setActivityCallback();
        setSdkCallbck();
        String sGameId = JoySDK.getInstance().getSDKParams().getString("ProductCode");
        NutManager.init(JoySDK.getInstance().getContext(), sGameId);
    }

    /**
     * Maps vendor outcomes to JoySDK result codes: init 1 or 2, login 4 or 5, pay 10 or 11. Logout
     * goes to onLogout, and a successful exit ends the process.
     */
    private void setSdkCallbck() {
        NutSdk.getInstance().setInitCallback(new InitCallback() {
            @Override
            public void onSuccess() {
                JoySDK.getInstance().onResult(1, "success.");
            }

            @Override
            public void onFailed(String msg) {
                JoySDK.getInstance().onResult(2, msg);
            }
        });
        NutSdk.getInstance().setLoginCallback(new LoginCallback() {
            @Override
            public void onSuccess(UserInfo userInfo) {
                // Code 4 carries only the uid; the full login data follows through onLoginResult.
                JoySDK.getInstance().onResult(4, userInfo.getUid());

                // JoyUtils turns this map into JSON holding the uid, the login token and the age
                // value read from NutManager.
                Map m_mapData = new HashMap<>();
                m_mapData.put("uid", userInfo.getUid());
                m_mapData.put("token", userInfo.getLoginToken());
                m_mapData.put("age", NutManager.getAge());
                JoySDK.getInstance().onLoginResult(JoyUtils.createJsonDataFormHashMap(m_mapData));
            }

            @Override
            public void onFailed(String msg) {
                JoySDK.getInstance().onResult(5, msg);
            }
        });
        NutSdk.getInstance().setLogoutCallback(new LogoutCallback() {
            @Override
            public void onSuccess() {
                JoySDK.getInstance().onLogout();
            }
        });
        NutSdk.getInstance().setPayCallback(new PayCallback() {
            @Override
            public void onSuccess() {
                JoySDK.getInstance().onResult(10, "success.");
            }

            @Override
            public void onFailed(String msg) {
                JoySDK.getInstance().onResult(11, msg);
            }
        });
        NutSdk.getInstance().setExitCallback(new ExitCallback() {
            @Override
            public void onSuccess() {
                // Finishes the activity, then kills the process and exits the VM, so no part of
                // the game keeps running after the vendor confirms the exit.
                JoySDK.getInstance().getContext().finish();
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
            }

            @Override
            public void onFailed(String msg) {

            }
        });
    }


    public void login() {
        NutManager.login(JoySDK.getInstance().getContext());
    }

    public void logout() {
        NutManager.logout(JoySDK.getInstance().getContext());
    }

    public void submitExtraData(UserExtraData pUserData) {
        // Only the enter-game and level-up data types push role info to the vendor; any other type
        // is ignored.
        if (pUserData.getDataType() == UserExtraData.TYPE_ENTER_GAME
                || pUserData.getDataType() == UserExtraData.TYPE_LEVEL_UP) {
            QGRoleInfo info = new QGRoleInfo();
            info.setRoleId(pUserData.getRoleID());
            info.setRoleName(pUserData.getRoleName());
            info.setRoleLevel(pUserData.getRoleLevel());
            // Numeric fields become strings by concatenation with an empty string, so a power of
            // 1200 is sent as "1200".
            info.setRolePower(pUserData.getPower() + "");
            info.setBalance(pUserData.getMoneyNum() + "");
            info.setVipLevel(pUserData.getVipLevel() + "");
            info.setPartyName(pUserData.getPartyname());
            info.setServerId(pUserData.getServerID() + "");
            info.setServerName(pUserData.getServerName());
            NutManager.setGameRoleInfo(JoySDK.getInstance().getContext(), info);
        }
    }

    /**
     * Builds the role and order objects that the vendor pay call needs from one PayParams. The
     * result arrives later through the pay callback as code 10 or 11.
     */
    public void pay(PayParams params) {

        QGRoleInfo pQGRoleInfo = new QGRoleInfo();
        pQGRoleInfo.setRoleId(params.getRoleId());
        pQGRoleInfo.setRoleName(params.getRoleName());
        pQGRoleInfo.setRoleLevel(params.getRoleLevel() + "");
        pQGRoleInfo.setRolePower("");//没有该数据，可传空
        pQGRoleInfo.setBalance(params.getCoinNum() + "");
        pQGRoleInfo.setVipLevel("");//没有VIP等级，可传空
        pQGRoleInfo.setPartyName("");//没有帮派的游戏，可传空
        pQGRoleInfo.setServerId(params.getServerId());
        pQGRoleInfo.setServerName(params.getServerName());

        QGOrderInfo pQGOrderInfo = new QGOrderInfo();
        // The price is sent in its string form. The product description goes out as the pay param
        // and the product name as the order subject, and the game's order ID is attached as the
        // product order id.
        pQGOrderInfo.setAmount(params.getPrice() + "");
        pQGOrderInfo.setCount(params.getBuyNum());
        pQGOrderInfo.setPayParam(params.getProductDesc());
        pQGOrderInfo.setOrderSubject(params.getProductName());
        pQGOrderInfo.setProductOrderId(params.getOrderID());
        pQGOrderInfo.setExtrasParams("");

        NutManager.pay(JoySDK.getInstance().getContext(), pQGRoleInfo, pQGOrderInfo);

    }

    public void exit() {
        NutManager.exit(JoySDK.getInstance().getContext());
    }

    private void setActivityCallback() {
        // These lifecycle hooks are installed with JoySDK from initSDK, before vendor init runs.
        JoySDK.getInstance().setActivityCallback(new ActivityCallbackAdapter() {
            @Override
            public void onResume() {
                if (!TextUtils.isEmpty(QGManager.getUID())) {
                }
            }

            @Override
            public void onPause() {

            }
        });
    }


}
