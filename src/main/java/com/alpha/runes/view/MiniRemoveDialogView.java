/*
 * Shows a full-screen overlay window on top of an Activity, with a message and confirm and cancel
 * buttons, and reports clicks to an OnClickDialogInterface. The constructor posts message 1 from a
 * short-lived thread to a handler on the constructing thread's looper. Handling that message
 * builds the window parameters, inflates the layout and adds it, so the dialog appears as soon as
 * the message runs. After that, show() and hideFloatView() add and remove the same inflated view,
 * and isShowing tracks whether it is attached. The status bar and display helpers only read
 * Activity and display state.
 */
package com.alpha.runes.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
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
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.alpha.runes.dialog.OnClickDialogInterface;
import com.alpha.runes.util.ResourceUtil;

/**
 * Window overlay dialog with confirm and cancel buttons. The view is built asynchronously, so
 * show() depends on that build having run.
 */
public class MiniRemoveDialogView implements View.OnClickListener {
    /**
     * True from the moment the view is handed to addView until hideFloatView removes it; show()
     * reads it so the same view is never added twice, which WindowManager rejects.
     */
    private boolean isShowing;
    private Activity mContext;
    private View speedView;
    private Button sure_btn, cancel_btn;
    private TextView tv_content;
    private String message;
    private OnClickDialogInterface mDialogInterface;
    /** Set by hideFloatView; a build still pending then does not run. */
    private boolean hidden;
    private WindowManager.LayoutParams params;
    private WindowManager mManager;
    /**
     * Bound to the looper of the thread that calls the constructor, so initView and every
     * WindowManager call it makes run on that thread; constructing on a thread without a looper
     * fails here.
     */
    Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Skipped when hideFloatView ran first, so a dialog dismissed before its build never
            // appears.
            if (msg.what == 1 && !hidden) {
                initView();
            }
        }
    };

    public MiniRemoveDialogView(Activity mContext, String message, OnClickDialogInterface dialogInterface) {
        this.mDialogInterface = dialogInterface;
        this.mContext = mContext;
        this.message = message;
        // Posting through another thread defers building until after the constructor returns.
        // Until message 1 is handled, mManager and speedView are null, so show() does nothing and
        // hideFloatView() only calls the build off.
        new Thread(new Runnable() {
            @Override
            public void run() {
                handler.sendEmptyMessage(1);
            }
        }).start();
    }

    /**
     * Renders the view's current drawing into a new ARGB_8888 bitmap of the view's size; it
     * returns null while the height is 0, as before the first layout, because createBitmap rejects
     * zero sizes.
     */
    private Bitmap captureView(View view) {
        if (view.getHeight() == 0) {
            return null;
        }

        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * Inflates the layout with no parent, fills in the message stored at construction or by
     * setMessage, wires both buttons to onClick and adds the view at once; initView must already
     * have set params and mManager.
     */
    private void findViewById() {
        speedView = LayoutInflater.from(mContext)
                .inflate(ResourceUtil.getLayoutId(mContext, "alpha_alert_dialog"), null, false);
        sure_btn = speedView.findViewById(ResourceUtil.getId(mContext, "alpha_sure_btn"));
        cancel_btn = speedView.findViewById(ResourceUtil.getId(mContext, "alpha_cancel_btn"));

        tv_content = speedView.findViewById(ResourceUtil.getId(mContext, "alpha_tv_content"));
        tv_content.setText(message);


        sure_btn.setOnClickListener(this);
        cancel_btn.setOnClickListener(this);
        // The first display happens here, so callers do not need show() for it.
        isShowing = true;
        mManager.addView(speedView, params);
    }

    /**
     * 传统的状态栏高度获取
     */
    private int getStatusBarHeight() {
        Window window = mContext.getWindow();
        // show is true only when SYSTEM_UI_FLAG_FULLSCREEN is set, so without that flag the height
        // is reported as 0.
        boolean show = (window.getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0;
        if (!show) {
            return 0;
        }
        int statusBarHeight = 0;
        try {
            // Reflection on the internal dimen class: any failure, such as an absent class or
            // field, is caught below and leaves the result at 0.
            Class<?> localClass = Class.forName("com.android.internal.R$dimen");
            Object localObject = localClass.newInstance();
            int height = Integer.parseInt(localClass.getField("status_bar_height")
                    .get(localObject).toString());
            statusBarHeight = mContext.getResources().getDimensionPixelSize(height);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return statusBarHeight;
    }

    /**
     * 获取传统屏幕状态栏高度
     */
    private int getTraditionalStatusBarHeight(Activity context) {
        int statusBarHeight = 0;
        // getIdentifier returns 0 when the dimen is not found, which leaves the height at 0.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
        }
        return statusBarHeight;
    }

    private void initView() {
        Log.d("hideFloatView", "显示");

        // Created on each build; LAST_APPLICATION_WINDOW with NOT_FOCUSABLE and NOT_TOUCH_MODAL
        // keeps key focus in the Activity and lets touches outside the view reach the windows
        // behind.
        mManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.LAST_APPLICATION_WINDOW,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.TRANSLUCENT);
        // Overrides the WRAP_CONTENT sizes passed above, so the overlay covers the whole screen.
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        findViewById();
    }

    public View getSpeedView() {
        return speedView;
    }

    public int getStatusBarHeight(Activity context) {
        // On API 28 and later the top safe inset of a display cutout wins. Insets are null before
        // the decor view is attached, and a device without a cutout has no cutout object; both
        // cases fall back to the status_bar_height resource. Example: a notch with a 120 px safe
        // inset returns 120 even if the resource says 96.
        if (Build.VERSION.SDK_INT >= 28) {
            WindowInsets rootWindowInsets = context.getWindow().getDecorView().getRootWindowInsets();
            if (rootWindowInsets != null) {
                DisplayCutout displayCutout = rootWindowInsets.getDisplayCutout();
                if (displayCutout != null)
                    return displayCutout.getSafeInsetTop();
            }
        }

        return getTraditionalStatusBarHeight(context);
    }

    public boolean hasBlackBars() {

        // getRectSize gives the area apps may use, which can leave out system decorations, while
        // getRealMetrics gives the full panel; for example, 1080x2200 against 1080x2340 returns
        // true.
        Display defaultDisplay = mContext.getWindowManager().getDefaultDisplay();

        Rect rect = new Rect();
        defaultDisplay.getRectSize(rect);

        int displayWidth = rect.width();
        int displayHeight = rect.height();

        DisplayMetrics metrics = new DisplayMetrics();
        mContext.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);

        int physicalWidth = metrics.widthPixels;
        int physicalHeight = metrics.heightPixels;

        Display display = mContext.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        // size.x       屏幕宽（像素）
        // size.y       屏幕的高（像素）

        Log.e("hasBlackBars", "displayWidth：" + displayWidth + "displayHeight：" + displayHeight + "physicalWidth：" + size.x + "physicalHeight：" + size.y);
        // Compares getRectSize() against getRealMetrics(). The logged "physical" figures come from
        // getSize() and are not part of the result.
        return displayWidth < physicalWidth || displayHeight < physicalHeight;
    }

    public boolean hasBlackBorders() {
        WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getRealMetrics(displayMetrics);

        // 获取屏幕的真实大小（考虑状态栏和导航栏）
        int screenWidthPx = displayMetrics.widthPixels;
        // Integer truncation: 1080 px at density 2.75 gives 392 dp, so a configuration
        // screenWidthDp of 392 returns false and 360 returns true.
        int screenWidthDp = (int) (screenWidthPx / displayMetrics.density);

        // True when the app's width in dp differs from the real screen's (black borders).
        return screenWidthDp != mContext.getResources().getConfiguration().screenWidthDp;
    }

    public void hideFloatView() {
        // Set before the check, so a build that is still pending is dropped; nothing clears it.
        hidden = true;
        if (mManager != null && speedView != null) {
            isShowing = false;
            mManager.removeView(speedView);
        }
    }

    public boolean isShowing() {
        return isShowing;
    }

    /**
     * 判断是否显示了状态栏
     */
    public boolean isStatusBarVisible(Activity activity) {
        Rect rectangle = new Rect();
        Window window = activity.getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
        // A status bar pushes the visible frame's top below the screen edge, so any top above 0
        // counts as visible.
        return rectangle.top > 0;
    }

    @Override
    public void onClick(View v) {
        // Ids are compared against the buttons found in findViewById. The confirm button only
        // notifies OkListener and leaves the window up, while cancel first asks
        // MIniRemoveDialogViewManager to destroy the float view and then notifies DismissListener.
        int id = v.getId();
        if (id == sure_btn.getId()) {
            mDialogInterface.OkListener();
        }
        if (id == cancel_btn.getId()) {
            MIniRemoveDialogViewManager.getInstance().destroyFloatView();
            mDialogInterface.DismissListener();
        }
    }

    public void setMessage(String message) {
        // kept for the build when it has not run yet
        this.message = message;
        if (tv_content != null) tv_content.setText(message);
    }

    public void show() {
        // isShowing stops a second addView of the same view; before the build both window objects
        // are null and the call does nothing, so the first display then depends on the pending
        // build.
        if (!isShowing) {
            if (mManager != null && speedView != null) {
                isShowing = true;
                mManager.addView(speedView, params);
            }
        }
    }
}
