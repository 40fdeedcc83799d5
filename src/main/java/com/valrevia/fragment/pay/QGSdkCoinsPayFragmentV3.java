/*
 * Shows a six-digit payment-password screen for paying from the SDK wallet, and fills the amount
 * and balance labels according to the payType intent extra. When the sixth digit is typed, it
 * either hands the password to the slider manager (when launched from "Slider") or posts a
 * createOrder request. That request reads order and role data from NutPayManager or QGPayManager.
 * After a successful order it pulls the order id from the response, stores it on both pay managers
 * and queries the pay result. It then sends a checkPaymentResult message with payStatus 1 or 2 to
 * the slider's JS bridge, notifies the SDK pay callback and finishes the activity. The isOrdering,
 * paymentFinished and countDownTimer fields, together with the static Constant pay flags, hold the
 * state shared between the input handler and the network callbacks.
 */
package com.valrevia.fragment.pay;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.bytedance.ads.convert.event.ConvertReportHelper;
import com.valrevia.NutManager;
import com.valrevia.NutSdk;
import com.valrevia.QGConfig;
import com.valrevia.activity.GameSliderBarActivityV2;
import com.valrevia.activity.TempActivty;
import com.valrevia.callback.QGCreatOrderCallBack;
import com.valrevia.constant.Constant;
import com.valrevia.entity.InitData;
import com.valrevia.entity.PayInfo;
import com.valrevia.entity.QGUserInfo;
import com.valrevia.entity.WalletInfo;
import com.valrevia.fragment.BaseFragment;
import com.valrevia.fragment.auth.ScanFaceWebFragment;
import com.valrevia.manager.DataManager;
import com.valrevia.manager.NutPayManager;
import com.valrevia.manager.QGFragmentManager;
import com.valrevia.manager.QGPayManager;
import com.valrevia.manager.SliderBarV2Manager;
import com.valrevia.manager.SliderBarV3Manager;
import com.valrevia.net.HttpRequest;
import com.valrevia.net.QGParameter;
import com.valrevia.plugin.PluginManager;
import com.valrevia.plugin.PluginNode;
import com.valrevia.toast.Toaster;
import com.valrevia.utils.PayResultQueryUtil;
import com.valrevia.utils.QGSdkUtils;
import com.valrevia.view.AlertDialog;
import com.valrevia.view.CustomPasswordEditText;
import com.valrevia.view.LoadingDialog;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class QGSdkCoinsPayFragmentV3 extends BaseFragment {
    private CustomPasswordEditText passWordEditText;
    private TextView sdkCoinAmount;
    private TextView sdkCoinBalance;
    private TextView sdkBalance;
    private TextView sdkCoinForget;
    /**
     * Amount taken from the intent when launched from the slider, otherwise parsed from
     * PayInfo.payPrice.
     */
    float amount = 0;
    /**
     * Read from DataManager once, when the fragment object is created; showLimitDiaLog uses it to
     * check whether the user is a guest.
     */
    QGUserInfo info = (QGUserInfo) DataManager.getInstance().getData("userInfo");
    double sliderAmount;
    /**
     * Blocks a second submission while a request is in flight: set in toOrder, and cleared by the
     * createOrder and checkPass callbacks.
     */
    private boolean isOrdering = false;
    LoadingDialog loadingDialog;
    /**
     * Comes from the intent, defaulting to 173. It decides which wallet field is shown as the
     * balance and is sent as the payType request parameter.
     */
    private int payType = 0;
    private List<InitData.Paytypes> payTypes;
    /**
     * Shown as the amount to pay. It is set only for payType 173 or 244 when payTypes holds a
     * matching entry; otherwise it stays 0, and for 248 the label is overwritten later in
     * initView.
     */
    float realAmount = 0;//真实支付的金额
    /**
     * Result code set on the host activity when the user leaves the anti-addiction limit dialog
     * through its left button.
     */
    private static final int PAY_LIMIT = -2;
    /**
     * Created again on each submission in toOrder, and started only when a created order has no
     * order id.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set once a payment reaches an end state (failure, query result, or no live activity), so the
     * watchdog timer does not finish the activity on its own.
     */
    private boolean paymentFinished = false;
    /**
     * The value "Slider" sends the typed password to SliderBarV2Manager instead of creating an
     * order here.
     */
    private String from;

    @Override
    protected String getRootName() {
        return "R.layout.qg_fragment_sdkcoins_pay_layout_v3";
    }

    @Override
    protected String getTitle() {
        return "R.string.qg_sdkcoin_pay";
    }

    @Override
    protected void onRootViewInflated(View view) {
        initView(view);
        mTitleBar.hideCloseIcon();
    }

    public void initView(View view) {
        // Resets the static pay flags at entry, so a result left over from an earlier payment is
        // not read as this one's.
        Constant.isPaySuccess = false;
        Constant.payStatus =0;
        passWordEditText = findView("R.id.qg_sdkcoins_edit");
        sdkCoinAmount = findView("R.id.qg_sdkcoins_amount");
        sdkCoinForget = findView("R.id.qg_sdkcoins_forgetPassword");
        sdkCoinBalance = findView("R.id.qg_sdkcoins_balance");//余额
        sdkBalance = findView("R.id.qg_balance");
        String from = mActivity.getIntent().getStringExtra("from");
        this.from = from;
        passWordEditText.setCursorVisible(true);
        // Expects the init data to be stored under "initData"; its pay-type list supplies the
        // entries matched in the loops below.
        payTypes = ((InitData) DataManager.getInstance().getData("initData")).getPaytypes();
        payType = mActivity.getIntent().getIntExtra("payType", 173);


        if (from != null && from.equals("Slider")) {
            // The slider passes the amount as a double extra, defaulting to 1.
            sliderAmount = mActivity.getIntent().getDoubleExtra("amount", 1);
            amount = (float) sliderAmount;

        } else {
            // Float.parseFloat throws if payPrice is null or not numeric, so PayInfo must be
            // filled before this screen opens.
            amount = Float.parseFloat(PayInfo.payPrice);
        }
        //计算真实支付金额
        if (payType == 173) {
            // The loop does not break, but every matching entry assigns the same payPrice value,
            // so duplicate entries give the same result.
            for (int i = 0; i < payTypes.size(); i++) {
                if (payTypes.get(i).getPaytypeid() == 173) {
                    BigDecimal rebate = new BigDecimal(payTypes.get(i).getRebate().getRate());
                    BigDecimal sdkRatio = new BigDecimal(amount);
                    realAmount = Float.parseFloat(PayInfo.payPrice);

                }
            }
        }
        if (payType == 244) {
            for (int i = 0; i < payTypes.size(); i++) {
                if (payTypes.get(i).getPaytypeid() == 244) {
                    BigDecimal rebate = new BigDecimal(payTypes.get(i).getRebate().getRate());
                    BigDecimal sdkRatio = new BigDecimal(amount);
                    realAmount = Float.parseFloat(PayInfo.payPrice);
                }
            }
        }
        Double payAmount = (double) realAmount;
        String amountText = NumberFormat.getCurrencyInstance().format(payAmount);
        sdkCoinAmount.setTextSize(32);
        sdkCoinAmount.setText(amountText.replace("\u00a5", ""));

        // For payType 248 both the amount label and the balance label show payPrice, at the
        // smaller text size of 24.
        if (payType == 248) {
            ((WalletInfo) DataManager.getInstance().getData("walletInfo")).getBalance();
            Double priceValue = Double.valueOf(PayInfo.payPrice);
            Double balanceValue = Double.valueOf(PayInfo.payPrice);
            // 使用货币格式化器将金额格式化为货币字符串
            NumberFormat formatter = NumberFormat.getCurrencyInstance();
            String formattedBalance = formatter.format(priceValue);
            String balanceText = formatter.format(balanceValue);
            Log.d("formattedBalance", formattedBalance);

            sdkCoinAmount.setText(""+formattedBalance.replace("\u00a5",""));
            sdkBalance.setText(balanceText.replace("\u00a5",""));
            sdkCoinAmount.setTextSize(24);
            sdkBalance.setTextSize(24);
        }
        // Submits as soon as the text is exactly six characters long. Because the length filter
        // below caps input at six, each completed entry fires once, and clearing the field with
        // setText("") after a failure lets the user type a new password.
        passWordEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().length() == 6) {
                    toOrder(s.toString());
                }
            }
        });
        // Wallet type 173 shows the wallet's amount field, while 244 and 248 show its balance
        // field. Any other payType leaves the balance label as the layout defines it.
        if (payType == 173) {
            Double balanceValue = Double.valueOf(((WalletInfo) DataManager.getInstance().getData("walletInfo")).getAmount());
            // 使用货币格式化器将金额格式化为货币字符串
            NumberFormat formatter = NumberFormat.getCurrencyInstance();
            String formattedBalance = formatter.format(balanceValue);
            sdkCoinBalance.setText("余额(" + formattedBalance + ")");
        } else if (payType == 244 || payType == 248) {
            Double balanceValue = Double.valueOf(((WalletInfo) DataManager.getInstance().getData("walletInfo")).getBalance());

            // 使用货币格式化器将金额格式化为货币字符串
            NumberFormat formatter = NumberFormat.getCurrencyInstance();
            String formattedBalance = formatter.format(balanceValue);
            sdkCoinBalance.setText("余额(" + formattedBalance + ")");
        }
        sdkCoinForget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the set-password fragment on top of this one, in the same activity.
                QGFragmentManager.getInstance(mActivity).add(new QGSetPayPasswordFragmentV3());
            }
        });
        //EditText弹出输入法
        passWordEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
        // Matches the six-character check in the TextWatcher, so the field cannot go past the
        // length that triggers submission.
        InputFilter[] filters = {new InputFilter.LengthFilter(6)};
        passWordEditText.setFilters(filters);
        passWordEditText.setFocusable(true);
        passWordEditText.setFocusableInTouchMode(true);
        passWordEditText.requestFocus();
        InputMethodManager imm = (InputMethodManager) passWordEditText.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Together with showSoftInput and the always-visible window mode below, this opens the
        // numeric keyboard as soon as the screen appears, without the user tapping the field.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        InputMethodManager inputMethodManager = (InputMethodManager) passWordEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(passWordEditText, 0);
        mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroying this fragment also closes its host activity, so removing the fragment ends
        // the whole pay screen.
        mActivity.finish();
    }

    private void toOrder(String password) {
        if (from != null && from.equals("Slider")) {
            // In the slider route the password leaves this screen and the activity closes at once;
            // isOrdering is not cleared, since the fragment goes away with the activity.
            if (!isOrdering) {
                isOrdering = true;
                SliderBarV2Manager.getInstance(mActivity).completePayPassword(password);
                mActivity.finish();
            }
        } else {
            if (!isOrdering) {
                isOrdering = true;
                try {
                    // The request callbacks call dismiss on this dialog, so it has to exist before
                    // orderSDKCoins sends anything.
                    loadingDialog = new LoadingDialog(mActivity);

                    // Watchdog, started when the order comes back without an order id (so no
                    // query follows): unless paymentFinished is set by then, the activity is
                    // finished 800 ms later.
                    countDownTimer = new CountDownTimer(800, 100) {
                        // Only onFinish matters; the 100 ms tick interval has no effect.
                        @Override
                        public void onTick(long millisUntilFinished) {
                        }

                        @Override
                        public void onFinish() {
                            // 检查是否已经完成了订单处理，如果没有，则结束 Activity
                            if (!paymentFinished) {
                                mActivity.finish();
                            }
                        }
                    };
                    // Runs after the timer is assigned, because the success and failure callbacks
                    // call start or cancel on countDownTimer without a null check.
                    orderSDKCoins(password);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
    //校验支付密码是否正确
    public void checkPass(String password) {

        // Posts the typed password to the checkPytPass endpoint. On success it goes on to
        // createOrder; on failure it resets the pay flags and isOrdering and clears the field so
        // the user can retype.
        String data = new QGParameter(mActivity)
                .addParameter("password", password)
                .create();

        HttpRequest<String> request = new HttpRequest<String>() {
            @Override
            public void onSuccess(String data) {
                loadingDialog.dismiss();
                createOrder(password);
                Log.e("lanlabex", "success");
                return;
            }

            @Override
            public void onFailed(int stateCode, String msg) {
                Constant.isPaySuccess = false;
                Constant.payStatus = 2;
                isOrdering = false;
                loadingDialog.dismiss();
                Toaster.showShort("支付密码不正确");
                passWordEditText.setText("");
                Log.e("lanlabex", "failed");
            }
        }.addParameter(data).post().setUrl(Constant.HOST + "/v1/auth/checkPytPass");
        DataManager.getInstance().requestHttp(request);
    }

    private void createOrder(String pass) {
        // Delegates order creation to NutPayManager, passing its stored order and role info
        // together with the goods, voucher, pay-type and discount values from PayInfo. Both
        // outcomes report to the slider's JS bridge.
        NutPayManager.getInstance().orderSDKCoins(mActivity, NutPayManager.getInstance().mOrderInfo, NutPayManager.getInstance().mRoleInfo, pass,PayInfo.goodsName, PayInfo.goodsPrice, PayInfo.voucherCode, PayInfo.voucherAmount,PayInfo.payTypeId,PayInfo.discountRate, new QGCreatOrderCallBack() {

            @Override
            public void onFailed(String errorMsg) {
                Constant.isPaySuccess = false;
                Constant.payStatus = 2;
                isOrdering = false;
                loadingDialog.dismiss();
                SliderBarV3Manager.getInstance(getActivity()).isToPay = false;
                // Builds {"action":"checkPaymentResult","params":{"payStatus":2}}, the message the
                // slider uses to learn that the payment failed.
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("action", "checkPaymentResult");
                    JSONObject param = new JSONObject();
                    param.put("payStatus", 2);
                    jsonObject.put("params", param);
                    SliderBarV3Manager.getInstance(getActivity()).callJsFunc(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSuccess() {

            }

            @Override
            public void onSuccess(String response) {
                Constant.isPaySuccess = true;
                Constant.payStatus =1;
                loadingDialog.dismiss();
                try {
                    JSONObject data = new JSONObject(response);
                    // The payment counts as done only when payParams is the string "true".
                    // getString throws if the key is missing, and that is rethrown unchecked.
                    if (data.getString("payParams").equals("true")) {
                        //下单成功
                        getActivity().finish();
                        SliderBarV3Manager.getInstance(getActivity()).isToPay = false;
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("action", "checkPaymentResult");
                            JSONObject param = new JSONObject();
                            param.put("payStatus", 1);
                            jsonObject.put("params", param);
                            SliderBarV3Manager.getInstance(getActivity()).callJsFunc(jsonObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }



    //下单官方币支付
    public void orderSDKCoins(String password) {

        // Having an init callback registered selects NutPayManager as the source of order and role
        // data; without one, the else branch reads the same fields from QGPayManager. Both post to
        // the same createOrder endpoint.
        if (NutSdk.getInstance().getInitCallback() != null) {

            String data = new QGParameter(mActivity)
                    .addParameter("uid", NutManager.getUID())
                    .addParameter("orderSubject", NutPayManager.getInstance().getOrderInfo().getOrderSubject())
                    .addParameter("productOrderNo", NutPayManager.getInstance().getOrderInfo().getProductOrderId())
                    .addParameter("amount", NutPayManager.getInstance().getOrderInfo().getAmount())
                    .addParameter("payType", payType)
                    .addParameter("tradeType", "")
                    .addParameter("password", password)
                    .addParameter("voucherCode", NutPayManager.getInstance().getVoucherCode())
                    .addParameter("extrasParams", NutPayManager.getInstance().getOrderInfo().getExtrasParams())
                    //角色信息
                    .addParameter("serverName", NutPayManager.getInstance().getRoleInfo().getServerName())
                    .addParameter("serverId", NutPayManager.getInstance().getRoleInfo().getServerId())
                    .addParameter("roleName", NutPayManager.getInstance().getRoleInfo().getRoleName())
                    .addParameter("roleId", NutPayManager.getInstance().getRoleInfo().getRoleId())
                    .addParameter("roleLevel", "" + NutPayManager.getInstance().getRoleInfo().getRoleLevel())
                    .create();

            HttpRequest<String> request = new HttpRequest<String>() {
                @Override
                public void onSuccess(String data) {
                    // The static flags show success as soon as the order is created, before the
                    // result query below has answered.
                    Constant.isPaySuccess = true;
                    Constant.payStatus = 1;
                    // Clearing the field is posted to the UI thread because this callback touches
                    // a view.
                    mActivity.runOnUiThread(new Runnable() {
                        public void run() {
                            passWordEditText.setText("");
                        }
                    });

                    // Runs the plugin hook that is registered for the point before a channel
                    // payment, passing the user id, the order info, its extras and its amount.
                    PluginManager.getInstance().callPlugin(PluginNode.BEFOER_CHANNEL_PAY, mActivity, NutManager.getUID(), NutPayManager.getInstance().getOrderInfo(), NutPayManager.getInstance().getOrderInfo().getExtrasParams(), NutPayManager.getInstance().getOrderInfo().getAmount());
                    QGConfig.getMetaData(mActivity, "tt_appid").equals("0");
                    loadingDialog.dismiss();
                    isOrdering = false;
                    // A non-empty order id leads to a result query. An empty id starts the 800 ms
                    // watchdog, which closes the activity unless something sets paymentFinished
                    // first.
                    String orderId = saveSdkCoinOrderId(data);
                    if (!TextUtils.isEmpty(orderId)) {
                        queryOrder(orderId);
                    } else {
                        Log.e("lanlabex", "orderSDKCoins success but orderId is empty:" + data);
                        countDownTimer.start(); // 启动倒计时器
                    }

                    return;
                }

                @Override
                public void onFailed(int stateCode, String msg) {
                    SliderBarV3Manager.getInstance(getActivity()).isOrdering = false;
                    Constant.isPaySuccess = false;
                    Constant.payStatus =2;
                    passWordEditText.setText("");
                    loadingDialog.dismiss();
                    isOrdering = false;
                    // Codes 50006 to 50010 and 50012 open the limit dialog, and 50011 opens the
                    // wrong-password dialog; for example 50008 shows the limit dialog, while 50003
                    // shows the generic retry dialog.
                    if (stateCode >= 50006 && stateCode <= 50010 || stateCode == 50012) {
                        showLimitDiaLog(stateCode, msg);
                    } else if (stateCode == 50011) {
                        showPassWordErroDialog(mActivity, msg);
                    } else {
                        showErroDialog(msg);
                    }
                    // Marks the flow as ended and stops the watchdog; cancelling a CountDownTimer
                    // that was never started does nothing.
                    paymentFinished = true;
                    countDownTimer.cancel();
                }
            }.addParameter(data).post().setUrl(Constant.HOST + "/v1/auth/createOrder");
            DataManager.getInstance().requestHttp(request);
        } else {
            //切换成sdk支付
            String data = new QGParameter(mActivity)
                    .addParameter("uid", NutManager.getUID())
                    .addParameter("orderSubject", QGPayManager.getInstance().getOrderInfo().getOrderSubject())
                    .addParameter("productOrderNo", QGPayManager.getInstance().getOrderInfo().getProductOrderId())
                    .addParameter("amount", QGPayManager.getInstance().getOrderInfo().getAmount())
                    .addParameter("payType", payType)
                    .addParameter("tradeType", "")
                    .addParameter("password", password)
                    .addParameter("voucherCode", QGPayManager.getInstance().getVoucherCode())
                    .addParameter("extrasParams", QGPayManager.getInstance().getOrderInfo().getExtrasParams())
                    //角色信息
                    .addParameter("serverName", QGPayManager.getInstance().getRoleInfo().getServerName())
                    .addParameter("roleName", QGPayManager.getInstance().getRoleInfo().getRoleName())
                    .addParameter("roleId", QGPayManager.getInstance().getRoleInfo().getRoleId())
                    .addParameter("roleLevel", "" + QGPayManager.getInstance().getRoleInfo().getRoleLevel()).create();
            HttpRequest<String> request = new HttpRequest<String>() {
                @Override
                public void onSuccess(String data) {
                    Constant.isPaySuccess = true;
                    Constant.payStatus =1;
                    mActivity.runOnUiThread(new Runnable() {
                        public void run() {
                            passWordEditText.setText("");
                        }
                    });
                    PluginManager.getInstance().callPlugin(PluginNode.BEFOER_CHANNEL_PAY, mActivity, NutManager.getUID(), NutPayManager.getInstance().getOrderInfo(), NutPayManager.getInstance().getOrderInfo().getExtrasParams(), NutPayManager.getInstance().getOrderInfo().getAmount());
                    QGConfig.getMetaData(mActivity, "tt_appid").equals("0");
                    loadingDialog.dismiss();
                    isOrdering = false;
                    String orderId = saveSdkCoinOrderId(data);
                    if (!TextUtils.isEmpty(orderId)) {
                        queryOrder(orderId);
                    } else {
                        Log.e("lanlabex", "orderSDKCoins success but orderId is empty:" + data);
                        countDownTimer.start(); // 启动倒计时器
                    }
                    return;
                }

                @Override
                public void onFailed(int stateCode, String msg) {
                    SliderBarV3Manager.getInstance(getActivity()).isOrdering = false;
                    Constant.isPaySuccess = false;
                    Constant.payStatus =2;
                    passWordEditText.setText("");
                    loadingDialog.dismiss();
                    isOrdering = false;
                    // Same routing of failure codes as in the NutPayManager branch.
                    if (stateCode >= 50006 && stateCode <= 50010 || stateCode == 50012) {
                        showLimitDiaLog(stateCode, msg);
                    } else if (stateCode == 50011) {
                        showPassWordErroDialog(mActivity, msg);
                    } else {
                        showErroDialog(msg);
                    }
                    paymentFinished = true;
                    countDownTimer.cancel();
                }
            }.addParameter(data).post().setUrl(Constant.HOST + "/v1/auth/createOrder");
            DataManager.getInstance().requestHttp(request);
        }
    }

    private void queryOrder(String orderId) {
        // With no live activity there is nothing to show a result in, so the flow is marked
        // finished and the watchdog is stopped before returning.
        if (resolveActiveActivity() == null) {
            Log.w("lanlabex", "queryOrder skipped because fragment is not attached: " + orderId);
            paymentFinished = true;
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            return;
        }
        // Queries the payment result for the stored order id and amount, using the activity saved
        // at SDK init.
        PayResultQueryUtil.queryNutPay(NutManager.getInitActivity(), orderId, NutPayManager.getInstance().getOrderInfo().getAmount(), new PayResultQueryUtil.QueryCallback() {
            @Override
            public void onSuccess(String data) {
                Log.d("lanlabex","queryOrder onSuccess" + data);
                // Tapping the reward notification with code 0 opens the slider gift panel
                // directly; any other code runs face verification first and opens the gift panel
                // afterwards.
                PayResultQueryUtil.showRewardNotification(data, null, false, new PayResultQueryUtil.NotificationClickListener() {
                    @Override
                    public void onNotificationClick(Activity activity, int code, String gift) {
                        if (code == 0) {
                            openSliderGift(activity, "cpl");
                        } else {
                            openFaceAuthForPayReward(activity);
                        }
                    }
                });

                // Returns null when no activity is alive, so each use of the manager below is
                // guarded.
                SliderBarV3Manager manager = getSafeSliderBarManager();
                if (manager != null) {
                    manager.isOrdering = false;
                }
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("action", "checkPaymentResult");
                    JSONObject param = new JSONObject();
                    param.put("payStatus", 1);
                    jsonObject.put("params", param);
                    if (manager != null) {
                        manager.callJsFunc(jsonObject);
                        manager.isToPay = false;
                    }
                    NutSdk.getInstance().getPayCallback().onSuccess();
                    if (Constant.bdConvertIsInit) {
                        // The purchase conversion event is sent only when the conversion reporter
                        // has been initialised; it reports the order subject and amount with a
                        // count of 1.
                        ConvertReportHelper.onEventPurchase("coin", NutPayManager.getInstance().getOrderInfo().getOrderSubject()
                                , NutPayManager.getInstance().getOrderInfo().getAmount(), 1, "wechat", "\u00a5", true, 1);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                paymentFinished = true;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The activity is finished only while it is still alive, which avoids finishing
                // one that is already finishing or destroyed.
                if (isActivityAlive(mActivity)) {
                    mActivity.finish();
                }
            }

            @Override
            public void onFailed(String msg) {
                // On a failed query the SDK pay callback is told first, and the activity is left
                // open so the user stays on this screen.
                NutSdk.getInstance().getPayCallback().onFailed(msg);
                SliderBarV3Manager manager = getSafeSliderBarManager();
                if (manager != null) {
                    manager.isOrdering = false;
                }
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("action", "checkPaymentResult");
                    JSONObject param = new JSONObject();
                    param.put("payStatus", 2);
                    jsonObject.put("params", param);
                    if (manager != null) {
                        manager.callJsFunc(jsonObject);
                        manager.isToPay = false;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                paymentFinished = true;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
            }
        });
    }

    /**
     * Looks for a usable activity in this order: the fragment's current activity, the stored
     * mActivity, then the activity saved at SDK init. Returns the first one that is alive, or null
     * when none is.
     */
    private Activity resolveActiveActivity() {
        FragmentActivity fragmentActivity = getActivity();
        if (isActivityAlive(fragmentActivity)) {
            return fragmentActivity;
        }
        if (isActivityAlive(mActivity)) {
            return mActivity;
        }
        Activity initActivity = NutManager.getInitActivity();
        if (isActivityAlive(initActivity)) {
            return initActivity;
        }
        return null;
    }

    private boolean isActivityAlive(Activity activity) {
        // Activity.isDestroyed exists only from API 17, so on older devices only null and
        // finishing are checked.
        return activity != null
                && !activity.isFinishing()
                && (Build.VERSION.SDK_INT < 17 || !activity.isDestroyed());
    }

    /**
     * Gives the slider manager tied to a live activity, or null when there is none, so callers
     * never pass a dead activity to getInstance.
     */
    private SliderBarV3Manager getSafeSliderBarManager() {
        Activity activity = resolveActiveActivity();
        if (activity == null) {
            return null;
        }
        return SliderBarV3Manager.getInstance(activity);
    }

    private String saveSdkCoinOrderId(String data) {
        // Returns "" for empty input or for text that is not JSON, which the caller treats as "no
        // order id".
        if (TextUtils.isEmpty(data)) {
            return "";
        }
        try {
            JSONObject object = new JSONObject(data);
            // Tries the keys orderNo, orderNO and orderId in that order; optString returns "" for
            // a missing key. For {"orderId":"A1"} the first two give "" and the result is "A1".
            String orderId = object.optString("orderNo");
            if (TextUtils.isEmpty(orderId)) {
                orderId = object.optString("orderNO");
            }
            if (TextUtils.isEmpty(orderId)) {
                orderId = object.optString("orderId");
            }
            if (!TextUtils.isEmpty(orderId)) {
                // The id is stored on both pay managers, whichever of them supplied the order
                // data.
                NutPayManager.getInstance().orderId = orderId;
                QGPayManager.getInstance().orderId = orderId;
            }
            return orderId;
        } catch (JSONException e) {
            Log.e("lanlabex", "saveSdkCoinOrderId failed:" + e.getMessage());
            return "";
        }
    }

    /**
     * Unlike isActivityAlive, this check only looks at isFinishing and does not test whether the
     * activity is destroyed.
     */
    private Activity getHostActivity() {
        Activity initActivity = NutManager.getInitActivity();
        if (initActivity != null && !initActivity.isFinishing()) {
            return initActivity;
        }
        return null;
    }

    private void openFaceAuthForPayReward(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        final Activity hostActivity = activity;
        // A one-element array serves as a mutable flag shared by both listener callbacks, so the
        // gift panel opens once even if both the result and the close events arrive.
        final boolean[] handled = new boolean[] {false};

        // The listener is registered before the verification activity starts, so it is in place
        // for whichever callback comes first.
        ScanFaceWebFragment.setScanFaceResultListener(new ScanFaceWebFragment.ScanFaceResultListener() {
            @Override
            public void onScanFaceResult(boolean success, String flowId, int authType, int remainCount) {
                openPayRewardAfterFaceAuth(hostActivity, handled);
            }

            @Override
            public void onScanFaceClosed() {
                openPayRewardAfterFaceAuth(hostActivity, handled);
            }
        });

        Intent intent = new Intent();
        intent.putExtra("from", "slider_face_auth");
        intent.setClass(activity, TempActivty.class);
        // Starts verification through TempActivty with from set to "slider_face_auth" and request
        // code 10001.
        activity.startActivityForResult(intent, 10001);
    }

    private void openPayRewardAfterFaceAuth(final Activity hostActivity, final boolean[] handled) {
        if (handled[0] || hostActivity == null || hostActivity.isFinishing()) {
            return;
        }
        // Setting the flag before posting to the UI thread keeps a second callback from queuing
        // another launch.
        handled[0] = true;
        hostActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Opens the gift panel on the SDK's init activity when it is still running, and
                // otherwise on the activity that started verification.
                Activity targetActivity = getHostActivity();
                openSliderGift(targetActivity == null ? hostActivity : targetActivity, "cpl");
            }
        });
    }

    private void openSliderGift(Activity activity, String gift) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        Intent intent = new Intent();
        // An empty gift name falls back to "cpl".
        intent.putExtra("showGift", TextUtils.isEmpty(gift) ? "cpl" : gift);
        intent.setClass(activity, GameSliderBarActivityV2.class);
        activity.startActivity(intent);
        // The transition must be set right after startActivity. Landscape uses the side slide
        // animations and portrait uses the bottom ones.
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

    public void showLimitDiaLog(int state, String msg) {
        String message = msg;
        String button = "";
        // Code 50012 replaces the server message with a fixed real-name notice and adds a
        // personal-centre button. Code 50007 shows that button only to guests (getIsGuest() == 1),
        // and every other code shows the server message with no button.
        if (state == 50012) {
            button = "个人中心";
            message = "根据相关规定未实名账号不能使用支付服务,请前往个人中心进行实名认证.";
        } else if (state == 50007) {
            if (info.getUserdata().getIsGuest() == 1) {
                button = "个人中心";
            } else {
                button = "";
            }
        } else {
            button = "";
        }
        AlertDialog dialog = new AlertDialog(mActivity, null, "防沉迷提示", message, button, "") {
            @Override
            public void onDismiss() {
                // Dismissing the dialog reports an anti-addiction failure to NutPayManager's pay
                // callback.
                NutPayManager.getInstance().mPayCallBack.onFailed("防沉迷支付管控");

            }
        };
        dialog.setClickListener(new AlertDialog.onClick() {
            @Override
            public void onLeftClick() {
                dialog.dismiss();
                // The left button closes the screen with the PAY_LIMIT result code (-2).
                mActivity.setResult(PAY_LIMIT);
                mActivity.finish();
            }

            @Override
            public void onRightClick() {
                dialog.dismiss();

            }
        });
        dialog.show();

    }
    public void showErroDialog(String msg) {

        // Every way out of this dialog clears the password field, so the next six digits start a
        // new attempt.
        AlertDialog dialog = new AlertDialog(mActivity, null, "提示", msg, "重试", "") {
            @Override
            public void onDismiss() {
                passWordEditText.setText("");
            }
        };
        dialog.setClickListener(new AlertDialog.onClick() {
            @Override
            public void onLeftClick() {
                passWordEditText.setText("");
                dialog.dismiss();
            }

            @Override
            public void onRightClick() {
                passWordEditText.setText("");
                dialog.dismiss();
            }
        });
        try {
            // show is wrapped in try/catch so that showing the dialog on a window that is going
            // away is logged instead of crashing.
            dialog.show();
        } catch (Exception e) {
            Log.e("lanlabex", "showErroDialog: " + e.getMessage());
        }


    }
    //密码错误，显示dialog

    public void showPassWordErroDialog(Activity context, String msg) {
        // Uses the given activity if it is alive, otherwise any live one. With none it returns
        // without showing anything.
        Activity dialogActivity = isActivityAlive(context) ? context : resolveActiveActivity();
        if (!isActivityAlive(dialogActivity)) {
            return;
        }
        View view = dialogActivity.getLayoutInflater().inflate(QGSdkUtils.getResId(dialogActivity, "R.layout.qg_sdk_paypassworderro_dialog"), null, false);
        int dialogStyle = QGSdkUtils.getResId(dialogActivity, "R.style.qg_dialog_style_fullscreen");
        final Dialog dialog = new Dialog(dialogActivity, dialogStyle);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);
        // If the window token is invalid, it returns before the buttons are wired, because the
        // dialog never appeared.
        try {
            dialog.show();
        } catch (WindowManager.BadTokenException e) {
            Log.e("lanlabex", "showPassWordErroDialog BadTokenException:" + e.getMessage());
            return;
        }
        TextView messageView = view.findViewById(QGSdkUtils.getResId(dialogActivity, "R.id.qg_sdk_pay_erro_message"));
        messageView.setText(msg);
        TextView forgetView = view.findViewById(QGSdkUtils.getResId(dialogActivity, "R.id.qg_sdk_pay_erro_forget"));
        forgetView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                passWordEditText.setText("");
                dialog.dismiss();
                // The forgot-password button closes the dialog and opens the set-password
                // fragment; the retry button below only clears the field.
                QGFragmentManager.getInstance(mActivity).add(new QGSetPayPasswordFragmentV3());
            }
        });
        TextView retryView = view.findViewById(QGSdkUtils.getResId(dialogActivity, "R.id.qg_sdk_pay_erro_retry"));
        retryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                passWordEditText.setText("");
                dialog.dismiss();
            }
        });
    }
}
