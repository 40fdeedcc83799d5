/*
 * Runs the cashier page inside the pay activity. show() creates a fresh WebView with the NutPay
 * bridge, an error handler and a file chooser, and loads a URL built from the current order. When
 * the page picks a pay type, pay() stores the choice in PayInfo's static fields. It then either
 * opens coin pay or creates an order and opens the returned payParams link. The isOrdering,
 * isCreateOrder and isToPay flags track that order. Network loss shows the error view, and
 * registReciver reloads the page when the network returns.
 */
package com.valrevia.manager;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.valrevia.NutManager;
import com.valrevia.callback.QGCreatOrderCallBack;
import com.valrevia.constant.Constant;
import com.valrevia.entity.PayInfo;
import com.valrevia.entity.QGOrderInfo;
import com.valrevia.toast.Toaster;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The H5 cashier inside GamePayActivityV3: a WebView on the server's cashier page for the order of
 * NutPayManager. The page calls window.NutPay.pay(json) with the chosen pay type (and its price,
 * discount, voucher); coin/balance types open the pay-password screen, the others create the order
 * and hand its payParams link to the pay app. The page hears results through callJsFunc.
 */
public class SliderBarV3Manager {
    private static SliderBarV3Manager instance;

    /**
     * Set when pay() starts an order; a second pay() that would create an order returns early
     * while it is true. In this class only the order-failure path clears it.
     */
    public boolean isOrdering;
    /**
     * Set just before the pay link is opened; nothing in this class clears it.
     */
    public boolean isToPay;
    /**
     * True while the create-order request is pending; cleared on success and on failure.
     */
    public boolean isCreateOrder;

    private Activity mActivity;
    private Activity payActivity;
    private String action;
    private String activityType;
    private WebView webView;
    private LinearLayout webParent;
    private LinearLayout errorView;
    private RelativeLayout closeLayout;
    private LinearLayout sliderLayout;
    private ValueCallback<Uri[]> fileCallback;
    private BroadcastReceiver netReceiver;

    /**
     * Every call overwrites mActivity, even with null; callJsFunc and registReciver then do
     * nothing.
     */
    public static synchronized SliderBarV3Manager getInstance(Activity activity) {
        if (instance == null) {
            instance = new SliderBarV3Manager();
        }
        instance.mActivity = activity;
        return instance;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setActivityType(String activityType) {
        this.activityType = activityType;
    }

    /** The pay activity, set when the cashier opens for a payment. */
    public void setActivity(Activity activity) {
        this.payActivity = activity;
    }

    public void initOtherView(Activity activity, LinearLayout webParent, View titleView, RelativeLayout closeLayout, LinearLayout sliderLayout) {
        this.mActivity = activity;
        this.webParent = webParent;
        this.closeLayout = closeLayout;
        this.sliderLayout = sliderLayout;
    }

    /**
     * The WebView is built on the activity itself, not the application context, because the file
     * chooser starts an activity for a result through it.
     */
    public void show(LinearLayout webParent, LinearLayout errorView) {
        this.webParent = webParent;
        this.errorView = errorView;
        webView = new WebView(mActivity);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.addJavascriptInterface(new CashierBridge(), "NutPay");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Only a main-frame failure swaps in the error view; failed images or scripts
                // leave the page up.
                if (request.isForMainFrame()) {
                    showError();
                }
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams params) {
                fileCallback = callback;
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                // The activity must pass the result for request 10002 to uploadImagePath, or the
                // callback is never answered.
                mActivity.startActivityForResult(intent, 10002);
                return true;
            }
        });
        webParent.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        webView.loadUrl(cashierUrl());
    }

    /**
     * Builds the cashier URL, for example
     * HOST/v1/pay/cashier?uid=42&type=&action=&amount=6&orderSubject=Gems&productOrderNo=A1. An
     * empty type or action is sent as an empty value, not left out. The order fields are added
     * only when NutPayManager holds an order.
     */
    private String cashierUrl() {
        QGOrderInfo order = NutPayManager.getInstance().getOrderInfo();
        Uri.Builder builder = Uri.parse(Constant.HOST + "/v1/pay/cashier").buildUpon()
                .appendQueryParameter("uid", NutManager.getUID())
                .appendQueryParameter("type", TextUtils.isEmpty(activityType) ? "" : activityType)
                .appendQueryParameter("action", TextUtils.isEmpty(action) ? "" : action);
        if (order != null) {
            builder.appendQueryParameter("amount", order.getAmount())
                    .appendQueryParameter("orderSubject", order.getOrderSubject())
                    .appendQueryParameter("productOrderNo", order.getProductOrderId());
        }
        return builder.build().toString();
    }

    /**
     * Does nothing unless show() has supplied both views.
     */
    private void showError() {
        if (webParent != null && errorView != null) {
            webParent.setVisibility(View.GONE);
            errorView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Clearing payActivity makes later pay() and close() calls fall back to mActivity.
     */
    public void hide(LinearLayout webParent) {
        if (webView != null) {
            if (webParent != null) {
                webParent.removeView(webView);
            }
            webView.destroy();
            webView = null;
        }
        payActivity = null;
    }

    /**
     * Restores the page's visibility and builds the URL again, so the current action, type and
     * order are used.
     */
    public void retry() {
        if (errorView != null) {
            errorView.setVisibility(View.GONE);
        }
        if (webParent != null) {
            webParent.setVisibility(View.VISIBLE);
        }
        if (webView != null) {
            webView.loadUrl(cashierUrl());
        }
    }

    public void reloadPage() {
        if (webView != null) {
            webView.reload();
        }
    }

    /** The picture chosen for the page's file input (request 10002); null when none was chosen. */
    public void uploadImagePath(Intent data) {
        if (fileCallback == null) {
            return;
        }
        Uri uri = data == null ? null : data.getData();
        // A null value tells the page that nothing was picked. Nulling the field afterwards stops
        // a later result from being delivered a second time.
        fileCallback.onReceiveValue(uri == null ? null : new Uri[]{uri});
        fileCallback = null;
    }

    /** Tells the page: window.nutCallback(json), on the UI thread. */
    public void callJsFunc(final JSONObject jsonObject) {
        if (mActivity == null) {
            return;
        }
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (webView != null) {
                    // The guard on window.nutCallback makes the call do nothing if the page has
                    // not defined it.
                    webView.evaluateJavascript("window.nutCallback && window.nutCallback(" + jsonObject + ")", null);
                }
            }
        });
    }

    /** Reloads the cashier when the network comes back while its error view is up. */
    public void registReciver() {
        // Registers at most once; netReceiver being non-null marks a live registration.
        if (netReceiver != null || mActivity == null) {
            return;
        }
        netReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                // Reloads only when a network is connected and the error view is showing, so a
                // network change never disturbs a loaded page.
                if (cm != null && cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected()
                        && errorView != null && errorView.getVisibility() == View.VISIBLE) {
                    retry();
                }
            }
        };
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // From API 33 the receiver is registered as not exported; system connectivity broadcasts
        // still reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mActivity.registerReceiver(netReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mActivity.registerReceiver(netReceiver, filter);
        }
    }

    public void unRegitReciver() {
        if (netReceiver == null || mActivity == null) {
            return;
        }
        try {
            // Throws IllegalArgumentException if mActivity changed since registration, because a
            // receiver must be unregistered on the context that registered it.
            mActivity.unregisterReceiver(netReceiver);
        } catch (IllegalArgumentException e) {
            Log.e("quickgame", "unRegitReciver: " + e.getMessage());
        }
        // Cleared either way, so registReciver can register again.
        netReceiver = null;
    }

    /**
     * Missing fields fall back to the order: {"payTypeId":"30"} gives goodsName = subject,
     * goodsPrice = payPrice = amount, discountRate "1", voucherCode "" and voucherAmount "0".
     */
    private void pay(String json) throws JSONException {
        QGOrderInfo order = NutPayManager.getInstance().getOrderInfo();
        JSONObject choice = new JSONObject(json);
        PayInfo.payTypeId = choice.optString("payTypeId");
        PayInfo.goodsName = choice.optString("goodsName", order.getOrderSubject());
        PayInfo.goodsPrice = choice.optString("goodsPrice", order.getAmount());
        PayInfo.payPrice = choice.optString("payPrice", order.getAmount());
        PayInfo.discountRate = choice.optString("discountRate", "1");
        PayInfo.voucherCode = choice.optString("voucherCode", "");
        PayInfo.voucherAmount = choice.optString("voucherAmount", "0");
        final Activity activity = payActivity != null ? payActivity : mActivity;
        // These three ids open the pay-password path and skip the isOrdering guard. parseInt
        // cannot fail here, because the id equals one of the three literals.
        if ("173".equals(PayInfo.payTypeId) || "244".equals(PayInfo.payTypeId) || "248".equals(PayInfo.payTypeId)) {
            NutPayManager.getInstance().openCoinPay(activity, "FROMCASHIER", Integer.parseInt(PayInfo.payTypeId));
            return;
        }
        // A repeated tap while an order is in flight is ignored.
        if (isOrdering) {
            return;
        }
        isOrdering = true;
        isCreateOrder = true;
        NutPayManager.getInstance().orderSDKCoins(activity, order, NutPayManager.getInstance().getRoleInfo(), "",
                PayInfo.goodsName, PayInfo.goodsPrice, PayInfo.voucherCode, PayInfo.voucherAmount, PayInfo.payTypeId,
                PayInfo.discountRate, new QGCreatOrderCallBack() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onSuccess(String response) {
                        isCreateOrder = false;
                        String payUrl;
                        try {
                            // A response that is not JSON, or that has no payParams, leaves an
                            // empty link; opening it then fails and shows the toast.
                            payUrl = new JSONObject(response).optString("payParams");
                        } catch (JSONException e) {
                            payUrl = "";
                        }
                        isToPay = true;
                        try {
                            // Any failure to start the pay app, such as no app handling the link,
                            // is caught and shown as a toast.
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(payUrl)));
                        } catch (Exception e) {
                            Toaster.showShort("无法打开支付");
                        }
                    }

                    @Override
                    public void onFailed(String msg) {
                        // Both flags are cleared so the page can start a new order.
                        isOrdering = false;
                        isCreateOrder = false;
                        Toaster.showShort(msg);
                    }
                });
    }

    /** What the cashier page calls as window.NutPay. */
    public class CashierBridge {
        @JavascriptInterface
        public void pay(final String json) {
            // Bridge calls arrive on a WebView background thread; pay() touches views and starts
            // activities, so it runs on the UI thread.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        SliderBarV3Manager.this.pay(json);
                    } catch (JSONException e) {
                        Log.e("quickgame", "cashier pay: " + e.getMessage());
                    }
                }
            });
        }

        @JavascriptInterface
        public void close() {
            // Closes the pay activity when one is set; otherwise it finishes mActivity.
            final Activity activity = payActivity != null ? payActivity : mActivity;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.finish();
                }
            });
        }
    }
}
