/*
 * Gives each login and pay test the game's side of the SDK: a plain Activity as the game screen,
 * an initialised SDK, and callbacks that append to lists. newStart resets the statics the SDK
 * keeps in the process, builds a new game activity, registers the callbacks, calls NutManager.init
 * and waits until "initData" is stored. The other helpers drive the UI under Robolectric. Each one
 * pumps the main looper so that posted work runs before the test looks at the result.
 */
package com.valrevia.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import com.valrevia.NutManager;
import com.valrevia.NutSdk;
import com.valrevia.QGManager;
import com.valrevia.activity.LoginActivity;
import com.valrevia.callback.InitCallback;
import com.valrevia.callback.LoginCallback;
import com.valrevia.callback.LogoutCallback;
import com.valrevia.callback.SwitchAccountCallback;
import com.valrevia.constant.Constant;
import com.valrevia.entity.UserInfo;
import com.valrevia.manager.DataManager;
import com.valrevia.manager.NutLoginManager;
import com.valrevia.standin.StandInServer;
import com.valrevia.utils.QGSdkUtils;
import com.valrevia.view.QGEditText;

import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The game's side of a login: a game screen, the SDK initialised, callbacks that record what arrives. */
abstract class LoginTestBase {
    /**
     * The game activity of the latest start. It is replaced on every newStart, and helpers such as
     * openLogin use it.
     */
    protected Activity game;
    /**
     * JUnit builds a new instance for each test method, so these lists start empty per test.
     * newStart does not clear them, so entries pile up across the restarts inside one test.
     */
    protected final List<UserInfo> logins = new ArrayList<>();
    protected final List<String> loginFailures = new ArrayList<>();
    protected final List<UserInfo> switches = new ArrayList<>();
    protected int logouts;

    @BeforeClass
    public static void server() {
        // Started once for the whole test class, before any @Before method, so that
        // NutManager.init in newStart has a server to reach.
        StandInServer.start();
    }

    @Before
    public void startGame() {
        // Every test begins from a fresh start with the SDK initialised.
        newStart();
    }

    /** A fresh start of the app: what the process kept is gone, what was saved on the device stays. */
    protected void newStart() {
        NutLoginManager.getInstance().destroy();
        DataManager.getInstance().clear();
        Constant.logined = false;
        Constant.isLogined = false;
        Constant.switchAccount = false;
        LoginActivity.isShowing = false;
        // The floating-view managers, the floating view and the login manager's dialog are static
        // singletons. Nulling them forces the next start to create new ones bound to the new
        // activity.
        forget(com.valrevia.manager.CGFloatViewManager.class, "instance");
        forget(com.valrevia.manager.QGFloatViewManager.class, "instance");
        forget(com.valrevia.floatwindow.FloatingView.class, "mInstance");
        forget(NutLoginManager.class, "dialog");
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // The same ANDROID_ID is written on every start, so each restart looks like the same
        // device.
        Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, "robo-device-1");
        QGManager.setActivity(game);
        // "1" stops the storage-permission prompt, so QGManager.login goes straight to
        // LoginActivity.
        QGSdkUtils.saveString(game, "doNotAskAgain", "1");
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
                logins.add(userInfo);
            }

            @Override
            public void onFailed(String msg) {
                loginFailures.add(msg);
            }
        });
        NutSdk.getInstance().setSwitchAccountCallback(new SwitchAccountCallback() {
            @Override
            public void onSuccess(UserInfo userInfo) {
                switches.add(userInfo);
            }

            @Override
            public void onFailed(String msg) {
            }
        });
        NutSdk.getInstance().setLogoutCallback(new LogoutCallback() {
            @Override
            public void onSuccess() {
                logouts++;
            }
        });
        NutManager.init(game, "1");
        // init answers asynchronously, and the tests need its data, so the start is complete only
        // once "initData" is stored.
        waitFor(() -> DataManager.getInstance().getData("initData") != null);
    }

    /** A static the process kept: gone on a new start. */
    private static void forget(Class<?> cls, String field) {
        try {
            java.lang.reflect.Field f = cls.getDeclaredField(field);
            f.setAccessible(true);
            // Null as the target sets a static field; a missing field name fails the test through
            // IllegalStateException.
            f.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Polls up to 800 times with 25 ms sleeps, roughly 20 seconds. It idles the main looper first
     * on each round so posted callbacks run, and the sleep gives work on other threads time to
     * finish. A condition still false after the loop fails with "timed out".
     */
    protected static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 800; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** The next screen the given activity started, brought up. */
    protected <T extends Activity> T next(Activity from, Class<T> cls) {
        shadowOf(Looper.getMainLooper()).idle();
        // Takes the next intent the activity started. A missing intent or one for another class
        // fails the test before anything is built.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started", intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The game calls login; the login window comes up. */
    protected LoginActivity openLogin() {
        QGManager.login(game, null);
        return next(game, LoginActivity.class);
    }

    /**
     * The view must be a QGEditText; any other view type fails with a ClassCastException.
     */
    protected static void type(Activity a, int id, String text) {
        ((QGEditText) a.findViewById(id)).setText(text);
    }

    protected static void click(Activity a, int id) {
        View v = a.findViewById(id);
        assertNotNull(v);
        v.performClick();
        // The main looper is idled so that anything the click posted has run before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
