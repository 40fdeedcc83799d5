package com.valrevia.utils;

import android.app.Activity;
import android.text.TextUtils;

import com.valrevia.NutManager;
import com.valrevia.constant.Constant;
import com.valrevia.manager.DataManager;
import com.valrevia.net.HttpRequest;
import com.valrevia.net.QGParameter;

import org.json.JSONException;
import org.json.JSONObject;

/** Asks the server whether an order was paid, and shows the reward notice a paid order may carry. */
public class PayResultQueryUtil {

    public interface QueryCallback {
        void onSuccess(String data);

        void onFailed(String message);
    }

    public interface NotificationClickListener {
        /** code 0: open the gift page; any other code: face auth first (server's rewardNotice.code). */
        void onNotificationClick(Activity activity, int code, String gift);
    }

    /**
     * POST /v1/auth/queryPayResult {uid, orderId, amount}: payStatus 1 (paid) gives onSuccess with
     * the answer's data; unpaid, an empty order id or a refusal give onFailed.
     */
    public static void queryNutPay(Activity activity, String orderId, String amount, final QueryCallback callback) {
        if (TextUtils.isEmpty(orderId)) {
            callback.onFailed("订单不存在");
            return;
        }
        String param = new QGParameter(activity)
                .addParameter("uid", NutManager.getUID())
                .addParameter("orderId", orderId)
                .addParameter("amount", amount)
                .create();
        HttpRequest<String> request = new HttpRequest<String>() {
            @Override
            public void onSuccess(String data) {
                try {
                    if (new JSONObject(data).optInt("payStatus") == 1) {
                        callback.onSuccess(data);
                        return;
                    }
                } catch (JSONException e) {
                    callback.onFailed("支付结果查询失败");
                    return;
                }
                callback.onFailed("支付未完成");
            }

            @Override
            public void onFailed(int code, String message) {
                callback.onFailed(message);
            }
        }.addParameter(param).post().setUrl(Constant.HOST + "/v1/auth/queryPayResult");
        DataManager.getInstance().requestHttp(request);
    }

    /**
     * Shows the answer's rewardNotice {title, text, button, code, gift} as a banner over activity
     * (onCashier) or over the game's activity; its button calls listener. No notice: nothing.
     */
    public static void showRewardNotification(String rewardJson, Activity activity, boolean onCashier,
                                              final NotificationClickListener listener) {
        final JSONObject notice;
        try {
            notice = new JSONObject(rewardJson).optJSONObject("rewardNotice");
        } catch (JSONException e) {
            return;
        }
        final Activity host = onCashier && activity != null ? activity : NutManager.getInitActivity();
        if (notice == null || host == null) {
            return;
        }
        ActivitySignupBannerUtil.Config config = new ActivitySignupBannerUtil.Config();
        config.title = notice.optString("title", "充值奖励");
        config.description = notice.optString("text");
        config.signupText = notice.optString("button", "立即领取");
        ActivitySignupBannerUtil.show(host, config, new ActivitySignupBannerUtil.SimpleOnBannerActionListener() {
            @Override
            public void onSignupClick() {
                listener.onNotificationClick(host, notice.optInt("code"), notice.optString("gift", "cpl"));
            }
        });
    }
}
