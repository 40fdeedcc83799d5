/*
 * Front end for registering game callbacks. Each setter wraps the caller's callback in an adapter
 * that forwards every event to it, then stores that adapter in the NutSdk singleton, so NutSdk's
 * getters return the adapter rather than the caller's object. The exitDialog overloads choose
 * which exit callback NutSdk holds, then start NutManager's exit flow. Switch-account callbacks
 * are not wrapped and are kept both here and in NutSdk.
 */
package com.valrevia;

import android.app.Activity;

import com.valrevia.callback.ExitCallback;
import com.valrevia.callback.InitCallback;
import com.valrevia.callback.LoginCallback;
import com.valrevia.callback.LogoutCallback;
import com.valrevia.callback.PayCallback;
import com.valrevia.callback.QGCallBack;
import com.valrevia.callback.SwitchAccountCallback;
import com.valrevia.entity.UserInfo;

public class NutSdkCallback {
    private static NutSdkCallback instance;

    /**
     * Mirrors the value given to NutSdk, so it can also be read back from this class.
     */
    private SwitchAccountCallback switchAccountCallback;

    public static NutSdkCallback getInstance() {
        if (instance == null) {
            instance = new NutSdkCallback();
        }
        return instance;
    }

    /**
     * The argument must be non-null, because the adapter calls it directly whenever an exit result
     * is delivered.
     */
    public NutSdkCallback setExitCallback(ExitCallback exitCallback) {
        NutSdk.getInstance().setExitCallback(new ExitCallback() {
            @Override
            public void onFailed(String error) {
                exitCallback.onFailed(error);
            }

            @Override
            public void onSuccess() {
                exitCallback.onSuccess();
            }
        });
        return instance;
    }

    public NutSdkCallback setInitCallback(InitCallback initCallback) {
        NutSdk.getInstance().setInitCallback(new InitCallback() {
            @Override
            public void onFailed(String error) {
                initCallback.onFailed(error);
            }

            @Override
            public void onSuccess() {
                initCallback.onSuccess();
            }
        });
        return instance;
    }

    public NutSdkCallback setLoginCallback(LoginCallback loginCallback) {
        NutSdk.getInstance().setLoginCallback(new LoginCallback() {
            @Override
            public void onFailed(String reason) {
                loginCallback.onFailed(reason);
            }

            @Override
            public void onSuccess(UserInfo userInfo) {
                loginCallback.onSuccess(userInfo);
            }
        });
        return instance;
    }

    public NutSdkCallback setLogoutCallback(LogoutCallback logoutCallback) {
        NutSdk.getInstance().setLogoutCallback(new LogoutCallback() {
            @Override
            public void onSuccess() {
                logoutCallback.onSuccess();
            }
        });
        return instance;
    }

    public NutSdkCallback setPayCallback(PayCallback payCallback) {
        NutSdk.getInstance().setPayCallback(new PayCallback() {
            @Override
            public void onFailed(String error) {
                payCallback.onFailed(error);
            }

            @Override
            public void onSuccess() {
                payCallback.onSuccess();
            }
        });
        return instance;
    }

    /**
     * Unlike setExitCallback, this stores the caller's object itself and replaces any adapter set
     * earlier.
     */
    public void exitDialog(Activity activity, ExitCallback callback) {
        NutSdk.getInstance().setExitCallback(callback);
        NutManager.exit(activity);
    }

    /**
     * Fills NutSdk's separate QGCallBack exit slot and leaves the ExitCallback slot as it was.
     */
    public void exitDialog(Activity activity, QGCallBack callBack) {
        NutSdk.getInstance().setExitCallBack(callBack);
        NutManager.exit(activity);
    }

    /**
     * Leaves both exit slots untouched, so whatever callbacks were registered earlier stay in
     * effect.
     */
    public void exitDialog(Activity activity) {
        NutManager.exit(activity);
    }

    /**
     * Stored unwrapped in both places, so both getters return the caller's own object.
     */
    public NutSdkCallback setSwitchAccountCallback(SwitchAccountCallback switchAccountCallback) {
        this.switchAccountCallback = switchAccountCallback;
        NutSdk.getInstance().setSwitchAccountCallback(switchAccountCallback);
        return instance;
    }

    public SwitchAccountCallback getSwitchAccountCallback() {
        return switchAccountCallback;
    }
}
