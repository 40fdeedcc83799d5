/*
 * Drives the mixed SDK through Robolectric: the agreement screen, the splash, and the user and pay
 * plugins that JoySDK builds from its params, against a local server started once for the class.
 * Before each test, a listener is installed on the JoySDK singleton that turns every callback into
 * a string in results ("code msg", "auth uid token", "logout"), and the assertions read that list.
 * Results can arrive from background work, so waitUntil alternates sleeping with idling the main
 * looper until a condition holds. Singletons, saved preferences and the app's meta-data carry
 * state between steps, so some tests reset or restore what they change.
 */
package com.melsalia.mixsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;

import com.galtalix.mtj.Mtj;
import com.melsalia.mixsdk.listener.IJoySDKListener;
import com.melsalia.mixsdk.model.PayParams;
import com.melsalia.mixsdk.protocol.ProtocolActivity;
import com.melsalia.mixsdk.utils.EncryptUtils;
import com.melsalia.mixsdk.utils.PreferenceUtils;
import com.melsalia.mixsdk.verify.JoyToken;
import com.valrevia.NutSdk;
import com.valrevia.R;
import com.valrevia.entity.UserInfo;
import com.valrevia.manager.NutPayManager;
import com.valrevia.standin.CoreRoutes;
import com.valrevia.standin.GameRoutes;
import com.valrevia.standin.StandInServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class JoySdkTest {

    /**
     * Kept in callback order; tests read the last entries or search for a prefix such as "2 ".
     */
    private final List<String> results = new ArrayList<>();
    private Application app;

    @BeforeClass
    public static void server() {
        StandInServer.start();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // JoySDK is a singleton, so its listener is replaced before every test; JUnit makes a new
        // instance per test, so results never holds an earlier test's callbacks.
        JoySDK.getInstance().setSDKListener(new IJoySDKListener() {
            @Override
            public void onResult(int code, String msg) {
                results.add(code + " " + msg);
            }

            @Override
            public void onAuthResult(JoyToken token) {
                results.add("auth " + token.getSdkUserId() + " " + token.getToken());
            }

            @Override
            public void onLogout() {
                results.add("logout");
            }

            // Account switches are ignored; no test checks them.
            @Override
            public void onSwitchAccount(String s) {
            }
        });
    }

    /**
     * Polls at most 600 times with 50 ms sleeps, about 30 s, and returns quietly on timeout, so
     * callers assert afterwards. Idling the main looper each round runs whatever was posted to it
     * in the meantime.
     */
    private void waitUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Uses the package manager shadow's mutable package info, so changes to this Bundle are what
     * the SDK sees the next time it reads the app's meta-data.
     */
    private Bundle appMetaData() throws Exception {
        return shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData;
    }

    /** First start: full agreement; accept stores it, asks for storage and any answer goes on; next start skips it. */
    @Test
    public void agreementAcceptedOnceThenSkipped() {
        // Nothing is stored as agreed yet in this test, so the full agreement dialog is shown.
        ProtocolActivity first = Robolectric.buildActivity(ProtocolActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.joy_protocol_accept).performClick();
        assertTrue(PreferenceUtils.instance().getBoolean("has_agree_joy_protocol", false));
        ShadowActivity.PermissionsRequest request = shadowOf(first).getLastRequestedPermission();
        // The activity asked with code 522, and the same code must be passed back for it to treat
        // the answer as its own.
        assertEquals(522, request.requestCode);
        // Both permissions are denied, and the flow still goes on to the splash, so a refusal does
        // not block the game.
        first.onRequestPermissionsResult(522, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED,
                PackageManager.PERMISSION_DENIED});
        assertEquals(JianGuoSplashActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
        assertTrue(first.isFinishing());

        // The flag stored above still holds in this test, so the second screen goes straight to
        // the splash.
        ProtocolActivity second = Robolectric.buildActivity(ProtocolActivity.class).setup().get();
        assertEquals(JianGuoSplashActivity.class.getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());
    }

    /** The small notice (meta-data): refuse closes; the detail opens the full text, whose close comes back. */
    @Test
    public void smallAgreementRefuseAndDetail() throws Exception {
        // onAppCreate is called after the change so that the SDK picks up the flag before the
        // activity is built.
        appMetaData().putBoolean("Protocol_Show_Small_Dialog", true);
        JoySDK.getInstance().onAppCreate(app);
        ProtocolActivity activity = Robolectric.buildActivity(ProtocolActivity.class).setup().get();
        Dialog small = ShadowDialog.getLatestDialog();
        // Detail swaps the small notice for the full text; closing the full text brings back a new
        // small dialog rather than the first one.
        small.findViewById(R.id.joy_protocol_detail).performClick();
        Dialog detail = ShadowDialog.getLatestDialog();
        detail.findViewById(R.id.joy_protocol_close).performClick();
        Dialog again = ShadowDialog.getLatestDialog();
        assertTrue(again != detail && again.isShowing());
        again.findViewById(R.id.joy_protocol_refuse).performClick();
        assertTrue(activity.isFinishing());
        // Refusing finishes the screen without storing the agreement.
        assertFalse(PreferenceUtils.instance().getBoolean("has_agree_joy_protocol", false));
    }

    /** Without Protocol_Next_Activity the agreed screen stays open instead of crashing. */
    @Test
    public void missingNextActivityLeavesScreenOpen() throws Exception {
        // With the next-activity entry gone and the agreement stored, the screen has nothing to
        // move on to.
        appMetaData().remove("Protocol_Next_Activity");
        JoySDK.getInstance().onAppCreate(app);
        PreferenceUtils.instance().putBoolean("has_agree_joy_protocol", true);
        ProtocolActivity activity = Robolectric.buildActivity(ProtocolActivity.class).setup().get();
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** The splash stays 3 s, then opens JoySDK_Game_Activity and closes. */
    @Test
    public void splashOpensGameAfterThreeSeconds() {
        JianGuoSplashActivity splash = Robolectric.buildActivity(JianGuoSplashActivity.class).setup().get();
        // The main looper's clock is paused: 2900 ms is just short of the delay, and 200 ms more
        // passes 3000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // Mtj is the class that the meta-data names as the game activity.
        assertEquals(Mtj.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    /** Plugins from the params: init reports 1 and the device report is posted signed; login 4 + token; logout. */
    @Test
    public void userPluginInitLoginLogoutAndDeviceReport() throws Exception {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        // Taken before init so the new report can be found by index, since GameRoutes keeps the
        // reports of earlier tests.
        int reports = GameRoutes.deviceReports().size();
        JoySDK.getInstance().init(game);
        waitUntil(() -> results.contains("1 success."));
        assertTrue(results.toString(), results.contains("1 success."));

        // The report depends on a delayed step on the main looper, so the clock is moved on 3.1 s
        // before waiting for the post.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        waitUntil(() -> GameRoutes.deviceReports().size() > reports);
        Map<String, String> report = GameRoutes.deviceReports().get(reports);
        assertEquals("2101", report.get("appID"));
        assertEquals("15", report.get("channelID"));
        // The signature is the MD5 of appID, channelID, the literal "1", the report's own
        // timestamp and the sign key, joined with no separator; for example, the first three give
        // "2101151" ahead of the timestamp.
        assertEquals(EncryptUtils.md5("2101" + "15" + "1" + report.get("timestamp") + "YOUR_SIGN_KEY"), report.get("signature"));
        // commonData travels as a JSON string inside a form field, so it is parsed before
        // mediaCode is read.
        assertEquals("200001", new JSONObject(report.get("commonData")).getString("mediaCode"));

        UserInfo user = new UserInfo();
        user.setUid("u42");
        user.setLoginToken("tok");
        // Calls the login callback that the user plugin registered on NutSdk; a success must yield
        // code 4 and then the auth token, in that order.
        NutSdk.getInstance().getLoginCallback().onSuccess(user);
        assertEquals("4 u42", results.get(results.size() - 2));
        assertEquals("auth u42 tok", results.get(results.size() - 1));
        assertEquals("u42", JoySDK.getInstance().getUToken().getSdkUserId());
        NutSdk.getInstance().getLoginCallback().onFailed("cancel");
        assertEquals("5 cancel", results.get(results.size() - 1));
        // Logout must both report "logout" and clear the stored token.
        NutSdk.getInstance().getLogoutCallback().onSuccess();
        assertEquals("logout", results.get(results.size() - 1));
        assertNull(JoySDK.getInstance().getUToken());
    }

    /** The game activity re-created: each init success posts one device report (one set of plugin listeners). */
    @Test
    public void recreatedGameReportsOncePerInit() throws Exception {
        int reports = GameRoutes.deviceReports().size();
        // Creating Mtj runs the SDK init itself, so there is no explicit init call here.
        ActivityController<Mtj> game = Robolectric.buildActivity(Mtj.class).setup();
        waitUntil(() -> results.contains("1 success."));
        // Cleared so that the second wait ends only on the init success from the recreated
        // activity.
        results.clear();
        game.recreate();
        waitUntil(() -> results.contains("1 success."));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        // Waits for two new reports, one per init; the sleep then leaves room for a duplicate, and
        // the exact count below would catch it.
        waitUntil(() -> GameRoutes.deviceReports().size() >= reports + 2);
        Thread.sleep(500); // a second report of the same init would be posted beside the first
        assertEquals(reports + 2, GameRoutes.deviceReports().size());
    }

    /** An SDK init the server refuses (product unknown there) reports 2. */
    @Test
    public void initFailureReportsTwo() throws Exception {
        // Removing the mapping makes the server not know the product; remove returns the old id,
        // which finally puts back for the tests that follow.
        String productId = CoreRoutes.PRODUCTS.remove("mtj64");
        try {
            JoySDK.getInstance().init(Robolectric.buildActivity(Activity.class).setup().get());
            waitUntil(() -> results.stream().anyMatch(r -> r.startsWith("2 ")));
            assertTrue(results.toString(), results.stream().anyMatch(r -> r.startsWith("2 ")));
        } finally {
            CoreRoutes.PRODUCTS.put("mtj64", productId);
        }
    }

    /** PayParams become the SDK's order and role. */
    @Test
    public void payPluginHandsOrderToSdk() throws Exception {
        JoySDK.getInstance().init(Robolectric.buildActivity(Activity.class).setup().get());
        waitUntil(() -> results.contains("1 success.")); // the SDK pays with its init's data
        PayParams params = new PayParams();
        params.setRoleId("r1");
        params.setRoleName("Hero");
        params.setServerId("7");
        params.setProductName("60 Gems");
        params.setProductDesc("gems");
        params.setPrice(6.0);
        params.setBuyNum(1);
        params.setOrderID("GO1");
        // Cleared first so the wait below ends only on this pay call's order or on a code 11
        // result.
        NutPayManager.getInstance().mOrderInfo = null;
        JoySDK.getInstance().getPay().pay(params);
        waitUntil(() -> NutPayManager.getInstance().mOrderInfo != null || results.stream().anyMatch(r -> r.startsWith("11 ")));
        // Price 6.0 arrives as the string "6.0"; the product name becomes the order subject and
        // the game's order id the product order id.
        assertEquals("6.0", NutPayManager.getInstance().mOrderInfo.getAmount());
        assertEquals("60 Gems", NutPayManager.getInstance().mOrderInfo.getOrderSubject());
        assertEquals("GO1", NutPayManager.getInstance().mOrderInfo.getProductOrderId());
        assertEquals("r1", NutPayManager.getInstance().mRoleInfo.getRoleId());
    }
}
