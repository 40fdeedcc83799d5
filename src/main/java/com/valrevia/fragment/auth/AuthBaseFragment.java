/*
 * Expands the host activity to a portrait, full-screen, transparent window while any
 * authentication fragment is alive, and puts the window back when the last one closes. State lives
 * in static fields shared by every instance: a live-fragment counter, the window attributes and
 * orientation captured when the first fragment attaches, and the view heights captured the first
 * time each view is enlarged. The lifecycle callbacks apply the layout, and onDestroy restores it
 * once the counter returns to zero. Subclasses can restore earlier, instantly or with a shrink
 * animation. handleLoginActivitySuccess decides where login continues after a successful check.
 */
package com.valrevia.fragment.auth;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.ScrollView;

import androidx.fragment.app.FragmentActivity;

import com.valrevia.activity.LoginActivity;
import com.valrevia.activity.SwitchAccountActivity;
import com.valrevia.constant.Constant;
import com.valrevia.entity.QGUserInfo;
import com.valrevia.fragment.BaseFragment;
import com.valrevia.fragment.login.SwitchAccountFragment;
import com.valrevia.manager.DataManager;
import com.valrevia.manager.NutLoginManager;
import com.valrevia.manager.QGFragmentManager;
import com.valrevia.utils.QGSdkUtils;

import java.util.List;

/**
 * 认证窗口基类。
 */
public abstract class AuthBaseFragment extends BaseFragment {

    /**
     * Number of live authentication fragments across all instances. lockPortrait increments it
     * only when mActivity is present; restoreOrientationIfNeeded decrements it but never below
     * zero. Reaching zero triggers the full restore.
     */
    private static int sAuthFragmentCount;
    /**
     * -1 means no orientation is saved, and getRestoreOrientation then falls back to
     * Constant.orientation. The value is reset to -1 after the last fragment restores.
     */
    private static int sRestoreOrientation = -1;
    /**
     * The saved window width, height, flags, gravity and offsets are written only by
     * saveWindowLayout when the counter is 0. Otherwise they keep their last or default values.
     * The animated restore treats the WRAP_CONTENT and MATCH_PARENT defaults as impossible to
     * animate to.
     */
    private static int sRestoreWindowWidth = WindowManager.LayoutParams.WRAP_CONTENT;
    private static int sRestoreWindowHeight = WindowManager.LayoutParams.WRAP_CONTENT;
    private static int sRestoreWindowFlags;
    private static int sRestoreWindowGravity = Gravity.CENTER;
    private static int sRestoreWindowX;
    private static int sRestoreWindowY;
    /**
     * Container, scroll-child and content-root heights saved before enlargement. After each
     * restore they are reset to these defaults, and they only count while the matching sHas flag
     * below is true.
     */
    private static int sRestoreContainerHeight = ViewGroup.LayoutParams.MATCH_PARENT;
    private static int sRestoreContainerMinHeight;
    private static int sRestoreScrollChildHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
    private static int sRestoreScrollChildMinHeight;
    private static int sRestoreContentRootHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
    private static int sRestoreContentRootMinHeight;
    /**
     * Read and written only on API 28 and above, where layoutInDisplayCutoutMode exists. Otherwise
     * it stays 0.
     */
    private static int sRestoreWindowCutoutMode;
    /**
     * True while the shrink animation runs. A second animated request during that time restores
     * immediately instead of starting another animator.
     */
    private static boolean sRestoringWindowAnimated;
    /**
     * Each flag is set when its height is first saved and cleared after that height is restored.
     * This keeps the first saved value across nested fragments and lets the next authentication
     * session save again.
     */
    private static boolean sHasRestoreContainerLayout;
    private static boolean sHasRestoreScrollChildHeight;
    private static boolean sHasRestoreContentRootHeight;

    /**
     * 子类返回 true 时，根视图和内容容器按屏幕高度铺满。
     */
    protected boolean isRootMatchParent() {
        // With the default false, the root, container and scroll child get WRAP_CONTENT heights
        // plus a screen-height minimum, and the activity content root is left untouched.
        return false;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // This runs in onAttach, before any view exists, so the first fragment records orientation
        // and window attributes before anything in this class changes them.
        lockPortrait();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Needs mRoot, so it waits until the view exists. onResume and onConfigurationChanged
        // repeat it so heights follow the current display metrics, for example after the portrait
        // request rotates the screen.
        applyFullscreenLayout();
    }

    @Override
    public void onResume() {
        super.onResume();
        applyFullscreenLayout();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        applyFullscreenLayout();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Every destroyed fragment decrements the shared counter, but only the last one restores
        // orientation, window and layouts.
        restoreOrientationIfNeeded();
    }

    /**
     * 以 Window 动画恢复认证前的窗口尺寸和位置，结束后执行 endAction。
     */
    protected void restoreAuthWindowAnimated(final Runnable endAction) {
        // Off the main thread the call re-posts itself through runOnUiThreadIfNeeded. Without an
        // activity that post is dropped, and neither the restore nor endAction runs.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            runOnUiThreadIfNeeded(new Runnable() {
                @Override
                public void run() {
                    restoreAuthWindowAnimated(endAction);
                }
            });
            return;
        }

        final FragmentActivity activity = mActivity;
        // Fallback path: with no activity, or with an animation already running, restore instantly
        // and run endAction synchronously so the caller still continues.
        if (activity == null || sRestoringWindowAnimated) {
            restoreAuthWindowNow();
            if (endAction != null) {
                endAction.run();
            }
            return;
        }

        final Window window = activity.getWindow();
        if (window == null) {
            restoreAuthWindowNow();
            if (endAction != null) {
                endAction.run();
            }
            return;
        }

        // A snapshot of the current attributes, so the start values do not move while the live
        // attributes change every frame.
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(window.getAttributes());
        final int endWidth = sRestoreWindowWidth;
        final int endHeight = sRestoreWindowHeight;
        // Only concrete pixel sizes can be interpolated. A saved width or height of 0,
        // WRAP_CONTENT (-2) or MATCH_PARENT (-1) falls back to an instant restore. A saved 800 x
        // 600 window animates.
        if (endWidth <= 0 || endHeight <= 0 || endWidth == WindowManager.LayoutParams.MATCH_PARENT
                || endHeight == WindowManager.LayoutParams.MATCH_PARENT) {
            restoreAuthWindowNow();
            if (endAction != null) {
                endAction.run();
            }
            return;
        }

        // Orientation and view heights are restored before the animation so content lays out at
        // its old size while the window shrinks. The window attributes themselves are written
        // exactly only at the end, by restoreWindowLayout.
        restoreAuthOrientationNow();
        restoreActivityLayout();
        restoreContentRootLayout();
        sRestoringWindowAnimated = true;
        // The current size is usually MATCH_PARENT, so it is turned into display pixels first.
        // Example: a 1080 px start width animating to a saved 800 px.
        final int startWidth = getWindowAnimatedSize(params.width, true);
        final int startHeight = getWindowAnimatedSize(params.height, false);
        final int startX = params.x;
        final int startY = params.y;
        final int endX = sRestoreWindowX;
        final int endY = sRestoreWindowY;
        final int endGravity = sRestoreWindowGravity;

        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Runs a 0 to 1 fraction over 220 ms, decelerating, and each frame maps that fraction onto
        // size and offset.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0f, 1f);
        valueAnimator.setDuration(220L);
        valueAnimator.setInterpolator(new DecelerateInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = (Float) animation.getAnimatedValue();
                // Each frame uses the saved gravity, so x and y are read against it from the first
                // frame on. It also writes back the saved flags, which drops the full-screen flags
                // added at open. Example: width 1080 to 800 at fraction 0.5 gives 940.
                WindowManager.LayoutParams attrs = window.getAttributes();
                attrs.gravity = endGravity;
                attrs.width = lerp(startWidth, endWidth, fraction);
                attrs.height = lerp(startHeight, endHeight, fraction);
                attrs.x = lerp(startX, endX, fraction);
                attrs.y = lerp(startY, endY, fraction);
                attrs.flags = sRestoreWindowFlags;
                window.setAttributes(attrs);
            }
        });
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // On normal end the busy flag is cleared, the exact saved attributes are applied
                // (login activities then get their size recomputed), and only after that does
                // endAction run.
                sRestoringWindowAnimated = false;
                restoreWindowLayout();
                if (endAction != null) {
                    endAction.run();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // Cancellation only clears the busy flag. Neither the window restore nor endAction
                // runs here.
                sRestoringWindowAnimated = false;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        valueAnimator.start();
    }

    /**
     * 关闭认证后立即恢复 Activity 状态。
     */
    protected void restoreAuthWindowNow() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            runOnUiThreadIfNeeded(new Runnable() {
                @Override
                public void run() {
                    restoreAuthWindowNow();
                }
            });
            return;
        }
        // Order: orientation first, then window attributes, then view heights. The counter is not
        // touched, so the last onDestroy repeats the restore; the view heights are skipped then
        // because their flags are already cleared.
        restoreAuthOrientationNow();
        restoreWindowLayout();
        restoreActivityLayout();
        restoreContentRootLayout();
    }

    /**
     * 立即恢复认证前的横竖屏状态。
     */
    protected void restoreAuthOrientationNow() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            runOnUiThreadIfNeeded(new Runnable() {
                @Override
                public void run() {
                    restoreAuthOrientationNow();
                }
            });
            return;
        }
        FragmentActivity activity = mActivity;
        if (activity != null) {
            // Applies the orientation saved by the first fragment, or Constant.orientation when
            // none is saved.
            activity.setRequestedOrientation(getRestoreOrientation());
        }
    }

    /**
     * 在主线程执行认证窗口相关 UI。
     */
    protected void runOnUiThreadIfNeeded(Runnable runnable) {
        if (runnable == null) {
            return;
        }
        // On the main thread the runnable runs synchronously. Otherwise it is posted through the
        // activity, and with no activity it is silently dropped.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
            return;
        }
        FragmentActivity activity = mActivity;
        if (activity != null) {
            activity.runOnUiThread(runnable);
        }
    }

    /**
     * 登录窗口里认证（实名或人脸）成功后继续登录：自动登录的账号直接登录，否则显示账号切换界面。
     */
    protected void handleLoginActivitySuccess() {
        // Limited-login path: restore instantly, call forceBack, then reset the flag so the next
        // success takes the normal path.
        if (NutLoginManager.getInstance().isFromLimited) {
            restoreAuthWindowNow();
            forceBack();
            NutLoginManager.getInstance().isFromLimited = false;
            return;
        }

        // The current user comes from DataManager under the key "userInfo". With no user or no
        // user data, the window is restored and the activity finished.
        QGUserInfo currentUser = (QGUserInfo) DataManager.getInstance().getData("userInfo");
        if (currentUser != null && currentUser.getUserdata() != null) {
            List<QGUserInfo.BindUsers> bindUsers = currentUser.getUserdata().getBindUsers();
            if (bindUsers == null) {
                restoreAuthWindowNow();
                mActivity.finish();
                return;
            }

            // The scan keeps the last index whose autoLogin is 1. Flags [1, 0, 1] give index 2; an
            // empty list or no match leaves -1.
            int autoLoginPos = -1;
            for (int i = 0; i < bindUsers.size(); i++) {
                int autoLogin = bindUsers.get(i).getAutoLogin();
                if (autoLogin == 1) {
                    autoLoginPos = i;
                }
            }

            // Direct login needs an auto-login account whose getSale equals "ACTIVE"; its auth
            // token goes to getAccount after an instant restore. Every other case shrinks the
            // window first and adds SwitchAccountFragment in endAction, so that screen appears at
            // the restored size.
            if (autoLoginPos != -1 && "ACTIVE".equals(bindUsers.get(autoLoginPos).getSale())) {
                restoreAuthWindowNow();
                getAccount(bindUsers.get(autoLoginPos).getAuthToken(), "ACTIVE");
            } else {
                // 显示账号切换界面
                restoreAuthWindowAnimated(new Runnable() {
                    @Override
                    public void run() {
                        QGFragmentManager.getInstance(mActivity).add(new SwitchAccountFragment());
                    }
                });
            }
        } else {
            restoreAuthWindowNow();
            mActivity.finish();
        }
    }

    /**
     * 锁定竖屏；首个认证页打开时保存原方向和窗口状态。
     */
    private void lockPortrait() {
        // Without an activity nothing is saved and the counter is not incremented.
        FragmentActivity activity = mActivity;
        if (activity == null) {
            return;
        }
        // Only the first fragment saves orientation and window state. A nested fragment would see
        // the already full-screen attributes and overwrite the values needed for restore.
        if (sAuthFragmentCount == 0) {
            sRestoreOrientation = getCurrentOrientation(activity);
            saveWindowLayout(activity);
            applyFullscreenWindow(activity);
            // The save comes before applyFullscreenWindow and the portrait request because both
            // change the values being saved.
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        sAuthFragmentCount++;
    }

    /**
     * 恢复最后一个认证窗口关闭后的屏幕方向。
     */
    private void restoreOrientationIfNeeded() {
        // Guarded so a destroy without a matching attach cannot push the counter below zero. With
        // the counter already at 0, the restore still runs.
        if (sAuthFragmentCount > 0) {
            sAuthFragmentCount--;
        }
        if (sAuthFragmentCount == 0) {
            restoreAuthOrientationNow();
            restoreWindowLayout();
            restoreActivityLayout();
            restoreContentRootLayout();
            // After restoring, the saved orientation is cleared, so later restore calls use
            // Constant.orientation.
            sRestoreOrientation = -1;
        }
    }

    /**
     * 所有认证页统一按竖屏尺寸铺满屏幕。
     */
    private void applyFullscreenLayout() {
        final View root = mRoot;
        final FragmentActivity activity = mActivity;
        // Nothing is applied until both the fragment view and the activity exist.
        if (root == null || activity == null) {
            return;
        }
        applyFullscreenWindow(activity);
        // Subclasses that fill the screen also stretch the activity content root and move focus to
        // their root view.
        if (isRootMatchParent()) {
            applyContentRootFullscreen(activity, root);
            root.setFocusable(true);
            root.setFocusableInTouchMode(true);
            root.requestFocus();
        }
        int screenHeight = getScreenHeight(root);
        // The container is looked up on the activity. Its parent is treated as the scroll child,
        // and that view's parent, when it is a ScrollView, as the scroller.
        View container = activity.findViewById(getResId("R.id.fragment_container"));
        if (container != null) {
            // Heights are saved before setFullscreenScrollable changes them. The save helpers keep
            // only the first value until the next restore.
            saveContainerLayout(container);
            View scrollChild = (View) container.getParent();
            if (scrollChild != null) {
                saveScrollChildLayout(scrollChild);
            }
            setFullscreenScrollable(container, screenHeight);
            if (scrollChild != null) {
                setFullscreenScrollable(scrollChild, screenHeight);
                if (scrollChild.getParent() instanceof ScrollView) {
                    ScrollView scrollView = (ScrollView) scrollChild.getParent();
                    // fillViewport lets the scroll child stretch to the viewport height, and the
                    // scroll position resets to the top.
                    scrollView.setFillViewport(true);
                    scrollView.scrollTo(0, 0);
                }
            }
        }
        setRootFullscreen(root, screenHeight);
        // Repeats the sizing on a later message-loop turn with a freshly read screen height. This
        // replaces values computed before the window or orientation change took effect. Saved
        // heights are not touched here.
        root.post(new Runnable() {
            @Override
            public void run() {
                applyFullscreenWindow(activity);
                int postScreenHeight = getScreenHeight(root);
                setRootFullscreen(root, postScreenHeight);
                View containerView = activity.findViewById(getResId("R.id.fragment_container"));
                if (containerView != null) {
                    setFullscreenScrollable(containerView, postScreenHeight);
                }
                if (containerView != null && containerView.getParent() instanceof View) {
                    View scrollChildView = (View) containerView.getParent();
                    setFullscreenScrollable(scrollChildView, postScreenHeight);
                    if (scrollChildView.getParent() instanceof ScrollView) {
                        ((ScrollView) scrollChildView.getParent()).scrollTo(0, 0);
                    }
                }
            }
        });
    }

    /**
     * 隐藏状态栏并取消竖屏窗口尺寸限制。
     */
    private void applyFullscreenWindow(FragmentActivity activity) {
        Window window = activity.getWindow();
        if (window == null) {
            return;
        }
        if (applyAuthFullscreenWindow(window)) {
            return;
        }
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        if (Build.VERSION.SDK_INT >= 30) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.WHITE);
            WindowInsetsController insetsController = window.getInsetsController();
            if (insetsController != null) {
                insetsController.hide(WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars());
                insetsController.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
            }
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            QGSdkUtils.setHideVirtualKey(window);
        }
    }

    /**
     * 把窗口设为透明、全屏并铺满左上角。
     */
    private boolean applyAuthFullscreenWindow(Window window) {
        // Both the window background and the decor view become transparent.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.getDecorView().setBackgroundColor(Color.TRANSPARENT);
        window.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        // FLAG_FORCE_NOT_FULLSCREEN overrides FLAG_FULLSCREEN, so it is cleared before the
        // full-screen flags are added.
        window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_FULLSCREEN);
        WindowManager.LayoutParams attrs = window.getAttributes();
        attrs.width = WindowManager.LayoutParams.MATCH_PARENT;
        attrs.height = WindowManager.LayoutParams.MATCH_PARENT;
        // Top-left gravity with zero offsets pins the window to the screen origin. This is why the
        // saved gravity and x/y must be written back on restore.
        attrs.gravity = Gravity.TOP | Gravity.LEFT;
        attrs.x = 0;
        attrs.y = 0;
        // On API 28 and above, content may extend into the short-edge display cutout.
        if (Build.VERSION.SDK_INT >= 28) {
            attrs.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        window.setAttributes(attrs);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        QGSdkUtils.setHideVirtualKey(window);
        return true;
    }

    /**
     * 保存认证页打开前的窗口尺寸和属性。
     */
    private void saveWindowLayout(FragmentActivity activity) {
        Window window = activity.getWindow();
        if (window == null) {
            return;
        }
        // The attribute values are copied into the static ints, so later changes to the live
        // attributes do not alter the saved state.
        WindowManager.LayoutParams attrs = window.getAttributes();
        sRestoreWindowWidth = attrs.width;
        sRestoreWindowHeight = attrs.height;
        sRestoreWindowFlags = attrs.flags;
        sRestoreWindowGravity = attrs.gravity;
        sRestoreWindowX = attrs.x;
        sRestoreWindowY = attrs.y;
        if (Build.VERSION.SDK_INT >= 28) {
            sRestoreWindowCutoutMode = attrs.layoutInDisplayCutoutMode;
        }
    }

    /**
     * 获取打开认证页之前的屏幕方向。
     */
    private int getCurrentOrientation(FragmentActivity activity) {
        // Only the four fixed orientations are kept. Anything else, such as unspecified or
        // sensor-driven, is replaced by Constant.orientation.
        int orientation = activity.getRequestedOrientation();
        if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                || orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                || orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
                || orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) {
            return orientation;
        }
        return Constant.orientation;
    }

    /**
     * 获取用于恢复宿主页面的屏幕方向。
     */
    private int getRestoreOrientation() {
        if (sRestoreOrientation != -1) {
            return sRestoreOrientation;
        }
        return Constant.orientation;
    }

    /**
     * 恢复认证页打开前的窗口尺寸和属性。
     */
    private void restoreWindowLayout() {
        FragmentActivity activity = mActivity;
        if (activity == null) {
            return;
        }
        Window window = activity.getWindow();
        if (window == null) {
            return;
        }
        if (restoreAuthFullscreenWindow(window)) {
            return;
        }
        WindowManager.LayoutParams attrs = window.getAttributes();
        attrs.width = sRestoreWindowWidth;
        attrs.height = sRestoreWindowHeight;
        attrs.flags = sRestoreWindowFlags;
        window.setAttributes(attrs);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        if (Build.VERSION.SDK_INT >= 30) {
            window.setStatusBarColor(Color.TRANSPARENT);
            WindowInsetsController insetsController = window.getInsetsController();
            if (insetsController != null) {
                insetsController.show(WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars());
            }
        }
    }

    /**
     * Writes back every saved window attribute, including the cutout mode on API 28 and above. For
     * login activities, restoreLoginWindowSizeIfNeeded then overrides the size and position.
     */
    private boolean restoreAuthFullscreenWindow(Window window) {
        window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_FULLSCREEN);
        WindowManager.LayoutParams attrs = window.getAttributes();
        attrs.width = sRestoreWindowWidth;
        attrs.height = sRestoreWindowHeight;
        // Assigning the saved flags replaces the whole flag set, which drops the full-screen flags
        // added at open.
        attrs.flags = sRestoreWindowFlags;
        attrs.gravity = sRestoreWindowGravity;
        attrs.x = sRestoreWindowX;
        attrs.y = sRestoreWindowY;
        if (Build.VERSION.SDK_INT >= 28) {
            attrs.layoutInDisplayCutoutMode = sRestoreWindowCutoutMode;
        }
        window.setAttributes(attrs);
        // setLayout applies the saved width and height again through the window's own sizing call.
        window.setLayout(attrs.width, attrs.height);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.getDecorView().setBackgroundColor(Color.TRANSPARENT);
        QGSdkUtils.setHideVirtualKey(window);
        restoreLoginWindowSizeIfNeeded();
        return true;
    }

    /**
     * Applies only to LoginActivity and SwitchAccountActivity. They get a computed dialog-like
     * size rather than the saved one.
     */
    private void restoreLoginWindowSizeIfNeeded() {
        FragmentActivity activity = mActivity;
        if (!(activity instanceof LoginActivity) && !(activity instanceof SwitchAccountActivity)) {
            return;
        }
        Window window = activity.getWindow();
        if (window == null) {
            return;
        }
        int restoreOrientation = getRestoreOrientation();
        // The orientation to restore decides the width. Landscape uses 40% of the phone width, so
        // 2400 px gives 960. Portrait uses WRAP_CONTENT. Height always wraps content, centred with
        // zero offsets.
        boolean landscape = restoreOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                || restoreOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
        WindowManager.LayoutParams attrs = window.getAttributes();
        if (landscape) {
            attrs.width = (int) (QGSdkUtils.getPhoneWidthPixels(activity) * 0.4F);
        } else {
            attrs.width = WindowManager.LayoutParams.WRAP_CONTENT;
        }
        attrs.height = WindowManager.LayoutParams.WRAP_CONTENT;
        attrs.gravity = Gravity.CENTER;
        attrs.x = 0;
        attrs.y = 0;
        window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.setAttributes(attrs);
        window.setLayout(attrs.width, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.getDecorView().setBackgroundColor(Color.TRANSPARENT);
        // Also forces the views inside back to wrap content, overriding any heights restored from
        // the saved values.
        restoreLoginContentWrap(activity);
    }

    /**
     * 登录类窗口的容器、滚动承载容器和内容根节点都强制回到包裹内容。
     */
    private void restoreLoginContentWrap(FragmentActivity activity) {
        // Each view gets WRAP_CONTENT and a zero minimum height no matter what was saved. The sHas
        // flags are not cleared here.
        View container = activity.findViewById(getResId("R.id.fragment_container"));
        if (container != null) {
            ViewGroup.LayoutParams containerParams = container.getLayoutParams();
            if (containerParams != null) {
                containerParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                container.setLayoutParams(containerParams);
            }
            container.setMinimumHeight(0);
        }
        if (container != null && container.getParent() instanceof View) {
            View scrollChild = (View) container.getParent();
            ViewGroup.LayoutParams scrollChildParams = scrollChild.getLayoutParams();
            if (scrollChildParams != null) {
                scrollChildParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                scrollChild.setLayoutParams(scrollChildParams);
            }
            scrollChild.setMinimumHeight(0);
            if (scrollChild.getParent() instanceof ScrollView) {
                ScrollView scrollView = (ScrollView) scrollChild.getParent();
                scrollView.setFillViewport(false);
                scrollView.scrollTo(0, 0);
            }
        }
        ViewGroup activityContent = activity.findViewById(android.R.id.content);
        if (activityContent != null && activityContent.getChildCount() > 0) {
            View contentRoot = activityContent.getChildAt(0);
            ViewGroup.LayoutParams params = contentRoot.getLayoutParams();
            if (params != null) {
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                contentRoot.setLayoutParams(params);
            }
            contentRoot.setMinimumHeight(0);
            // The content root is also given a transparent background.
            contentRoot.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    /**
     * 保存认证页滚动容器首次变大前的高度。
     */
    private void saveContainerLayout(View container) {
        // The first save wins until restoreActivityLayout clears the flag. With no layout params
        // nothing is saved and the flag stays false, so a later call tries again.
        if (sHasRestoreContainerLayout) {
            return;
        }
        ViewGroup.LayoutParams params = container.getLayoutParams();
        if (params == null) {
            return;
        }
        sRestoreContainerHeight = params.height;
        sRestoreContainerMinHeight = container.getMinimumHeight();
        sHasRestoreContainerLayout = true;
    }

    /**
     * 保存认证页滚动承载容器首次变大前的高度。
     */
    private void saveScrollChildLayout(View scrollChild) {
        if (sHasRestoreScrollChildHeight) {
            return;
        }
        // Same rule as the container save: first value wins, and missing layout params leave the
        // flag false.
        ViewGroup.LayoutParams params = scrollChild.getLayoutParams();
        if (params == null) {
            return;
        }
        sRestoreScrollChildHeight = params.height;
        sRestoreScrollChildMinHeight = scrollChild.getMinimumHeight();
        sHasRestoreScrollChildHeight = true;
    }

    /**
     * 恢复认证页打开前的 Activity 布局尺寸。
     */
    private void restoreActivityLayout() {
        FragmentActivity activity = mActivity;
        if (activity == null) {
            return;
        }
        View container = activity.findViewById(getResId("R.id.fragment_container"));
        // Requires the container and a View parent. Otherwise nothing is restored and the saved
        // values stay pending for a later call.
        if (container != null && container.getParent() instanceof View) {
            View scrollChild = (View) container.getParent();
            if (sHasRestoreContainerLayout) {
                ViewGroup.LayoutParams containerParams = container.getLayoutParams();
                if (containerParams != null) {
                    containerParams.height = sRestoreContainerHeight;
                    container.setLayoutParams(containerParams);
                }
                container.setMinimumHeight(sRestoreContainerMinHeight);
                // After restoring, the saved container values go back to their defaults so the
                // next session saves afresh.
                sHasRestoreContainerLayout = false;
                sRestoreContainerHeight = ViewGroup.LayoutParams.MATCH_PARENT;
                sRestoreContainerMinHeight = 0;
            }
            if (sHasRestoreScrollChildHeight) {
                ViewGroup.LayoutParams scrollChildParams = scrollChild.getLayoutParams();
                if (scrollChildParams != null) {
                    scrollChildParams.height = sRestoreScrollChildHeight;
                    scrollChild.setLayoutParams(scrollChildParams);
                }
                scrollChild.setMinimumHeight(sRestoreScrollChildMinHeight);
                sHasRestoreScrollChildHeight = false;
                sRestoreScrollChildHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
                sRestoreScrollChildMinHeight = 0;
            }
            // Turns fillViewport off again and scrolls to the top, undoing applyFullscreenLayout.
            if (scrollChild.getParent() instanceof ScrollView) {
                ((ScrollView) scrollChild.getParent()).setFillViewport(false);
                ((ScrollView) scrollChild.getParent()).scrollTo(0, 0);
            }
            scrollChild.requestLayout();
            container.requestLayout();
            // Login activities then get wrap-content heights, replacing the values just restored.
            restoreLoginWindowSizeIfNeeded();
        }
    }

    /**
     * 让认证根布局宽度匹配父布局，高度按屏幕高度或包裹内容。
     */
    private void setRootFullscreen(View root, int screenHeight) {
        ViewGroup.LayoutParams params = root.getLayoutParams();
        if (params != null) {
            boolean changed = false;
            // Width is always forced to MATCH_PARENT. setLayoutParams is called only when
            // something changed, to avoid a needless layout request.
            if (params.width != ViewGroup.LayoutParams.MATCH_PARENT) {
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                changed = true;
            }
            int targetHeight = screenHeight;
            if (!isRootMatchParent()) {
                targetHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
            if (params.height != targetHeight) {
                params.height = targetHeight;
                changed = true;
            }
            if (changed) {
                root.setLayoutParams(params);
            }
        }
        // The minimum height is always the screen height, so even a wrapping root is at least one
        // screen tall, for example 2340 px.
        root.setMinimumHeight(screenHeight);
    }

    /**
     * 让认证滚动容器和承载容器宽度铺满，最小高度补到屏幕高度。
     */
    private void setFullscreenScrollable(View view, int screenHeight) {
        // Unlike setRootFullscreen, missing layout params skip the minimum height as well.
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            return;
        }
        boolean changed = false;
        if (params.width != ViewGroup.LayoutParams.MATCH_PARENT) {
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            changed = true;
        }
        int targetHeight = screenHeight;
        if (!isRootMatchParent()) {
            // 不铺满时高度包裹内容，只补 minHeight。
            targetHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        if (params.height != targetHeight) {
            params.height = targetHeight;
            changed = true;
        }
        if (changed) {
            view.setLayoutParams(params);
        }
        view.setMinimumHeight(screenHeight);
    }

    /**
     * 读取屏幕高度，取不到时退回视图高度。
     */
    private int getScreenHeight(View root) {
        // Prefers the root's display metrics, then the root's measured height, and finally the
        // fragment's own resources, which may also report 0.
        DisplayMetrics displayMetrics = root.getResources().getDisplayMetrics();
        if (displayMetrics.heightPixels > 0) {
            return displayMetrics.heightPixels;
        }
        if (root.getHeight() > 0) {
            return root.getHeight();
        }
        return getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * 获取缩放退出动画使用的真实 Window 尺寸。
     * <p>
     * MATCH_PARENT 等非正值不能直接参与 lerp，这里先换成当前屏幕像素尺寸。
     * </p>
     */
    private int getWindowAnimatedSize(int currentSize, boolean widthAxis) {
        if (currentSize > 0) {
            return currentSize;
        }
        View root = mRoot;
        if (root != null) {
            // Width comes from display metrics and height from getScreenHeight. Without a root
            // view, the fragment's resources are used.
            return widthAxis ? root.getResources().getDisplayMetrics().widthPixels : getScreenHeight(root);
        }
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        return widthAxis ? displayMetrics.widthPixels : displayMetrics.heightPixels;
    }

    /**
     * 线性插值，返回动画某一帧要使用的 Window 尺寸。
     */
    private int lerp(int from, int to, float fraction) {
        // Rounds the scaled difference, so 1080 to 800 at fraction 0.25 gives 1080 + round(-70) =
        // 1010.
        return from + Math.round((to - from) * fraction);
    }

    /**
     * 恢复 Activity 内容根节点的高度。
     */
    private void restoreContentRootLayout() {
        FragmentActivity activity = mActivity;
        // Runs only when applyContentRootFullscreen saved a height, which happens only for
        // subclasses whose isRootMatchParent returns true.
        if (activity == null || !sHasRestoreContentRootHeight) {
            return;
        }
        ViewGroup activityContent = activity.findViewById(android.R.id.content);
        if (activityContent == null || activityContent.getChildCount() == 0) {
            return;
        }
        View root = activityContent.getChildAt(0);
        ViewGroup.LayoutParams params = root.getLayoutParams();
        if (params != null) {
            params.height = sRestoreContentRootHeight;
            root.setLayoutParams(params);
        }
        root.setMinimumHeight(sRestoreContentRootMinHeight);
        // The flag is cleared and defaults restored, so the next full-screen pass saves the
        // content root again.
        sHasRestoreContentRootHeight = false;
        sRestoreContentRootHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
        sRestoreContentRootMinHeight = 0;
        // Login activities then force the content root back to wrap content.
        restoreLoginWindowSizeIfNeeded();
    }

    /**
     * Works on the first child of android.R.id.content, the activity's own content view,
     * stretching it to full width and screen height.
     */
    private void applyContentRootFullscreen(FragmentActivity activity, View root) {
        ViewGroup activityContent = activity.findViewById(android.R.id.content);
        if (activityContent == null || activityContent.getChildCount() == 0) {
            return;
        }
        View contentRoot = activityContent.getChildAt(0);
        ViewGroup.LayoutParams params = contentRoot.getLayoutParams();
        // Without layout params nothing is saved or changed.
        if (params == null) {
            return;
        }
        // The existing height is saved only once, so repeated calls from onResume or configuration
        // changes keep the pre-authentication value.
        if (!sHasRestoreContentRootHeight) {
            // 首次铺满前保存原高度，所有认证页关闭后恢复。
            sRestoreContentRootHeight = params.height;
            sRestoreContentRootMinHeight = contentRoot.getMinimumHeight();
            sHasRestoreContentRootHeight = true;
        }
        boolean changed = false;
        if (params.width != ViewGroup.LayoutParams.MATCH_PARENT) {
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            changed = true;
        }
        int screenHeight = getScreenHeight(root);
        if (params.height != screenHeight) {
            params.height = screenHeight;
            changed = true;
        }
        if (changed) {
            contentRoot.setLayoutParams(params);
        }
        // The minimum height matches the assigned height, so the content root cannot measure
        // shorter than the screen.
        contentRoot.setMinimumHeight(getScreenHeight(root));
    }

}
