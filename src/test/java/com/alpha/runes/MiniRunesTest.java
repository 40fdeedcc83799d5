/*
 * Robolectric tests that start the accelerator the way the SDK does after a login and then drive
 * its views through their window ids: the float ball, the speed panel, the custom-speed slider,
 * the guides and the remove and hide prompts. A local HTTP server started once per class answers
 * the SDK's init, login and speed routes, and some tests reroute it for a while. Every test begins
 * from reset() and a fresh Activity. Singletons such as AlphaAsst, MiniRunesManager and the view
 * managers carry state across steps inside a test, so the order of steps within a test matters.
 */
package com.alpha.runes;

import static com.alpha.runes.RunesFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alpha.runes.enu.RunesStatusCode;
import com.alpha.runes.util.Constants;
import com.alpha.runes.util.JsUtil;
import com.alpha.runes.util.PreferencesUtil;
import com.alpha.runes.util.Tool;
import com.alpha.runes.view.MIniHideFloatBallDialogViewManager;
import com.alpha.runes.view.MIniRemoveDialogViewManager;
import com.alpha.runes.view.MIniSpeedGuideManager;
import com.alpha.runes.view.MiniRunesCustomerSpeedViewManager;
import com.alpha.runes.view.MiniRunesFloatBallManager;
import com.alpha.runes.view.MiniRunesManager;
import com.alpha.runes.view.MiniRunesQuickSpeedSettingManager;
import com.alpha.runes.widget.IosSwitchButton;
import com.valrevia.QGManager;
import com.valrevia.activity.LoginActivity;
import com.valrevia.alpha.AlphaAsst;
import com.valrevia.constant.Constant;
import com.valrevia.entity.InitData;
import com.valrevia.manager.DataManager;
import com.valrevia.standin.CoreRoutes;
import com.valrevia.standin.LoginRoutes;
import com.valrevia.standin.StandInServer;
import com.valrevia.utils.QGSdkUtils;
import com.valrevia.view.QGEditText;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The Mini accelerator as the SDK starts it after login (AlphaAsst.init with the login's speedConfig). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MiniRunesTest {
    /**
     * A fresh Activity for each test; windows, preferences and finds are all checked against it.
     */
    private Activity activity;

    /**
     * The server is started once for the whole class; tests that change a route put the old one
     * back in a finally block.
     */
    @BeforeClass
    public static void server() {
        StandInServer.start();
    }

    @Before
    public void setUp() throws Exception {
        // reset() runs before the Activity is built, so the new Activity starts from whatever
        // reset leaves behind.
        reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The speedConfig a login hands over for a unity3d game. */
    private static InitData.SpeedConfig speedConfig(String engineCode, String packages) {
        // Only the engine code and package list vary between callers; the rest is fixed. The lib
        // JSON lists a single arm64-v8a entry.
        InitData.SpeedConfig c = new InitData.SpeedConfig();
        c.setToken("cnVuZXMtdG9rZW4=");
        c.setEngineName("unity3d");
        c.setEngineCode(engineCode);
        c.setMode("1");
        c.setRatio("1.0");
        c.setPackages(packages);
        c.setLib("{\"version\":1,\"list\":[{\"cpu\":\"arm64-v8a\",\"link\":\"l\",\"version\":1}]}");
        return c;
    }

    /** Init after login with the ball switched on earlier; returns the ball's window. */
    private View startWithBall() {
        // Both preferences are set as a returning player would have them: the ball switched on,
        // and the value that the intro's "don't remind" tap stores (see
        // introGuidesAndRemoveAndHideDialogs).
        PreferencesUtil.saveString(activity, "alpha_runes_speed_float_ball_show", "show");
        PreferencesUtil.saveBoolean(activity, "alpha_runes_if_remind_long", true);
        // idle() after init lets the posted window work run before the ball's window is looked up.
        AlphaAsst.getInstance().init(activity, speedConfig("1", "com.game"));
        idle();
        return find(activity, "alpha_frame_float_view");
    }

    /** The SDK's init and a login, with the accelerator asked for and its ball switched on earlier. */
    private void initAndLogin() {
        // the operator asks for the accelerator in the product's speedConfig
        com.alibaba.fastjson.JSONObject speed = (com.alibaba.fastjson.JSONObject) com.alibaba.fastjson.JSON.toJSON(speedConfig("1", "com.game"));
        // The route key matches the app key that the first test later reads back as
        // Constant.alphaAppKey ("mtj64").
        CoreRoutes.setSpeedConfig("mtj64", speed);
        // Registers the account that the login form below fills in.
        LoginRoutes.addAccount("runa", "runa1234", 25, 1);
        PreferencesUtil.saveString(activity, "alpha_runes_speed_float_ball_show", "show");
        PreferencesUtil.saveBoolean(activity, "alpha_runes_if_remind_long", true);
        try {
            // These statics live for the whole JVM, so a login from an earlier test would
            // otherwise leave the SDK thinking it is logged in or already showing the login
            // screen.
            DataManager.getInstance().clear();
            LoginActivity.isShowing = false;
            Constant.logined = false;
            QGManager.setActivity(activity);
            QGSdkUtils.saveString(activity, "doNotAskAgain", "1");
            List<String> results = new ArrayList<>();
            QGManager.init(activity, "1", callBack(results, "init"));
            // Login waits for the init callback; the result list must then hold only "init", and a
            // failure message would show up in the assertion.
            await(() -> !results.isEmpty());
            assertEquals(List.of("init"), results);
            QGManager.login(activity, callBack(results, "login"));
            idle();
            // Robolectric records the started LoginActivity intent without launching it, so the
            // test builds that activity from the recorded intent.
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
            ((QGEditText) login.findViewById(com.valrevia.R.id.qg_login_account)).setText("runa");
            ((QGEditText) login.findViewById(com.valrevia.R.id.qg_login_password)).setText("runa1234");
            login.findViewById(com.valrevia.R.id.qg_login_btn).performClick();
            // The accelerator starts after the login answer, off the calling thread, so the test
            // waits on its flag instead of idling once.
            await(() -> AlphaAsst.getInstance().isInitialization);
        } finally {
            // Clearing the route's speedConfig keeps later SDK inits in this class from starting
            // the accelerator.
            CoreRoutes.setSpeedConfig("mtj64", null);
        }
    }

    @Test
    public void initAfterLoginLoadsLibraryAndReportsSuccess() {
        initAndLogin();
        assertTrue(AlphaAsst.getInstance().isInitialization);
        assertTrue(MiniRunesFloatBallManager.getInstance().isShowing());
        assertFalse(AlphaAsst.getInstance().isInitFailed);
        // the product's theme and key/channel come from the SDK's init
        assertEquals("1CC8F0", Constants.theme);
        assertEquals("mtj64:lanlabex", Constant.alphaAppKey + ":" + Constant.alphaChannelCode);
        // The token passed in the speedConfig must be accepted by Tool.init as AVAILABLE.
        assertEquals(RunesStatusCode.AVAILABLE.getCode(), Tool.init(activity, "cnVuZXMtdG9rZW4="));
        // the accelerate banner comes 30 s later
        ShadowLooper.idleMainLooper(31, java.util.concurrent.TimeUnit.SECONDS);
        TextView text = null;
        // Several windows may be open; the last one holding the banner text id wins.
        for (View w : windows(activity)) {
            TextView t = w.findViewById(activity.getResources().getIdentifier("qg_sdk_notification_text", "id", activity.getPackageName()));
            if (t != null) text = t;
        }
        assertNotNull(text);
        assertEquals("该游戏可以加速哦！", text.getText().toString());
    }

    /** The accelerate banner's window and instance go with the activity that made them; a new activity gets a new one. */
    @Test
    public void notificationPopupGoesWithItsActivity() {
        org.robolectric.android.controller.ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        // getInstance builds the banner for the given activity; idle lets its window appear before
        // it is looked up.
        com.valrevia.alpha.NotificationPopup popup = com.valrevia.alpha.NotificationPopup.getInstance(first.get());
        idle();
        assertNotNull(find(first.get(), "qg_sdk_notification_text"));
        // Driving the first activity through pause, stop and destroy must take its banner window
        // with it.
        first.pause().stop().destroy();
        idle();
        assertNull(find(first.get(), "qg_sdk_notification_text"));
        // A different activity gets a new instance instead of the one bound to the destroyed
        // activity.
        assertFalse(popup == com.valrevia.alpha.NotificationPopup.getInstance(activity));
    }

    @Test
    public void secondInitWhileBallIsUpKeepsServerToken() {
        initAndLogin();
        assertTrue(MiniRunesFloatBallManager.getInstance().isShowing());
        // the game inits the accelerator again with its own key, no token at hand: the answer comes on the request thread
        HashMap<String, String> map = new HashMap<>();
        map.put("appKey", "app-2");
        map.put("channelCode", "ch-2");
        MiniRunesManager.getInstance().init(map, activity, null);
        // The answer comes on the request thread, so idling the main looper is not enough; the
        // test polls the stored token.
        await(() -> !PreferencesUtil.getString(activity, "alpha_runes_token", "").isEmpty());
        // The stored token must be the one the server keeps for "app-2:ch-2", replacing the token
        // from the login's config.
        assertEquals(com.valrevia.standin.RunesRoutes.TOKENS.get("app-2:ch-2"), PreferencesUtil.getString(activity, "alpha_runes_token", ""));
        // no floatBall asked for: the ball goes
        assertFalse(MiniRunesFloatBallManager.getInstance().isShowing());
    }

    /**
     * Records the step name on success and "step failed: message" on failure, so a failed
     * assertion on the list shows the server's message.
     */
    private static com.valrevia.callback.QGCallBack callBack(List<String> results, String step) {
        return new com.valrevia.callback.QGCallBack() {
            @Override
            public void onSuccess() {
                results.add(step);
            }

            @Override
            public void onFailed(String message) {
                results.add(step + " failed: " + message);
            }
        };
    }

    @Test
    public void initFailsOnEmptyPackagesOrToken() {
        List<RunesStatusCode> codes = new ArrayList<>();
        MiniRunesManager.InitRunesManagerCallback cb = new MiniRunesManager.InitRunesManagerCallback() {
            @Override
            public void onSuccess() {
                // null stands for success in the list, so one list compares success and failure
                // codes in call order.
                codes.add(null);
            }

            @Override
            public void onFailed(RunesStatusCode status) {
                codes.add(status);
            }
        };
        HashMap<String, String> map = new HashMap<>();
        // The first config has a token but no packages and must fail with PACKAGENULL; the second
        // has packages but an empty token and must fail with INITERROR, in that order.
        map.put("speedConfig", "{\"token\":\"t\"}");
        MiniRunesManager.getInstance().init(map, activity, cb);
        map.put("speedConfig", "{\"token\":\"\",\"packages\":\"com.game\"}");
        MiniRunesManager.getInstance().init(map, activity, cb);
        assertEquals(List.of(RunesStatusCode.PACKAGENULL, RunesStatusCode.INITERROR), codes);

        // The same empty-package case through AlphaAsst must set isInitFailed and leave
        // isInitialization false.
        AlphaAsst.getInstance().init(activity, speedConfig("1", ""));
        idle();
        assertTrue(AlphaAsst.getInstance().isInitFailed);
        assertFalse(AlphaAsst.getInstance().isInitialization);
    }

    @Test
    public void initWithoutConfigFetchesItFromSpeedServer() {
        HashMap<String, String> map = new HashMap<>();
        map.put("appKey", "app-9");
        map.put("channelCode", "ch-9");
        // the init goes over TLS: the cleartext route answers nothing meanwhile
        StandInServer.route("/speed/init", req -> StandInServer.Response.status(404));
        try {
            MiniRunesManager.getInstance().init(map, activity, null);
            await(() -> !PreferencesUtil.getString(activity, "alpha_runes_token", "").isEmpty());
        } finally {
            // Puts back the normal JSON answer so later tests in the class get init replies.
            StandInServer.route("/speed/init", req -> StandInServer.Response.json(com.valrevia.standin.RunesRoutes.init(req.body)));
        }
        assertEquals(com.valrevia.standin.RunesRoutes.TOKENS.get("app-9:ch-9"), PreferencesUtil.getString(activity, "alpha_runes_token", ""));
        // The stored encrypted-config preference must contain "gameLib", and the engine code from
        // the server must be 1.
        assertTrue(PreferencesUtil.getString(activity, "alpha_aes_str", "").contains("gameLib"));
        assertEquals(1, MiniRunesManager.getInstance().engineCode);
    }

    @Test
    public void floatBallDragsDocksAndHidesFromPanel() {
        View ball = startWithBall();
        assertNotNull(ball);
        assertTrue(MiniRunesFloatBallManager.getInstance().isShowing());
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        // Drops the ball near the right edge; it must dock flush right, so with a width of 1080
        // and a 120 px ball the expected value is 960.
        drag(ball, 20, 300, width - 60, 320);
        assertEquals(width - ball.getWidth(), x(ball));

        MiniRunesManager.getInstance().showRunesDialog(activity);
        // The panel is built asynchronously, so the test waits for its switch before reading it.
        await(() -> find(activity, "alpha_show_float_ball") != null);
        IosSwitchButton showBall = find(activity, "alpha_show_float_ball");
        assertTrue(showBall.isChecked());
        showBall.performClick();
        idle();
        assertFalse(MiniRunesFloatBallManager.getInstance().isShowing());
        // Switching the ball off must clear the preference to an empty string, not remove it; the
        // "?" default tells the two apart.
        assertEquals("", PreferencesUtil.getString(activity, "alpha_runes_speed_float_ball_show", "?"));
        showBall.performClick();
        idle();
        assertTrue(MiniRunesFloatBallManager.getInstance().isShowing());
        // with auto-edge on, the docked ball is half tucked away
        View ball2 = find(activity, "alpha_frame_float_view");
        // Once docked again with auto-edge on, the expected value is half the ball's width to the
        // left, using integer division: a 121 px ball gives -60.
        assertEquals(-ball2.getWidth() / 2, x(ball2));
    }

    @Test
    public void speedPanelSetsSpeedsCustomAndQuickSetting() {
        startWithBall();
        MiniRunesManager.getInstance().showRunesDialog(activity);
        await(() -> find(activity, "alpha_quick_set_rv") != null);
        RecyclerView grid = find(activity, "alpha_quick_set_rv");
        // The quick-speed grid has four cells; cell 1 is the 5x preset and cell 3 the custom one.
        assertEquals(4, grid.getAdapter().getItemCount());
        cell(grid, 1).performClick(); // 5x
        idle();
        assertEquals(5f, Tool.getSpeed(), 0f);
        // Choosing a speed must also relabel the ball's text as "x5".
        assertEquals("x5", ((TextView) find(activity, "alpha_tv_float_view")).getText().toString());

        // The first tap on the custom cell only selects it; the second tap opens the slider
        // window.
        cell(grid, 3).performClick(); // selects the custom cell ...
        cell(grid, 3).performClick(); // ... and opens its slider
        await(() -> find(activity, "alpha_seekBar_customer") != null);
        assertTrue(MiniRunesCustomerSpeedViewManager.getInstance().isShowing());
        SeekBar slider = find(activity, "alpha_seekBar_customer");
        // The slider runs from 0 to 9. The test expects progress 6 to store "7" and set speed 7,
        // one above the slider position.
        assertEquals(9, slider.getMax());
        shadowOf(slider).getOnSeekBarChangeListener().onProgressChanged(slider, 6, true);
        assertEquals("7", PreferencesUtil.getString(activity, "customerSpeed", ""));
        assertEquals(7f, Tool.getSpeed(), 0f);
        // a tap beside the slider slides it out: it is gone
        slider.getRootView().findViewById(com.alpha.runes.util.ResourceUtil.getId(activity, "alpha_ll_blank")).performClick();
        // The slider slides out over an animation; running the looper one second lets it finish
        // before its window must be gone.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertNull(find(activity, "alpha_seekBar_customer"));
        assertFalse(MiniRunesCustomerSpeedViewManager.getInstance().isShowing());

        // H5 engines (6/7) take the JS path
        MiniRunesManager.getInstance().engineCode = 6;
        MiniRunesManager.getInstance().setSpeed(3);
        assertEquals(3, JsUtil.speed);

        MiniRunesQuickSpeedSettingManager.getInstance().showSetting(activity, "7");
        await(() -> find(activity, "alpha_quick_setA_rl_edit") != null);
        assertTrue(MiniRunesQuickSpeedSettingManager.getInstance().getIsShowing());
        RecyclerView list = null;
        // The panel's grid uses the same id, so the test takes the grid from the window that also
        // holds the quick-setting edit view.
        for (View w : windows(activity)) {
            View v = w.findViewById(com.alpha.runes.util.ResourceUtil.getId(activity, "alpha_quick_setA_rl_edit"));
            if (v != null) list = w.findViewById(com.alpha.runes.util.ResourceUtil.getId(activity, "alpha_quick_set_rv"));
        }
        assertEquals(4, list.getAdapter().getItemCount());
    }

    /** The cell at this position, after a layout pass. */
    private static View cell(RecyclerView grid, int position) {
        // A RecyclerView creates no children until it is measured and laid out; 600x800 exact is
        // large enough for all four cells, so the child index equals the adapter position.
        grid.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 600, 800);
        return grid.getChildAt(position)
                .findViewById(com.alpha.runes.util.ResourceUtil.getId(grid.getContext(), "alpha_speed_up_list"));
    }

    @Test
    public void introGuidesAndRemoveAndHideDialogs() {
        PreferencesUtil.saveString(activity, "alpha_runes_speed_float_ball_show", "show");
        AlphaAsst.getInstance().init(activity, speedConfig("1", "com.game"));
        // With the remind preference unset, init shows the intro, and the test waits for it to
        // come up.
        await(() -> find(activity, "alpha_linear_remind") != null);
        // the intro animation, "don't remind", then the first-time guide
        View remind = find(activity, "alpha_linear_remind");
        remind.performClick();
        // Tapping remind must store true, the same value startWithBall sets beforehand.
        assertTrue(PreferencesUtil.getBoolean(activity, "alpha_runes_if_remind_long", false));
        find(activity, "alpha_sure_btn").performClick();
        await(() -> MIniSpeedGuideManager.getInstance().isShowing());
        assertTrue(MIniSpeedGuideManager.getInstance().isShowing());
        // Closing the intro must bring up the first-time guide and mark it shown with "1".
        assertEquals("1", PreferencesUtil.getString(activity, "SpeedGuidisFirstShow", ""));
        MIniSpeedGuideManager.getInstance().destroyFloatView();
        assertNull(find(activity, "alpha_gif_img"));

        // a drop on the bottom strip asks to remove the ball
        View ball = find(activity, "alpha_frame_float_view");
        int height = activity.getResources().getDisplayMetrics().heightPixels;
        // Dropping the ball 10 px above the bottom edge lands it on the remove strip.
        drag(ball, 20, 300, 30, height - 10);
        await(() -> MIniRemoveDialogViewManager.getInstance().isShowing());
        assertTrue(MIniRemoveDialogViewManager.getInstance().isShowing());
        // the drag's "move" guide, ended before it was built, does not come up after
        assertNull(find(activity, "nut_ll_bottom"));
        find(activity, "alpha_sure_btn").performClick();
        idle();
        assertFalse(MiniRunesFloatBallManager.getInstance().isShowing());

        // a long press asks to hide it
        MiniRunesManager.getInstance().showFloatBall(activity);
        idle();
        find(activity, "alpha_frame_float_view").performLongClick();
        idle();
        assertTrue(MIniHideFloatBallDialogViewManager.getInstance().isShowing());
        // The hide prompt is a Dialog, so its confirm button is found through the latest dialog
        // instead of the window finder.
        android.app.Dialog prompt = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        prompt.findViewById(com.alpha.runes.util.ResourceUtil.getId(activity, "alpha_sure_btn")).performClick();
        idle();
        assertFalse(MiniRunesFloatBallManager.getInstance().isShowing());
    }

    /** Windows showing the speed panel. */
    private int panels() {
        // Counts windows that hold the panel's main layout; more than one would mean a second
        // panel stacked over a sliding one.
        int n = 0;
        for (View w : windows(activity)) {
            if (w.findViewById(com.alpha.runes.util.ResourceUtil.getId(activity, "alpha_ll_main")) != null) n++;
        }
        return n;
    }

    @Test
    public void panelOpensWithoutBallAndReopensWhileSlidingOut() {
        // no ball yet: the overloads with a dismiss callback open the panel as the plain one does
        MiniRunesManager.getInstance().showRunesDialog(activity, (com.alpha.runes.callback.RunesDismissCallback) () -> { });
        // Both overloads that take a dismiss callback must open exactly one panel even with no
        // ball on screen.
        await(() -> panels() == 1);
        assertEquals(1, panels());
        // closed and opened again before its slide-out ends: the new panel stays, and closes
        com.alpha.runes.view.MiniRunesDialogManagerNew dialogs = com.alpha.runes.view.MiniRunesDialogManagerNew.getInstance();
        // Hiding starts the slide-out; showing again at once, before it ends, must leave exactly
        // one panel that is still showing once the looper has run one second.
        dialogs.hide(false);
        MiniRunesManager.getInstance().showRunesDialog(activity);
        idle();
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(1, panels());
        assertTrue(dialogs.getRunesDialogView().isShowing());
        dialogs.hide(false);
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(0, panels());

        // With the ball hidden, the DialogDismissListener overload must still open a single panel.
        MiniRunesFloatBallManager.getInstance().hideFloatBall();
        MiniRunesManager.getInstance().showRunesDialog(activity, (com.alpha.runes.dialog.DialogDismissListener) () -> { });
        await(() -> panels() == 1);
        assertEquals(1, panels());
    }

    @Test
    public void removePromptTakesEarlyMessageAndEarlyDestroy() throws Exception {
        MIniRemoveDialogViewManager prompt = MIniRemoveDialogViewManager.getInstance();
        com.alpha.runes.dialog.OnClickDialogInterface none = new com.alpha.runes.dialog.OnClickDialogInterface() {
            public void OkListener() {
            }

            public void DismissListener() {
            }
        };
        // a message set before the prompt is built
        prompt.showSpeedGuide(activity, "a", none);
        // A message set right after showSpeedGuide, before the prompt's view exists, must still be
        // the text shown.
        prompt.setMessage("b");
        await(() -> find(activity, "alpha_tv_content") != null);
        assertEquals("b", ((TextView) find(activity, "alpha_tv_content")).getText().toString());
        prompt.destroyFloatView();
        // destroyed before it is built: it never comes up
        prompt.showSpeedGuide(activity, "c", none);
        // Destroying before the build runs must cancel it. The 300 ms real-time wait and the idle
        // give a late build the chance to appear, and none may.
        prompt.destroyFloatView();
        Thread.sleep(300);
        idle();
        assertNull(find(activity, "alpha_tv_content"));
    }

    @Test
    @Config(qualifiers = "xxhdpi")
    public void fullScreenHasNoBlackBordersAtAnyDensity() {
        assertFalse(new com.alpha.runes.view.MiniRemoveDialogView(activity, "", null).hasBlackBorders());
        assertFalse(new com.alpha.runes.view.MiniSpeedGuideView(activity, "move", new View(activity)).hasBlackBorders());
    }

    @Test
    public void h5GameScriptIsAnsweredWithSpeedScript() {
        WebView webView = new WebView(activity);
        webView.setWebViewClient(new android.webkit.WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // The game's own client blocks this host; after the accelerator wraps the client,
                // that decision must still hold.
                return request.getUrl().getHost().equals("ads.example"); // the host blocks these
            }
        });
        activity.setContentView(webView);
        // Engine code 6 makes init hook the WebView client for H5 speed scripts.
        AlphaAsst.getInstance().init(activity, speedConfig("6", "com.game"));
        idle();
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, request("https://ads.example/a")));
        assertFalse(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, request("https://game.example/b")));
        // The game's main script request must be answered by the hook with a body containing
        // window.alphaSpeed.
        WebResourceResponse response = shadowOf(webView).getWebViewClient().shouldInterceptRequest(webView,
                request("http://127.0.0.1:18731/h5/main.js"));
        assertNotNull(response);
        String script = new java.util.Scanner(response.getData(), "UTF-8").useDelimiter("\\A").next();
        assertTrue(script.contains("window.alphaSpeed"));
        // SDK scripts are left alone
        assertNull(shadowOf(webView).getWebViewClient().shouldInterceptRequest(webView, request("http://127.0.0.1:18731/hgame-sdk/sdk.js")));
    }

    /**
     * A minimal request for the WebView client calls above: only the URL varies, and the rest is
     * fixed as a plain GET with no headers or gesture.
     */
    private static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse(url);
            }

            public boolean isForMainFrame() {
                return false;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return false;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return new HashMap<>();
            }
        };
    }
}
