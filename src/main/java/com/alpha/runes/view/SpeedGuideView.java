/*
 * Shows a full-screen translucent overlay window through WindowManager, in one of two forms: a
 * first-time speed guide or a movable float panel. The guide form lines its highlight frame up
 * with the screen position of an existing floating view. The constructor only starts a thread that
 * posts message 1 to a handler bound to the constructing thread's looper. initView later runs on
 * that looper, builds the window params, then findViewById inflates the chosen layout, wires touch
 * handling and adds the view. isShowing tracks whether speedView is attached, and hideFloatView
 * and show remove it or re-add it with the same params.
 */
package com.alpha.runes.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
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
import android.widget.LinearLayout;

import com.alpha.runes.util.GBUtils;
import com.alpha.runes.util.PreferencesUtil;
import com.alpha.runes.util.ResourceUtil;

import java.lang.reflect.Field;

@SuppressLint("HandlerLeak")
public class SpeedGuideView {
    private View speedView;
    private WindowManager mManager;
    private WindowManager.LayoutParams params;
    private Activity mContext;
    private boolean isShowing;
    private String mType;
    private LinearLayout linear_speed_guide;
    private FrameLayout frameFloatView;
    private View floatView;
    private FrameLayout imgFloatView;
    private String show_hide;

    public SpeedGuideView(Activity context, String type, View floatView) {
        mContext = context;
        mType = type;
        this.floatView = floatView;
        // The thread does no work itself; the view is built only when the handler processes the
        // message, so getSpeedView returns null until then.
        new Thread(new Runnable() {
            @Override
            public void run() {
                handler.sendEmptyMessage(1);
            }
        }).start();
    }

    /**
     * Field initializers run before the constructor body, so Looper.myLooper() here is the looper
     * of the thread that constructs this object.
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

    private void findViewById() {
        // Exactly "first" selects the guide layout; any other value selects the movable float
        // layout. type must be non-null.
        if (mType.equals("first")) {
            // Persists the "1" marker under SpeedGuidisFirstShow before the guide is built and
            // added.
            PreferencesUtil.saveString(mContext, "SpeedGuidisFirstShow", "1");
            speedView = LayoutInflater.from(mContext).inflate(ResourceUtil.getLayoutId(mContext, "alpha_speed_guide_view"), null, false);
            linear_speed_guide = speedView.findViewById(ResourceUtil.getId(mContext, "alpha_linear_speed_guide"));

            frameFloatView = floatView.findViewById(ResourceUtil.getId(mContext, "alpha_frame_float_view"));

            linear_speed_guide.getMeasuredHeight();

            // location[1] is the float frame's top edge in screen coordinates, the base for the
            // guide frame's topMargin below.
            int[] location = new int[2];
            frameFloatView.getLocationOnScreen(location);

            LinearLayout.LayoutParams params_frame = (LinearLayout.LayoutParams) frameFloatView.getLayoutParams();
            int topMargin = params_frame.topMargin;
            int frame_y = location[1];

            imgFloatView = speedView.findViewById(ResourceUtil.getId(mContext, "alpha_frame_guide_view"));
            if (imgFloatView != null) {
                LinearLayout.LayoutParams guideFrameParams = (LinearLayout.LayoutParams) imgFloatView.getLayoutParams();
                // Older APIs or screens with black bars subtract the cutout or status-bar height
                // only when the decor's visible frame starts below the top. Newer APIs subtract it
                // on notch screens, and otherwise use the reflective height, which is 0 unless the
                // fullscreen flag is set. Example: frame_y 300 with an 80 px status bar gives
                // topMargin 220.
                if (hasBlackBars() || Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
                    if (isStatusBarVisible(mContext)) {
                        guideFrameParams.topMargin = frame_y - getStatusBarHeight(mContext);
                    } else {
                        guideFrameParams.topMargin = frame_y;
                    }
                } else {
                    if (GBUtils.hasNotchScreen(mContext)) {
                        guideFrameParams.topMargin = frame_y - getStatusBarHeight(mContext);
                    } else {
                        guideFrameParams.topMargin = frame_y - getStatusBarHeight();
                    }

                }
                imgFloatView.setLayoutParams(guideFrameParams);
            }

            // A touch down tears the guide down through SpeedGuideManager. It then shows floatView
            // again only if it was GONE and the preference alpha_runes_speed_show is "1".
            // Returning false leaves the event unconsumed.
            linear_speed_guide.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        SpeedGuideManager.getInstance().destroyFloatView();
                        if (floatView != null && floatView.getVisibility() == View.GONE) {
                            show_hide = PreferencesUtil.getString(mContext, "alpha_runes_speed_show", "");
                            if (show_hide.equals("1")) {
                                floatView.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    return false;
                }
            });

        } else {
            //LayoutInflater.from 填充布局
            speedView = LayoutInflater.from(mContext).inflate(ResourceUtil.getLayoutId(mContext, "alpha_move_float_view"), null, false);
            // 顶层控件
            linear_speed_guide = speedView.findViewById(ResourceUtil.getId(mContext, "alpha_linear_speed_guide"));
            // 固定悬浮窗触摸点击事件
            linear_speed_guide.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        Log.e("---Down---", "---Down---");
                        hideFloatView();
                    }
                    return false;
                }
            });
        }
        // params must already be built by initView; isShowing is set only after addView returns.
        mManager.addView(speedView, params);
        isShowing = true;
    }

    /**
     * 全屏标志存在时通过反射获取StatusBar高度，否则返回0
     *
     * @return
     */
    private int getStatusBarHeight() {
        View view = mContext.getWindow().getDecorView();
        boolean status_height_flag = (view.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0;

        if (!status_height_flag) {
            return 0;
        }
        try {
            // Reads the internal status_bar_height id by reflection. Any failure is printed and
            // the method falls through to return 0.
            Class<?> dimenClass = Class.forName("com.android.internal.R$dimen");
            Object dimen = dimenClass.newInstance();
            Field field = dimenClass.getField("status_bar_height");
            int resourceId = (Integer) field.get(dimen);
            return mContext.getResources().getDimensionPixelSize(resourceId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Uses the public framework dimen lookup. getIdentifier returns 0 when the name is absent,
     * which leaves the height at 0.
     */
    private int getTraditionalStatusBarHeight(Activity activity) {
        int statusBarHeight = 0;
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = activity.getResources().getDimensionPixelSize(resourceId);
        }
        return statusBarHeight;
    }

    private void initView() {
        Log.e("hideFloatView", "显示");
        mManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        // Not focusable, so key input stays with the activity. Not touch-modal, so touches outside
        // the window pass to windows behind it. The translucent format lets the layout's
        // transparent areas show through.
        params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.LAST_APPLICATION_WINDOW,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                ,
                PixelFormat.TRANSLUCENT);
        // The WRAP_CONTENT sizes given to the constructor are replaced here, so the overlay covers
        // the whole window area.
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        findViewById();
    }

    public View getSpeedView() {
        return speedView;
    }


    /**
     * On API 28 and above, the cutout's safe top inset is used when the decor already has root
     * insets and a cutout. Otherwise, including before the decor is attached, it falls back to the
     * resource dimen.
     */
    public int getStatusBarHeight(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowInsets windowInsets = activity.getWindow().getDecorView().getRootWindowInsets();
            if (windowInsets != null) {
                DisplayCutout displayCutout = windowInsets.getDisplayCutout();
                if (displayCutout != null) {
                    return displayCutout.getSafeInsetTop();
                }
            }
        }
        return getTraditionalStatusBarHeight(activity);
    }


    /**
     * Compares the app display area from getRectSize with the real screen metrics and reports true
     * when either side is smaller. Example: real 1080x2400 against an area of 1080x2274 gives
     * true.
     */
    public boolean hasBlackBars() {
        // 获取显示器的默认显示尺寸
        Display display = mContext.getWindowManager().getDefaultDisplay();
        Rect displaySize = new Rect();
        display.getRectSize(displaySize);

        int displayWidth = displaySize.width();
        int displayHeight = displaySize.height();

        DisplayMetrics displayMetrics = new DisplayMetrics();
        mContext.getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);

        // 获取设备的分辨率
        int physicalWidth = displayMetrics.widthPixels;
        int physicalHeight = displayMetrics.heightPixels;


        Display disDisplay = mContext.getWindowManager().getDefaultDisplay();

        // 获取屏幕的分辨率
        Point size = new Point();
        disDisplay.getSize(size);

        Log.e("hasBlackBars", "displayWidth：" + displayWidth + "displayHeight：" + displayHeight + "physicalWidth：" + size.x + "physicalHeight：" + size.y);
        // 比较显示器的默认显示尺寸和物理尺寸
        if (displayWidth < physicalWidth || displayHeight < physicalHeight) {
            return true;  // 有黑边
        } else {
            return false;  // 没有黑边
        }
    }

    /**
     * Converts the real width to dp by truncation and compares it with the configuration's
     * screenWidthDp. Example: 1080 px at density 2.75 gives 392, so a screenWidthDp of 392 returns
     * false.
     */
    public boolean hasBlackBorders() {
        WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getRealMetrics(displayMetrics);

        int screenWidth = displayMetrics.widthPixels;  // 屏幕宽度（像素）

        float density = displayMetrics.density;  // 屏幕密度
        int widthDp = (int) (screenWidth / density);  // 屏幕宽度（dp）

        if (widthDp != mContext.getResources().getConfiguration().screenWidthDp) {
            return true;  // 有黑边
        } else {
            return false;  // 没有黑边
        }
    }

    /**
     * 移除悬浮窗口
     */
    public void hideFloatView() {
        // The guard makes this a no-op before initView has run or when the view is already
        // detached, so removeView is never called twice.
        if (mManager != null && speedView != null && isShowing) {
            mManager.removeView(speedView);
            isShowing = false;
        }
    }

    public boolean isShowing() {
        return isShowing;
    }

    /**
     * A visible frame whose top is above 0 means something occupies the strip above the content,
     * which this treats as a visible status bar.
     */
    public boolean isStatusBarVisible(Activity activity) {
        Rect rectangle = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rectangle);
        return rectangle.top > 0;
    }

    /**
     * Re-adds the view only after initView has built it and only while it is detached, so repeated
     * calls never add it twice.
     */
    public void show() {
        if (!isShowing) {
            if (mManager != null && speedView != null) {
                mManager.addView(speedView, params);
                isShowing = true;
            }
        }
    }


}
