/*
 * Static entry points a game calls for SDK init, login, payment, exit, account data and the
 * floating icon. Most methods wrap the game's QGCallBack in a typed callback registered on NutSdk,
 * then delegate to NutManager or one of the manager singletons. Shared state sits in static
 * fields: the foreground game Activity kept current by the lifecycle listener, the role and order
 * of the last payment, and the init and switch-account callbacks. The four-argument
 * getProductStatus asks the server for product status and then either continues into gotoPay or
 * shows a stop-game dialog whose views setDialog sizes for the screen. The lifecycle hooks at the
 * end forward Activity events to PluginManager.
 */
package com.valrevia;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.valrevia.activity.GameSliderBarActivityV2;
import com.valrevia.activity.QGWebActivity;
import com.valrevia.activity.TempActivty;
import com.valrevia.callback.InitCallback;
import com.valrevia.callback.LoginCallback;
import com.valrevia.callback.LogoutCallback;
import com.valrevia.callback.PayCallback;
import com.valrevia.callback.QGCallBack;
import com.valrevia.callback.SwitchAccountCallback;
import com.valrevia.constant.Constant;
import com.valrevia.entity.InitData;
import com.valrevia.entity.ProductStatusInfo;
import com.valrevia.entity.QGOrderInfo;
import com.valrevia.entity.QGRoleInfo;
import com.valrevia.entity.QGUserExtraInfo;
import com.valrevia.entity.QGUserInfo;
import com.valrevia.entity.UserInfo;
import com.valrevia.floatwindow.FloatingView;
import com.valrevia.floatwindow.utils.SystemUtils;
import com.valrevia.manager.AssistangFloatViewManager;
import com.valrevia.manager.DataManager;
import com.valrevia.manager.ExitManager;
import com.valrevia.manager.NutInitManager;
import com.valrevia.manager.NutLoginManager;
import com.valrevia.manager.NutPayManager;
import com.valrevia.manager.QGFloatViewManager;
import com.valrevia.manager.QGPayManager;
import com.valrevia.manager.SliderBarV2Manager;
import com.valrevia.net.HttpRequest;
import com.valrevia.net.QGParameter;
import com.valrevia.plugin.PluginManager;
import com.valrevia.plugin.PluginNode;
import com.valrevia.plugin.PluginStatus;
import com.valrevia.utils.DensityUtil;
import com.valrevia.utils.QGSdkUtils;
import com.valrevia.view.PrivaceDialog_New;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instances hold no state of their own; even the one instance method, getRoleInfo, reads the
 * shared static role, so every caller sees the same values.
 */
public class QGManager {
    private static PrivaceDialog_New.Builder privaceDialog;
    /**
     * Foreground game Activity. It is replaced on every resume of an Activity outside the SDK's
     * own screens, and also by setActivity. setDialog sizes views against it, so it must be set
     * before a stop-game dialog is built. showFloat does nothing while it is null.
     */
    public static Activity mActivity;
    /**
     * Keeps exiDialog from stacking a second exit dialog. It is set only when the dialog is really
     * shown, and cleared by either button. The dialog cannot be cancelled by touch or back, so
     * those buttons are the only way it closes.
     */
    private static boolean exitDialogIsShowing = false;
    /**
     * Holds the formatted stop time for showStopGameDialog. It is static and shared, and each call
     * overwrites it before putting it in the view.
     */
    private static String dateStr;
    /**
     * The Activity passed to init, returned by getInitActivity. The lifecycle listener never
     * updates it, unlike mActivity.
     */
    public static Activity initActivity;
    /**
     * Role used by the last gotoPay: the caller's role, or the one from NutLoginManager when the
     * caller passed null. It is read by the instance method getRoleInfo and inside gotoPay's
     * UI-thread block.
     */
    private static QGRoleInfo mQgRoleInfo;
    /**
     * Plain string holder behind getIsEmu and setIsEmu; nothing in this class reads or interprets
     * its value.
     */
    public static String isEmu;
    /**
     * Order passed to the last gotoPay, returned by getOrderInfo. It stays null until a payment
     * has reached gotoPay.
     */
    private static QGOrderInfo mQgOrderInfo;
    /**
     * The game's own, unwrapped callback from setSwitchAccountCallback, returned by
     * getSwitchAccountCallback. NutSdk holds a separate wrapper around the same object.
     */
    public static QGCallBack mSwitchAccountCallback;
    /**
     * Game callback given to init, returned by getCallBack. The same object is also wrapped in the
     * InitCallback registered on NutSdk, so both paths end at one listener.
     */
    public static QGCallBack mCallBack;

    public QGManager() {
    }

    public static String getChannelId() {
        return Constant.CHANNEL_ID;
    }

    public static String getOaid() {
        return Constant.OAID;
    }

    public static String getProductCode() {
        return Constant.PRODUCT_CODE;
    }

    /**
     * Null is stored as an empty string, so anything reading Constant.PRODUCT_CODE after this
     * setter never gets null from it.
     */
    public static void setProductCode(String productCode) {
        Constant.PRODUCT_CODE = productCode == null ? "" : productCode;
    }

    /**
     * Stores the activity and callback in the static fields first. It then registers an
     * InitCallback that forwards the failure message or success to the game's callback, and only
     * then starts NutManager.init. That order puts the callback in place before initialisation can
     * report a result.
     */
    public static void init(final Activity activity, String gameId, final QGCallBack callBack) {
        initActivity = activity;
        mCallBack = callBack;

        NutSdk.getInstance().setInitCallback(new InitCallback() {
            @Override
            public void onFailed(String msg) {
                callBack.onFailed(msg);
            }

            @Override
            public void onSuccess() {
                callBack.onSuccess();
            }
        });
        NutManager.init(activity, gameId);
    }

    public static void initMsa(Application app) {
        NutManager.initMsa(app);
    }

    /**
     * Must be called with the Application for mActivity tracking and the float re-show on resume
     * to happen. registerActivityLifecycleCallbacks adds a listener on each call, so calling this
     * twice makes every resume run twice. Only onActivityResumed does work; the other callbacks
     * are empty.
     */
    static void initLifeListener(final Application app) {
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                Log.d("lanlabex", "onActivityResumed:" + activity.getLocalClassName());
                // An Activity whose class name contains "quickgamesdk" or "valrevia" is treated as
                // an SDK screen and never becomes mActivity. Opening an SDK page over the game
                // therefore keeps the game Activity as the one that dialogs and the float attach
                // to.
                String curActivityName = activity.getLocalClassName();
                if ((!curActivityName.contains("quickgamesdk")) && (!curActivityName.contains("valrevia"))) {
                    QGManager.setActivity(activity);
                }

                // The "hideFloatThisTime" value is read from QGSdkUtils storage on every resume.
                // Only the exact string "0" lets the float come back; a missing, empty or any
                // other value keeps it hidden. Constant.isLogined must also be true, and showFloat
                // then applies its own checks before anything is shown.
                String hideFloatThisTime = QGSdkUtils.getString(activity, "hideFloatThisTime");

                if ((!curActivityName.contains("quickgamesdk")) && (!curActivityName.contains("valrevia"))
                        && !TextUtils.isEmpty(hideFloatThisTime) && hideFloatThisTime.equals("0") && Constant.isLogined) {
                    QGManager.showFloat(true);
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
    }

    /**
     * Reads the version asset, joining all lines with no separator, so "1" then "2" becomes "12",
     * and parses that as an int into Constant.LANLABEX_VERSION. The file must hold a plain integer.
     * An empty file leaves the constant as it was and returns "". A missing file returns "1"
     * without touching the constant.
     */
    public static String getLanlaBexVersion(Context context) {
        String sdkVersion = "1";
        String result = "";
        try {
            InputStream is = context.getAssets().open("quickgame_sdk/lanlabex_version");
            InputStreamReader isr = new InputStreamReader(is);
            BufferedReader br = new BufferedReader(isr);
            String line = null;
            while ((line = br.readLine()) != null) {
                result += line;
            }
            is.close();
            if (!TextUtils.isEmpty(result)) {
                Constant.LANLABEX_VERSION = Integer.parseInt(result);
            }
            Log.d("lanlabex", "NutManagergetLanlaBexVersion:" + Constant.LANLABEX_VERSION);
        } catch (IOException e) {
            result = sdkVersion;
            e.printStackTrace();
            Log.d("quickgame", "lanlabex_version is not exist");
        }
        return result;
    }

    public static void showPrivace(final Activity activity, QGCallBack callBack) {
        NutManager.showPrivace(activity, callBack);
    }

    /**
     * Resizes the views of the stop-game layout in code, after showStopGameDialog has set the
     * content view. Every size goes through DensityUtil against mActivity, not against the
     * dialog's own activity. It runs before dialog.show(), so editing the LayoutParams objects in
     * place is enough for the first layout pass to pick them up. Tablets, as DensityUtil.isTablet
     * decides, get one set of dot, line and margin sizes. Phones get another set, chosen through
     * the pixel-range check further down.
     */
    private static void setDialog(Dialog dialog) {

        // Each id is looked up by name through QGSdkUtils.getResId, so renaming an id in the
        // layout breaks the lookup at runtime, not at compile time. A view missing from the layout
        // would make its later getLayoutParams or setTextSize call fail.
        ImageView nut_iv_customer_img = dialog.findViewById(QGSdkUtils.getResId(mActivity, "R.id.nut_iv_customer_img"));
        ImageView iv_close = dialog.findViewById(QGSdkUtils.getResId(mActivity, "R.id.nut_iv_close"));
        RelativeLayout nut_rl_top = dialog.findViewById(QGSdkUtils.getResId(mActivity, "R.id.nut_rl_top"));
        TextView nut_tv_left_shadow = dialog.findViewById(QGSdkUtils.getResId(mActivity, "R.id.nut_tv_left_shadow"));
        TextView nut_tv_right_shadow = dialog.findViewById(QGSdkUtils.getResId(mActivity, "R.id.nut_tv_right_shadow"));
        RelativeLayout nut_rl_top_content = dialog.findViewById(QGSdkUtils.getResId(mActivity, "R.id.nut_rl_top_content"));
        RelativeLayout nut_rl_tips = dialog.findViewById(QGSdkUtils.getResId(mActivity, "R.id.nut_rl_tips"));
        TextView tv_tips = dialog.findViewById(QGSdkUtils.getResId(mActivity, "R.id.nut_tv_tips"));
        RelativeLayout nut_rl_bottom = dialog.findViewById(QGSdkUtils.getResId(mActivity, "R.id.nut_rl_bottom"));
        RelativeLayout nut_rl_bottom_content = dialog.findViewById(QGSdkUtils.getResId(mActivity, "R.id.nut_rl_bottom_content"));

        RelativeLayout nut_rl_bottom_content_center = dialog.findViewById(QGSdkUtils.getResId(mActivity, "R.id.nut_rl_bottom_content_center"));
        RelativeLayout nut_rl_bottom_content_center_top = dialog.findViewById(QGSdkUtils.getResId(mActivity, "R.id.nut_rl_bottom_content_center_top"));
        RelativeLayout nut_rl_goto = dialog.findViewById(QGSdkUtils.getResId(mActivity, "R.id.nut_rl_goto"));
        RelativeLayout rl_center = dialog.findViewById(QGSdkUtils.getResId(mActivity, "R.id.rl_center"));
        LinearLayout ll_bottom_content_center = dialog.findViewById(QGSdkUtils.getResId(mActivity, "R.id.nut_ll_bottom_content_center"));
        LinearLayout nut_ll_line_left = dialog.findViewById(QGSdkUtils.getResId(mActivity, "R.id.nut_ll_line_left"));
        LinearLayout nut_ll_line_right = dialog.findViewById(QGSdkUtils.getResId(mActivity, "R.id.nut_ll_line_right"));
        RelativeLayout nut_rl_line_left_1 = dialog.findViewById(QGSdkUtils.getResId(mActivity, "R.id.nut_rl_line_left_1"));
        RelativeLayout nut_rl_line_left_2 = dialog.findViewById(QGSdkUtils.getResId(mActivity, "R.id.nut_rl_line_left_2"));

        TextView tv_main_title = dialog.findViewById(QGSdkUtils.getResId(mActivity, "R.id.tv_main_title"));
        TextView tv_sub_title = dialog.findViewById(QGSdkUtils.getResId(mActivity, "R.id.tv_sub_title"));
        TextView nut_tv_goto = dialog.findViewById(QGSdkUtils.getResId(mActivity, "R.id.nut_tv_goto"));


        TextView nut_tv_dot_left_left_top = dialog.findViewById(QGSdkUtils.getResId(mActivity, "R.id.nut_tv_dot_left_left_top"));
        TextView nut_tv_dot_left_right_top = dialog.findViewById(QGSdkUtils.getResId(mActivity, "R.id.nut_tv_dot_left_right_top"));
        TextView nut_tv_dot_left_left_bottom = dialog.findViewById(QGSdkUtils.getResId(mActivity, "R.id.nut_tv_dot_left_left_bottom"));
        TextView nut_tv_dot_left_right_bottom = dialog.findViewById(QGSdkUtils.getResId(mActivity, "R.id.nut_tv_dot_left_right_bottom"));

        ImageView iv_line1 = dialog.findViewById(QGSdkUtils.getResId(mActivity, "R.id.iv_line1"));
        ImageView iv_line2 = dialog.findViewById(QGSdkUtils.getResId(mActivity, "R.id.iv_line2"));
        ImageView iv_line3 = dialog.findViewById(QGSdkUtils.getResId(mActivity, "R.id.iv_line3"));
        ImageView iv_line4 = dialog.findViewById(QGSdkUtils.getResId(mActivity, "R.id.iv_line4"));

        RelativeLayout nut_rl_line_right_1 = dialog.findViewById(QGSdkUtils.getResId(mActivity, "R.id.nut_rl_line_right_1"));
        RelativeLayout nut_rl_line_right_2 = dialog.findViewById(QGSdkUtils.getResId(mActivity, "R.id.nut_rl_line_right_2"));

        TextView nut_tv_dot_right_left_top = dialog.findViewById(QGSdkUtils.getResId(mActivity, "R.id.nut_tv_dot_right_left_top"));
        TextView nut_tv_dot_right_left_bottom = dialog.findViewById(QGSdkUtils.getResId(mActivity, "R.id.nut_tv_dot_right_left_bottom"));
        TextView nut_tv_dot_right_right_top = dialog.findViewById(QGSdkUtils.getResId(mActivity, "R.id.nut_tv_dot_right_right_top"));
        TextView nut_tv_dot_right_right_bottom = dialog.findViewById(QGSdkUtils.getResId(mActivity, "R.id.nut_tv_dot_right_right_bottom"));


        // Text sizes set here override whatever the layout declares. tv_tips gets its own size
        // further down.
        tv_main_title.setTextSize(DensityUtil.dpToSp(mActivity, 13));
        tv_sub_title.setTextSize(DensityUtil.dpToSp(mActivity, 11));
        nut_tv_goto.setTextSize(DensityUtil.dpToSp(mActivity, 12));


        // The cast to RelativeLayout.LayoutParams only holds while the view sits directly inside a
        // RelativeLayout. Moving any of these views into a different parent type in the layout
        // makes the cast throw ClassCastException.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) iv_close.getLayoutParams();
        layoutParams.width = DensityUtil.dpToPx(mActivity, 20);
        layoutParams.height = DensityUtil.dpToPx(mActivity, 20);

        RelativeLayout.LayoutParams layoutParams_7 = (RelativeLayout.LayoutParams) nut_iv_customer_img.getLayoutParams();
        layoutParams_7.topMargin = DensityUtil.dpToPx(mActivity, 10);

        RelativeLayout.LayoutParams layoutParams_1 = (RelativeLayout.LayoutParams) nut_tv_left_shadow.getLayoutParams();
        layoutParams_1.width = DensityUtil.dpToPx(mActivity, 35);
        // Negative margins, 53 dp on the left strip and 55 dp on the right, let the two shadow
        // strips overlap neighbouring views instead of pushing them apart.
        layoutParams_1.rightMargin = DensityUtil.dpToPx(mActivity, -53);
        RelativeLayout.LayoutParams layoutParams_2 = (RelativeLayout.LayoutParams) nut_tv_right_shadow.getLayoutParams();
        layoutParams_2.width = DensityUtil.dpToPx(mActivity, 35);
        layoutParams_2.leftMargin = DensityUtil.dpToPx(mActivity, -55);
        RelativeLayout.LayoutParams layoutParams_3 = (RelativeLayout.LayoutParams) nut_rl_top_content.getLayoutParams();
        layoutParams_3.height = DensityUtil.dpToPx(mActivity, 180);
        layoutParams_3.topMargin = DensityUtil.dpToPx(mActivity, 4);
        RelativeLayout.LayoutParams layoutParams_4 = (RelativeLayout.LayoutParams) nut_rl_tips.getLayoutParams();
        layoutParams_4.height = DensityUtil.dpToPx(mActivity, 35);
        // Chained assignment gives the tips row the same 33 dp inset on both sides.
        layoutParams_4.leftMargin = layoutParams_4.rightMargin = DensityUtil.dpToPx(mActivity, 33);
        RelativeLayout.LayoutParams layoutParams_5 = (RelativeLayout.LayoutParams) nut_rl_bottom_content.getLayoutParams();
        layoutParams_5.height = DensityUtil.dpToPx(mActivity, 135);
        RelativeLayout.LayoutParams layoutParams_6 = (RelativeLayout.LayoutParams) nut_rl_bottom_content_center_top.getLayoutParams();
        layoutParams_6.rightMargin = DensityUtil.dpToPx(mActivity, 80);
        RelativeLayout.LayoutParams layoutParams_101 = (RelativeLayout.LayoutParams) ll_bottom_content_center.getLayoutParams();
        layoutParams_101.leftMargin = DensityUtil.dpToPx(mActivity, 15);
        RelativeLayout.LayoutParams layoutParams_8 = (RelativeLayout.LayoutParams) nut_rl_goto.getLayoutParams();
        layoutParams_8.width = DensityUtil.dpToPx(mActivity, 70);
        layoutParams_8.height = DensityUtil.dpToPx(mActivity, 30);
        layoutParams_8.rightMargin = DensityUtil.dpToPx(mActivity, 15);
        RelativeLayout.LayoutParams layoutParams_9 = (RelativeLayout.LayoutParams) rl_center.getLayoutParams();
        layoutParams_9.topMargin = DensityUtil.dpToPx(mActivity, -15);
        tv_tips.setTextSize(DensityUtil.dpToSp(mActivity, 16));
        // Tablet sizes differ from the phone paths. The top dots are moved 0.5 dp up instead of 0,
        // line rows are spaced 8 dp apart instead of 5, and iv_line1 is 33 dp tall with an 8 dp
        // upward shift instead of 35 dp with 5 dp.
        if (DensityUtil.isTablet(mActivity)) {
            RelativeLayout.LayoutParams layoutParams_11 = (RelativeLayout.LayoutParams) nut_ll_line_left.getLayoutParams();
            RelativeLayout.LayoutParams layoutParams_12 = (RelativeLayout.LayoutParams) nut_ll_line_right.getLayoutParams();
            layoutParams_12.rightMargin = DensityUtil.dpToPx(mActivity, 15);
            layoutParams_11.leftMargin = DensityUtil.dpToPx(mActivity, 15);
            RelativeLayout.LayoutParams layoutParams_10 = (RelativeLayout.LayoutParams) nut_rl_top.getLayoutParams();
            layoutParams_10.height = DensityUtil.dpToPx(mActivity, 145);
            RelativeLayout.LayoutParams layoutParams_13 = (RelativeLayout.LayoutParams) nut_rl_bottom_content_center.getLayoutParams();
            layoutParams_13.height = DensityUtil.dpToPx(mActivity, 108);
            layoutParams_13.leftMargin = layoutParams_13.rightMargin = DensityUtil.dpToPx(mActivity, 15);
            RelativeLayout.LayoutParams layoutParams_14 = (RelativeLayout.LayoutParams) nut_rl_bottom.getLayoutParams();
            layoutParams_14.height = DensityUtil.dpToPx(mActivity, 135);
            layoutParams_14.topMargin = DensityUtil.dpToPx(mActivity, -15);

            RelativeLayout.LayoutParams layoutParamsDot1 = (RelativeLayout.LayoutParams) nut_tv_dot_left_left_bottom.getLayoutParams();
            layoutParamsDot1.width = DensityUtil.dpToPx(mActivity, 3);
            layoutParamsDot1.height = DensityUtil.dpToPx(mActivity, 3);
            layoutParamsDot1.leftMargin = DensityUtil.dpToPx(mActivity, 4);
            layoutParamsDot1.topMargin = DensityUtil.dpToPx(mActivity, -8);

            RelativeLayout.LayoutParams layoutParamsDot2 = (RelativeLayout.LayoutParams) nut_tv_dot_left_left_top.getLayoutParams();
            RelativeLayout.LayoutParams layoutParamsDot3 = (RelativeLayout.LayoutParams) nut_tv_dot_left_right_top.getLayoutParams();
            layoutParamsDot3.width = DensityUtil.dpToPx(mActivity, 3.5f);
            layoutParamsDot3.height = DensityUtil.dpToPx(mActivity, 3.5f);
            layoutParamsDot3.leftMargin = DensityUtil.dpToPx(mActivity, 2.5f);
            layoutParamsDot3.topMargin = DensityUtil.dpToPx(mActivity, -0.5f);

            layoutParamsDot2.width = DensityUtil.dpToPx(mActivity, 3.5f);
            layoutParamsDot2.height = DensityUtil.dpToPx(mActivity, 3.5f);
            layoutParamsDot2.leftMargin = DensityUtil.dpToPx(mActivity, 2.5f);
            layoutParamsDot2.topMargin = DensityUtil.dpToPx(mActivity, -0.5f);

            RelativeLayout.LayoutParams layoutParams_iv_line1 = (RelativeLayout.LayoutParams) iv_line1.getLayoutParams();
            layoutParams_iv_line1.width = DensityUtil.dpToPx(mActivity, 3.5f);
            layoutParams_iv_line1.height = DensityUtil.dpToPx(mActivity, 33f);
            layoutParams_iv_line1.topMargin = DensityUtil.dpToPx(mActivity, -8);

            RelativeLayout.LayoutParams layoutParams_iv_line2 = (RelativeLayout.LayoutParams) iv_line2.getLayoutParams();
            layoutParams_iv_line2.width = DensityUtil.dpToPx(mActivity, 3.5f);
            layoutParams_iv_line2.height = DensityUtil.dpToPx(mActivity, 34f);
            layoutParams_iv_line2.topMargin = DensityUtil.dpToPx(mActivity, -8);

            RelativeLayout.LayoutParams layoutParamsDot4 = (RelativeLayout.LayoutParams) nut_tv_dot_left_right_bottom.getLayoutParams();
            layoutParamsDot4.width = DensityUtil.dpToPx(mActivity, 3);
            layoutParamsDot4.height = DensityUtil.dpToPx(mActivity, 3);
            layoutParamsDot4.leftMargin = DensityUtil.dpToPx(mActivity, 2);
            layoutParamsDot4.topMargin = DensityUtil.dpToPx(mActivity, -10);


            // These row containers are cast to LinearLayout.LayoutParams, unlike the views around
            // them, so their parent in the layout must be a LinearLayout for the cast to succeed.
            LinearLayout.LayoutParams layoutparams_line_1 = (LinearLayout.LayoutParams) nut_rl_line_left_1.getLayoutParams();
            layoutparams_line_1.topMargin = DensityUtil.dpToPx(mActivity, 8);
            LinearLayout.LayoutParams layoutparams_line_2 = (LinearLayout.LayoutParams) nut_rl_line_left_2.getLayoutParams();
            layoutparams_line_2.topMargin = DensityUtil.dpToPx(mActivity, 8);

            RelativeLayout.LayoutParams layoutParams_iv_line3 = (RelativeLayout.LayoutParams) iv_line3.getLayoutParams();
            layoutParams_iv_line3.width = DensityUtil.dpToPx(mActivity, 3.5f);
            layoutParams_iv_line3.height = DensityUtil.dpToPx(mActivity, 35f);
            layoutParams_iv_line3.topMargin = DensityUtil.dpToPx(mActivity, -8);
            RelativeLayout.LayoutParams layoutParams_iv_line4 = (RelativeLayout.LayoutParams) iv_line4.getLayoutParams();
            layoutParams_iv_line4.width = DensityUtil.dpToPx(mActivity, 3.5f);
            layoutParams_iv_line4.height = DensityUtil.dpToPx(mActivity, 34f);
            layoutParams_iv_line4.topMargin = DensityUtil.dpToPx(mActivity, -8);

            LinearLayout.LayoutParams layoutparams_line_3 = (LinearLayout.LayoutParams) nut_rl_line_right_1.getLayoutParams();
            layoutparams_line_3.topMargin = DensityUtil.dpToPx(mActivity, 8);
            LinearLayout.LayoutParams layoutparams_line_4 = (LinearLayout.LayoutParams) nut_rl_line_right_2.getLayoutParams();
            layoutparams_line_4.topMargin = DensityUtil.dpToPx(mActivity, 8);

            RelativeLayout.LayoutParams layoutParams_nut_tv_dot_right_left_top = (RelativeLayout.LayoutParams) nut_tv_dot_right_left_top.getLayoutParams();
            layoutParams_nut_tv_dot_right_left_top.width = DensityUtil.dpToPx(mActivity, 3);
            layoutParams_nut_tv_dot_right_left_top.height = DensityUtil.dpToPx(mActivity, 3);
            layoutParams_nut_tv_dot_right_left_top.topMargin = DensityUtil.dpToPx(mActivity, -10);
            RelativeLayout.LayoutParams layoutParams_nut_tv_dot_right_left_bottom = (RelativeLayout.LayoutParams) nut_tv_dot_right_left_bottom.getLayoutParams();
            layoutParams_nut_tv_dot_right_left_bottom.width = DensityUtil.dpToPx(mActivity, 3);
            layoutParams_nut_tv_dot_right_left_bottom.height = DensityUtil.dpToPx(mActivity, 3);
            layoutParams_nut_tv_dot_right_left_bottom.topMargin = DensityUtil.dpToPx(mActivity, -10);
            RelativeLayout.LayoutParams layoutParams_nut_tv_dot_right_right_top = (RelativeLayout.LayoutParams) nut_tv_dot_right_right_top.getLayoutParams();
            layoutParams_nut_tv_dot_right_right_top.width = DensityUtil.dpToPx(mActivity, 3);
            layoutParams_nut_tv_dot_right_right_top.height = DensityUtil.dpToPx(mActivity, 3);
            layoutParams_nut_tv_dot_right_right_top.topMargin = DensityUtil.dpToPx(mActivity, -10);
            RelativeLayout.LayoutParams layoutParams_nut_tv_dot_right_right_bottom = (RelativeLayout.LayoutParams) nut_tv_dot_right_right_bottom.getLayoutParams();
            layoutParams_nut_tv_dot_right_right_bottom.width = DensityUtil.dpToPx(mActivity, 3);
            layoutParams_nut_tv_dot_right_right_bottom.height = DensityUtil.dpToPx(mActivity, 3);
            layoutParams_nut_tv_dot_right_right_bottom.topMargin = DensityUtil.dpToPx(mActivity, -10);
        } else {
            // Phone path. Here alone nut_rl_top gets a 10 dp top margin; the tablet path leaves
            // that margin as the layout declares it.
            RelativeLayout.LayoutParams layoutParams_11 = (RelativeLayout.LayoutParams) nut_ll_line_left.getLayoutParams();
            RelativeLayout.LayoutParams layoutParams_12 = (RelativeLayout.LayoutParams) nut_ll_line_right.getLayoutParams();
            layoutParams_12.rightMargin = DensityUtil.dpToPx(mActivity, 15);
            layoutParams_11.leftMargin = DensityUtil.dpToPx(mActivity, 15);
            RelativeLayout.LayoutParams layoutParams_10 = (RelativeLayout.LayoutParams) nut_rl_top.getLayoutParams();
            layoutParams_10.topMargin = DensityUtil.dpToPx(mActivity, 10);
            layoutParams_10.height = DensityUtil.dpToPx(mActivity, 145);
            RelativeLayout.LayoutParams layoutParams_14 = (RelativeLayout.LayoutParams) nut_rl_bottom.getLayoutParams();
            layoutParams_14.height = DensityUtil.dpToPx(mActivity, 135);

            // DisplayMetrics gives raw pixel sizes that swap with orientation, plus the density
            // factor; the range check below uses all three.
            float density = mActivity.getResources().getDisplayMetrics().density;
            int absoluteWidth = mActivity.getResources().getDisplayMetrics().widthPixels;
            int absoluteHeight = mActivity.getResources().getDisplayMetrics().heightPixels;
            layoutParams_14.topMargin = DensityUtil.dpToPx(mActivity, -15);
            // The first clause matches a landscape screen 2200–2400 px wide and 1000–1200 px high
            // with density 2.5 to 3, for example 2340x1080 at 2.75. The second matches the same
            // ranges in portrait, for example 1080x2340, with no density limit. All bounds are
            // inclusive, so 2400x1200 at density 3.0 still matches.
            if ((absoluteWidth >= 2200 && absoluteWidth <= 2400 && absoluteHeight >= 1000 && absoluteHeight <= 1200 && density >= 2.5 && density <= 3)
                    || (absoluteWidth >= 1000 && absoluteWidth <= 1200 && absoluteHeight >= 2200 && absoluteHeight <= 2400)) {
                layoutParams_14.topMargin = DensityUtil.dpToPx(mActivity, -15);
                RelativeLayout.LayoutParams layoutParams_13 = (RelativeLayout.LayoutParams) nut_rl_bottom_content_center.getLayoutParams();
                layoutParams_13.height = DensityUtil.dpToPx(mActivity, 108);
                layoutParams_13.leftMargin = DensityUtil.dpToPx(mActivity, 15);
                layoutParams_13.rightMargin = DensityUtil.dpToPx(mActivity, 15);


                RelativeLayout.LayoutParams layoutParamsDot2 = (RelativeLayout.LayoutParams) nut_tv_dot_left_left_top.getLayoutParams();
                RelativeLayout.LayoutParams layoutParamsDot3 = (RelativeLayout.LayoutParams) nut_tv_dot_left_right_top.getLayoutParams();
                layoutParamsDot3.width = DensityUtil.dpToPx(mActivity, 3.5f);
                layoutParamsDot3.height = DensityUtil.dpToPx(mActivity, 3.5f);
                layoutParamsDot3.leftMargin = DensityUtil.dpToPx(mActivity, 2.5f);
                layoutParamsDot3.topMargin = DensityUtil.dpToPx(mActivity, 0f);

                layoutParamsDot2.width = DensityUtil.dpToPx(mActivity, 3.5f);
                layoutParamsDot2.height = DensityUtil.dpToPx(mActivity, 3.5f);
                layoutParamsDot2.leftMargin = DensityUtil.dpToPx(mActivity, 2.5f);
                layoutParamsDot2.topMargin = DensityUtil.dpToPx(mActivity, 0f);

                RelativeLayout.LayoutParams layoutParams_iv_line1 = (RelativeLayout.LayoutParams) iv_line1.getLayoutParams();
                layoutParams_iv_line1.width = DensityUtil.dpToPx(mActivity, 3.5f);
                layoutParams_iv_line1.height = DensityUtil.dpToPx(mActivity, 35f);
                layoutParams_iv_line1.topMargin = DensityUtil.dpToPx(mActivity, -5);

                RelativeLayout.LayoutParams layoutParams_iv_line2 = (RelativeLayout.LayoutParams) iv_line2.getLayoutParams();
                layoutParams_iv_line2.width = DensityUtil.dpToPx(mActivity, 3.5f);
                layoutParams_iv_line2.height = DensityUtil.dpToPx(mActivity, 34f);
                layoutParams_iv_line2.topMargin = DensityUtil.dpToPx(mActivity, -5);

                RelativeLayout.LayoutParams layoutParamsDot5 = (RelativeLayout.LayoutParams) nut_tv_dot_left_left_bottom.getLayoutParams();
                layoutParamsDot5.width = DensityUtil.dpToPx(mActivity, 3);
                layoutParamsDot5.height = DensityUtil.dpToPx(mActivity, 3);
                layoutParamsDot5.leftMargin = DensityUtil.dpToPx(mActivity, 2);
                layoutParamsDot5.topMargin = DensityUtil.dpToPx(mActivity, -10);
                RelativeLayout.LayoutParams layoutParamsDot6 = (RelativeLayout.LayoutParams) nut_tv_dot_left_right_bottom.getLayoutParams();
                layoutParamsDot6.width = DensityUtil.dpToPx(mActivity, 3);
                layoutParamsDot6.height = DensityUtil.dpToPx(mActivity, 3);
                layoutParamsDot6.leftMargin = DensityUtil.dpToPx(mActivity, 2);
                layoutParamsDot6.topMargin = DensityUtil.dpToPx(mActivity, -10);


                LinearLayout.LayoutParams layoutparams_line_1 = (LinearLayout.LayoutParams) nut_rl_line_left_1.getLayoutParams();
                layoutparams_line_1.topMargin = DensityUtil.dpToPx(mActivity, 5);
                LinearLayout.LayoutParams layoutparams_line_2 = (LinearLayout.LayoutParams) nut_rl_line_left_2.getLayoutParams();
                layoutparams_line_2.topMargin = DensityUtil.dpToPx(mActivity, 5);

                RelativeLayout.LayoutParams layoutParams_iv_line3 = (RelativeLayout.LayoutParams) iv_line3.getLayoutParams();
                layoutParams_iv_line3.width = DensityUtil.dpToPx(mActivity, 3.5f);
                layoutParams_iv_line3.height = DensityUtil.dpToPx(mActivity, 35f);
                layoutParams_iv_line3.topMargin = DensityUtil.dpToPx(mActivity, -8);
                RelativeLayout.LayoutParams layoutParams_iv_line4 = (RelativeLayout.LayoutParams) iv_line4.getLayoutParams();
                layoutParams_iv_line4.width = DensityUtil.dpToPx(mActivity, 3.5f);
                layoutParams_iv_line4.height = DensityUtil.dpToPx(mActivity, 34f);
                layoutParams_iv_line4.topMargin = DensityUtil.dpToPx(mActivity, -8);

                LinearLayout.LayoutParams layoutparams_line_3 = (LinearLayout.LayoutParams) nut_rl_line_right_1.getLayoutParams();
                layoutparams_line_3.topMargin = DensityUtil.dpToPx(mActivity, 5);
                LinearLayout.LayoutParams layoutparams_line_4 = (LinearLayout.LayoutParams) nut_rl_line_right_2.getLayoutParams();
                layoutparams_line_4.topMargin = DensityUtil.dpToPx(mActivity, 5);

                RelativeLayout.LayoutParams layoutParams_nut_tv_dot_right_left_top = (RelativeLayout.LayoutParams) nut_tv_dot_right_left_top.getLayoutParams();
                layoutParams_nut_tv_dot_right_left_top.width = DensityUtil.dpToPx(mActivity, 3);
                layoutParams_nut_tv_dot_right_left_top.height = DensityUtil.dpToPx(mActivity, 3);
                layoutParams_nut_tv_dot_right_left_top.topMargin = DensityUtil.dpToPx(mActivity, -10);
                RelativeLayout.LayoutParams layoutParams_nut_tv_dot_right_left_bottom = (RelativeLayout.LayoutParams) nut_tv_dot_right_left_bottom.getLayoutParams();
                layoutParams_nut_tv_dot_right_left_bottom.width = DensityUtil.dpToPx(mActivity, 3);
                layoutParams_nut_tv_dot_right_left_bottom.height = DensityUtil.dpToPx(mActivity, 3);
                layoutParams_nut_tv_dot_right_left_bottom.topMargin = DensityUtil.dpToPx(mActivity, -10);
                RelativeLayout.LayoutParams layoutParams_nut_tv_dot_right_right_top = (RelativeLayout.LayoutParams) nut_tv_dot_right_right_top.getLayoutParams();
                layoutParams_nut_tv_dot_right_right_top.width = DensityUtil.dpToPx(mActivity, 3);
                layoutParams_nut_tv_dot_right_right_top.height = DensityUtil.dpToPx(mActivity, 3);
                layoutParams_nut_tv_dot_right_right_top.topMargin = DensityUtil.dpToPx(mActivity, 0);
                RelativeLayout.LayoutParams layoutParams_nut_tv_dot_right_right_bottom = (RelativeLayout.LayoutParams) nut_tv_dot_right_right_bottom.getLayoutParams();
                layoutParams_nut_tv_dot_right_right_bottom.width = DensityUtil.dpToPx(mActivity, 3);
                layoutParams_nut_tv_dot_right_right_bottom.height = DensityUtil.dpToPx(mActivity, 3);
                layoutParams_nut_tv_dot_right_right_bottom.topMargin = DensityUtil.dpToPx(mActivity, -10);
            } else {

                layoutParams_14.topMargin = DensityUtil.dpToPx(mActivity, -15);
                RelativeLayout.LayoutParams layoutParams_13 = (RelativeLayout.LayoutParams) nut_rl_bottom_content_center.getLayoutParams();
                layoutParams_13.height = DensityUtil.dpToPx(mActivity, 108);
                layoutParams_13.leftMargin = DensityUtil.dpToPx(mActivity, 15);
                layoutParams_13.rightMargin = DensityUtil.dpToPx(mActivity, 15);


                RelativeLayout.LayoutParams layoutParamsDot2 = (RelativeLayout.LayoutParams) nut_tv_dot_left_left_top.getLayoutParams();
                RelativeLayout.LayoutParams layoutParamsDot3 = (RelativeLayout.LayoutParams) nut_tv_dot_left_right_top.getLayoutParams();
                layoutParamsDot3.width = DensityUtil.dpToPx(mActivity, 3.5f);
                layoutParamsDot3.height = DensityUtil.dpToPx(mActivity, 3.5f);
                layoutParamsDot3.leftMargin = DensityUtil.dpToPx(mActivity, 2.5f);
                layoutParamsDot3.topMargin = DensityUtil.dpToPx(mActivity, 0f);

                layoutParamsDot2.width = DensityUtil.dpToPx(mActivity, 3.5f);
                layoutParamsDot2.height = DensityUtil.dpToPx(mActivity, 3.5f);
                layoutParamsDot2.leftMargin = DensityUtil.dpToPx(mActivity, 2.5f);
                layoutParamsDot2.topMargin = DensityUtil.dpToPx(mActivity, 0f);

                RelativeLayout.LayoutParams layoutParams_iv_line1 = (RelativeLayout.LayoutParams) iv_line1.getLayoutParams();
                layoutParams_iv_line1.width = DensityUtil.dpToPx(mActivity, 3.5f);
                layoutParams_iv_line1.height = DensityUtil.dpToPx(mActivity, 35f);
                layoutParams_iv_line1.topMargin = DensityUtil.dpToPx(mActivity, -5);

                RelativeLayout.LayoutParams layoutParams_iv_line2 = (RelativeLayout.LayoutParams) iv_line2.getLayoutParams();
                layoutParams_iv_line2.width = DensityUtil.dpToPx(mActivity, 3.5f);
                layoutParams_iv_line2.height = DensityUtil.dpToPx(mActivity, 34f);
                layoutParams_iv_line2.topMargin = DensityUtil.dpToPx(mActivity, -5);

                RelativeLayout.LayoutParams layoutParamsDot5 = (RelativeLayout.LayoutParams) nut_tv_dot_left_left_bottom.getLayoutParams();
                layoutParamsDot5.width = DensityUtil.dpToPx(mActivity, 3);
                layoutParamsDot5.height = DensityUtil.dpToPx(mActivity, 3);
                layoutParamsDot5.leftMargin = DensityUtil.dpToPx(mActivity, 2);
                layoutParamsDot5.topMargin = DensityUtil.dpToPx(mActivity, -10);
                RelativeLayout.LayoutParams layoutParamsDot6 = (RelativeLayout.LayoutParams) nut_tv_dot_left_right_bottom.getLayoutParams();
                layoutParamsDot6.width = DensityUtil.dpToPx(mActivity, 3);
                layoutParamsDot6.height = DensityUtil.dpToPx(mActivity, 3);
                layoutParamsDot6.leftMargin = DensityUtil.dpToPx(mActivity, 2);
                layoutParamsDot6.topMargin = DensityUtil.dpToPx(mActivity, -10);


                LinearLayout.LayoutParams layoutparams_line_1 = (LinearLayout.LayoutParams) nut_rl_line_left_1.getLayoutParams();
                layoutparams_line_1.topMargin = DensityUtil.dpToPx(mActivity, 5);
                LinearLayout.LayoutParams layoutparams_line_2 = (LinearLayout.LayoutParams) nut_rl_line_left_2.getLayoutParams();
                layoutparams_line_2.topMargin = DensityUtil.dpToPx(mActivity, 5);

                RelativeLayout.LayoutParams layoutParams_iv_line3 = (RelativeLayout.LayoutParams) iv_line3.getLayoutParams();
                layoutParams_iv_line3.width = DensityUtil.dpToPx(mActivity, 3.5f);
                layoutParams_iv_line3.height = DensityUtil.dpToPx(mActivity, 35f);
                layoutParams_iv_line3.topMargin = DensityUtil.dpToPx(mActivity, -8);
                RelativeLayout.LayoutParams layoutParams_iv_line4 = (RelativeLayout.LayoutParams) iv_line4.getLayoutParams();
                layoutParams_iv_line4.width = DensityUtil.dpToPx(mActivity, 3.5f);
                layoutParams_iv_line4.height = DensityUtil.dpToPx(mActivity, 34f);
                layoutParams_iv_line4.topMargin = DensityUtil.dpToPx(mActivity, -8);

                LinearLayout.LayoutParams layoutparams_line_3 = (LinearLayout.LayoutParams) nut_rl_line_right_1.getLayoutParams();
                layoutparams_line_3.topMargin = DensityUtil.dpToPx(mActivity, 5);
                LinearLayout.LayoutParams layoutparams_line_4 = (LinearLayout.LayoutParams) nut_rl_line_right_2.getLayoutParams();
                layoutparams_line_4.topMargin = DensityUtil.dpToPx(mActivity, 5);

                RelativeLayout.LayoutParams layoutParams_nut_tv_dot_right_left_top = (RelativeLayout.LayoutParams) nut_tv_dot_right_left_top.getLayoutParams();
                layoutParams_nut_tv_dot_right_left_top.width = DensityUtil.dpToPx(mActivity, 3);
                layoutParams_nut_tv_dot_right_left_top.height = DensityUtil.dpToPx(mActivity, 3);
                layoutParams_nut_tv_dot_right_left_top.topMargin = DensityUtil.dpToPx(mActivity, -10);
                RelativeLayout.LayoutParams layoutParams_nut_tv_dot_right_left_bottom = (RelativeLayout.LayoutParams) nut_tv_dot_right_left_bottom.getLayoutParams();
                layoutParams_nut_tv_dot_right_left_bottom.width = DensityUtil.dpToPx(mActivity, 3);
                layoutParams_nut_tv_dot_right_left_bottom.height = DensityUtil.dpToPx(mActivity, 3);
                layoutParams_nut_tv_dot_right_left_bottom.topMargin = DensityUtil.dpToPx(mActivity, -10);
                RelativeLayout.LayoutParams layoutParams_nut_tv_dot_right_right_top = (RelativeLayout.LayoutParams) nut_tv_dot_right_right_top.getLayoutParams();
                layoutParams_nut_tv_dot_right_right_top.width = DensityUtil.dpToPx(mActivity, 3);
                layoutParams_nut_tv_dot_right_right_top.height = DensityUtil.dpToPx(mActivity, 3);
                layoutParams_nut_tv_dot_right_right_top.topMargin = DensityUtil.dpToPx(mActivity, 0);
                RelativeLayout.LayoutParams layoutParams_nut_tv_dot_right_right_bottom = (RelativeLayout.LayoutParams) nut_tv_dot_right_right_bottom.getLayoutParams();
                layoutParams_nut_tv_dot_right_right_bottom.width = DensityUtil.dpToPx(mActivity, 3);
                layoutParams_nut_tv_dot_right_right_bottom.height = DensityUtil.dpToPx(mActivity, 3);
                layoutParams_nut_tv_dot_right_right_bottom.topMargin = DensityUtil.dpToPx(mActivity, -10);
            }
        }
    }


    /**
     * A LoginCallback is registered only when NutSdk has none yet. The callBack passed on the
     * first call therefore keeps receiving results, and callBacks passed on later calls are never
     * invoked. The UserInfo from a successful login is dropped; the game only learns that login
     * succeeded.
     */
    public static void login(Activity activity, final QGCallBack callBack) {
        if (NutSdk.getInstance().getLoginCallback() == null) {
            NutSdk.getInstance().setLoginCallback(new LoginCallback() {
                @Override
                public void onFailed(String msg) {
                    callBack.onFailed(msg);
                }

                @Override
                public void onSuccess(UserInfo userInfo) {
                    callBack.onSuccess();
                }
            });
        }
        NutManager.login(activity);
    }

    /**
     * Hands a new LoginCallback directly to NutLoginManager on each call instead of registering it
     * on NutSdk. The callback used by login is left untouched, and this callBack gets only this
     * call's outcome, again without the UserInfo.
     */
    public static void slienceLogin(Activity activity, final QGCallBack callBack) {
        NutLoginManager.getInstance().slienceLogin(activity, new LoginCallback() {
            @Override
            public void onFailed(String msg) {
                callBack.onFailed(msg);
            }

            @Override
            public void onSuccess(UserInfo userInfo) {
                callBack.onSuccess();
            }
        });
    }


    /**
     * Registers a new PayCallback on NutSdk each time, wired to this call's callBack, then passes
     * role and order to NutManager.pay unchanged. No product-status check happens on this path;
     * that check belongs to the four-argument getProductStatus.
     */
    public static void pay(final Activity activity, QGRoleInfo roleInfo, QGOrderInfo orderInfo, final QGCallBack callBack) {

        NutSdk.getInstance().setPayCallback(new PayCallback() {
            @Override
            public void onFailed(String msg) {
                callBack.onFailed(msg);
            }

            @Override
            public void onSuccess() {
                callBack.onSuccess();
            }
        });
        NutManager.pay(activity, roleInfo, orderInfo);
    }

    /**
     * Exit uses the exit callback already held by NutSdk. Any exception from the exit flow is
     * logged under the "quickgame" tag and swallowed, so the game never sees it thrown.
     */
    public static void exit(final Activity activity, QGCallBack callBack) {
        try {
            ExitManager.getInstance().exit(activity, NutSdk.getInstance().getExitCallback());
        } catch (Exception e) {
            Log.e("quickgame", "exit Exception: " + e.toString());
        }
    }

    /**
     * Asks the player to confirm quitting. Within this class it is reached from the stop-game
     * dialog's back-key handler. The flag check makes repeated calls return at once while a dialog
     * is already up.
     */
    private static void exiDialog(final Activity activity) {
        if (exitDialogIsShowing) {
            return;
        }
        LayoutInflater inflater = activity.getLayoutInflater();
        View layout = inflater.inflate(QGSdkUtils.getResId(activity, "R.layout.qg_exit_dialog"), null, false);
        int theme = QGSdkUtils.getResId(activity, "R.style.qg_dialog_style");
        final Dialog exitdialog = new Dialog(activity, theme);
        exitdialog.setContentView(layout);
        // Both touch-outside and back-key cancelling are off, so the dialog closes only through
        // the cancel or confirm button, and each of them clears exitDialogIsShowing.
        exitdialog.setCanceledOnTouchOutside(false);
        exitdialog.setCancelable(false);
        TextView cancel = (TextView) layout.findViewById(QGSdkUtils.getResId(activity, "R.id.qg_exit_cancel"));
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitDialogIsShowing = false;
                exitdialog.dismiss();
            }
        });
        TextView sure = (TextView) layout.findViewById(QGSdkUtils.getResId(activity, "R.id.qg_exit_sure"));
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty UID means nobody is logged in, so the session id is posted only when a
                // user id exists. The steps then run in order: dismiss, clear the flag, run
                // BEFORE_EXIT plugins with EXIT_SUCCESS, and finish the activity last, so plugins
                // run before the activity starts finishing.
                if (!QGManager.getUID().equals("")) {
                    NutLoginManager.getInstance().postSessionId();
                }
                exitdialog.dismiss();
                exitDialogIsShowing = false;
                PluginManager.getInstance().callPlugin(PluginNode.BEFORE_EXIT, activity, PluginStatus.EXIT_SUCCESS);
                activity.finish();
            }
        });
        // For a finishing activity nothing is shown and the flag stays false, so a later call can
        // still open the dialog.
        if (activity != null && !activity.isFinishing()) {
            exitDialogIsShowing = true;
            exitdialog.show();
        }
    }

    /**
     * Only success is forwarded to the game's callback.
     */
    public static void setLogoutCallback(final QGCallBack callBack) {
        NutSdk.getInstance().setLogoutCallback(new LogoutCallback() {
            @Override
            public void onSuccess() {
                callBack.onSuccess();
            }
        });
    }

    public static QGCallBack getSwitchAccountCallback() {
        return mSwitchAccountCallback;
    }

    /**
     * Keeps the raw callback for getSwitchAccountCallback and also registers a wrapper on NutSdk.
     * The wrapper forwards failures with their message, and success without the new UserInfo.
     */
    public static void setSwitchAccountCallback(final QGCallBack callBack) {
        mSwitchAccountCallback = callBack;
        NutSdk.getInstance().setSwitchAccountCallback(new SwitchAccountCallback() {
            @Override
            public void onFailed(String msg) {
                callBack.onFailed(msg);
            }

            @Override
            public void onSuccess(UserInfo userInfo) {
                callBack.onSuccess();
            }
        });
    }

    public static String getIsEmu() {
        return isEmu;
    }

    public static void setIsEmu(String emu) {
        isEmu = emu;
    }

    public static void logout(Activity activity) {
        NutManager.logout(activity);
    }

    public static int getAge() {
        return NutManager.getAge();
    }

    public static boolean getRealName() {
        return NutManager.getRealName();
    }

    public static String getRealUserName() {
        return NutManager.getRealUserName();
    }

    public static void cancelCountDownTimer() {
        QGFloatViewManager.getInstance().cancelCountDownTimer();
    }

    /**
     * The lifecycle listener also calls this on each resume of a non-SDK activity, so a value set
     * here by hand lasts only until the next such resume.
     */
    public static void setActivity(Activity activity) {
        mActivity = activity;
    }

    public static Activity getActivity() {
        return mActivity;
    }

    public static String getLoginToken() {
        return NutManager.getLoginToken();
    }

    public static String getAuthToken() {
        return NutManager.getAuthToken();
    }

    public static String getUserName() {
        return NutManager.getUserName();
    }

    /**
     * exiDialog and showFloat compare this to an empty string to decide whether a user is logged
     * in.
     */
    public static String getUID() {
        return NutManager.getUID();
    }

    /**
     * Reads the QGUserInfo stored in DataManager under "userInfo", so login data must already be
     * stored before this is called. Any nonzero isGuest counts as guest, not only 1: 0 gives
     * false, while 1 or 2 both give true.
     */
    public static boolean isGuest() {
        QGUserInfo userInfo = (QGUserInfo) DataManager.getInstance().getData("userInfo");
        int guest = userInfo.getUserdata().getIsGuest();
        if (guest == 0) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Reads the QGUserExtraInfo stored under "userExtraInfo". Unlike isGuest, only exactly 1
     * counts as bound, so 0, 2 or -1 all give false.
     */
    public static boolean isBindPhone() {
        QGUserExtraInfo userInfo = (QGUserExtraInfo) DataManager.getInstance().getData("userExtraInfo");
        int bindPhone = userInfo.getIsBindPhone();
        if (bindPhone == 1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * When no "userInfo" is stored yet, returns a new, empty ExtInfo instead of failing. Otherwise
     * returns the ExtInfo of the stored user.
     */
    public static QGUserInfo.ExtInfo getExtInfo() {
        QGUserInfo.ExtInfo extInfo;
        if (DataManager.getInstance().getData("userInfo") == null) {
            extInfo = new QGUserInfo.ExtInfo();
        } else {
            extInfo = ((QGUserInfo) DataManager.getInstance().getData("userInfo")).getExtInfo();
        }
        return extInfo;
    }

    /**
     * Plugins get the caller's object first. NutLoginManager then gets a new QGRoleInfo with nine
     * values copied: server id, role id, level, name, power, balance, party name, server name and
     * vip level. Reassigning fields on the game's own object later does not reach the stored role,
     * and any other QGRoleInfo field is not carried over.
     */
    public static void setGameRoleInfo(Activity activity, QGRoleInfo qgRoleInfo) {
        PluginManager.getInstance().callPlugin(PluginNode.SET_GAME_ROLE, activity, qgRoleInfo);
        QGRoleInfo gameRoleInfo = new QGRoleInfo();
        gameRoleInfo.setServerId(qgRoleInfo.getServerId());
        gameRoleInfo.setRoleId(qgRoleInfo.getRoleId());
        gameRoleInfo.setRoleLevel(qgRoleInfo.getRoleLevel());
        gameRoleInfo.setRoleName(qgRoleInfo.getRoleName());
        gameRoleInfo.setRolePower(qgRoleInfo.getRolePower());
        gameRoleInfo.setBalance(qgRoleInfo.getBalance());
        gameRoleInfo.setPartyName(qgRoleInfo.getPartyName());
        gameRoleInfo.setServerName(qgRoleInfo.getServerName());
        gameRoleInfo.setServerId(qgRoleInfo.getServerId());
        gameRoleInfo.setVipLevel(qgRoleInfo.getVipLevel());
        NutLoginManager.getInstance().setGameRoleInfo(activity, gameRoleInfo);
        QGConfig.isSupportAD();
    }

    /**
     * Called only from the four-argument getProductStatus: on a failed request, on status 0, or on
     * any status other than 2, 3 and 4. A null role falls back to getGameRoleInfo. Role and order
     * are stored in the static fields before the UI-thread block, which reads mQgRoleInfo.
     */
    private static void gotoPay(final Activity activity, final QGRoleInfo roleInfo, final QGOrderInfo orderInfo, final QGCallBack callBack) {
        if (roleInfo == null) {
            mQgRoleInfo = getGameRoleInfo();
        } else {
            mQgRoleInfo = roleInfo;
        }
        mQgOrderInfo = orderInfo;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                InitData initData = ((InitData) DataManager.getInstance().getData("initData"));
                // A direct coin order happens only when banshuSwitch is 1 and the pay-type list
                // has exactly one entry whose id is 173. orderSDKCoins is then called with
                // "FROMBANSHU" and 173, skipping the pay view. Any other configuration opens the
                // pay view, for example two pay types. InitData must already be stored under
                // "initData".
                if (initData.getProductconfig().getBanshuSwitch() == 1 && initData.getPaytypes().size() == 1 && initData.getPaytypes().get(0).getPaytypeid() == 173) {
                    // The Nut managers are chosen when NutSdk has a callback registered: the init
                    // callback on this branch, the pay callback on the other. Otherwise the QG
                    // managers are used, and they receive the game's callBack directly.
                    if (NutSdk.getInstance().getInitCallback() != null) {
                        NutPayManager.getInstance().orderSDKCoins(activity, orderInfo, mQgRoleInfo, "FROMBANSHU", 173);
                    } else {
                        QGPayManager.getInstance().orderSDKCoins(activity, callBack, orderInfo, mQgRoleInfo, "FROMBANSHU", 173);
                    }
                } else {
                    if (NutSdk.getInstance().getPayCallback() != null) {
                        NutPayManager.getInstance().showPayView(activity, mQgRoleInfo, orderInfo);
                    } else {
                        QGPayManager.getInstance().showPayView(activity, mQgRoleInfo, orderInfo, callBack);
                    }
                }
            }
        });
    }


    public static QGRoleInfo getGameRoleInfo() {
        return NutLoginManager.getInstance().getRoleInfo();
    }

    public static QGOrderInfo getOrderInfo() {
        return mQgOrderInfo;
    }

    /**
     * An instance method, unlike its neighbours, yet it returns the shared static role from the
     * last gotoPay.
     */
    public QGRoleInfo getRoleInfo() {
        return mQgRoleInfo;
    }


    /**
     * Builds a status dialog from ProductStatusInfo. "from" picks which stop time is shown, the
     * status decides whether the close button is wired and the views resized, and the stop-charge
     * type sets the bottom button's label and link. The close button dismisses the dialog and
     * reports success to qgCallBack. The back key opens the exit dialog instead of closing
     * anything.
     */
    public static void showStopGameDialog(final Activity activity, String from, final ProductStatusInfo productStatusInfo, final QGCallBack qgCallBack) {
        int theme = QGSdkUtils.getResId(activity, "R.style.qg_dialog_style");
        final Dialog dialog = new Dialog(activity, theme);
        Configuration configuration = activity.getResources().getConfiguration();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(QGSdkUtils.getResId(activity, "R.layout.nut_reservation_dialog"));
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                // onKey fires for both the key-down and the key-up of one back press. exiDialog's
                // showing flag stops the second call from opening a duplicate dialog. Returning
                // true consumes the press, so back never cancels this dialog.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    QGManager.exiDialog(activity);
                    return true;
                } else {
                    return false;
                }
            }
        });

        TextView nut_tv_goto = dialog.findViewById(QGSdkUtils.getResId(activity, "R.id.nut_tv_goto"));
        RelativeLayout nut_rl_bottom = dialog.findViewById(QGSdkUtils.getResId(activity, "R.id.nut_rl_bottom"));
        TextView nut_tv_type = dialog.findViewById(QGSdkUtils.getResId(activity, "R.id.nut_tv_type"));
        TextView tv_gameStart = dialog.findViewById(QGSdkUtils.getResId(activity, "R.id.nut_tv_game_start"));
        TextView tv_pretime = dialog.findViewById(QGSdkUtils.getResId(activity, "R.id.tv_pre_time"));
        tv_gameStart.setTextSize(DensityUtil.dpToSp(activity, 14));
        nut_tv_type.setTextSize(DensityUtil.dpToSp(activity, 14));
        tv_pretime.setTextSize(DensityUtil.dpToSp(activity, 14));
        nut_tv_goto.setTextSize(DensityUtil.dpToSp(activity, 14));

        // The pattern is applied in the device's default locale and time zone. The server times
        // are parsed as seconds and multiplied by 1000 below, because format takes milliseconds.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

        tv_gameStart.setText("游戏已于");
        tv_gameStart.setTextSize(DensityUtil.dpToSp(activity, 13));
        // For status 2 or 4, "reg" shows the stop-register time and any other value of from shows
        // the stop-charge time. Then "login", compared ignoring case, overrides either with the
        // outage time. Example: from "pay" shows the stop-charge time; from "LOGIN" first formats
        // the stop-charge time, then replaces it with the outage time. Each time string must parse
        // as a long, or Long.parseLong throws.
        if (productStatusInfo.getStatus() == 2 || productStatusInfo.getStatus() == 4) {
            if (from.equals("reg")) {
                dateStr = simpleDateFormat.format(Long.parseLong(productStatusInfo.getInfo().getStopRegisterTime()) * 1000L);
                nut_tv_type.setText(" 停止注册");
            } else {
                dateStr = simpleDateFormat.format(Long.parseLong(productStatusInfo.getInfo().getStopChargeTime()) * 1000L);
                nut_tv_type.setText(" 停止充值");
            }

            if (from.equalsIgnoreCase("login")) {
                dateStr = simpleDateFormat.format(Long.parseLong(productStatusInfo.getInfo().getOutageTime()) * 1000L);
                nut_tv_type.setText(" 停止运营");
            }
            RelativeLayout rl_close = dialog.findViewById(QGSdkUtils.getResId(activity, "R.id.nut_rl_close"));
            // setDialog resizes the views only on this path; for other statuses the layout keeps
            // the sizes its XML declares.
            setDialog(dialog);
            rl_close.setVisibility(View.VISIBLE);
            rl_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    qgCallBack.onSuccess();
                }
            });
        } else {
            // Any other status, such as 3, always shows the outage time whatever from is. The
            // close button is then left exactly as the layout declares it.
            dateStr = simpleDateFormat.format(Long.parseLong(productStatusInfo.getInfo().getOutageTime()) * 1000L);
            nut_tv_type.setText(" 停止运营");
        }
        tv_pretime.setText(dateStr);
        // Types "1" and "2" both open productStatusInfo.getAppLink() through QGSdkUtils.gotoApp
        // and differ only in the button label. Any other type leaves the label and click handling
        // as the layout has them.
        if (productStatusInfo.getInfo().getStopChargeType().equals("1")) {
            nut_tv_goto.setText("前往App");
            nut_rl_bottom.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    QGSdkUtils.gotoApp(activity, productStatusInfo.getAppLink());
                }
            });
        } else if (productStatusInfo.getInfo().getStopChargeType().equals("2")) {
            nut_tv_goto.setText("前往福利页");
            nut_rl_bottom.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    QGSdkUtils.gotoApp(activity, productStatusInfo.getAppLink());
                }
            });
        }

        ImageView nut_iv_customer_img = dialog.findViewById(QGSdkUtils.getResId(activity, "R.id.nut_iv_customer_img"));
        RelativeLayout rl_content = dialog.findViewById(QGSdkUtils.getResId(activity, "R.id.rl_content"));
        // In this dialog the customer image is hidden and rl_content shown, even though setDialog
        // has already adjusted the image's top margin.
        nut_iv_customer_img.setVisibility(View.GONE);
        rl_content.setVisibility(View.VISIBLE);
        // Touches outside were disabled above and the key listener consumes back presses, so even
        // though the dialog is cancelable it closes only through the close button or code.
        dialog.setCancelable(true);

        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // FLAG_FULLSCREEN is OR-ed into the existing flags rather than replacing them, so the
        // other window attributes stay as they were.
        lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        // Landscape always uses a fixed 320 dp width; only portrait looks at the pixel aspect
        // ratio.
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            lp.width = DensityUtil.dpToPx(activity, 320);
        } else {
            int screenWidth = SystemUtils.getScreenWidth(activity);
            int screenHeight = SystemUtils.getScreenHeight(activity);
            // Width-to-height ratio of the screen in pixels. For example,
            // 1200x1920 gives 0.625, which is above 0.6, so the width becomes 40% of 1200, which
            // is 480 px. 1080x1920 gives 0.5625 and falls through to the dp-based width.
            double aspectRatio = Double.parseDouble(String.valueOf(screenWidth)) / Double.parseDouble(String.valueOf(screenHeight));
            if (aspectRatio > 0.6) {
                lp.width = (int) (SystemUtils.getScreenWidth(activity) * 0.4);
            } else {
                // For narrower portrait screens the dp width decides. Under 400 dp gives a 320 dp
                // dialog and 400 dp or more gives 280 dp, so a wider screen gets the narrower
                // dialog: 360 dp wide gives 320 dp, while 411 dp gives 280 dp.
                int userWidth = DensityUtil.getScreenWidthDp(activity);
                if (userWidth < 400) {
                    lp.width = DensityUtil.dpToPx(activity, 320);
                } else {
                    lp.width = DensityUtil.dpToPx(activity, 280);
                }
            }

            Log.d("screeninfo", "width:" + screenWidth + " height:" + screenHeight);
        }
        // The attributes are written back before show(), so the width and the fullscreen flag
        // apply from the first display.
        dialog.getWindow().setAttributes(lp);
        dialog.show();
    }


    /*
     * 获取产品状态
     */
    public static void getProductStatus(final Activity activity, final QGCallBack callBack) {
        // Posts the QGParameter payload to Constant.HOST + "/v1/productStatus" through
        // DataManager. Status 0 reports success on the UI thread. Status 2, 3 or 4 reports failure
        // with the delisted message and then shows the stop-game dialog. A failed request is only
        // logged, so callBack is not called in that case.
        final InitData data = (InitData) DataManager.getInstance().getData("initData");
        QGParameter qgParameter = new QGParameter(activity);
        String param = qgParameter.create();
        HttpRequest<String> request = new HttpRequest<String>() {
            private JSONObject jsonObject;

            @Override
            public void onFailed(int type, String msg) {
                Log.d("productStatus", msg);
            }

            @Override
            public void onSuccess(String result) {
                Gson gson = new Gson();
                //用于游戏下架，运行时间到了，前往App话术
                try {
                    // The status is read first with a separate parse, so the status-0 case returns
                    // before any fastjson mapping. Parse errors in this step are ignored.
                    int status = new JSONObject(result).getInt("status");
                    if (status == 0) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                callBack.onSuccess();
                            }
                        });
                        return;
                    }
                } catch (JSONException e) {
                }

                try {
                    jsonObject = new JSONObject(result);
                } catch (JSONException e) {
                }
                // The body goes through org.json and then fastjson to become a ProductStatusInfo,
                // whose getStatus drives the dialog below.
                ProductStatusInfo info = JSON.parseObject(jsonObject.toString(), ProductStatusInfo.class);

                if (info.getStatus() == 3 || info.getStatus() == 2 || info.getStatus() == 4) {
                    callBack.onFailed("游戏下架");
                    // Status 2 opens the dialog as "pay", showing the stop-charge time. Statuses 3
                    // and 4 open it as "reg": 4 shows the stop-register time, while 3 reaches the
                    // outage-time branch whatever from is. The dialog's own callback does nothing,
                    // so the game learns the outcome only from onFailed.
                    showStopGameDialog(activity, info.getStatus() == 2 ? "pay" : "reg", info, new QGCallBack() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onFailed(String message) {

                        }
                    });
                }

                Log.d("productStatus", result);
            }
        }.addParameter(param)
                .post()
                .setUrl(Constant.HOST + "/v1/productStatus");

        DataManager.getInstance().requestHttp(request);
    }

    /*
     * 获取产品状态
     */
    public static void getProductStatus(final Activity activity, QGRoleInfo roleInfo, QGOrderInfo orderInfo, final QGCallBack callBack) {
        // Pre-payment check using the same request as above. Every outcome except status 2, 3 or 4
        // continues into gotoPay, a failed request included, so an unreachable status service
        // still lets payment proceed. JSON errors here are rethrown as RuntimeException instead of
        // being ignored.
        QGParameter qgParameter = new QGParameter(activity);
        String param = qgParameter.create();
        HttpRequest<String> request = new HttpRequest<String>() {
            private JSONObject jsonObject;

            @Override
            public void onFailed(int type, String msg) {
                Log.d("productStatus", msg);
                // A network or server failure still proceeds to payment with the original role,
                // order and callback.
                gotoPay(activity, roleInfo, orderInfo, callBack);
            }

            @Override
            public void onSuccess(String result) {
                Gson gson = new Gson();
                //用于游戏下架，运行时间到了，前往App话术
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int status = jsonObject.getInt("status");
                    if (status == 0) {
                        gotoPay(activity, roleInfo, orderInfo, callBack);
                        return;
                    }
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }

                try {
                    jsonObject = new JSONObject(result);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
                ProductStatusInfo info = JSON.parseObject(jsonObject.toString(), ProductStatusInfo.class);

                // Each blocking status first reports its own failure text: 2 the stop-charge
                // message, 4 the stop-register message, 3 the delisted message. The dialog is then
                // shown as "reg" for 4 and "pay" otherwise. So status 2 shows the stop-charge time
                // and status 3 the outage time.
                if (info.getStatus() == 2 || info.getStatus() == 4 || info.getStatus() == 3) {
                    if (info.getStatus() == 2) {
                        callBack.onFailed("停止充值");
                    } else if (info.getStatus() == 4) {
                        callBack.onFailed("停止注册");
                    } else {
                        callBack.onFailed("游戏下架");
                    }
                    showStopGameDialog(activity, info.getStatus() == 4 ? "reg" : "pay", info, new QGCallBack() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onFailed(String message) {

                        }
                    });
                } else {
                    // Statuses outside 0, 2, 3 and 4, such as 1, are treated as open, and the flow
                    // goes on to payment.
                    gotoPay(activity, roleInfo, orderInfo, callBack);
                }

                Log.d("productStatus", result);
            }
        }.addParameter(param)
                .post()
                .setUrl(Constant.HOST + "/v1/productStatus");

        DataManager.getInstance().requestHttp(request);
    }

    /**
     * 显示浮标
     */
    public static void showFloat(boolean isByUser) {
        // The float appears only when there is a foreground game Activity, a non-empty UID, and
        // neither the assistant float nor FloatingView.get(mActivity) is already showing.
        // Otherwise the call is silently ignored. isByUser is passed on unchanged.
        if (mActivity != null && !TextUtils.isEmpty(getUID()) && !AssistangFloatViewManager.getInstance().isShowing() && !FloatingView.get(mActivity).isShowing) {
            QGFloatViewManager.getInstance().show(isByUser);
        }
    }

    /**
     * 隐藏浮标
     */
    public static void hideFloat() {
        QGFloatViewManager.getInstance().hide();
    }

    /**
     * 浮标Logo是否被移除
     */
    public static boolean isFloatLogoRemoved() {
        return QGFloatViewManager.getInstance().isFloatLogoRemoved();
    }

    public static QGCallBack getCallBack() {
        return mCallBack;
    }

    @Deprecated
    public static void showUserCenter(Activity activity, String action) {
        Intent intent = new Intent();
        intent.setClass(activity, GameSliderBarActivityV2.class);
        if (action != null) {
            intent.putExtra("action", action);
        }
        activity.startActivity(intent);
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            activity.overridePendingTransition(QGSdkUtils.getResId(activity, "R.anim.slide_bar_in"), QGSdkUtils.getResId(activity, "R.anim.slide_bar_out"));
        } else {
            activity.overridePendingTransition(QGSdkUtils.getResId(activity, "R.anim.slide_bar_in_bottom"), QGSdkUtils.getResId(activity, "R.anim.slide_bar_out_bottom"));
        }
    }

    public static void showUserCenter(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, GameSliderBarActivityV2.class);
        activity.startActivity(intent);
        // overridePendingTransition must come right after startActivity to affect that transition.
        // Landscape uses the slide_bar_in/out pair and portrait uses the _bottom pair.
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            activity.overridePendingTransition(QGSdkUtils.getResId(activity, "R.anim.slide_bar_in"), QGSdkUtils.getResId(activity, "R.anim.slide_bar_out"));
        } else {
            activity.overridePendingTransition(QGSdkUtils.getResId(activity, "R.anim.slide_bar_in_bottom"), QGSdkUtils.getResId(activity, "R.anim.slide_bar_out_bottom"));
        }
    }

    public static void closeUserCenter(Activity activity) {
        SliderBarV2Manager.getInstance(activity).destorySliderBar();
    }

    /**
     * Opens TempActivty with from set to "slider_bind" for a result under request code 10001. The
     * result therefore arrives in the calling activity's onActivityResult with that code.
     */
    public static void showBind(Activity activity) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("from", "slider_bind");
        intent.putExtras(bundle);
        intent.setClass(activity, TempActivty.class);
        intent.setClass(activity, TempActivty.class);
        activity.startActivityForResult(intent, 10001);
    }

    public static void getDeviceBindAccountResult(Activity activity, QGCallBack qgCallBack) {
        NutInitManager.getInstance().getDeviceBindAccountResult(activity, qgCallBack);
    }

    public static void launchWebView(Activity activity, String url) {
        // The URL is passed as the "webUrl" extra without any check, so a null or malformed value
        // reaches QGWebActivity as given.
        Intent intent = new Intent(activity, QGWebActivity.class);
        intent.putExtra("webUrl", url);
        activity.startActivity(intent);
    }

    @Deprecated
    public static void launchTapTap(Activity activity, String packageName, QGCallBack qgCallBack) {
        // Only a device that passes the isTapTap check launches anything; any other device gets
        // onFailed and no intent is started.
        if (QGSdkUtils.isTapTap(activity)) {
            // packageName goes into the app_id query value as given, without URL encoding.
            // onSuccess right after startActivity only means the intent was started, not that the
            // page opened.
            String html = "taptap://taptap.com/app?tab_name=review&app_id=" + packageName;
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(html)));
            qgCallBack.onSuccess();
        } else {
            qgCallBack.onFailed("This device not install TAPTAP App");
        }
    }


    public static void adPayStatistics(final String platformOrder, final String orderType, final String productId, final String productName, final String assistInfo, final String serverId, final float price, final String currencyType) {
        QGConfig.isSupportAD();
    }

    public static void reportAD(final Activity activity, final String ad_type, final String adpositionid, final String advid) {
    }

    /**
     * Returns the Activity given to init, not the current foreground one; getActivity returns
     * that.
     */
    public static Activity getInitActivity() {
        return initActivity;
    }

    /**
     * The hooks from here down that have a body each pass only the activity to PluginManager,
     * under the PluginNode matching the Activity method the game calls them from.
     */
    public static void onStop(Activity activity) {
        PluginManager.getInstance().callPlugin(PluginNode.ON_STOP, activity);
    }

    public static void onNewIntent(Intent intent) {
    }

    public static void onRestart(Activity activity) {
        PluginManager.getInstance().callPlugin(PluginNode.ON_RESTART, activity);
    }

    /**
     * Despite the spelling onCreat, this sends PluginNode.ON_CREATE.
     */
    public static void onCreat(Activity activity) {
        PluginManager.getInstance().callPlugin(PluginNode.ON_CREATE, activity);
    }

    public static void onStart(Activity activity) {
        PluginManager.getInstance().callPlugin(PluginNode.ON_START, activity);
    }

    public static void onPause(Activity activity) {
        PluginManager.getInstance().callPlugin(PluginNode.ON_PAUSE, activity);
    }

    public static void onDestroy(Activity activity) {
        PluginManager.getInstance().callPlugin(PluginNode.ON_DESTROY, activity);
    }

    public static void onResume(Activity activity) {
        PluginManager.getInstance().callPlugin(PluginNode.ON_RESUME, activity);
    }
}
