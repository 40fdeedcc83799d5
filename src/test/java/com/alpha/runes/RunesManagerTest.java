/*
 * Drives RunesManager as a game would and checks the outcome through preferences saved via
 * PreferencesUtil, the overlay windows, toasts and started intents. Each test resets the static
 * singletons and builds a fresh Activity. The shared callback appends "success" or
 * "failed:<status>" to results, so the order and count of callbacks can be asserted. Server
 * replies arrive on other threads and post back to the main looper, which is why tests wait with
 * await.
 */
package com.alpha.runes;

import static com.alpha.runes.RunesFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alpha.runes.callback.RunesDismissCallback;
import com.alpha.runes.dialog.DialogDismissListener;
import com.alpha.runes.dialog.RunesDialog;
import com.alpha.runes.floatwindow.FloatingView;
import com.alpha.runes.floatwindow.VoucherRemoveFloatingView;
import com.alpha.runes.util.Constants;
import com.alpha.runes.util.PreferencesUtil;
import com.alpha.runes.util.ResourceUtil;
import com.alpha.runes.util.Tool;
import com.alpha.runes.view.OPManager;
import com.alpha.runes.view.RippleView;
import com.alpha.runes.view.RunesFloatBall;
import com.alpha.runes.view.RunesFloatBallManager;
import com.alpha.runes.view.RunesManager;
import com.alpha.runes.view.SpeedGuideManager;
import com.alpha.runes.enu.RunesStatusCode;
import com.valrevia.standin.RunesRoutes;
import com.valrevia.standin.StandInServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** The classic accelerator (RunesManager) as a game calls it, against the stand-in speed server (https). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RunesManagerTest {
    private Activity activity;
    /**
     * Holds callback outcomes in call order; a test clears it between init calls.
     */
    private final List<String> results = new ArrayList<>();
    private final RunesManager.InitRunesManagerCallback callback = new RunesManager.InitRunesManagerCallback() {
        @Override
        public void onSuccess() {
            results.add("success");
        }

        @Override
        public void onFailed(RunesStatusCode status) {
            results.add("failed:" + status);
        }
    };

    /**
     * The server is started once for all tests in this class.
     */
    @BeforeClass
    public static void server() {
        StandInServer.start();
    }

    @Before
    public void setUp() throws Exception {
        // reset runs before the Activity is built, so no manager still holds views or state from
        // an earlier test.
        reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * appKey and channelCode together form the key "game-7:ch-7" under which RunesRoutes.TOKENS
     * records the issued token. speedConfig is added only when non-null.
     */
    private static HashMap<String, String> map(String speedConfig) {
        HashMap<String, String> map = new HashMap<>();
        map.put("appKey", "game-7");
        map.put("channelCode", "ch-7");
        if (speedConfig != null) map.put("speedConfig", speedConfig);
        return map;
    }

    @Test
    public void initWithTokenWithoutTokenAndBadConfig() {
        // no token anywhere: the server's config is fetched, opened and kept
        RunesManager.getInstance().init(map(null), activity, callback);
        // The token is saved after the server reply, so waiting on it means the init round trip
        // has finished.
        await(() -> !PreferencesUtil.getString(activity, "alpha_runes_token", "").isEmpty());
        assertEquals(List.of("success"), results);
        // The saved token must equal the one the server recorded for this appKey and channel.
        String token = RunesRoutes.TOKENS.get("game-7:ch-7");
        assertEquals(token, PreferencesUtil.getString(activity, "alpha_runes_token", ""));
        assertTrue(PreferencesUtil.getString(activity, "alpha_aes_str", "").contains("gameLib"));
        assertTrue(PreferencesUtil.getString(activity, "alpha_icons", "").contains("icon.png"));
        assertEquals(1, RunesManager.getInstance().engineCode);

        // the saved token is used next time, and the cached config stays
        results.clear();
        // There is no await here: with a saved token, success is reported during the init call
        // itself.
        RunesManager.getInstance().init(map(null), activity, callback);
        assertEquals(List.of("success"), results);
        assertTrue(PreferencesUtil.getString(activity, "alpha_aes_str", "").contains("gameLib"));

        // a token in the speedConfig
        results.clear();
        // engineCode 4 from the speedConfig JSON replaces the 1 seen above.
        RunesManager.getInstance().init(map("{\"token\":\"dG9rZW4=\",\"engineCode\":4,\"mode\":3}"), activity, callback);
        assertEquals(List.of("success"), results);
        assertEquals(4, RunesManager.getInstance().engineCode);

        // Malformed speedConfig JSON is thrown out of init as a RuntimeException.
        assertThrows(RuntimeException.class, () -> RunesManager.getInstance().init(map("{token"), activity, callback));
    }

    @Test
    public void serverRefusalIsShownAndHidesBall() {
        HashMap<String, String> map = map(null);
        // An empty appKey makes the server refuse, and its refusal text is shown as a toast.
        map.put("appKey", "");
        RunesManager.getInstance().init(map, activity, callback);
        await(() -> "appKey 为空".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("appKey 为空", ShadowToast.getTextOfLatestToast());
        // On refusal alpha_runes_speed_show is saved as "2" and neither callback method runs.
        assertEquals("2", PreferencesUtil.getString(activity, "alpha_runes_speed_show", ""));
        assertTrue(results.isEmpty());
    }

    @Test
    public void panelSetsSpeedStartsPausesAndOpensShareLinks() {
        // The cached icon list feeds the panel's first share slot: its image is loaded from
        // iconUrl, and a click opens jumpUrl.
        PreferencesUtil.saveString(activity, "alpha_icons",
                "[{\"iconUrl\":\"" + StandInServer.BASE + "/speed/icon.png\",\"jumpUrl\":\"https://www.example.com/runes\"}]");
        RunesManager.getInstance().init(map("{\"token\":\"dG9rZW4=\",\"engineCode\":1}"), activity, callback);
        RunesManager.getInstance().showRunesDialog(activity);
        // The panel window appears asynchronously, hence the await before the first find.
        await(() -> find(activity, "alpha_btn_jia") != null);
        // Three plus clicks and one minus leave the 3 asserted below, which is the speed that
        // start then applies.
        find(activity, "alpha_btn_jia").performClick();
        find(activity, "alpha_btn_jia").performClick();
        find(activity, "alpha_btn_jian").performClick();
        find(activity, "alpha_btn_jia").performClick();
        assertEquals("3", ((TextView) find(activity, "alpha_num_text")).getText().toString());

        find(activity, "alpha_img_start_pause").performClick(); // start
        // The speed changes only after the start click is processed, so it is awaited.
        await(() -> Tool.getSpeed() == 3f);
        assertEquals(3f, Tool.getSpeed(), 0f);
        // The second click pauses, and after idle the speed is back to 1.
        find(activity, "alpha_img_start_pause").performClick(); // pause
        idle();
        assertEquals(1f, Tool.getSpeed(), 0f);

        ImageView icon = find(activity, "alpha_iv_share1");
        // The icon image is fetched from the server, so the test waits until the drawable is set.
        await(() -> icon.getDrawable() != null);
        assertNotNull(icon.getDrawable());
        find(activity, "alpha_ll_share1").performClick();
        // Robolectric records the ACTION_VIEW intent for jumpUrl instead of launching it.
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("https://www.example.com/runes", open.getDataString());

        find(activity, "alpha_linear2").performClick(); // a slot runs the chosen speed and closes the panel
        idle();
        assertEquals(3f, Tool.getSpeed(), 0f);
        // The panel window is gone, so its button can no longer be found.
        assertNull(find(activity, "alpha_btn_jia"));
    }

    @Test
    public void panelWithCallbackBeforeAnyBallAndShareLinkNoAppOpens() throws Exception {
        PreferencesUtil.saveString(activity, "alpha_icons", "[{\"iconUrl\":\"\"}]"); // no jumpUrl
        // checkActivities(true) makes startActivity throw when nothing resolves the intent, so a
        // share click that tried to open an unresolvable link would fail the test.
        shadowOf(activity.getApplication()).checkActivities(true);
        RunesManager.getInstance().init(map("{\"token\":\"dG9rZW4=\"}"), activity, callback);
        // The cast selects the RunesDismissCallback overload of showRunesDialog; the second panel
        // below uses the DialogDismissListener one.
        RunesManager.getInstance().showRunesDialog(activity, (RunesDismissCallback) () -> results.add("dismissed"));
        await(() -> find(activity, "alpha_linear1") != null);
        find(activity, "alpha_ll_share1").performClick(); // nothing opens it: no crash
        // Clicking slot one closes the panel, which runs the dismiss callback.
        find(activity, "alpha_linear1").performClick();
        idle();
        // The ball is hidden before the second panel opens.
        RunesFloatBallManager.getInstance().hideFloatBall();
        RunesManager.getInstance().showRunesDialog(activity, (DialogDismissListener) () -> results.add("listener"));
        await(() -> find(activity, "alpha_linear2") != null);
        find(activity, "alpha_linear2").performClick();
        // One success from init, then one entry per panel in the order the panels closed.
        assertEquals(List.of("success", "dismissed", "listener"), results);
        Field started = RunesFloatBall.class.getDeclaredField("started"); // a slot left the speed running
        started.setAccessible(true);
        // started is a static primitive that reset cannot null, so it is cleared here to keep
        // later tests from starting with the speed running.
        started.set(null, false);

        // A panel built directly with a null third argument; clicking its share slot must not
        // throw.
        RunesDialog dialog = new RunesDialog(activity, activity, null);
        dialog.findViewById(ResourceUtil.getId(activity, "alpha_ll_share1")).performClick();
    }

    @Test
    public void voucherFloatKeepsItsSizeInNextActivity() {
        // attach followed by add places the voucher float in this Activity's content frame.
        View ball = FloatingView.get(activity).attach(activity).add().getView();
        Activity next = Robolectric.buildActivity(Activity.class).setup().get();
        // Attaching to the second Activity moves the same view into that Activity's content frame.
        FloatingView.get(next).attach(next);
        assertEquals(next.findViewById(android.R.id.content), ball.getParent());
        // After the move the width is still WRAP_CONTENT.
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, ball.getLayoutParams().width);
        FloatingView.get(next).detach(next);
    }

    @Test
    public void introWithDontRemindThenFirstGuide() {
        // With this flag saved, init shows the intro window whose remind row and confirm button
        // are clicked below.
        PreferencesUtil.saveString(activity, "alpha_runes_speed_float_ball_show", "show");
        RunesManager.getInstance().init(map("{\"token\":\"dG9rZW4=\"}"), activity, callback);
        await(() -> find(activity, "alpha_linear_remind") != null);
        // The remind row saves alpha_runes_if_remind_long as true; the getter's default of false
        // would fail the check otherwise.
        find(activity, "alpha_linear_remind").performClick();
        assertTrue(PreferencesUtil.getBoolean(activity, "alpha_runes_if_remind_long", false));
        // Confirming opens the speed guide. Afterwards the gif view is in no window, and both
        // first-show markers are saved.
        find(activity, "alpha_sure_btn").performClick();
        await(() -> SpeedGuideManager.getInstance().isShowing());
        assertTrue(SpeedGuideManager.getInstance().isShowing());
        assertNull(find(activity, "alpha_gif_img"));
        assertEquals("1", PreferencesUtil.getString(activity, "SpeedGuidisFirstShow", ""));
        assertTrue(PreferencesUtil.getBoolean(activity, "alpha_runes_is_first_join", false));
    }

    @Test
    public void opManagerHooksH5AndRippleDrawsRings() throws Exception {
        WebView webView = new WebView(activity);
        activity.setContentView(webView);
        // After init and idle, the WebView's client is a MyH5WebviewClient and isDebug has been
        // saved as false. The getter default of true makes the check fail if nothing was saved.
        OPManager.getInstance().init(activity);
        idle();
        assertFalse(PreferencesUtil.getBoolean(activity, "isDebug", true));
        assertTrue(shadowOf(webView).getWebViewClient().getClass().getName().contains("MyH5WebviewClient"));

        // startAnim on the voucher remove float makes its ripple view visible.
        VoucherRemoveFloatingView.get(activity).attach(activity).add().startAnim();
        RippleView ripple = activity.findViewById(ResourceUtil.getId(activity, "nut_rippleview"));
        assertEquals(View.VISIBLE, ripple.getVisibility());
        // Measuring and laying out at 200x200 gives draw a real size to work with.
        ripple.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        ripple.layout(0, 0, 200, 200);
        Canvas canvas = new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888));
        // Thirty draws advance the animation until mCircles tracks at least two rings.
        for (int i = 0; i < 30; i++) ripple.draw(canvas);
        Field circles = RippleView.class.getDeclaredField("mCircles");
        circles.setAccessible(true);
        assertTrue(((List<?>) circles.get(ripple)).size() >= 2);
        Field paint = RippleView.class.getDeclaredField("mPaint");
        paint.setAccessible(true);
        // The paint's low 24 bits must equal Constants.theme read as hex; the mask drops the alpha
        // byte, e.g. 0x80ff6600 & 0xffffff is 0xff6600.
        assertEquals(Integer.parseInt(Constants.theme, 16), ((android.graphics.Paint) paint.get(ripple)).getColor() & 0xffffff);
    }
}
