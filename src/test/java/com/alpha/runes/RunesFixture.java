/*
 * Test helpers shared by the accelerator tests. `reset` nulls the object statics of a fixed set of
 * classes, so each test starts with fresh singletons. `windows` and `find` look up views inside
 * the windows recorded by Robolectric's window manager shadow. `idle`, `await` and `drag` drive
 * the main looper and touch input. Tests call `reset` before building their Activity, then use
 * `find` once `await` has let background work post back to the main looper.
 */
package com.alpha.runes;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.alpha.runes.util.ResourceUtil;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Shared steps of the accelerator tests: fresh singletons, the overlay windows, touches, waits. */
final class RunesFixture {
    private RunesFixture() {
    }

    /** Drops the accelerator's singletons and static state (they outlive a test in the same sandbox). */
    static void reset() throws Exception {
        // Class names are relative to com.alpha.runes; if any of them is renamed, Class.forName
        // throws ClassNotFoundException and every test's setUp fails.
        for (String name : new String[]{"view.MiniRunesManager", "view.MiniRunesFloatBallManager", "view.MiniRunesDialogManagerNew",
                "view.MiniAnimationManager", "view.MIniSpeedGuideManager", "view.MIniRemoveDialogViewManager",
                "view.MIniHideFloatBallDialogViewManager", "view.MiniRunesCustomerSpeedViewManager", "view.MiniRunesQuickSpeedSettingManager",
                "view.RunesManager", "view.RunesFloatBallManager", "view.RunesDialogManager", "view.AnimationManager",
                "view.SpeedGuideManager", "view.OPManager", "view.MiniRunesFloatBall", "view.RunesFloatBall"}) {
            clearStatics(Class.forName("com.alpha.runes." + name));
        }
        // Two classes outside this package are cleared as well, by full name.
        clearStatics(Class.forName("com.valrevia.alpha.AlphaAsst"));
        clearStatics(Class.forName("com.valrevia.alpha.NotificationPopup"));
    }

    private static void clearStatics(Class<?> c) throws Exception {
        for (Field f : c.getDeclaredFields()) {
            int m = f.getModifiers();
            // Only static, non-final, reference fields are nulled, because set(null, null) fails
            // on primitives and on final statics. Static boolean or int flags therefore keep their
            // values between tests.
            if (Modifier.isStatic(m) && !Modifier.isFinal(m) && !f.getType().isPrimitive()) {
                // setAccessible lets private singleton fields be written.
                f.setAccessible(true);
                f.set(null, null);
            }
        }
    }

    static List<View> windows(Activity activity) {
        // getViews lists the root views added through this Activity's window service, which is
        // where the overlay windows are found.
        ShadowWindowManagerImpl wm = Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE));
        return wm.getViews();
    }

    /** The view with this resource name in any overlay window, or null. */
    @SuppressWarnings("unchecked")
    static <T extends View> T find(Activity activity, String name) {
        int id = ResourceUtil.getId(activity, name);
        // The first window in getViews order that holds the id wins. The cast is unchecked, so a
        // wrong T shows up as a ClassCastException at the caller.
        for (View w : windows(activity)) {
            View v = w.findViewById(id);
            if (v != null) return (T) v;
        }
        return null;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (HTTP threads post back to it), at most 30 s (past RequestUtil's timeouts). */
    static void await(BooleanSupplier condition) {
        // This is a wall-clock deadline: await returns after 30 s even if the condition never
        // holds, so callers assert afterwards to report a failure.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            try {
                // The sleep gives background threads time to work; idle then runs whatever they
                // posted to the main looper.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            idle();
        }
        // A last idle drains anything posted between the final check and the return.
        idle();
    }

    /** A drag from (x0, y0) to (x1, y1) in screen coordinates. */
    static void drag(View v, float x0, float y0, float x1, float y1) {
        // All four events share down time t and are 50 ms apart. The middle move passes the
        // midpoint, e.g. (0,0) to (100,40) passes (50,20), so handlers see an intermediate
        // position before the up event.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x1, y1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, x1, y1, 0));
        // idle runs any callbacks the touch handlers posted.
        idle();
    }

    /**
     * Reads the window's horizontal position; the cast fails if the view was not added as a window
     * with WindowManager.LayoutParams.
     */
    static int x(View window) {
        return ((WindowManager.LayoutParams) window.getLayoutParams()).x;
    }
}
