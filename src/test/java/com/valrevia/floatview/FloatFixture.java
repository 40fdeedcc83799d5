/*
 * Shared Robolectric steps for the float tests: started() clears SDK singletons and login state,
 * starts StandInServer, builds a plain game Activity and runs NutManager.init until DataManager
 * holds "initData". login() then registers a new account, drives the LoginActivity that
 * QGManager.login asks for, and waits until a UID is set and Constant.logined is true. started()
 * must run before login(), and loggedIn() does both in that order. await() is the polling wait
 * used throughout, and the other helpers find views, list window-manager views and send touch
 * gestures.
 */
package com.valrevia.floatview;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.valrevia.NutManager;
import com.valrevia.QGManager;
import com.valrevia.constant.Constant;
import com.valrevia.NutSdk;
import com.valrevia.R;
import com.valrevia.activity.LoginActivity;
import com.valrevia.callback.InitCallback;
import com.valrevia.callback.LoginCallback;
import com.valrevia.entity.UserInfo;
import com.valrevia.manager.DataManager;
import com.valrevia.manager.NutLoginManager;
import com.valrevia.standin.LoginRoutes;
import com.valrevia.standin.StandInServer;
import com.valrevia.utils.QGSdkUtils;
import com.valrevia.view.QGEditText;

import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/** Shared steps of the float tests: the game activity after the SDK's init, and a login on the SDK's screen. */
final class FloatFixture {

    private FloatFixture() {
    }

    /** The SDK keeps its floats in singletons; each test starts without them. */
    static void resetSingletons() throws Exception {
        // Each row names a class and its static field holding a shared float object; Class.forName
        // or getDeclaredField throws if a name is wrong, which fails the test before it starts.
        String[][] fields = {
                {"com.valrevia.manager.CGFloatViewManager", "instance"},
                {"com.valrevia.manager.QGFloatViewManager", "instance"},
                {"com.valrevia.manager.FloatViewManager", "instance"},
                {"com.valrevia.manager.SliderBarV2Manager", "instance"},
                {"com.valrevia.manager.AssistangFloatViewManager", "instance"},
                {"com.valrevia.manager.VoucheDeleteViewManager", "instance"},
                {"com.valrevia.floatwindow.FloatingView", "mInstance"},
                {"com.valrevia.floatwindow.VoucherGuideFloatingView", "mInstance"},
                {"com.valrevia.floatwindow.VoucherRemoveFloatingView", "mInstance"},
                {"com.alpha.runes.view.MiniRunesFloatBallManager", "runesFloatBallManager"},
                {"com.alpha.runes.view.MiniRunesDialogManagerNew", "animationManager"}};
        for (String[] f : fields) {
            java.lang.reflect.Field field = Class.forName(f[0]).getDeclaredField(f[1]);
            // Lets set() write the field even when it is declared private.
            field.setAccessible(true);
            // A null target writes the static field itself, so no float object built in an earlier
            // test stays reachable through these fields.
            field.set(null, null);
        }
    }

    /**
     * Makes each login's account name unique within the run, e.g. fl1x, then fl2x, so addAccount
     * never sees a name twice.
     */
    private static final AtomicInteger NEXT = new AtomicInteger();

    /** The game's activity once NutManager.init has fetched the init data (not logged in yet). */
    static Activity started() throws Exception {
        // Started before any SDK call so the init and login requests made below can be answered.
        StandInServer.start();
        resetSingletons();
        NutLoginManager.getInstance().destroy();
        DataManager.getInstance().clear();
        // Both login flags are cleared because login() waits on Constant.logined, and a value left
        // true by an earlier test would end that wait at once.
        Constant.logined = false;
        Constant.isLogined = false;
        LoginActivity.isShowing = false;
        // setup() takes the activity through create, start and resume.
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        QGManager.setActivity(game);
        QGSdkUtils.saveString(game, "doNotAskAgain", "1");
        // These callbacks do nothing; the fixture reads the outcome of init and login from
        // DataManager, NutManager and Constant instead.
        NutSdk.getInstance().setInitCallback(new InitCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailed(String msg) {
            }
        });
        NutSdk.getInstance().setLoginCallback(new LoginCallback() {
            @Override
            public void onSuccess(UserInfo userInfo) {
            }

            @Override
            public void onFailed(String msg) {
            }
        });
        NutManager.init(game, "1");
        // Init finishes asynchronously, so the fixture polls until the init data is stored,
        // failing after 20 s.
        await(() -> DataManager.getInstance().getData("initData") != null);
        return game;
    }

    /** A player logs in on the SDK's login screen, as the game starts it with QGManager.login. */
    static void login(Activity game) throws Exception {
        // The password is the name plus "123", e.g. fl3x and fl3x123; the same pair is typed on
        // the login screen below.
        String name = "fl" + NEXT.incrementAndGet() + "x";
        LoginRoutes.addAccount(name, name + "123", 25, 1);
        QGManager.login(game, null);
        // Robolectric records started activities instead of launching them, so the fixture waits
        // for the intent and builds LoginActivity from it itself.
        await(() -> shadowOf(game).peekNextStartedActivity() != null);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        ((QGEditText) login.findViewById(R.id.qg_login_account)).setText(name);
        ((QGEditText) login.findViewById(R.id.qg_login_password)).setText(name + "123");
        login.findViewById(R.id.qg_login_btn).performClick();
        // Both conditions are needed: a UID alone does not show that Constant.logined has been
        // set.
        await(() -> !NutManager.getUID().isEmpty() && Constant.logined);
        // Runs work the login posted to the main looper, such as floats or screens opened on
        // success.
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity removes one recorded intent per call, so the loop drains the
        // queue and later peeks or gets see only activities started after login.
        while (shadowOf(game).getNextStartedActivity() != null) {
            // screens the login opens over the game (notices) are not part of these tests
        }
    }

    static Activity loggedIn() throws Exception {
        Activity game = started();
        login(game);
        return game;
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        // The condition is checked before each sleep, so a condition already true returns without
        // idling; otherwise up to 1000 rounds of 20 ms sleep plus a main-looper idle, about 20 s.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The final check also passes a condition that became true in the last round.
        assertTrue("condition not met in 20 s", condition.getAsBoolean());
    }

    static void idleFor(long ms) {
        // Advances the paused main looper's clock by ms and runs tasks due in that span, e.g.
        // idleFor(3000) runs a task posted with a 3000 ms delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static List<View> windows(Context context) {
        // Returns the views added through this context's WindowManager, as recorded by
        // Robolectric's shadow, which is how tests see floats that live in separate windows.
        return ((ShadowWindowManagerImpl) Shadow.extract(context.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down and event time are both now and meta state is 0; the event is recycled after
        // dispatch, so the view must not keep it.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * Sends down, one move at the midpoint, a move to the end and up; e.g. from (10,10) to
     * (10,1100) the middle move is at (10,555).
     */
    static void drag(View view, float fromX, float fromY, float toX, float toY) {
        touch(view, MotionEvent.ACTION_DOWN, fromX, fromY);
        touch(view, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, (fromY + toY) / 2);
        touch(view, MotionEvent.ACTION_MOVE, toX, toY);
        touch(view, MotionEvent.ACTION_UP, toX, toY);
    }

    static View find(View root, String idName) {
        // Looks the id up by name at run time; the result is null when no view under root has that
        // id, which tests use to check that a view is gone.
        return root.findViewById(root.getResources().getIdentifier(idName, "id", root.getContext().getPackageName()));
    }
}
