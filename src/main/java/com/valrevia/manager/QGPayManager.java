/*
 * Sends pay calls on to NutPayManager after making the caller's QGCallBack NutSdk's pay callback,
 * so pay results reach the older callback type. The getters read through to NutPayManager's
 * current order, role and voucher, so they show whatever the last call there left.
 */
package com.valrevia.manager;

import android.app.Activity;

import com.valrevia.NutSdk;
import com.valrevia.callback.PayCallback;
import com.valrevia.callback.QGCallBack;
import com.valrevia.entity.QGOrderInfo;
import com.valrevia.entity.QGRoleInfo;

/**
 * The older name of NutPayManager, for callers that hear the result through a QGCallBack: the
 * callBack becomes NutSdk's pay callback and NutPayManager does the work.
 */
public class QGPayManager {
    private static QGPayManager instance;

    public String orderId;

    public static synchronized QGPayManager getInstance() {
        if (instance == null) {
            instance = new QGPayManager();
        }
        return instance;
    }

    /**
     * The callback is handed to NutSdk before NutPayManager starts the order, so it is in place
     * before any result can come back.
     */
    public void orderSDKCoins(Activity activity, QGCallBack callBack, QGOrderInfo orderInfo, QGRoleInfo roleInfo, String from, int payType) {
        NutSdk.getInstance().setPayCallback(toPayCallback(callBack));
        NutPayManager.getInstance().orderSDKCoins(activity, orderInfo, roleInfo, from, payType);
    }

    public void showPayView(Activity activity, QGRoleInfo roleInfo, QGOrderInfo orderInfo, QGCallBack callBack) {
        NutSdk.getInstance().setPayCallback(toPayCallback(callBack));
        NutPayManager.getInstance().showPayView(activity, roleInfo, orderInfo);
    }

    public QGOrderInfo getOrderInfo() {
        return NutPayManager.getInstance().getOrderInfo();
    }

    public QGRoleInfo getRoleInfo() {
        return NutPayManager.getInstance().getRoleInfo();
    }

    public String getVoucherCode() {
        return NutPayManager.getInstance().getVoucherCode();
    }

    /**
     * Each PayCallback method only forwards to callBack, so a null callBack fails when a result
     * arrives, not here.
     */
    private static PayCallback toPayCallback(final QGCallBack callBack) {
        return new PayCallback() {
            @Override
            public void onSuccess() {
                callBack.onSuccess();
            }

            @Override
            public void onFailed(String message) {
                callBack.onFailed(message);
            }
        };
    }
}
