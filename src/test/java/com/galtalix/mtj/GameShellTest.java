/*
 * Runs the Mtj game activity under Robolectric and checks what the game is told. GameSide records
 * each FinishedToClient call in order, and GameRoutes records the requests and orders the game
 * server routes received. A test starts the game, notes how many calls are recorded, triggers
 * login, pay, logout or exit, and reads the next call after that count. Robolectric does not
 * launch LoginActivity itself, so signIn builds it from the recorded intent and fills the form.
 */
package com.galtalix.mtj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtalix.mtj.notification.MyAlarmReceiver;
import com.valrevia.NutSdk;
import com.valrevia.R;
import com.valrevia.activity.LoginActivity;
import com.valrevia.constant.Constant;
import com.valrevia.entity.UserInfo;
import com.valrevia.manager.NutLoginManager;
import com.valrevia.utils.QGSdkUtils;
import com.valrevia.standin.GameRoutes;
import com.valrevia.standin.GameSide;
import com.valrevia.standin.LoginRoutes;
import com.valrevia.standin.StandInServer;
import com.valrevia.view.QGEditText;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameShellTest {

    /**
     * Route paths whose last requests the tests read; 15 matches the channelId the login request
     * carries.
     */
    private static final String LOGIN = GameRoutes.PREFIX + "/15/login";
    private static final String ORDER = GameRoutes.PREFIX + "/15/order";

    @BeforeClass
    public static void server() {
        StandInServer.start();
    }

    private static void waitUntil(BooleanSupplier done) throws InterruptedException {
        // This waits at most 600 rounds of 50 ms, about 30 s. It returns quietly on timeout, so
        // callers check the result themselves.
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            // Each round runs what background threads posted to the main looper.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The game's next FinishedToClient call after the given count, as its native side recorded it. */
    private static String nextToGame(int after) throws InterruptedException {
        // Calls are indexed from 0, so index after is the first call made after the count was
        // taken. "nothing" makes a timeout visible in the assertion message.
        waitUntil(() -> GameSide.calls().size() > after);
        List<String> calls = GameSide.calls();
        return calls.size() > after ? calls.get(after) : "nothing";
    }

    /** Starts the game and waits until the channel SDK's init has answered. */
    private static Mtj startGame() throws InterruptedException {
        // System.out is swapped so the SDK's success line on stdout can be awaited; finally
        // restores it even when the assertion fails.
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        try {
            Mtj mtj = Robolectric.buildActivity(Mtj.class).setup().get();
            waitUntil(() -> out.toString().contains("+++++++++onSuccess++++++++++"));
            assertTrue(out.toString().contains("+++++++++onSuccess++++++++++1"));
            return mtj;
        } finally {
            System.setOut(old);
        }
    }

    /** The game calls login and a new player signs in on the SDK's login screen. */
    private static LoginRoutes.Bind signIn(Mtj mtj, String name) throws InterruptedException {
        // A new account is added on the login service, and its first bind gives the uid and token
        // the game server should receive.
        LoginRoutes.Bind bind = LoginRoutes.addAccount(name, name + "123", 25, 1).binds.get(0);
        // isShowing is cleared too, so Mtj.login starts from a clean login state.
        Constant.logined = false; // no player kept from earlier tests
        LoginActivity.isShowing = false;
        Mtj.login();
        waitUntil(() -> shadowOf(mtj).peekNextStartedActivity() != null);
        // Building LoginActivity from the recorded intent runs the real login screen, since
        // Robolectric does not launch it.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(mtj).getNextStartedActivity()).setup().get();
        ((QGEditText) login.findViewById(R.id.qg_login_account)).setText(name);
        ((QGEditText) login.findViewById(R.id.qg_login_password)).setText(name + "123");
        // The click's result reaches the game asynchronously; callers wait for it with nextToGame.
        login.findViewById(R.id.qg_login_btn).performClick();
        return bind;
    }

    /** Game start on a tall screen: logo over a white backdrop for 3 s, two side bars, init reported. */
    @Test
    @Config(qualifiers = "w900dp-h1280dp-mdpi")
    public void startShowsLogoSideBarsAndReportsInit() throws Exception {
        // Only create runs here, so the splash views can be checked before start and resume drive
        // the animation.
        ActivityController<Mtj> game = Robolectric.buildActivity(Mtj.class).create();
        ViewGroup content = game.get().findViewById(android.R.id.content);
        // The splash layer is the last child of the content frame.
        RelativeLayout bars = (RelativeLayout) content.getChildAt(content.getChildCount() - 1);
        assertEquals(4, bars.getChildCount()); // backdrop, logo, left bar, right bar
        assertEquals(3000, bars.getChildAt(1).getAnimation().getDuration());
        game.start().resume().visible();
        // 3100 ms of looper time passes the 3000 ms logo animation, after which two of the four
        // children are gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        assertEquals(2, bars.getChildCount());
        startGame();
    }

    /** A screen narrower than 640:1024 gets no side bars. */
    @Test
    @Config(qualifiers = "w600dp-h1280dp-mdpi")
    public void narrowScreenHasNoSideBars() {
        // 600/1280 is about 0.47, under 640/1024 = 0.625, so no bars are added; the tall screen
        // above has 900/1280, about 0.70.
        Mtj mtj = Robolectric.buildActivity(Mtj.class).create().get();
        ViewGroup content = mtj.findViewById(android.R.id.content);
        assertEquals(2, ((ViewGroup) content.getChildAt(content.getChildCount() - 1)).getChildCount());
    }

    /** Login: the SDK's login is checked with the game server and the game gets 4; logout gets 8. */
    @Test
    public void loginVerifiedThenLogout() throws Exception {
        Mtj mtj = startGame();
        // The call at this index will be the game's answer to the login.
        int seen = GameSide.calls().size();
        LoginRoutes.Bind bind = signIn(mtj, "gamer7");
        String call = nextToGame(seen);
        // The call string is the assertion message, so a failure shows what the game received.
        assertTrue(call, call.startsWith("FinishedToClient 4 {"));
        Map<String, String> req = GameRoutes.lastRequest(LOGIN);
        assertEquals(bind.uid, req.get("sdkUserId"));
        assertEquals("2101", req.get("sdkAppId"));
        assertEquals("15", req.get("channelId"));
        assertEquals(bind.loginToken, req.get("sdkAccessToken"));
        String appChannel = Mtj.getNetEaseAppChannel(); // common info + channel name, app, user, channel, sub-channel
        // The values are joined with $, so for uid u1 the string ends in }$2101$u1$15$1$.
        assertTrue(appChannel, appChannel.contains("\"channelName\":\"jianguo\"") && appChannel.endsWith("}$2101$" + bind.uid + "$15$1$"));
        assertEquals("galtalix", Mtj.getNetEaseChannel());

        // Calling the SDK's stored login callback directly makes the login fail.
        NutSdk.getInstance().getLoginCallback().onFailed("cancelled");
        assertEquals("FinishedToClient 5 cancelled", nextToGame(seen + 1));
        Mtj.logout();
        // Logout carries an empty payload, hence the trailing space.
        assertEquals("FinishedToClient 8 ", nextToGame(seen + 2));
    }

    /** A user id and token no session of the SDK service holds: the game server refuses, the game gets 5. */
    @Test
    public void loginWithoutSessionIsRefused() throws Exception {
        startGame();
        int seen = GameSide.calls().size();
        UserInfo user = new UserInfo();
        user.setUid("u7");
        // + and & are chosen because unencoded they would change a form body: + reads as a space
        // and & starts a new field.
        user.setLoginToken("t+7&x");
        NutSdk.getInstance().getLoginCallback().onSuccess(user);
        assertEquals("FinishedToClient 5 token invalid", nextToGame(seen));
        assertEquals("t%2B7%26x", GameRoutes.lastRequest(LOGIN).get("sdkAccessToken")); // WebApiImpl encodes the token itself
    }

    /** Pay: the order goes to the game server with the price; the channel's answer is checked there. */
    @Test
    public void payOrdersThenChecksRecharge() throws Exception {
        Mtj mtj = startGame();
        int seen = GameSide.calls().size();
        LoginRoutes.Bind bind = signIn(mtj, "gamer8");
        assertTrue(nextToGame(seen).startsWith("FinishedToClient 4 "));
        Mtj.setRoleInfo("r8", "Hero", "12", "3", "5", "S5", "login", "{\"roleCreateTime\":\"1700000000\"}");
        int before = GameSide.calls().size();
        // The price argument "6" reaches the order route as "6.0", in both price and amount.
        Mtj.pay("G100", "p60", "60 Gems", "gems", "6", "1");
        // the game server's order has reached the SDK (the channel answers only after that)
        waitUntil(() -> GameRoutes.orderOf("G100") != null && com.valrevia.QGManager.getOrderInfo() != null
                && GameRoutes.orderOf("G100").get("orderNo").equals(com.valrevia.QGManager.getOrderInfo().getProductOrderId()));
        // This is read after the wait, so it is the request for this pay's order.
        Map<String, String> order = GameRoutes.lastRequest(ORDER);
        assertEquals("6.0", order.get("price"));
        assertEquals("6.0", order.get("amount"));
        assertEquals("1", order.get("productNum"));
        assertEquals("r8", order.get("roleId"));
        assertEquals("5", order.get("serverId"));
        assertEquals(bind.uid, order.get("sdkUserId"));

        // the channel reports paid, but the game server still has the order unpaid: the game hears a failure
        NutSdk.getInstance().getPayCallback().onSuccess();
        assertEquals("FinishedToClient 11 order not paid", nextToGame(before));
        NutSdk.getInstance().getPayCallback().onFailed("cancelled");
        assertEquals("FinishedToClient 11 cancelled", nextToGame(before + 1));
        GameRoutes.orderOf("G100").put("status", "PAID"); // the player paid: only test code marks it
        NutSdk.getInstance().getPayCallback().onSuccess();
        String paid = nextToGame(before + 2);
        // Once the order is PAID, the game gets 10 with the order data.
        assertTrue(paid, paid.startsWith("FinishedToClient 10 {") && paid.contains("\"status\":\"PAID\""));
    }

    /** A pay before any login is refused by the game server and the game hears 11. */
    @Test
    public void payWithoutLoginFails() throws Exception {
        startGame();
        int seen = GameSide.calls().size();
        Mtj.pay("G1", "p6", "6 Gems", "gems", "1", "1");
        assertEquals("FinishedToClient 11 not logged in", nextToGame(seen));
    }

    /** Role data: enter game (login) and level up (upgrade) reach the SDK; select server and create do not. */
    @Test
    public void roleTypesMapToSdkRoleData() throws Exception {
        startGame();
        Mtj.login(); // role data follows a login
        // The select and create calls do not replace the role info, so rB from the login call
        // stays current.
        Mtj.setRoleInfo("rA", "A", "1", "0", "5", "S5", "select", null);
        Mtj.setRoleInfo("rB", "B", "2", "0", "5", "S5", "login", "");
        Mtj.setRoleInfo("rC", "C", "1", "0", "5", "S5", "create", null);
        assertEquals("rB", NutLoginManager.getInstance().getRoleInfo().getRoleId());
        // upgrade updates the level, VIP level and server of the same role.
        Mtj.setRoleInfo("rB", "B", "13", "2", "5", "S5", "upgrade", "{\"roleCreateTime\":\"1700000000\"}");
        assertEquals("13", NutLoginManager.getInstance().getRoleInfo().getRoleLevel());
        assertEquals("2", NutLoginManager.getInstance().getRoleInfo().getVipLevel());
        assertEquals("5", NutLoginManager.getInstance().getRoleInfo().getServerId());
    }

    /** Exit: the SDK asks; cancel keeps the game, confirm finishes it and ends the process. No member centre. */
    @Test
    public void exitAsksThenFinishesGame() throws Exception {
        Mtj mtj = startGame();
        assertEquals(1, Mtj.hasExit());
        assertEquals(0, Mtj.hasMemberCenter());
        Mtj.exit();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog ask = ShadowDialog.getLatestDialog();
        // Cancel leaves the game running.
        ask.findViewById(QGSdkUtils.getResId(mtj, "R.id.qg_exit_cancel")).performClick();
        assertTrue(!mtj.isFinishing());
        Mtj.exit();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog again = ShadowDialog.getLatestDialog();
        // System.exit would end the test JVM, so checkExit throws instead. checkPermission is left
        // empty so that restoring the old manager in finally is allowed.
        SecurityManager none = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            again.findViewById(QGSdkUtils.getResId(mtj, "R.id.qg_exit_sure")).performClick();
            // This line is reached only if the confirm click returned without calling exit.
            fail("System.exit not reached");
        } catch (SecurityException expected) {
            // The message carries the exit status, 0 here.
            assertEquals("exit 0", expected.getMessage());
        } finally {
            System.setSecurityManager(none);
        }
        // The activity is finishing even though exit threw, so finish ran before exit.
        assertTrue(mtj.isFinishing());
    }

    /** Web view overlay placed at x,y with its size, loaded, removed; the alert dialog; the toasts show. */
    @Test
    public void webViewAlertAndToasts() {
        Mtj mtj = Robolectric.buildActivity(Mtj.class).setup().get();
        // x 10 and y 20 become the left and top margins, and 300 becomes the width.
        mtj.displayWebView(10, 20, 300, 200);
        mtj.updateURL(StandInServer.BASE + "/page");
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup content = mtj.findViewById(android.R.id.content);
        // The web layout is the second-to-last child of the content frame.
        LinearLayout webLayout = (LinearLayout) content.getChildAt(content.getChildCount() - 2);
        WebView web = (WebView) webLayout.getChildAt(0);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) web.getLayoutParams();
        assertEquals(10, lp.leftMargin);
        assertEquals(20, lp.topMargin);
        assertEquals(300, lp.width);
        assertEquals(StandInServer.BASE + "/page", shadowOf(web).getLastLoadedUrl());
        mtj.removeWebView();
        shadowOf(Looper.getMainLooper()).idle();
        // After removal the layout stays attached but is empty.
        assertEquals(0, webLayout.getChildCount());

        Mtj.showAlertDialog("Notice", "Server busy", 3);
        // idle lets the dialog show before the latest dialog is read.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Server busy", shadowOf(dialog).getMessage());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!dialog.isShowing());

        // Sharing only shows a toast, whose text is checked.
        Mtj.ShareToWX_Picture("/x.png");
        assertEquals("分享功能尚未开放！", ShadowToast.getTextOfLatestToast());
    }

    /** Alarm while another app is on top: notification with title, text and time; tapping opens Mtj. */
    @Test
    public void alarmPostsNotificationThatOpensGame() {
        Context app = RuntimeEnvironment.getApplication();
        ActivityManager.RunningTaskInfo other = new ActivityManager.RunningTaskInfo();
        other.topActivity = new ComponentName("com.other.app", "com.other.app.Main");
        // The top activity of the running task belongs to another package.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(other));
        Intent alarm = new Intent(app, MyAlarmReceiver.class).putExtra("title", "Stamina full")
                .putExtra("title_key", "Mtj").putExtra("information_value", "Your stamina is full");
        new MyAlarmReceiver().onReceive(app, alarm);

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Stamina full", n.tickerText.toString());
        // The custom content view is inflated into a throwaway parent so its texts can be read.
        View view = n.contentView.apply(app, new FrameLayout(app));
        assertTrue(texts(view).contains("Mtj"));
        assertTrue(texts(view).contains("Your stamina is full"));
        // (?s) lets .* cross the newlines that texts() adds after each TextView; the pattern needs
        // a two-digit hour and minute.
        assertTrue(texts(view).matches("(?s).*[上下]午 \\d\\d:\\d\\d.*"));
        // getSavedIntent returns the intent the PendingIntent was built from.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(Mtj.class.getName(), tap.getComponent().getClassName());
    }

    /**
     * Collects every TextView text depth-first, one per line; other leaf views add nothing.
     */
    private static String texts(View v) {
        if (v instanceof TextView) return ((TextView) v).getText() + "\n";
        StringBuilder sb = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }
}
