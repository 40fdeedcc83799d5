/*
 * Hosts a payment slider page inside a container that the SliderBarV3Manager singleton fills and
 * drives. It passes payment outcomes both to the page, as checkPaymentResult calls, and to the SDK
 * pay callback. Outcomes arrive three ways: a broadcast to MyBroadcastReceiver, onNewIntent
 * carrying a pay_result extra, or onResume after an external payment for certain pay type IDs,
 * which starts a server order query. The payResultNotified flag lets the SDK callback fire at most
 * once per instance, and onDestroy reports a cancellation if nothing was reported. The static
 * activity field and several Constant flags are state shared with the manager.
 */
package com.valrevia.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.ads.convert.event.ConvertReportHelper;
import com.valrevia.NutManager;
import com.valrevia.NutSdk;
import com.valrevia.constant.Constant;
import com.valrevia.entity.PayInfo;
import com.valrevia.fragment.auth.ScanFaceWebFragment;
import com.valrevia.manager.NutPayManager;
import com.valrevia.manager.SliderBarV3Manager;
import com.valrevia.utils.PayResultQueryUtil;
import com.valrevia.utils.QGSdkUtils;

import java.lang.reflect.Field;

import org.json.JSONException;
import org.json.JSONObject;

public class GamePayActivityV3 extends Activity {
    public RelativeLayout right_close_layout;
    public LinearLayout layout_slider;
    public LinearLayout qg_web_load;
    public LinearLayout qg_web_load_erro;
    public Button qg_web_load_erro_close;
    public Button qg_sliderbar_v2_close;
    public Button qg_web_load_erro_retry;
    public FrameLayout blank;

    /**
     * Activity type taken from the showGift intent extra; the value "payment" also hands this
     * activity to the manager.
     */
    private String showGift;
    /**
     * Set to the latest created instance in onCreate; getActivity() returns it to callers,
     * including the query callbacks.
     */
    public static Activity activity = null;
    public static String action;

    public TextView tv_test;
    private MyBroadcastReceiver receiver;
    /**
     * Guards notifyPaySuccess and notifyPayFailed so that only the first outcome reaches the SDK
     * pay callback.
     */
    private boolean payResultNotified;

    /**
     * Used when launching TempActivty for face authentication; onActivityResult reloads the page
     * on result 1 and closes on result 2.
     */
    private static final int REQUEST_CODE_FROM_TEMP = 10001;
    private static final int REQUEST_CODE_UPLOAD = 10002;
    private static final int REQUEST_CODE_SCAN_RESULT = 23;

    public void applyHostOrientation(Activity currentActivity) {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Virtual keys are hidden again on every configuration change, before the superclass
        // handles it.
        QGSdkUtils.setHideVirtualKey(getWindow());
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The receiver is registered before super.onCreate. On API 33+ it is marked not exported;
        // on older versions delivery needs a permission string built from the package name.
        MyBroadcastReceiver receiver = new MyBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter("com.lanlabex.sdk.v3");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, intentFilter, getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }
        // Kept so that onDestroy can unregister this same receiver.
        this.receiver = receiver;
        activity = this;
        // Clears any ordering state left by an earlier instance, since the manager is a shared
        // singleton.
        SliderBarV3Manager.getInstance(getActivity()).isOrdering=false;
        // Cleared again in onDestroy, so the flag tracks the lifetime of this activity.
        Constant.isWebViewShowing = true;

        QGSdkUtils.saveString(this, "agreementCheck", "1");

        // On API 28+ the window may extend into short-edge display cutouts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }

        // 被系统重建时关闭页面
        if (savedInstanceState != null) {
            // finish() only schedules closing, so the rest of onCreate, including the required
            // super.onCreate, still runs.
            finish();
        }


        // On API 26 only, fixOrientation sets the orientation to follow the activity behind, and
        // the setRequestedOrientation override below drops later requests on that version.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            fixOrientation();
        }

        super.onCreate(savedInstanceState);

        applyHostOrientation(NutManager.getInitActivity());

        // The action extra is kept statically and forwarded to the manager only when present, so a
        // missing extra leaves the previous value.
        if (getIntent().getStringExtra("action") != null) {
            action = getIntent().getStringExtra("action");
            SliderBarV3Manager.getInstance(this).setAction(action);
        }

        if(getIntent().getStringExtra("showGift")!=null){
            showGift=getIntent().getStringExtra("showGift");
            SliderBarV3Manager.getInstance(this).setActivityType(showGift);
            // The comparison ignores case, so "Payment" also registers this activity with the
            // manager; with no showGift extra the manager's type is reset to null.
            if(showGift.equalsIgnoreCase("payment")){
                SliderBarV3Manager.getInstance(this).setActivity(GamePayActivityV3.this);


            }
        }else{
            SliderBarV3Manager.getInstance(this).setActivityType(null);
        }


        QGSdkUtils.setHideVirtualKey(getWindow());
        // The layout ID is resolved by name at runtime rather than through a generated R constant.
        setContentView(QGSdkUtils.getResId(this, "R.layout.qg_pay_activity_v3"));

        // 系统栏显示状态变化时重新隐藏虚拟按键
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(
                new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        // 隐藏虚拟按键
                        QGSdkUtils.setHideVirtualKey(getWindow());
                    }
                });

        // Views are bound only after setContentView, because initViews looks them up in the
        // inflated layout.
        initViews();
    }


    public static Activity getActivity() {
        return activity;
    }

    public void initViews() {
        // Resets the scan-payment flag for each new page.
        Constant.payTypeIsScan = false;
        qg_web_load = findViewById(QGSdkUtils.getResId(this, "R.id.frame_slider"));
        tv_test = findViewById(QGSdkUtils.getResId(this, "R.id.tv_test"));
        right_close_layout = findViewById(QGSdkUtils.getResId(this, "R.id.right_close_layout"));
        layout_slider = findViewById(QGSdkUtils.getResId(this, "R.id.layout_slider"));

        qg_web_load_erro = findViewById(QGSdkUtils.getResId(this, "R.id.qg_web_load_erro"));
        blank = findViewById(QGSdkUtils.getResId(this, "R.id.slider_blank"));

        qg_web_load_erro_close = findViewById(QGSdkUtils.getResId(this, "R.id.qg_web_load_erro_close"));
        qg_sliderbar_v2_close = findViewById(QGSdkUtils.getResId(this, "R.id.qg_btn_sliderbar_v2_close"));
        qg_web_load_erro_retry = findViewById(QGSdkUtils.getResId(this, "R.id.qg_web_load_erro_retry"));

        // An empty click listener makes the blank area clickable, so touches on it are consumed
        // rather than passed through.
        blank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // Real metrics include the system bar areas, so the sizes below use the full physical
        // screen.
        final DisplayMetrics dm = new DisplayMetrics();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            getDisplay().getRealMetrics(dm);
        } else {
            getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        }
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;

        // In landscape the container gets 60% of the width and the full height; in portrait it
        // gets the full width and 68% of the height. For example, a 2400 px tall portrait screen
        // gives (int) (2400 * 0.68) = 1632 px.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) (screenWidth * 0.60), ViewGroup.LayoutParams.MATCH_PARENT);
            qg_web_load.setLayoutParams(layoutParams);
        } else {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (screenHeight * 0.68));
            qg_web_load.setLayoutParams(layoutParams);
        }

        // The manager receives the container and side views before show(), which loads the page
        // into the container and uses the error view on failure.
        SliderBarV3Manager.getInstance(this).initOtherView(this, qg_web_load, null, right_close_layout, layout_slider);
        // A failure in show() is only logged, so the activity stays open with whatever views were
        // set up.
        try {
            SliderBarV3Manager.getInstance(this).show(qg_web_load, qg_web_load_erro);

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("quickgame", "show SliderBar Exception: " + e.toString());
        }


        qg_web_load_erro_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The container is emptied before finishing, so the page content is removed before
                // the exit animation.
                qg_web_load.removeAllViews();
                finish();
            }
        });

        qg_sliderbar_v2_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                qg_web_load.removeAllViews();
                finish();
            }
        });

        qg_web_load_erro_retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry swaps the error view back to the container before the manager reloads.
                qg_web_load_erro.setVisibility(View.GONE);
                qg_web_load.setVisibility(View.VISIBLE);
                SliderBarV3Manager.getInstance(GamePayActivityV3.this).retry();
            }
        });

        // 注册广播
        SliderBarV3Manager.getInstance(this).registReciver();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("quickgame", "GamePayActivityV3 onActivityResult: " + resultCode);
        // Results from TempActivty: 1 reloads the page, 2 closes this activity, and any other code
        // is ignored.
        if (requestCode == REQUEST_CODE_FROM_TEMP) {
            if (resultCode == 1) {
                SliderBarV3Manager.getInstance(this).reloadPage();
            } else if (resultCode == 2) {
                finish();
            }
        } else if (requestCode == REQUEST_CODE_UPLOAD) {
            // Any result for the upload request is passed on, including a cancelled pick, where
            // Android may deliver null data.
            SliderBarV3Manager.getInstance(this).uploadImagePath(data);
        }

    }

    @Override
    public void finish() {

        // The countdown timer is cancelled before finishing, on every path that closes the page.
        NutManager.cancelCountDownTimer();

        super.finish();
        // The transition runs after super.finish(); landscape uses the side slide animations and
        // portrait the bottom ones, matching how the page was opened.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            overridePendingTransition(QGSdkUtils.getResId(this, "R.anim.slide_bar_in"), QGSdkUtils.getResId(this, "R.anim.slide_bar_out"));
        } else {
            overridePendingTransition(QGSdkUtils.getResId(this, "R.anim.slide_bar_in_bottom"), QGSdkUtils.getResId(this, "R.anim.slide_bar_out_bottom"));
        }
    }


    /**
     * 通知网页支付结果
     *
     */
    private void callPayResult(int result) {
        // Builds {"action":"checkPaymentResult","params":{"payStatus":result}}. Callers pass 1 for
        // success and 2 for failure; onResume sends the same message with 0 before it queries the
        // order.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("action", "checkPaymentResult");
            JSONObject params = new JSONObject();
            params.put("payStatus", result);
            jsonObject.put("params", params);

            SliderBarV3Manager.getInstance(GamePayActivityV3.this).callJsFunc(jsonObject);

        } catch (JSONException e) {
            e.printStackTrace();

        }
    }

    private void notifyPaySuccess() {
        // Only the first success or failure report counts; later calls return without touching the
        // callback.
        if (payResultNotified) {
            return;
        }
        payResultNotified = true;
        if (NutSdk.getInstance().getPayCallback() != null) {
            NutSdk.getInstance().getPayCallback().onSuccess();
        }
    }

    private void notifyPayFailed(String message) {
        if (payResultNotified) {
            return;
        }
        payResultNotified = true;
        if (NutSdk.getInstance().getPayCallback() != null) {
            // An empty or null message is replaced by the default failure text before reaching the
            // callback.
            NutSdk.getInstance().getPayCallback().onFailed(TextUtils.isEmpty(message) ? "支付失败" : message);
        }
    }

    private void queryOrder() {
        // Queries the result of the current order, using the order ID and amount held by
        // NutPayManager; both outcomes clear isOrdering and isToPay and tell the page.
        PayResultQueryUtil.queryNutPay(this, NutPayManager.getInstance().orderId,
                NutPayManager.getInstance().getOrderInfo().getAmount(),
                new PayResultQueryUtil.QueryCallback() {
            @Override
            public void onFailed(String message) {
                // The SDK callback is notified before the page receives status 2.
                notifyPayFailed(message);
                SliderBarV3Manager.getInstance(getActivity()).isOrdering=false;
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("action", "checkPaymentResult");
                    JSONObject params = new JSONObject();
                    params.put("payStatus", 2);
                    jsonObject.put("params", params);
                    SliderBarV3Manager.getInstance(GamePayActivityV3.this).callJsFunc(jsonObject);
                    SliderBarV3Manager.getInstance(GamePayActivityV3.this).isToPay = false;
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onSuccess(String rewardJson) {
                Log.d("lanlabex", "queryOrder onSuccess" + rewardJson);
                // Shows the reward notification; a click with clickFrom 0 opens the gift slider
                // directly, and any other value goes through face authentication first.
                PayResultQueryUtil.showRewardNotification(rewardJson, GamePayActivityV3.this, true,
                        (activity, clickFrom, rewardType) -> {
                    if (clickFrom == 0) {
                        openSliderGift("cpl");
                    } else {
                        openFaceAuthForPayReward();
                    }
                });

                SliderBarV3Manager.getInstance(getActivity()).isOrdering=false;

                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("action", "checkPaymentResult");
                    JSONObject params = new JSONObject();
                    params.put("payStatus", 1);
                    jsonObject.put("params", params);
                    SliderBarV3Manager.getInstance(GamePayActivityV3.this).callJsFunc(jsonObject);
                    SliderBarV3Manager.getInstance(GamePayActivityV3.this).isToPay = false;
                    // The success callback runs only after the page has been sent status 1.
                    notifyPaySuccess();
                    // The purchase conversion event is reported only when the conversion SDK has
                    // been initialised, using the order subject and amount.
                    if (Constant.bdConvertIsInit){
                        ConvertReportHelper.onEventPurchase("coin",NutPayManager.getInstance().getOrderInfo().getOrderSubject(),
                                NutPayManager.getInstance().getOrderInfo().getAmount(),1,
                                "wechat","¥",true,1);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void openSliderGift(String showGift) {
        // Nothing opens once this activity is finishing; an empty type falls back to "cpl".
        if (isFinishing()) {
            return;
        }
        Intent sliderIntent = new Intent();
        sliderIntent.putExtra("showGift", TextUtils.isEmpty(showGift) ? "cpl" : showGift);
        sliderIntent.setClass(this, GameSliderBarActivityV2.class);
        startActivity(sliderIntent);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            overridePendingTransition(QGSdkUtils.getResId(this, "R.anim.slide_bar_in"),
                    QGSdkUtils.getResId(this, "R.anim.slide_bar_out"));
        } else {
            overridePendingTransition(QGSdkUtils.getResId(this, "R.anim.slide_bar_in_bottom"),
                    QGSdkUtils.getResId(this, "R.anim.slide_bar_out_bottom"));
        }
    }

    private void openFaceAuthForPayReward() {
        if (isFinishing()) {
            return;
        }
        // A one-element array lets both listener callbacks share one flag, so whichever fires
        // first opens the gift slider and the other does nothing.
        final boolean[] openedPayReward = {false};
        // The listener is set statically on ScanFaceWebFragment before TempActivty starts, so it
        // is in place when the face scan reports back.
        ScanFaceWebFragment.setScanFaceResultListener(new ScanFaceWebFragment.ScanFaceResultListener() {
            @Override
            public void onScanFaceClosed() {
                openPayRewardAfterFaceAuth(openedPayReward);
            }

            @Override
            public void onScanFaceResult(boolean success, String flowId, int authType, int remainCount) {
                openPayRewardAfterFaceAuth(openedPayReward);
            }
        });

        Intent intent = new Intent();
        intent.putExtra("from", "slider_face_auth");
        intent.setClass(GamePayActivityV3.this, TempActivty.class);
        // Started for a result with REQUEST_CODE_FROM_TEMP, so its result codes 1 and 2 are
        // handled in onActivityResult.
        startActivityForResult(intent, REQUEST_CODE_FROM_TEMP);
    }

    private void openPayRewardAfterFaceAuth(boolean[] openedPayReward) {
        if (openedPayReward[0] || isFinishing()) {
            return;
        }
        openedPayReward[0] = true;
        // The gift slider is opened through runOnUiThread, so it starts on the UI thread whichever
        // thread delivers the callback.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                openSliderGift("cpl");
            }
        });
    }


    @Override
    protected void onDestroy() {
        // Unregisters the receiver registered in onCreate; the manager's own receiver is
        // unregistered separately below.
        unregisterReceiver(receiver);
        Constant.isWebViewShowing = false;
        // If no outcome was reported, leaving the page is reported as a cancellation, and the flag
        // keeps this from adding to an earlier report.
        if (!payResultNotified) {
            notifyPayFailed("取消支付");
        }
        // The manager's payment flags are reset and its container hidden before super.onDestroy,
        // so the next instance starts clean.
        SliderBarV3Manager.getInstance(this).isCreateOrder = false;
        SliderBarV3Manager.getInstance(this).isToPay = false;
        SliderBarV3Manager.getInstance(this).hide(qg_web_load);
        SliderBarV3Manager.getInstance(this).unRegitReciver();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The floating control is shown again before the page closes.
        NutManager.showFloat(true);
        finish();

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent() calls return this intent. A missing pay_result extra
        // counts as failure; on success the page is told first, on failure the callback is told
        // first.
        setIntent(intent);
        if (intent.getBooleanExtra("pay_result", false)) {
            callPayResult(1);
            notifyPaySuccess();
        } else {
            notifyPayFailed("支付失败");
            callPayResult(2);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs only after the manager has set isToPay and a pay type ID is recorded. For example,
        // isToPay true with payTypeId "2" sends status 0 and starts a query, while an ID outside
        // the listed seven does nothing.
        if (SliderBarV3Manager.getInstance(this).isToPay && !TextUtils.isEmpty(PayInfo.payTypeId)) {
            if (PayInfo.payTypeId.equals("179")
                    || PayInfo.payTypeId.equals("2")
                    || PayInfo.payTypeId.equals("250")
                    || PayInfo.payTypeId.equals("88")
                    || PayInfo.payTypeId.equals("244")
                    || PayInfo.payTypeId.equals("173")
                    || PayInfo.payTypeId.equals("1")
            ) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("action", "checkPaymentResult");
                    JSONObject params = new JSONObject();
                    params.put("payStatus", 0);
                    jsonObject.put("params", params);
                    SliderBarV3Manager.getInstance(GamePayActivityV3.this).callJsFunc(jsonObject);
                    // isToPay is cleared at once, so a later resume does not send status 0 again
                    // or start a second query.
                    SliderBarV3Manager.getInstance(GamePayActivityV3.this).isToPay = false;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The order is queried only when an SDK pay callback is registered.
                if (NutSdk.getInstance().getPayCallback() != null) {
                    queryOrder();
                }
            }
        }

    }


    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        // On API 26 every orientation request is dropped; other versions pass it to the framework.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            {

            }
        }else {

            super.setRequestedOrientation(requestedOrientation);
        }


    }


    /**
     * Uses reflection to reach Activity's private mActivityInfo and set SCREEN_ORIENTATION_BEHIND.
     * It returns true on success and false after logging any exception, such as the field not
     * existing.
     */
    private boolean fixOrientation() {
        try {
            Field field = Activity.class.getDeclaredField("mActivityInfo");
            field.setAccessible(true);
            ActivityInfo activityInfo = (ActivityInfo) field.get(this);
            activityInfo.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_BEHIND;
            field.setAccessible(false);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 广播 接收 信息
     */
    public class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only broadcasts with this exact action are handled; a missing pay_result extra
            // defaults to false and is reported as a failure.
            if ("com.lanlabex.sdk.v3".equals(intent.getAction())) {
                if (intent.getBooleanExtra("pay_result", false)) {
                    callPayResult(1);
                    notifyPaySuccess();
                } else {
                    callPayResult(2);
                    notifyPayFailed("支付失败");
                }


            }
        }
    }


}
