/*
 * Lazily created singleton that holds the callbacks the game registers for exit, init, login,
 * logout, pay and account switching; other SDK code fetches them through the getters. The setters
 * return the singleton, so registrations can be chained. exitDialog records a separate QGCallBack
 * exit callback before asking NutManager to start the exit flow.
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

public class NutSdk {
    /**
     * Created on the first getInstance call and reused after that; nothing here resets it.
     */
    private static NutSdk instance;

    private ExitCallback exitCallback;
    private InitCallback initCallback;
    private LoginCallback loginCallback;
    private LogoutCallback logoutCallback;
    private PayCallback payCallback;
    private SwitchAccountCallback switchAccountCallback;
    /**
     * Distinct from exitCallback: this slot holds the generic QGCallBack used by exitDialog, and
     * the two slots are set and read independently.
     */
    private QGCallBack exitCallBack;

    public static NutSdk getInstance() {
        if (instance == null) {
            instance = new NutSdk();
        }
        return instance;
    }

    /**
     * Each setter replaces the previous value, so only the latest registration is kept. Passing
     * null empties the slot.
     */
    public NutSdk setExitCallback(ExitCallback exitCallback) {
        this.exitCallback = exitCallback;
        return instance;
    }

    public NutSdk setInitCallback(InitCallback initCallback) {
        this.initCallback = initCallback;
        return instance;
    }

    public NutSdk setLoginCallback(LoginCallback loginCallback) {
        this.loginCallback = loginCallback;
        return instance;
    }

    public NutSdk setLogoutCallback(LogoutCallback logoutCallback) {
        this.logoutCallback = logoutCallback;
        return instance;
    }

    public NutSdk setPayCallback(PayCallback payCallback) {
        this.payCallback = payCallback;
        return instance;
    }

    public NutSdk setSwitchAccountCallback(SwitchAccountCallback switchAccountCallback) {
        this.switchAccountCallback = switchAccountCallback;
        return instance;
    }

    public ExitCallback getExitCallback() {
        return exitCallback;
    }

    public SwitchAccountCallback getSwitchAccountCallback() {
        return switchAccountCallback;
    }

    public InitCallback getInitCallback() {
        return initCallback;
    }

    public LoginCallback getLoginCallback() {
        return loginCallback;
    }

    public LogoutCallback getLogoutCallback() {
        return logoutCallback;
    }

    public PayCallback getPayCallback() {
        return payCallback;
    }

    public void exitDialog(Activity activity, QGCallBack callBack) {
        // Stored before NutManager.exit runs, so getExitCallBack can already return it while the
        // exit proceeds.
        exitCallBack = callBack;
        NutManager.exit(activity);
    }

    public QGCallBack getExitCallBack() {
        return exitCallBack;
    }

    public void setExitCallBack(QGCallBack exitCallBack) {
        this.exitCallBack = exitCallBack;
    }
}
