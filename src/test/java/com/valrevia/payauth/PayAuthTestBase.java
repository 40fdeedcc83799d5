/*
 * Shared set-up for the pay and real-name tests. Before each test, startGame() clears the SDK's
 * static login and pay state, builds a bare Activity as the game and initialises the SDK against
 * the server StandInServer, which is started once per class. login() and enterLogin() register an
 * account on that server and drive the login screen. pay() and openCashier() then bring up the
 * cashier activity and its WebView. All asynchronous work is awaited with waitFor(), which idles
 * the main looper between polls. started() and next() pop the intents the game has started, so
 * each intent is consumed only once.
 */
package com.valrevia.payauth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.valrevia.NutManager;
import com.valrevia.NutSdk;
import com.valrevia.QGManager;
import com.valrevia.R;
import com.valrevia.activity.LoginActivity;
import com.valrevia.callback.InitCallback;
import com.valrevia.callback.QGCallBack;
import com.valrevia.constant.Constant;
import com.valrevia.entity.QGUserInfo;
import com.valrevia.manager.DataManager;
import com.valrevia.manager.NutLoginManager;
import com.valrevia.standin.LoginRoutes;
import com.valrevia.standin.StandInServer;
import com.valrevia.utils.QGSdkUtils;
import com.valrevia.view.QGEditText;
import com.valrevia.activity.GamePayActivityV3;
import com.valrevia.entity.QGOrderInfo;
import com.valrevia.entity.QGRoleInfo;
import com.valrevia.manager.SliderBarV3Manager;
import android.webkit.WebView;
import android.widget.LinearLayout;
import org.robolectric.android.controller.ActivityController;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/** A started game with the SDK initialised and a player logged in through the login screen. */
abstract class PayAuthTestBase {
    /**
     * Makes each registered account name distinct, e.g. "pa1x" and then "pa2x". It is static, so
     * it keeps counting across tests and classes in the same JVM, and names stay distinct on the
     * server that all of them share.
     */
    private static final AtomicInteger NEXT = new AtomicInteger();
    protected Activity game;
    protected LoginRoutes.Account account;
    protected LoginRoutes.Bind bind;
    /**
     * callBack fills this in call order with "success" or "failed:" plus the message. Tests read
     * the first entry, and read its size where they check that no second result came.
     */
    protected final List<String> results = new ArrayList<>();
    protected final QGCallBack callBack = new QGCallBack() {
        @Override
        public void onSuccess() {
            results.add("success");
        }

        @Override
        public void onFailed(String msg) {
            results.add("failed:" + msg);
        }
    };

    @BeforeClass
    public static void server() {
        StandInServer.start();
        // activities get real activity contexts (GamePayActivityV3 reads getDisplay() in onCreate)
        System.setProperty("robolectric.createActivityContexts", "true");
    }

    @AfterClass
    public static void plainContexts() {
        // Cleared after the class, so test classes that run later in the same JVM build activities
        // without this property.
        System.clearProperty("robolectric.createActivityContexts");
    }

    /**
     * The login manager, cached data and static flags live in singletons and statics that outlive
     * a test, so they are reset before the game activity is built; otherwise a login from an
     * earlier test would carry over.
     */
    @Before
    public void startGame() {
        NutLoginManager.getInstance().destroy();
        DataManager.getInstance().clear();
        Constant.logined = false;
        Constant.isLogined = false;
        LoginActivity.isShowing = false;
        SliderBarV3Manager.getInstance(null).isToPay = false; // a cashier an earlier test left waiting on the pay app
        game = Robolectric.buildActivity(Activity.class).setup().get();
        QGManager.setActivity(game);
        QGSdkUtils.saveString(game, "doNotAskAgain", "1");
        // The init callback does nothing. The tests instead take the appearance of "initData" in
        // DataManager as the sign that the asynchronous init has finished.
        NutSdk.getInstance().setInitCallback(new InitCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailed(String msg) {
            }
        });
        NutManager.init(game, "1");
        waitFor(() -> DataManager.getInstance().getData("initData") != null);
    }

    /**
     * Registers a player (level: the real-name level the login answer carries) and logs in; a
     * checkRealName other than 0 is the server's and the user's state after the login.
     */
    protected void login(int age, int checkRealName, int level) {
        // The account is registered with checkRealName 0 so the login completes without a
        // real-name step. The requested value is applied only afterwards, to both the server
        // account and the cached user.
        enterLogin(age, 0, level);
        waitFor(() -> bind.uid.equals(NutManager.getUID()) && Constant.logined);
        // Pops the LoginActivity intent that the login started. Without this, the next started()
        // on the game would return that intent and fail its class check instead of returning the
        // cashier.
        shadowOf(game).getNextStartedActivity();
        account.checkRealName = checkRealName;
        user().setCheckrealname(checkRealName);
    }

    /** The game calls login and the player submits name and password in the login window. */
    protected LoginActivity enterLogin(int age, int checkRealName, int level) {
        // A unique name per call, e.g. "pa3x". The password is the same name with "123" appended,
        // and the same text is typed into the password field below.
        String name = "pa" + NEXT.incrementAndGet() + "x";
        account = LoginRoutes.addAccount(name, name + "123", age, 1);
        account.checkRealName = checkRealName;
        account.checkRealNameLevel = level;
        // NutManager.getUID() must return this first binding's uid once login finishes.
        bind = account.binds.get(0);
        // The outcome passed to this callback is ignored. Tests follow the login through
        // Constant.logined and NutManager.getUID() instead.
        QGManager.login(game, new QGCallBack() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailed(String msg) {
            }
        });
        LoginActivity login = next(game, LoginActivity.class);
        ((QGEditText) login.findViewById(R.id.qg_login_account)).setText(name);
        ((QGEditText) login.findViewById(R.id.qg_login_password)).setText(name + "123");
        // The click only sends the request. The login activity is returned still running so the
        // caller can wait for the answer, or use the screen that follows on it.
        click(login, R.id.qg_login_btn);
        return login;
    }

    /**
     * Set by pay(). The controller lets tests pause, resume and destroy the cashier, and page is
     * the WebView that the cashier's page is loaded into.
     */
    protected ActivityController<GamePayActivityV3> cashier;
    protected WebView page;

    /**
     * A fixed role; PayFlowTest checks that its roleId "r-42" reaches the order recorded on the
     * server.
     */
    static QGRoleInfo role() {
        QGRoleInfo role = new QGRoleInfo();
        role.setServerId("7");
        role.setServerName("七区");
        role.setRoleId("r-42");
        role.setRoleName("剑客");
        role.setRoleLevel("30");
        return role;
    }

    static QGOrderInfo order(String amount) {
        QGOrderInfo order = new QGOrderInfo();
        order.setAmount(amount);
        order.setOrderSubject("60钻石");
        // nanoTime gives each order built during the run its own game-side order id.
        order.setProductOrderId("cp-" + System.nanoTime());
        order.setExtrasParams("extra");
        return order;
    }

    /** The game calls pay; the product status is checked and the cashier comes up on its page. */
    void openCashier(String amount) {
        // Logs in a 25-year-old player whose checkRealName is 0 and level is 1, then pays with the
        // fixed role.
        login(25, 0, 1);
        pay(role(), amount);
    }

    void pay(QGRoleInfo role, String amount) {
        // The product status is checked over HTTP before the cashier starts, so the cashier intent
        // is awaited with started(). setup() then runs the cashier through create, start and
        // resume.
        QGManager.pay(game, role, order(amount), callBack);
        cashier = Robolectric.buildActivity(GamePayActivityV3.class, started(game, GamePayActivityV3.class)).setup();
        // The cashier places its WebView as the first child of frame_slider; if that child is
        // anything else, the cast throws ClassCastException.
        page = (WebView) ((LinearLayout) cashier.get().findViewById(R.id.frame_slider)).getChildAt(0);
    }

    /** The cashier page's button for a pay type (window.NutPay.pay). */
    void choose(String payTypeId) {
        ((SliderBarV3Manager.CashierBridge) shadowOf(page).getJavascriptInterface("NutPay"))
                .pay("{\"payTypeId\":\"" + payTypeId + "\"}");
    }

    protected QGUserInfo user() {
        return (QGUserInfo) DataManager.getInstance().getData("userInfo");
    }

    /**
     * Polls for up to 800 rounds. Each round runs the main looper's pending work, checks the
     * condition again and only then sleeps 25 ms, so a condition met by the idle returns without
     * waiting. The sleeps add up to about 20 s before the final assert fails with "timed out". An
     * interrupt is rethrown as a RuntimeException.
     */
    protected static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 800 && !condition.getAsBoolean(); i++) {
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

    /** Lets HTTP answers arrive for a while (for checks that nothing happens). */
    protected static void settle() {
        // Twenty rounds of idling plus a 25 ms sleep, about half a second in all, with no
        // condition that ends the wait early.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Waits for the next screen the given activity starts and returns its intent. */
    protected static Intent started(Activity from, Class<? extends Activity> cls) {
        // getNextStartedActivity removes the intent, so started activities are matched one at a
        // time in start order. The class check fails if a different activity was started first.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    protected static <T extends Activity> T next(Activity from, Class<T> cls) {
        // setup() runs create, start and resume. The idle afterwards runs whatever those steps
        // posted to the main looper.
        T activity = Robolectric.buildActivity(cls, started(from, cls)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    protected static void click(Activity a, int id) {
        View v = a.findViewById(id);
        assertNotNull(v);
        v.performClick();
        // Idles so that work posted by the click runs before the caller inspects the screen.
        // Answers from network threads can still arrive later, which is why callers use waitFor().
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text of a view on screen ("" when the screen has no such view). */
    protected static String text(Activity a, int id) {
        TextView v = a.findViewById(id);
        return v == null ? "" : v.getText().toString();
    }

    protected static boolean shown(Activity a, int id) {
        View v = a.findViewById(id);
        // isShown is true only when the view and each of its ancestors are visible and the view is
        // attached to a window.
        return v != null && v.isShown();
    }

    /** What a browser reads from a page on the stand-in (its text without tags). */
    protected static String pageText(String url) throws Exception {
        // A plain GET. A non-2xx answer makes getInputStream throw, and that fails the calling
        // test.
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            // Script elements are removed before the other tags so their code is not left behind
            // as text. Every remaining tag becomes a newline, so "<p>a</p><p>b</p>" yields
            // "\na\n\nb\n".
            return out.toString(StandardCharsets.UTF_8).replaceAll("<script.*?</script>", "").replaceAll("<[^>]+>", "\n");
        }
    }

    /** A valid ID number (check digit per GB 11643) of someone born on the given yyyyMMdd. */
    protected static String idNumber(String birth) {
        // A 17-digit body made of the fixed prefix, the eight-digit birth date and "123".
        String body = "110101" + birth + "123";
        int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (body.charAt(i) - '0') * w[i];
        }
        // The check character is chosen by sum % 11. For "20000701" the body is
        // "11010120000701123", the weighted sum is 119, and 119 % 11 = 9 selects '3', giving
        // "110101200007011233".
        return body + "10X98765432".charAt(sum % 11);
    }
}
