/*
 * Shows a slide-in overlay where the user picks a custom speed from 1 to 10 on a SeekBar. Each
 * change is saved under the customerSpeed preference and written into entry 3 of
 * MiniRunesDialogManagerNew's speed list, which becomes the only selected entry and is pushed to
 * MiniRunesFloatBallManager. The constructor posts message 1 from a short thread so initView runs
 * on the constructing thread's looper, while show() calls initView directly. initView prepares new
 * LayoutParams by orientation, then findViewById inflates a new view, wires it, adds it and calls
 * isInitSuccess. Tapping the blank area or the back control starts a slide-out whose end removes
 * the window.
 */
package com.alpha.runes.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.alpha.runes.bean.SpeedList;
import com.alpha.runes.dialog.DialogInterface;
import com.alpha.runes.util.BarUtils;
import com.alpha.runes.util.DensityUtil;
import com.alpha.runes.util.PreferencesUtil;
import com.alpha.runes.util.ResourceUtil;

import java.util.List;

public class MiniRunesCustomerSpeedView implements View.OnClickListener {
    private final DialogInterface mDialogInterface;
    private final Activity mContext;
    private View animationView;
    private LinearLayout alpha_ll_customer_main, alpha_ll_blank;
    private ImageView alpha_iv_back;
    private RelativeLayout alpha_rl_set_back, nut_alpha_speed_customer_title;
    private TextView alphaTvCustomerSpeed, nut_alpha_tv_desc;
    private WindowManager.LayoutParams params;
    private WindowManager mManager;
    /**
     * Progress 0..9 maps to speeds min..max: the maximum progress is (10 - 1) / 1 = 9, and a speed
     * is progress + 1.
     */
    final float min = 1, max = 10, stepSize = 1;
    /**
     * Set when the view is added; cleared by hideFloatView or by the end of the slide-out for the
     * current window.
     */
    private boolean isShowing;
    /**
     * Runs initView on the looper of the thread that constructed this object, which must have one.
     */
    Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                initView();
            }
        }
    };

    public MiniRunesCustomerSpeedView(Activity mContext, DialogInterface dialogInterface) {
        this.mContext = mContext;
        this.mDialogInterface = dialogInterface;
        new Thread(() -> handler.sendEmptyMessage(1)).start();
    }

    /**
     * Plays the slide_in_from_top animation on view and, when it ends, removes the window it
     * belonged to; that captured window is removed even if show() has since replaced it.
     */
    private void addSlideDownAnimation(View view) {
        // the window this slide-out ends: show() may build a new one before it ends
        final View slidingWindow = animationView;
        Animation slideDownAnimation = AnimationUtils.loadAnimation(mContext, ResourceUtil.getAnim(mContext, "slide_in_from_top"));
        slideDownAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // 在动画结束后移除视图
                mManager.removeViewImmediate(slidingWindow);
                // Only the current window's state is reset; if show() already built a newer one,
                // isShowing, mManager and animationView belong to it and are left untouched.
                if (animationView != slidingWindow) return;
                isShowing = false;
                mManager = null;
                animationView = null;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.startAnimation(slideDownAnimation);
    }

    /**
     * Starts the slide_in_from_bottom animation on the panel; its listener does nothing.
     */
    private void addSlideInAnimation(View view) {
        Animation slideIn = AnimationUtils.loadAnimation(mContext, ResourceUtil.getAnim(mContext, "slide_in_from_bottom"));
        slideIn.setAnimationListener(new Animation.AnimationListener() {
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
        view.startAnimation(slideIn);
    }

    private void findViewById() {
        // A new view is inflated on every build, so each show() attaches fresh widgets and
        // replaces the previous field values.
        animationView = LayoutInflater.from(mContext).inflate(ResourceUtil.getLayoutId(mContext, "alpha_speed_customer"), null, false);
        PreferencesUtil.getString(mContext, "alpha_runes_speed_show", "");
        // The saved speed is stored as a string and defaults to 0 when nothing has been saved.
        String customerSpeed = PreferencesUtil.getString(mContext, "customerSpeed", "0");
        alpha_ll_blank = animationView.findViewById(ResourceUtil.getId(mContext, "alpha_ll_blank"));
        alpha_ll_customer_main = animationView.findViewById(ResourceUtil.getId(mContext, "alpha_ll_customer_main"));
        alphaTvCustomerSpeed = animationView.findViewById(ResourceUtil.getId(mContext, "alpha_tv_customer_speed"));
        nut_alpha_speed_customer_title = animationView.findViewById(ResourceUtil.getId(mContext, "nut_alpha_speed_customer_title"));
        SeekBar alpha_seekBar_customer = animationView.findViewById(ResourceUtil.getId(mContext, "alpha_seekBar_customer"));
        alpha_rl_set_back = animationView.findViewById(ResourceUtil.getId(mContext, "alpha_rl_set_back"));
        alpha_iv_back = animationView.findViewById(ResourceUtil.getId(mContext, "alpha_iv_back"));
        TextView nut_alpha_tv_title = animationView.findViewById(ResourceUtil.getId(mContext, "nut_alpha_tv_title"));
        nut_alpha_tv_desc = animationView.findViewById(ResourceUtil.getId(mContext, "nut_alpha_tv_desc"));

        nut_alpha_tv_title.setTextSize(DensityUtil.dpToSp(mContext, 13));
        nut_alpha_tv_desc.setTextSize(DensityUtil.dpToSp(mContext, 11));

        // Portrait fixes the panel's height at 365 dp, landscape its width at 320 dp; the other
        // dimension keeps its layout value.
        if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            alpha_ll_customer_main.getLayoutParams().height = DensityUtil.dpToPx(mContext, 365);
        } else {
            alpha_ll_customer_main.getLayoutParams().width = DensityUtil.dpToPx(mContext, 320);
        }

        // Started before addView, so the animation runs when the panel is first drawn.
        addSlideInAnimation(alpha_ll_customer_main);

        alpha_rl_set_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // hide() removes the window right away; then the slide-out runs on the panel and
                // the main dialog is shown with a callback whose methods do nothing.
                MiniRunesCustomerSpeedViewManager.getInstance().hide();
                addSlideDownAnimation(alpha_ll_customer_main);
                MiniRunesDialogManagerNew.getInstance().showDialog(mContext, new DialogInterface() {
                    @Override
                    public void isInitSuccess() {

                    }

                    @Override
                    public void JiaListener() {

                    }

                    @Override
                    public void JianListener() {

                    }

                    @Override
                    public void DismissListener() {

                    }

                    @Override
                    public void VisibilityListener() {

                    }

                    @Override
                    public void StartPauseListener(boolean isNet) {

                    }
                });
            }
        });

        // 初始化SeekBar的滑块
        Drawable drawable = ContextCompat.getDrawable(mContext, ResourceUtil.getDrawableId(mContext, "alpha_dot_gray"));

        // 设置滑块图像的大小
        int width = DensityUtil.dpToPx(mContext, 20);  // 设置为20dp
        int height = DensityUtil.dpToPx(mContext, 20); // 设置为20dp
        // Drawing the gray dot into a 20 dp square bitmap fixes the thumb size, whatever the
        // drawable's own size.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);  // 设置图片的边界
        drawable.draw(canvas);

        BitmapDrawable newThumb = new BitmapDrawable(mContext.getResources(), bitmap);
        alpha_seekBar_customer.setThumb(newThumb);

        int defaultSpeed = 1;
        // The casts bind before the division: (int) 9.0 / (int) 1.0 = 9.
        alpha_seekBar_customer.setMax((int) (max - min) / (int) stepSize);
        // Progress is speed - 1; the default 0 gives -1, which SeekBar clamps to 0. The displayed
        // text is raised to 1 for values under 1, so the default shows 1x, while a saved 4 shows
        // 4x at progress 3.
        alpha_seekBar_customer.setProgress((int) Double.parseDouble(customerSpeed) - defaultSpeed);
        if ((int) Double.parseDouble(customerSpeed) < 1){
            customerSpeed = "1";
        }
        alphaTvCustomerSpeed.setText(customerSpeed + "x");
        alphaTvCustomerSpeed.setTextSize(DensityUtil.dpToSp(mContext, 12));

        alpha_seekBar_customer.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Holds the last user-chosen speed; it starts at 0 and is not updated for changes that
            // do not come from the user, so those changes save the previous value.
            private int realValue;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Progress 0..9 becomes 1..10; for example, dragging to progress 4 saves 5 and
                    // shows 5x.
                    realValue = (int) (progress * 1.0f + defaultSpeed);
                    if (realValue < 1) {
                        realValue = 1;
                    }
                    Log.d("SeekBarValue", "当前值: " + realValue);
                }

                // Runs on every change, whether or not the user made it.
                PreferencesUtil.saveString(mContext, "customerSpeed", realValue+"");
                // Needs MiniRunesDialogManagerNew to hold a dialog view whose list has at least
                // four entries; index 3 becomes the only selected entry and carries the custom
                // speed.
                List<SpeedList> list = MiniRunesDialogManagerNew.getInstance().getRunesDialogView().getDataList();
                for (int i = 0; i < list.size(); i++) {
                    list.get(i).setSelected(i == 3);
                }
                list.get(3).setSpeed(realValue + "");
                MiniRunesFloatBallManager.getInstance().setSpeedUi(list);
                alphaTvCustomerSpeed.setText(realValue + "x");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Only the blank area goes through onClick; the back control has its own listener above.
        alpha_ll_blank.setOnClickListener(this);
        isShowing = true;
        // isShowing is set and the window added before isInitSuccess, so the callback sees the
        // panel attached; setWidget then adjusts margins on the attached views.
        mManager.addView(animationView, params);
        mDialogInterface.isInitSuccess();

        setWidget();
    }

    private void initView() {
        // The pixel width is used as the portrait window width below.
        int screenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
        int screenHeight = mContext.getResources().getDisplayMetrics().heightPixels;

        mManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        params = new WindowManager.LayoutParams();
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
        params.format = PixelFormat.RGBA_8888;
        //设置可以触摸到外部
        if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Landscape adds pass-through for outside touches plus full-screen and
            // layout-in-screen flags; portrait only makes the window unfocusable, so key input
            // stays with the Activity.
            params.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                    WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                    WindowManager.LayoutParams.FLAG_FULLSCREEN |
                    WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR;
        } else {
            params.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        }

        params.gravity = Gravity.START | Gravity.TOP;

        if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // x shifts the window left by half the status bar height, then right by 15 dp when the
            // bar is taller than 10 px, with or without a navigation bar; a bar of exactly 10 px
            // gets the 15 dp only when the navigation bar is visible. Example: an 80 px bar at
            // density 3 gives x = -40 + 45 = 5.
            int statusBarHeight = BarUtils.getStatusBarHeight();
            if (statusBarHeight >= 10 && BarUtils.isNavBarVisible(mContext)) {
                params.x = -(BarUtils.getStatusBarHeight() / 2) + DensityUtil.dpToPx(mContext, 15);
            } else if (!BarUtils.isNavBarVisible(mContext) && statusBarHeight > 10) {
                params.x = -(BarUtils.getStatusBarHeight() / 2) + DensityUtil.dpToPx(mContext, 15);
            } else {
                params.x = -(BarUtils.getStatusBarHeight() / 2);
            }
        }
        // Landscape fills the parent, portrait uses the pixel width read above; the height always
        // fills.
        if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
        } else {
            params.width = screenWidth;
        }
        params.height = WindowManager.LayoutParams.MATCH_PARENT;

        findViewById();
    }

    private void setWidget() {

        // The casts assume each view's parent in the layout is the matching LinearLayout or
        // RelativeLayout; any other parent throws ClassCastException.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) nut_alpha_speed_customer_title.getLayoutParams();
        layoutParams.setMargins(0, DensityUtil.dpToPx(mContext, 15), 0, 0);
        nut_alpha_speed_customer_title.setLayoutParams(layoutParams);

        RelativeLayout.LayoutParams relativeLayoutParams = (RelativeLayout.LayoutParams) alpha_rl_set_back.getLayoutParams();
        relativeLayoutParams.setMargins(0, 0, DensityUtil.dpToPx(mContext, 10), 0);
        alpha_rl_set_back.setLayoutParams(relativeLayoutParams);

        RelativeLayout.LayoutParams imageViewLayoutParams = (RelativeLayout.LayoutParams) alpha_iv_back.getLayoutParams();
        imageViewLayoutParams.width = DensityUtil.dpToPx(mContext, 22);
        imageViewLayoutParams.height = DensityUtil.dpToPx(mContext, 35);
        imageViewLayoutParams.setMargins(DensityUtil.dpToPx(mContext, 15), 0, 0, 0);
        alpha_iv_back.setLayoutParams(imageViewLayoutParams);

        LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) nut_alpha_tv_desc.getLayoutParams();
        int margin = DensityUtil.dpToPx(mContext, 30);
        linearLayoutParams.setMargins(margin, 0, margin, 0);
        nut_alpha_tv_desc.setLayoutParams(linearLayoutParams);

    }

    public void hideFloatView() {
        // Removes the window at once, without the slide-out; the fields are kept, and the next
        // show() replaces them with a new window.
        if (mManager != null && animationView != null) {
            isShowing = false;
            mManager.removeView(animationView);
        }
    }

    public boolean isShowing() {
        return isShowing;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Tapping outside the panel hides the main speed dialog without its animation and slides
        // this panel out; the window goes only when the animation ends.
        if (id == alpha_ll_blank.getId()) {
            MiniRunesDialogManagerNew.getInstance().hide(false);
            addSlideDownAnimation(alpha_ll_customer_main);
        }
    }

    public void show() {
        // Builds synchronously and adds a new window on each call, without checking isShowing.
        initView();
    }
}
