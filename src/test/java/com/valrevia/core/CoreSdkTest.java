/*
 * Exercises the core SDK through its static QGManager entry points under Robolectric: init, the
 * privacy dialog, product status, exit, getters and lifecycle forwarding, plus one raw HTTP
 * request through DataManager. Results reach the shared callBack, which appends "success" or
 * "failed:msg" to results, and tests compare the whole list as a string, so both order and count
 * matter. Server replies come back asynchronously, so await sleeps and idles the main looper until
 * its condition holds, and it fails the test on timeout. setUp resets the exit callback, the
 * static privacy dialog and DataManager, and tearDown sets the product status on the server back
 * to 0.
 */
package com.valrevia.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.valrevia.NutManager;
import com.valrevia.NutSdk;
import com.valrevia.QGManager;
import com.valrevia.callback.ExitCallback;
import com.valrevia.callback.QGCallBack;
import com.valrevia.constant.Constant;
import com.valrevia.manager.DataManager;
import com.valrevia.net.HttpRequest;
import com.valrevia.plugin.PluginManager;
import com.valrevia.plugin.PluginNode;
import com.valrevia.standin.CoreRoutes;
import com.valrevia.standin.StandInServer;
import com.valrevia.utils.QGSdkUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The SDK core's jobs as the game calls them (QGManager), against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class CoreSdkTest {
    private Activity activity;
    private final List<String> results = new ArrayList<>();
    private final QGCallBack callBack = new QGCallBack() {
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
    }

    @Before
    public void setUp() {
        // These singletons outlive a single test; a leftover exit callback, privacy dialog or
        // cached initData would change the next test's outcome.
        NutSdk.getInstance().setExitCallBack(null);
        NutManager.privaceDialog = null;
        DataManager.getInstance().clear();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // The stopped-product tests change the status on the server, and this puts back the value
        // that productRunningSucceeds needs.
        CoreRoutes.setProductStatus("mtj64", 0);
    }

    /**
     * Polls up to 500 times with 10 ms sleeps, about 5 s, idling the main looper each round, then
     * asserts, so a timeout fails with "timed out".
     */
    private void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /**
     * Resource ids are resolved by name at run time through QGSdkUtils.getResId, with the name
     * written in "R.id.x" form.
     */
    private View view(Dialog dialog, String name) {
        return dialog.findViewById(QGSdkUtils.getResId(activity, name));
    }

    @Test
    public void initReachesServerAndFillsDataManager() throws Exception {
        // A success stores the init data and the server's timestamp in DataManager and sets the
        // product id to 1064.
        QGManager.init(activity, "g1", callBack);
        await(() -> !results.isEmpty());
        assertEquals("[success]", results.toString());
        assertNotNull(DataManager.getInstance().getData("initData"));
        assertTrue(Long.parseLong((String) DataManager.getInstance().getData("timestamp")) > 0);
        assertEquals("1064", Constant.PRODUCT_ID);
    }

    @Test
    public void initFailsWhenServerDoesNotKnowTheProduct() throws Exception {
        // The product code is static, so the shipped value is restored in finally; otherwise every
        // later init would ask the server for "nope".
        String shipped = QGManager.getProductCode();
        QGManager.setProductCode("nope");
        try {
            assertEquals("nope", QGManager.getProductCode());
            QGManager.init(activity, "g1", callBack);
            await(() -> !results.isEmpty());
            // The failure text is the server's message ending in the unknown code, and no initData
            // is stored.
            assertEquals("[failed:产品不存在: nope]", results.toString());
            assertNull(DataManager.getInstance().getData("initData"));
        } finally {
            QGManager.setProductCode(shipped);
        }
    }

    @Test
    public void privacyConfirmSavesAndSucceeds() {
        QGManager.showPrivace(activity, callBack);
        // The dialog is shown through the main looper, so the looper is idled before the dialog is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        view(dialog, "R.id.nut_privacy_confirm").performClick();
        assertEquals("[success]", results.toString());
        assertEquals("1", QGSdkUtils.getString(activity, "showPrivace"));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void privacyCancelFailsAndAskingAgainAnswersTheNewCallback() {
        QGManager.showPrivace(activity, callBack);
        shadowOf(Looper.getMainLooper()).idle();
        view(ShadowDialog.getLatestDialog(), "R.id.nut_privacy_cancel").performClick();
        // Cancel calls onFailed with a null message, which the callback prints as "null".
        assertEquals("[failed:null]", results.toString());
        assertEquals("", QGSdkUtils.getString(activity, "showPrivace"));

        List<String> again = new ArrayList<>();
        // The second request has its own callback: the confirm must reach it and leave results
        // alone, or a callback kept from the first dialog would add an entry there.
        QGManager.showPrivace(activity, new QGCallBack() {
            @Override
            public void onSuccess() {
                again.add("success");
            }

            @Override
            public void onFailed(String msg) {
                again.add("failed");
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        view(ShadowDialog.getLatestDialog(), "R.id.nut_privacy_confirm").performClick();
        assertEquals("[success]", again.toString());
        assertEquals("[failed:null]", results.toString());
    }

    @Test
    public void productRunningSucceeds() throws Exception {
        // With the status at 0 the product is running, so it succeeds and no dialog appears.
        QGManager.getProductStatus(activity, callBack);
        await(() -> !results.isEmpty());
        assertEquals("[success]", results.toString());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void productStoppedFailsAndShowsStopDialogWhoseBackKeyAsksToExit() throws Exception {
        List<PluginNode> nodes = new ArrayList<>();
        // Records every PluginNode the plugins are called with, so the test can check that exiting
        // fires BEFORE_EXIT.
        PluginManager.getInstance().addPlugin((node, act, args) -> nodes.add(node));
        // Status 4 must give the " 停止注册" label with a visible close area, while status 3 in the
        // next test gives " 停止运营" with the close area gone.
        CoreRoutes.setProductStatus("mtj64", 4);
        QGManager.getProductStatus(activity, callBack);
        await(() -> !results.isEmpty());
        assertEquals("[failed:游戏下架]", results.toString());
        Dialog stop = ShadowDialog.getLatestDialog();
        assertTrue(stop.isShowing());
        assertEquals(" 停止注册", ((android.widget.TextView) view(stop, "R.id.nut_tv_type")).getText().toString());
        assertEquals(View.VISIBLE, view(stop, "R.id.nut_rl_close").getVisibility());

        // Back on the stop dialog opens a separate exit confirmation, whose confirm fires
        // BEFORE_EXIT and finishes the activity.
        stop.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit != stop && exit.isShowing());
        view(exit, "R.id.qg_exit_sure").performClick();
        assertTrue(nodes.contains(PluginNode.BEFORE_EXIT));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void productOffShelfShowsOutageDialogWithoutClose() throws Exception {
        CoreRoutes.setProductStatus("mtj64", 3);
        QGManager.getProductStatus(activity, callBack);
        await(() -> !results.isEmpty());
        assertEquals("[failed:游戏下架]", results.toString());
        Dialog stop = ShadowDialog.getLatestDialog();
        assertEquals(" 停止运营", ((android.widget.TextView) view(stop, "R.id.nut_tv_type")).getText().toString());
        assertEquals(View.GONE, view(stop, "R.id.nut_rl_close").getVisibility());
    }

    @Test
    public void exitConfirmReportsToTheExitCallback() {
        List<PluginNode> nodes = new ArrayList<>();
        PluginManager.getInstance().addPlugin((node, act, args) -> nodes.add(node));
        // Both exit paths report to this ExitCallback: cancel gives onFailed with the cancel
        // message, and confirm gives onSuccess.
        NutSdk.getInstance().setExitCallback(new ExitCallback() {
            @Override
            public void onSuccess() {
                results.add("exit");
            }

            @Override
            public void onFailed(String msg) {
                results.add("stay:" + msg);
            }
        });
        QGManager.exit(activity, callBack);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog exit = ShadowDialog.getLatestDialog();
        view(exit, "R.id.qg_exit_cancel").performClick();
        NutSdk.getInstance().exitDialog(activity, callBack);
        shadowOf(Looper.getMainLooper()).idle();
        view(ShadowDialog.getLatestDialog(), "R.id.qg_exit_sure").performClick();
        // On confirm, the exit callback is told before the game's QGCallBack succeeds.
        assertEquals("[stay:取消退出, exit, success]", results.toString());
        assertTrue(nodes.contains(PluginNode.BEFORE_EXIT));
    }

    @Test
    public void gettersAndLifecycleForwarders() {
        // "lanlabex" is the channel packed with the test app; no user has logged in, so the UID is
        // empty.
        assertEquals("lanlabex", QGManager.getChannelId());
        assertFalse(QGManager.getOaid().isEmpty());
        assertEquals("", QGManager.getUID());
        assertEquals(activity, QGManager.getActivity());

        List<PluginNode> nodes = new ArrayList<>();
        PluginManager.getInstance().addPlugin((node, act, args) -> nodes.add(node));
        // Each forwarder calls the plugins with its own node, in the order the calls are made.
        QGManager.onCreat(activity);
        QGManager.onResume(activity);
        QGManager.onDestroy(activity);
        assertEquals("[ON_CREATE, ON_RESUME, ON_DESTROY]", nodes.toString());
    }

    @Test
    public void httpFaultReachesOnFailedOnMainThread() throws Exception {
        List<String> got = new ArrayList<>();
        HttpRequest<String> request = new HttpRequest<String>() {
            @Override
            public void onSuccess(String s) {
                got.add("ok");
            }

            @Override
            public void onFailed(int code, String error) {
                // Records whether the failure ran on the main looper; "main" shows the result is
                // handed to the main thread before the listener runs.
                got.add(code + (Looper.myLooper() == Looper.getMainLooper() ? " main" : " other"));
            }
        };
        // The request to /v1/none must end in onFailed with code -1 rather than in onSuccess.
        DataManager.getInstance().requestHttp(request.addParameter("").post().setUrl(Constant.HOST + "/v1/none"));
        await(() -> !got.isEmpty());
        assertEquals("[-1 main]", got.toString());
    }
}
