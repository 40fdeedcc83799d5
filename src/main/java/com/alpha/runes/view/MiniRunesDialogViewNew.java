/*
 * Builds a settings panel as an attached-dialog window over an Activity and slides it in. The
 * panel holds a two-column grid of game speed presets and switches for a floating ball and its
 * auto-edge mode. Construction posts a message back to the constructing thread's looper, and that
 * thread's handler runs initView, which sizes the window from the orientation. findViewById then
 * inflates the layout, styles it in setWidget, restores switch states from preferences, fills the
 * grid, adds the window and starts the slide-in. show rebuilds only while isShowing is false, and
 * hideFloatView slides the panel out, removing the window when that animation ends. Switch clicks
 * drive MiniRunesFloatBallManager and save their state as preference strings, where empty means
 * off.
 */
package com.alpha.runes.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alpha.runes.adapter.AlphaSpeedQuickSetAdapter;
import com.alpha.runes.bean.SpeedList;
import com.alpha.runes.dialog.DialogInterface;
import com.alpha.runes.util.BarUtils;
import com.alpha.runes.util.DensityUtil;
import com.alpha.runes.util.PreferencesUtil;
import com.alpha.runes.util.ResourceUtil;
import com.alpha.runes.widget.IosSwitchButton;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MiniRunesDialogViewNew implements View.OnClickListener {

    /**
     * Host activity; it supplies resources, preferences, the window service and the inflater.
     */
    private final Activity mContext;
    /**
     * Told through isInitSuccess once the window has been added.
     */
    private final DialogInterface mDialogInterface;
    /**
     * Set on every initView and cleared only when a slide-out ends with no newer window;
     * hideFloatView does nothing while this or animationView is null.
     */
    private WindowManager mManager;
    private View animationView;
    private RelativeLayout alpha_ll_main;
    private LinearLayout alpha_ll_blank;
    private IosSwitchButton alpha_show_float_ball, alpha_auto_edge;
    private AlphaSpeedQuickSetAdapter alphaSpeedQuickSetAdapter;
    private RecyclerView alphaQuickSetRV;
    /**
     * Rebuilt on every initView from the orientation at that moment.
     */
    private WindowManager.LayoutParams params;
    /**
     * True from the end of findViewById until hideFloatView starts a slide-out; show rebuilds the
     * panel only while this is false.
     */
    private boolean isShowing;
    private ImageView alpha_iv_speed_up_dialog_close;
    private RelativeLayout alpha_ll_auto_edge;
    /**
     * A final list reused by every build; setSpeedListData clears it before refilling.
     */
    private final List<SpeedList> dataList = new ArrayList<>();
    private RelativeLayout nut_rl_to_margin, nut_rl_float_ball_set;
    private TextView nut_tv_float_ball_set, nut_tv_auto_edge;
    /**
     * Mirrors the auto-edge switch: set from preferences in setImg_open and by autoEdge and
     * notEdge on click.
     */
    private boolean autoEdge;
    private RelativeLayout nut_rl_other_set, alpha_rl_speed_list;
    private RelativeLayout nut_rl_speed_set_title;

    /**
     * Bound to the looper that is current when the object is created; message 1 is the only one
     * handled, and it triggers initView.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                initView();
            }
        }
    };

    /**
     * Returns before the window exists: the worker thread only sends message 1, so initView runs
     * later on the handler's thread, and isInitSuccess reports when it has finished.
     */
    public MiniRunesDialogViewNew(Activity act, DialogInterface dialogInterface) {
        this.mContext = act;
        this.mDialogInterface = dialogInterface;

        new Thread(new Runnable() {
            @Override
            public void run() {
                handler.sendEmptyMessage(1);
            }
        }).start();

    }

    /**
     * Size and flags follow the orientation at call time, and an open window keeps them until it
     * is rebuilt; any orientation other than landscape takes the else branches.
     */
    private void initView() {

        int width = mContext.getResources().getDisplayMetrics().widthPixels;
        int height = mContext.getResources().getDisplayMetrics().heightPixels;
        mManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        params = new WindowManager.LayoutParams();
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;

        Configuration configuration = mContext.getResources().getConfiguration();

        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // In landscape the window may also lay out over screen decorations and lets touches
            // outside it pass to windows behind; in portrait it is only made non-focusable.
            params.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR;
        } else {
            params.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        }
        // Translucent format, so transparent parts of the layout show the activity beneath.
        params.format = PixelFormat.TRANSLUCENT;

        params.gravity = Gravity.START | Gravity.TOP;
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {

            int statusBarHeight = BarUtils.getStatusBarHeight();


            Log.d("lanlabex", "statusBarHeight: " + statusBarHeight);

            // Shifts the window left by half the status bar height, then right by 15 dp when the
            // bar is taller than 10 px (10 is enough if the navigation bar is visible). Example: a
            // 48 px bar at density 2 gives x = -24 + 30 = 6; a 10 px bar with the navigation bar
            // hidden falls through to x = -5.
            if (statusBarHeight >= 10 && BarUtils.isNavBarVisible(mContext)) {
                params.x = -(BarUtils.getStatusBarHeight() / 2) + DensityUtil.dpToPx(mContext, 15);
            } else if (!BarUtils.isNavBarVisible(mContext) && statusBarHeight > 10) {
                params.x = -(BarUtils.getStatusBarHeight() / 2) + DensityUtil.dpToPx(mContext, 15);
            } else {
                params.x = -(BarUtils.getStatusBarHeight() / 2);

            }

        }

        // Gravity is set again here; the landscape branch below may replace it with bottom
        // anchoring.
        params.gravity = Gravity.START | Gravity.TOP;
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Landscape keeps the default height of new LayoutParams, MATCH_PARENT, except on one
            // manufacturer, which gets screen height minus status bar height anchored to the
            // bottom; example: 1080 px minus an 80 px bar gives 1000 px.
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            if (Build.MANUFACTURER.equalsIgnoreCase("HUAWEI")) {
                params.height = height - BarUtils.getStatusBarHeight(mContext);
                params.gravity = Gravity.START | Gravity.BOTTOM;
            }
        } else {
            params.width = width;
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
        }

        findViewById();

    }

    /**
     * Builds the whole panel on each call, so every show gets fresh views. Sizing and switch
     * restores happen before addView, and isInitSuccess is called only after the window has been
     * added.
     */
    private void findViewById() {

        // The layout and every id are requested by string name through ResourceUtil, so renaming a
        // resource means changing these strings too.
        animationView = LayoutInflater.from(mContext).inflate(ResourceUtil.getLayoutId(mContext, "alpha_speed_up_dialog_new"), null, false);

        String alphaRunesSpeedShow = PreferencesUtil.getString(mContext, "alpha_runes_speed_show", "");

        alpha_ll_blank = animationView.findViewById(ResourceUtil.getId(mContext, "alpha_ll_blank"));
        alphaQuickSetRV = animationView.findViewById(ResourceUtil.getId(mContext, "alpha_quick_set_rv"));//游戏加速倍率RV

        alpha_ll_main = animationView.findViewById(ResourceUtil.getId(mContext, "alpha_ll_main"));
        alpha_show_float_ball = animationView.findViewById(ResourceUtil.getId(mContext, "alpha_show_float_ball"));
        alpha_auto_edge = animationView.findViewById(ResourceUtil.getId(mContext, "alpha_auto_edge"));
        alpha_iv_speed_up_dialog_close = animationView.findViewById(ResourceUtil.getId(mContext, "alpha_iv_speed_up_dialog_close"));
        alpha_ll_auto_edge = animationView.findViewById(ResourceUtil.getId(mContext, "alpha_ll_auto_edge"));

        nut_rl_speed_set_title = animationView.findViewById(ResourceUtil.getId(mContext, "nut_rl_speed_set_title"));//游戏加速标题

        TextView nut_tv_speed_set = animationView.findViewById(ResourceUtil.getId(mContext, "nut_tv_speed_set"));
        TextView nut_game_speed_set = animationView.findViewById(ResourceUtil.getId(mContext, "nut_game_speed_set"));
        TextView nut_tv_other_set = animationView.findViewById(ResourceUtil.getId(mContext, "nut_tv_other_set"));

        nut_rl_to_margin = animationView.findViewById(ResourceUtil.getId(mContext, "nut_rl_to_margin"));//  悬浮窗
        nut_rl_float_ball_set = animationView.findViewById(ResourceUtil.getId(mContext, "nut_rl_float_ball_set"));
        nut_tv_float_ball_set = animationView.findViewById(ResourceUtil.getId(mContext, "nut_tv_float_ball_set"));//show float ball

        nut_tv_auto_edge = animationView.findViewById(ResourceUtil.getId(mContext, "nut_tv_auto_edge"));  //auto show to edge


        nut_rl_other_set = animationView.findViewById(ResourceUtil.getId(mContext, "nut_rl_other_set"));
        alpha_rl_speed_list = animationView.findViewById(ResourceUtil.getId(mContext, "alpha_rl_speed_list"));

        if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // setWidget, called below, replaces this with 365 dp tall in portrait or 320 dp wide
            // in landscape.
            alpha_ll_main.getLayoutParams().height = DensityUtil.dpToPx(mContext, 320);
        } else {
            alpha_ll_main.getLayoutParams().width = DensityUtil.dpToPx(mContext, 320);
        }

        alpha_iv_speed_up_dialog_close.setOnClickListener(this);
        alpha_show_float_ball.setOnClickListener(this);
        alpha_auto_edge.setOnClickListener(this);

        nut_tv_speed_set.setTextSize(TypedValue.COMPLEX_UNIT_SP, DensityUtil.dpToSp(mContext, 13));
        nut_game_speed_set.setTextSize(TypedValue.COMPLEX_UNIT_SP, DensityUtil.dpToSp(mContext, 12));
        nut_tv_other_set.setTextSize(TypedValue.COMPLEX_UNIT_SP, DensityUtil.dpToSp(mContext, 13));

        nut_tv_float_ball_set.setTextSize(TypedValue.COMPLEX_UNIT_SP, DensityUtil.dpToSp(mContext, 13));
        nut_tv_auto_edge.setTextSize(TypedValue.COMPLEX_UNIT_SP, DensityUtil.dpToSp(mContext, 13));

        alphaQuickSetRV.setAnimation(null);

        setWidget();

        // "2" unchecks both switches, any other non-empty value checks the float-ball switch, and
        // empty leaves both alone. setImg_open runs later and sets the float-ball switch again
        // from its own preference, so that preference decides its final state.
        if (!TextUtils.isEmpty(alphaRunesSpeedShow)) {

            if (alphaRunesSpeedShow.equals("2")) {
                alpha_show_float_ball.setChecked(false);
                alpha_auto_edge.setChecked(false);
            } else {
                alpha_show_float_ball.setChecked(true);
            }
        }


        // In vertical mode the drawable's height becomes the gap below each cell, so the 16 dp
        // shape only spaces the rows.
        DividerItemDecoration itemDecoration = new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL);
        ContextCompat.getDrawable(mContext, ResourceUtil.getDrawableId(mContext, "alpha_custom_divider"));

        // transparent spacer used as the grid divider
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setColor(Color.TRANSPARENT);
        gradientDrawable.setSize(1, DensityUtil.dpToPx(mContext, 16));

        itemDecoration.setDrawable(gradientDrawable);

        alphaQuickSetRV.addItemDecoration(itemDecoration);

        // Two columns, so the four presets form a 2 by 2 grid.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, 2);
        alphaQuickSetRV.setLayoutManager(gridLayoutManager);
        // Creates a new adapter on each build, so getDataList reflects the latest list.
        setSpeedListData();

        alpha_ll_blank.setOnClickListener(this);
        setImg_open();
        // Set only here, so show returns early only after a window has actually been built.
        isShowing = true;

        mManager.addView(animationView, params);
        addSlideInAnimation(alpha_ll_main);

        // Called after addView while the slide-in animation is still running.
        mDialogInterface.isInitSuccess();
    }

    /**
     * ORIENTATION_UNDEFINED makes both this and isPortrait false.
     */
    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * setWidget relies on this, so an undefined orientation gets the landscape sizing.
     */
    public static boolean isPortrait(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * The listener does nothing, so the end of the slide-in needs no cleanup.
     */
    private void addSlideInAnimation(View slidingView) {
        Animation slideInAnimation = AnimationUtils.loadAnimation(mContext, ResourceUtil.getAnim(mContext, "slide_in_from_bottom"));
        slideInAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        slidingView.startAnimation(slideInAnimation);
    }

    /**
     * The window is removed only from this listener, so the animation must reach onAnimationEnd
     * for the window and mManager to be released.
     */
    private void addSlideDownAnimation(View slidingView) {
        // the window this slide-out ends: show() may build a new one before it ends
        final View slidingWindow = animationView;
        Animation slideDownAnimation = AnimationUtils.loadAnimation(mContext, ResourceUtil.getAnim(mContext, "slide_in_from_top"));
        slideDownAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {

                // The window is removed only when the slide-out ends. Clearing both fields turns
                // later hideFloatView calls into no-ops until initView runs again; a window built
                // meanwhile keeps them.
                mManager.removeViewImmediate(slidingWindow);
                if (animationView != slidingWindow) return;
                mManager = null;
                animationView = null;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        slidingView.startAnimation(slideDownAnimation);
    }


    public boolean isShowing() {
        return isShowing;
    }

    /**
     * Unlike the constructor, this builds at once on the calling thread.
     */
    public void show() {

        if (isShowing) return;

        initView();
    }

    /**
     * The checks are independent ifs, and each view id matches at most one of them. The blank area
     * outside the panel asks the manager to hide with true; the close icon asks with false.
     */
    @Override
    public void onClick(View v) {

        int id = v.getId();

        if (id == alpha_ll_blank.getId()) MiniRunesDialogManagerNew.getInstance().hide(true);

        if (id == alpha_show_float_ball.getId()) {
            alpha_show_float_ball.setChecked(new IosSwitchButton.onCheckedListener() {
                @Override
                public void isChecked(boolean isChecked) {

                }
            });

            // Branches on the state the switch holds after the setChecked call above.
            if (alpha_show_float_ball.isChecked()) {

                showFloatBall();

            } else {

                hideFloatBall();

            }
        }

        if (id == alpha_auto_edge.getId()) {

            alpha_auto_edge.setChecked(new IosSwitchButton.onCheckedListener() {
                @Override
                public void isChecked(boolean isChecked) {

                }
            });

            // Turning auto-edge on also checks the float-ball switch and runs showFloatBall, which
            // saves both preferences; autoEdge then calls showHideMiniBall(true, true).
            if (alpha_auto_edge.isChecked()) {

                alpha_show_float_ball.setChecked(true);
                showFloatBall();

                autoEdge();

            } else {

                notEdge();
            }
        }

        if (id == alpha_iv_speed_up_dialog_close.getId()) MiniRunesDialogManagerNew.getInstance().hide(false);
    }


    /**
     * Turning the ball off also turns auto-edge off: its switch is unchecked and both preferences
     * are saved empty, which setImg_open reads as off.
     */
    private void hideFloatBall() {

        MiniRunesFloatBallManager.getInstance().hideFloatBall();

        alpha_auto_edge.setChecked(false);
        PreferencesUtil.saveString(mContext, "alpha_runes_speed_float_ball_show", "");
        PreferencesUtil.saveString(mContext, "alpha_runes_speed_auto_edge", "");

    }

    /**
     * Clears only the auto-edge state; the ball itself is not hidden here.
     */
    private void notEdge() {

        autoEdge = false;

        MiniRunesFloatBallManager.getInstance().showHideMiniBall(false, true);

        PreferencesUtil.saveString(mContext, "alpha_runes_speed_auto_edge", "");

    }

    /**
     * Enabling the ball turns auto-edge on by default: its row is shown, its switch is checked and
     * both preferences become "show". showHideMiniBall gets (true, false) here; the auto-edge
     * click path follows with (true, true).
     */
    private void showFloatBall() {

        MiniRunesFloatBallManager.getInstance().showFloatBall(mContext);

        MiniRunesFloatBallManager.getInstance().showHideMiniBall(true, false);

        alpha_ll_auto_edge.setVisibility(View.VISIBLE);
        alpha_auto_edge.setChecked(true);
        PreferencesUtil.saveString(mContext, "alpha_runes_speed_auto_edge", "show");
        PreferencesUtil.saveString(mContext, "alpha_runes_speed_float_ball_show", "show");

    }

    /**
     * Does nothing unless a window exists. isShowing drops at once, so show can rebuild before the
     * slide-out ends. The guide appears only when playAnimation is true, the float ball is showing
     * and the custom speed view is not.
     */
    public void hideFloatView(boolean playAnimation) {

        if (mManager != null && animationView != null) {

            isShowing = false;

            if (MiniRunesFloatBallManager.getInstance().isShowing() && !MiniRunesCustomerSpeedViewManager.getInstance().isShowing()) {

                if (playAnimation) MiniRunesFloatBallManager.getInstance().showGuide();

            }

            addSlideDownAnimation(alpha_ll_main);
        }
    }

    /**
     * setImg_open reads any non-empty saved value as on.
     */
    private void autoEdge() {

        autoEdge = true;

        MiniRunesFloatBallManager.getInstance().showHideMiniBall(true, true);

        PreferencesUtil.saveString(mContext, "alpha_runes_speed_auto_edge", "show");

    }

    /**
     * Returns the adapter's list. The adapter is created in setSpeedListData, so this field stays
     * null until initView has run, which after construction happens on a later message.
     */
    public List<SpeedList> getDataList() {

        return alphaSpeedQuickSetAdapter.getDataList();

    }

    /**
     * Reads the QuickSpeedList preference, a JSON array of objects with "speed" and "select". When
     * it is empty, the defaults are 10 (selected), 5, 3 and the custom speed, which itself
     * defaults to "1". Example: stored 10, 5, 3, 8 with the second selected and customerSpeed "2"
     * yields 10, 5 (selected), 3, 2.
     */
    private void setSpeedListData() {

        // Without this, a rebuild through show would append a second set of cells.
        dataList.clear();

        String customerSpeed = PreferencesUtil.getString(mContext, "customerSpeed", "1");

        String quickSpeedList = PreferencesUtil.getString(mContext, "QuickSpeedList", "");

        if (TextUtils.isEmpty(quickSpeedList)) {

            SpeedList speed10 = new SpeedList();
            speed10.setSpeed("10");
            speed10.setSelected(true);
            dataList.add(speed10);

            SpeedList speed5 = new SpeedList();
            speed5.setSpeed("5");
            speed5.setSelected(false);
            dataList.add(speed5);

            SpeedList speed3 = new SpeedList();
            speed3.setSpeed("3");
            speed3.setSelected(false);
            dataList.add(speed3);

            SpeedList customSpeed = new SpeedList();
            customSpeed.setSpeed(customerSpeed);
            customSpeed.setSelected(false);
            dataList.add(customSpeed);

        } else {

            try {
                JSONArray jsonArray = new JSONArray(quickSpeedList);

                // Entries after the fourth keep their stored speed; each entry's selection comes
                // from its own "select".
                for (int index = 0; index < jsonArray.length(); index++) {

                    // A non-object element throws ClassCastException, which the JSONException
                    // catch below does not handle.
                    JSONObject jsonObject = (JSONObject) jsonArray.get(index);
                    SpeedList speedList = new SpeedList();
                    // the fourth entry always shows the user's custom speed
                    if (index == 3) {
                        speedList.setSpeed(customerSpeed);
                    } else {
                        speedList.setSpeed(jsonObject.getString("speed"));
                    }

                    speedList.setSelected(jsonObject.getBoolean("select"));
                    dataList.add(speedList);
                }
            } catch (JSONException e) {

                // Malformed JSON or a missing key ends here and propagates out of initView before
                // the window is added.
                throw new RuntimeException(e);
            }
        }

        alphaSpeedQuickSetAdapter = new AlphaSpeedQuickSetAdapter(mContext, dataList);

        alphaQuickSetRV.setAdapter(alphaSpeedQuickSetAdapter);
    }

    /**
     * Sets dp-based sizes and margins after inflation, so these replace the layout file's values
     * for the same views.
     */
    private void setWidget() {

        alpha_ll_main.getLayoutParams();
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) nut_rl_speed_set_title.getLayoutParams();
        layoutParams.setMargins(0, DensityUtil.dpToPx(mContext, 10), 0, DensityUtil.dpToPx(mContext, 15));
        nut_rl_speed_set_title.setLayoutParams(layoutParams);

        // Edited in place without setLayoutParams; the view is not yet attached, so the first
        // layout pass uses the new margins.
        RelativeLayout.LayoutParams speedListParams = (RelativeLayout.LayoutParams) alpha_rl_speed_list.getLayoutParams();

        speedListParams.setMargins(0, DensityUtil.dpToPx(mContext, 10), 0, 0);

        // The close icon gets new 23 by 28 dp params pinned right and centered vertically,
        // dropping the rules it was inflated with.
        RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams(DensityUtil.dpToPx(mContext, 23), DensityUtil.dpToPx(mContext, 28));
        imgParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        imgParams.addRule(RelativeLayout.CENTER_VERTICAL);
        alpha_iv_speed_up_dialog_close.setLayoutParams(imgParams);

        RelativeLayout.LayoutParams toMarginParams = (RelativeLayout.LayoutParams) nut_rl_to_margin.getLayoutParams();
        toMarginParams.setMargins(DensityUtil.dpToPx(mContext, 15), 0, DensityUtil.dpToPx(mContext, 20), 0);

        // One params object, and below one background drawable, are shared by the float-ball row
        // and the auto-edge row, so later edits to either reach both.
        LinearLayout.LayoutParams ll_float_ball = (LinearLayout.LayoutParams) nut_rl_float_ball_set.getLayoutParams();
        ll_float_ball.height = DensityUtil.dpToPx(mContext, 45);
        ll_float_ball.setMargins(0, 0, 0, DensityUtil.dpToPx(mContext, 20));
        nut_rl_float_ball_set.setLayoutParams(ll_float_ball);
        alpha_ll_auto_edge.setLayoutParams(ll_float_ball);

        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(Color.parseColor("#2d2d2d"));
        gradientDrawable.setCornerRadius(DensityUtil.dpToPx(mContext, 12));
        nut_rl_float_ball_set.setBackground(gradientDrawable);
        alpha_ll_auto_edge.setBackground(gradientDrawable);

        LinearLayout.LayoutParams otherSetParams = (LinearLayout.LayoutParams) nut_rl_other_set.getLayoutParams();
        otherSetParams.setMargins(0, 0, 0, DensityUtil.dpToPx(mContext, 15));
        nut_rl_other_set.setLayoutParams(otherSetParams);

        // Portrait: 365 dp tall and full width; otherwise 320 dp wide and full height. Example: at
        // density 2.75, 365 dp is about 1004 px.
        ViewGroup.LayoutParams mainParams = alpha_ll_main.getLayoutParams();

        if (isPortrait(mContext)) {
            mainParams.height = DensityUtil.dpToPx(mContext, 365);
            mainParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        } else {
            mainParams.width = DensityUtil.dpToPx(mContext, 320);
            mainParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        }

        alpha_ll_main.setLayoutParams(mainParams);

        // Both labels share this params object: 150 dp wide with a 15 dp left margin.
        RelativeLayout.LayoutParams tvParam = (RelativeLayout.LayoutParams) nut_tv_float_ball_set.getLayoutParams();
        int margin = DensityUtil.dpToPx(mContext, 15);
        int height = DensityUtil.dpToPx(mContext, 9);
        tvParam.width = DensityUtil.dpToPx(mContext, 150);
        tvParam.setMargins(margin, 0, 0, 0);
        nut_tv_float_ball_set.setLayoutParams(tvParam);
        nut_tv_auto_edge.setLayoutParams(tvParam);


        // View.post holds the runnable until the view is attached, which here is after addView.
        // Each switch gets 9 dp above and below and 15 dp on the right; at density 3 that is 27 px
        // and 45 px.
        alpha_show_float_ball.post(() -> {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) alpha_show_float_ball.getLayoutParams();
            params.setMargins(0, height, margin, height);
            alpha_show_float_ball.setLayoutParams(params);
        });

        alpha_auto_edge.post(() -> {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) alpha_auto_edge.getLayoutParams();
            params.setMargins(0, height, margin, height);
            alpha_auto_edge.setLayoutParams(params);
        });


    }

    /**
     * Restores both switches from their preferences, where empty means off. A non-empty float-ball
     * value also shows the ball through the manager, so opening the panel again shows the ball
     * again.
     */
    public void setImg_open() {
        String floatBallShow = PreferencesUtil.getString(mContext, "alpha_runes_speed_float_ball_show", "");
        String autoEdge = PreferencesUtil.getString(mContext, "alpha_runes_speed_auto_edge", "");

        if (TextUtils.isEmpty(floatBallShow)) {

            alpha_show_float_ball.setChecked(false);

        } else {


            MiniRunesFloatBallManager.getInstance().showFloatBall(mContext);

            alpha_show_float_ball.setChecked(true);
            alpha_ll_auto_edge.setVisibility(View.VISIBLE);
        }

        // The auto-edge switch and ball mode are applied only if the float-ball switch ends up
        // checked; otherwise the auto-edge switch keeps its earlier state.
        this.autoEdge = !TextUtils.isEmpty(autoEdge);

        if (alpha_show_float_ball.isChecked()) {
            alpha_auto_edge.setChecked(this.autoEdge);
            MiniRunesFloatBallManager.getInstance().showHideMiniBall(this.autoEdge, false);
        }
    }
}
