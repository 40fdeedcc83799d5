package com.valrevia.manager;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.valrevia.NutManager;
import com.valrevia.NutSdk;
import com.valrevia.QGManager;
import com.valrevia.activity.GamePayActivityV3;
import com.valrevia.activity.TempActivty;
import com.valrevia.callback.PayCallback;
import com.valrevia.callback.QGCallBack;
import com.valrevia.callback.QGCreatOrderCallBack;
import com.valrevia.constant.Constant;
import com.valrevia.entity.PayInfo;
import com.valrevia.entity.QGOrderInfo;
import com.valrevia.entity.QGRoleInfo;
import com.valrevia.entity.WalletInfo;
import com.valrevia.net.HttpRequest;
import com.valrevia.net.QGParameter;
import com.valrevia.toast.Toaster;
import com.valrevia.utils.QGSdkUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The order being paid and the ways to pay it: the H5 cashier (GamePayActivityV3), the SDK-coin
 * password screen, and the order request both of them send (POST /v1/auth/createOrder).
 */
public class NutPayManager {
    private static NutPayManager instance;

    /** The server's order id of the order being paid, set once the order is created. */
    public String orderId;
    public QGOrderInfo mOrderInfo;
    public QGRoleInfo mRoleInfo;
    public PayCallback mPayCallBack;

    public static synchronized NutPayManager getInstance() {
        if (instance == null) {
            instance = new NutPayManager();
        }
        return instance;
    }

    /** NutManager.pay: the product status is checked first; gotoPay then opens the cashier. */
    public void pay(Activity activity, QGRoleInfo roleInfo, QGOrderInfo orderInfo) {
        QGManager.getProductStatus(activity, roleInfo, orderInfo, new QGCallBack() {
            @Override
            public void onSuccess() {
                if (NutSdk.getInstance().getPayCallback() != null) {
                    NutSdk.getInstance().getPayCallback().onSuccess();
                }
            }

            @Override
            public void onFailed(String message) {
                if (NutSdk.getInstance().getPayCallback() != null) {
                    NutSdk.getInstance().getPayCallback().onFailed(message);
                }
            }
        });
    }

    /** Opens the cashier for this order; the result reaches NutSdk's pay callback. */
    public void showPayView(Activity activity, QGRoleInfo roleInfo, QGOrderInfo orderInfo) {
        setOrder(roleInfo, orderInfo, NutSdk.getInstance().getPayCallback());
        Intent intent = new Intent(activity, GamePayActivityV3.class);
        intent.putExtra("showGift", "payment");
        activity.startActivity(intent);
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            activity.overridePendingTransition(QGSdkUtils.getResId(activity, "R.anim.slide_bar_in"), QGSdkUtils.getResId(activity, "R.anim.slide_bar_out"));
        } else {
            activity.overridePendingTransition(QGSdkUtils.getResId(activity, "R.anim.slide_bar_in_bottom"), QGSdkUtils.getResId(activity, "R.anim.slide_bar_out_bottom"));
        }
    }

    /**
     * Pays this order with SDK coins/balance of the given pay type, skipping the cashier: the
     * password screen (QGSdkCoinsPayFragmentV3) opens in TempActivty with from = the caller's tag.
     */
    public void orderSDKCoins(Activity activity, QGOrderInfo orderInfo, QGRoleInfo roleInfo, String from, int payType) {
        setOrder(roleInfo, orderInfo, NutSdk.getInstance().getPayCallback());
        PayInfo.goodsName = orderInfo.getOrderSubject();
        PayInfo.goodsPrice = orderInfo.getAmount();
        PayInfo.payPrice = orderInfo.getAmount();
        PayInfo.payTypeId = String.valueOf(payType);
        PayInfo.discountRate = "1";
        PayInfo.voucherCode = "";
        PayInfo.voucherAmount = "0";
        openCoinPay(activity, from, payType);
    }

    /** Loads the user's wallet ("walletInfo", shown by the coin screen), then opens the coin screen. */
    void openCoinPay(final Activity activity, final String from, final int payType) {
        HttpRequest<WalletInfo> request = new HttpRequest<WalletInfo>() {
            @Override
            public void onSuccess(WalletInfo walletInfo) {
                Intent intent = new Intent(activity, TempActivty.class);
                intent.putExtra("from", from);
                intent.putExtra("payType", payType);
                activity.startActivity(intent);
            }

            @Override
            public void onFailed(int code, String message) {
                Toaster.showShort(message);
            }
        };
        request.addParameter(new QGParameter(activity).addParameter("uid", NutManager.getUID()).create())
                .post()
                .setUrl(Constant.HOST + "/v1/auth/getWallet");
        DataManager.getInstance().requestHttp(request, "walletInfo");
    }

    /**
     * POST /v1/auth/createOrder for the order with the chosen pay type (pass: the 6-digit pay
     * password of a coin/balance order, "" otherwise). The answer's data goes to callBack as text.
     */
    public void orderSDKCoins(Activity activity, QGOrderInfo orderInfo, QGRoleInfo roleInfo, String pass, String goodsName,
                              String goodsPrice, String voucherCode, String voucherAmount, String payTypeId,
                              String discountRate, final QGCreatOrderCallBack callBack) {
        String data = new QGParameter(activity)
                .addParameter("uid", NutManager.getUID())
                .addParameter("orderSubject", orderInfo.getOrderSubject())
                .addParameter("productOrderNo", orderInfo.getProductOrderId())
                .addParameter("amount", orderInfo.getAmount())
                .addParameter("goodsName", goodsName)
                .addParameter("goodsPrice", goodsPrice)
                .addParameter("payType", payTypeId)
                .addParameter("tradeType", "")
                .addParameter("password", pass)
                .addParameter("voucherCode", voucherCode)
                .addParameter("voucherAmount", voucherAmount)
                .addParameter("discountRate", discountRate)
                .addParameter("extrasParams", orderInfo.getExtrasParams())
                .addParameter("serverName", roleInfo.getServerName())
                .addParameter("serverId", roleInfo.getServerId())
                .addParameter("roleName", roleInfo.getRoleName())
                .addParameter("roleId", roleInfo.getRoleId())
                .addParameter("roleLevel", roleInfo.getRoleLevel())
                .create();
        HttpRequest<String> request = new HttpRequest<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    orderId = new JSONObject(result).optString("orderNo");
                } catch (JSONException e) {
                    orderId = "";
                }
                callBack.onSuccess(result);
            }

            @Override
            public void onFailed(int code, String message) {
                callBack.onFailed(message);
            }
        }.addParameter(data).post().setUrl(Constant.HOST + "/v1/auth/createOrder");
        DataManager.getInstance().requestHttp(request);
    }

    void setOrder(QGRoleInfo roleInfo, QGOrderInfo orderInfo, PayCallback payCallback) {
        mRoleInfo = roleInfo;
        mOrderInfo = orderInfo;
        mPayCallBack = payCallback;
        orderId = "";
    }

    public QGOrderInfo getOrderInfo() {
        return mOrderInfo;
    }

    public QGRoleInfo getRoleInfo() {
        return mRoleInfo;
    }

    /** The voucher chosen on the cashier page for this order ("" for none). */
    public String getVoucherCode() {
        return TextUtils.isEmpty(PayInfo.voucherCode) ? "" : PayInfo.voucherCode;
    }
}
