/*
 * Shows a full-screen guide overlay window above the activity. The constructor snapshots floatView
 * into a bitmap and then, through a helper thread and message 1, runs initView later on the
 * constructing thread's looper, unless hideFloatView has already set hidden. With type "first",
 * the guide shows the snapshot at the float view's screen height and records that it was shown. A
 * touch down then asks MIniSpeedGuideManager to destroy the guide and may make the float view
 * visible again. Any other type shows a layout with a bottom gradient that removes itself on touch
 * down. Separate public helpers measure the status bar and compare display sizes; the show path
 * uses BarUtils.statusBarHeight instead.
 */
package com.alpha.runes.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.DisplayCutout;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alpha.runes.util.BarUtils;
import com.alpha.runes.util.PreferencesUtil;
import com.alpha.runes.util.ResourceUtil;

import java.lang.reflect.Field;

public class MiniSpeedGuideView {
    private View speedView;
    private WindowManager mManager;
    private WindowManager.LayoutParams params;
    private Activity mContext;
    private ImageView alpha_img_float_view_speed_guide;
    private boolean isShowing;
    private RelativeLayout frameFloatView;
    private LinearLayout linear_speed_guide;
    private FrameLayout imgFloatView;
    private String mType;
    private View floatView;
    private String show_hide;
    /** Set by hideFloatView; a build still pending then does not run. */
    private boolean hidden;
    /**
     * Taken once at construction; null when floatView had not been laid out, so the guide image is
     * then set to null.
     */
    private final Bitmap bitmap ;
    public MiniSpeedGuideView(Activity mContext, String type, View floatView) {
        this.mContext = mContext;
        this.mType = type;
        this.floatView = floatView;
         // Captured before the deferred build, so it shows the float view as it looked at
         // construction.
         bitmap = captureView(floatView);
        new Thread(new Runnable() {
            @Override
            public void run() {
                handler.sendEmptyMessage(1);

            }
        }).start();
    }
    /**
     * Copies the view's current drawing into an ARGB_8888 bitmap at its size; a 120×120 view gives
     * 57,600 bytes.
     */
    private Bitmap captureView(View view) {
        // 判断控件是否画好
        if (view.getHeight() == 0) {
            return null;
        }
        // 创建Bitmap
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        // 画出控件
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
    Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The hidden check lets hideFloatView, called before this message arrives, cancel the
            // build.
            if (msg.what == 1 && !hidden) {
                initView();
            }
        }
    };
    @SuppressLint("ResourceAsColor")
    private void findViewById() {

        // mType must be non-null, since equals is called on it.
        if (mType.equals("first")) {
            // Stores "1" under the first-show key as soon as this branch is built.
            PreferencesUtil.saveString(mContext, "SpeedGuidisFirstShow", "1");
            //动画引导
            speedView = LayoutInflater.from(mContext).inflate(ResourceUtil.getLayoutId(mContext, "alpha_speed_guide_view_new"), null, false);
            linear_speed_guide = speedView.findViewById(ResourceUtil.getId(mContext,"alpha_linear_speed_guide"));
            alpha_img_float_view_speed_guide = speedView.findViewById(ResourceUtil.getId(mContext,"alpha_img_float_view_mini_guide"));
            alpha_img_float_view_speed_guide.setImageBitmap(bitmap);
            // Looked up in floatView, not in the guide layout, because its screen position anchors
            // the copy.
            frameFloatView = floatView.findViewById(ResourceUtil.getId(mContext,"alpha_frame_float_view"));
            int measuredHeight = linear_speed_guide.getMeasuredHeight();

            int[] location = new int[2];
            frameFloatView.getLocationOnScreen(location);
            float floatY = location[1];

            imgFloatView = speedView.findViewById(ResourceUtil.getId(mContext,"alpha_frame_guide_view"));
            if (imgFloatView != null) {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imgFloatView.getLayoutParams();
                // The top margin is the float view's screen y minus the status bar height; y 640
                // with a 72 px bar gives 568 px. The cast requires the frame's parent to be a
                // LinearLayout.
                layoutParams.topMargin = (int) floatY-BarUtils.statusBarHeight;
                imgFloatView.setLayoutParams(layoutParams);
            }
            linear_speed_guide.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Reacts to the first touch only. It destroys the guide through the manager,
                    // then re-shows a GONE float view when "alpha_runes_speed_show" is "1".
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        MIniSpeedGuideManager.getInstance().destroyFloatView();
                        if (floatView != null && floatView.getVisibility() == View.GONE) {
                            show_hide = PreferencesUtil.getString(mContext, "alpha_runes_speed_show", "");
                            if (show_hide.equals("1")) {
                                floatView.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    // Returning false leaves the event unconsumed.
                    return false;
                }
            });

        } else {
            speedView = LayoutInflater.from(mContext).inflate(ResourceUtil.getLayoutId(mContext, "alpha_move_float_view"), null, false);
            linear_speed_guide = speedView.findViewById(ResourceUtil.getId(mContext,"alpha_linear_speed_guide"));
            LinearLayout nut_ll_bottom = speedView.findViewById(ResourceUtil.getId(mContext,"nut_ll_bottom"));
            GradientDrawable gd = new GradientDrawable();
            gd.setColor(Color.parseColor("#00000000"));//背景色
            gd.setColor(Color.parseColor("#ff000000"));//背景色

            gd.setOrientation(GradientDrawable.Orientation.TOP_BOTTOM);//渐变方向
            gd.setAlpha(100);
            // Black at the bottom fading to transparent at the top, used as nut_ll_bottom's
            // background.
            GradientDrawable gradientDrawable = new GradientDrawable(
                    GradientDrawable.Orientation.BOTTOM_TOP,//渐变的方向（从下向上）
                    new int[]{Color.BLACK, Color.TRANSPARENT}//渐变的颜色数组，这里是由黑到无色
            );
            nut_ll_bottom.setBackground(gradientDrawable);

            linear_speed_guide.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        Log.e("---Down---", "---Down---");
                        // This variant hides itself directly instead of going through the manager.
                        hideFloatView();
                    }
                    return false;
                }
            });

        }
        // Set before addView so show does not add the same view a second time.
        isShowing = true;
        mManager.addView(speedView, params);
    }
    /**
     * Returns 0 unless SYSTEM_UI_FLAG_FULLSCREEN is set in the decor view's system UI visibility.
     * It also returns 0 when the reflective lookup throws.
     */
    private int getStatusBarHeight() {
        int result = 0;
        boolean flag = (mContext.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0;
        if (flag) {
            try {
                // Reads the internal R.dimen.status_bar_height id by reflection and resolves it to
                // pixels through this activity's resources.
                Class<?> dimenClass = Class.forName("com.android.internal.R$dimen");
                Object dimen = dimenClass.newInstance();
                Field field = dimenClass.getField("status_bar_height");
                int resourceId = (Integer) field.get(dimen);
                result = mContext.getResources().getDimensionPixelSize(resourceId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }
    private int getTraditionalStatusBarHeight(Activity activity) {
        int statusHeight = 0;

        // 传统方式获取状态栏高度
        Resources resources = activity.getResources();
        // Asks for the framework's "status_bar_height" dimen; an id of 0 means not found, and the
        // height stays 0.
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusHeight = resources.getDimensionPixelSize(resourceId);
        }

        return statusHeight;
    }

    @SuppressLint("WrongConstant")
    private void initView() {
        Log.e("hideFloatView", "显示");
        // Read before the parameters are built, because it replaces their MATCH_PARENT width
        // below.
        int screenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
        mManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        // Not focusable and not touch-modal, and laid out across the whole screen including decor
        // areas. The width is then replaced with the screen width in pixels, and the height stays
        // MATCH_PARENT.
        params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.LAST_APPLICATION_WINDOW,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                        | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR,
                PixelFormat.TRANSLUCENT
        );
        params.width = screenWidth;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        // Inflation and addView happen only after params is ready.
        findViewById();

    }

    public View getSpeedView() {
        return speedView;
    }

    /**
     * From API 28 it returns the cutout's safe top inset when the decor view has insets and a
     * cutout. Otherwise, including before the view is attached, it uses the resource value.
     */
    public int getStatusBarHeight(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
            if (insets != null) {
                DisplayCutout displayCutout = insets.getDisplayCutout();
                if (displayCutout != null) {
                    return displayCutout.getSafeInsetTop();
                }
            }
        }
        return getTraditionalStatusBarHeight(activity);
    }

    /**
     * getRectSize gives the app's display area and getRealMetrics the full physical size; the
     * result is true if either dimension is smaller. The values logged as physical come from
     * getSize.
     */
    public boolean hasBlackBars() {
        Display display = mContext.getWindowManager().getDefaultDisplay();
        Rect displaySize = new Rect(); // get current display size
        display.getRectSize(displaySize);
        int displayWidth = displaySize.width();
        int displayHeight = displaySize.height();
        DisplayMetrics metrics = new DisplayMetrics();
        mContext.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        int physicalWidth = metrics.widthPixels;
        int physicalHeight = metrics.heightPixels;

        Display sizeDisplay = mContext.getWindowManager().getDefaultDisplay();

        Point size = new Point();
        sizeDisplay.getSize(size);
        Log.e("hasBlackBars", "displayWidth：" + displayWidth + "displayHeight：" + displayHeight + "physicalWidth：" + size.x + "physicalHeight：" + size.y);
        return displayWidth < physicalWidth || displayHeight < physicalHeight;
    }

    /**
     * Converts the real pixel width to dp and compares the truncated result with the configured
     * screen width in dp. For example, 1080 px at density 2.625 gives 411.43, truncated to 411, so
     * it returns false when screenWidthDp is 411.
     */
    public boolean hasBlackBorders() {
        WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getRealMetrics(displayMetrics);

        int width = displayMetrics.widthPixels;
        float widthDp = width / displayMetrics.density;

        return (int) widthDp != mContext.getResources().getConfiguration().screenWidthDp;
    }
    public void hideFloatView() {
        // Set even when the view is not attached, so it also blocks a build still waiting for its
        // message.
        hidden = true;
        if (mManager != null && speedView != null && isShowing) {
            isShowing = false;
            mManager.removeView(speedView);
        }
    }
    public boolean isShowing() {
        return isShowing;
    }
    public boolean isStatusBarVisible(Activity activity) {
        Rect rect = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        // The top of the visible frame is 0 when nothing occupies the top of the screen.
        int statusBarHeight = rect.top;

        return statusBarHeight > 0;
    }



    public void show() {
        if (!isShowing) {

            // Adds the view only if it has been built and is not already attached.
            if (mManager != null && speedView != null) {
                isShowing = true;
                mManager.addView(speedView, params);
            }
        }
    }
}
