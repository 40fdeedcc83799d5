/*
 * Tests the screens QGManager opens for a logged-in player: the user center slider, the bind
 * screen, a plain web page and the entries in the user center page. Robolectric records started
 * intents rather than launching them, so each test builds the target activity from the recorded
 * intent and checks the URL its WebView last loaded through the WebView's shadow. fetch() reads
 * that page over HTTP, both to check its content and to pull out the entry calls its buttons make
 * to the NutUserCenter bridge. Screens opened for a result use request code 10001.
 */
package com.valrevia.floatview;

import static com.valrevia.floatview.FloatFixture.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.valrevia.NutManager;
import com.valrevia.QGManager;
import com.valrevia.activity.GameSliderBarActivityV2;
import com.valrevia.activity.QGWebActivity;
import com.valrevia.activity.TempActivty;
import com.valrevia.manager.SliderBarV2Manager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Jobs 2 and 5: the user center, the bind screen and the web page, from QGManager's calls. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {

    /**
     * Reads the whole response body as UTF-8; try-with-resources closes the stream, and any IO
     * error fails the test.
     */
    private static String fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static String loadedUrl(WebView webView) {
        // Null when the WebView never loaded a URL.
        return shadowOf(webView).getLastLoadedUrl();
    }

    @Test
    public void showUserCenterSlidesInThePageAndCloseUserCenterClosesIt() throws Exception {
        Activity game = FloatFixture.loggedIn();
        QGManager.showUserCenter(game);
        ShadowActivity shadow = shadowOf(game);
        Intent started = shadow.getNextStartedActivity();
        assertEquals(GameSliderBarActivityV2.class.getName(), started.getComponent().getClassName());
        // The slide-in animation is checked through the enter transition recorded when the
        // activity was started.
        assertEquals(game.getResources().getIdentifier("slide_bar_in_bottom", "anim", game.getPackageName()),
                shadow.getPendingTransitionEnterAnimationResourceId());

        ActivityController<GameSliderBarActivityV2> center = Robolectric.buildActivity(GameSliderBarActivityV2.class, started).setup();
        // The page's WebView is taken as the first child of the frame_slider container.
        FrameLayout frame = (FrameLayout) find(center.get().getWindow().getDecorView(), "frame_slider");
        String url = loadedUrl((WebView) frame.getChildAt(0));
        // The URL is used as the failure message, so a mismatch shows what was loaded.
        assertTrue(url, url.contains("/v1/h5/userCenter?uid=" + NutManager.getUID()));
        // Fetching the loaded URL from the server confirms that the page itself carries the
        // player's UID, not only the query.
        assertTrue(fetch(url).contains(NutManager.getUID()));
        // GameSliderBarActivityV2 keeps the created instance in a static, which closeUserCenter
        // then finishes.
        assertEquals(center.get(), GameSliderBarActivityV2.getActivity());

        QGManager.closeUserCenter(game);
        assertTrue(center.get().isFinishing());
    }

    @Test
    public void showBindOpensTheBindScreenForAResult() throws Exception {
        Activity game = FloatFixture.loggedIn();
        QGManager.showBind(game);
        ShadowActivity.IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
        // The bind screen is started for a result, with the same request code the user center
        // entries use.
        assertEquals(10001, started.requestCode);
        assertEquals(TempActivty.class.getName(), started.intent.getComponent().getClassName());
        TempActivty bind = Robolectric.buildActivity(TempActivty.class, started.intent).setup().get();
        assertTrue(!bind.isFinishing());
        // The WebView sits somewhere in the decor view tree, so it is found by a depth-first
        // search.
        WebView page = findWebView(bind.getWindow().getDecorView());
        assertTrue(loadedUrl(page).contains("action=bindPhone"));
    }

    @Test
    public void launchWebViewOpensTheUrl() throws Exception {
        Activity game = FloatFixture.loggedIn();
        String url = "http://127.0.0.1:18731/v1/h5/userCenter?uid=" + NutManager.getUID();
        QGManager.launchWebView(game, url);
        Intent started = shadowOf(game).getNextStartedActivity();
        QGWebActivity web = Robolectric.buildActivity(QGWebActivity.class, started).setup().get();
        assertEquals(url, loadedUrl(findWebView(web.getWindow().getDecorView())));
    }

    @Test
    public void pageEntriesOpenTheScreensAndADoneScreenReloadsThePage() throws Exception {
        Activity game = FloatFixture.loggedIn();
        QGManager.showUserCenter(game);
        GameSliderBarActivityV2 center = Robolectric.buildActivity(GameSliderBarActivityV2.class, shadowOf(game).getNextStartedActivity()).setup().get();
        WebView page = (WebView) ((FrameLayout) find(center.getWindow().getDecorView(), "frame_slider")).getChildAt(0);
        // The bridge object the page calls is taken from the WebView's registered JavaScript
        // interfaces by the name the page uses.
        SliderBarV2Manager.UserCenterBridge bridge = (SliderBarV2Manager.UserCenterBridge) shadowOf(page).getJavascriptInterface("NutUserCenter");
        // each entry's button, as the page calls the bridge
        java.util.regex.Matcher entry = java.util.regex.Pattern.compile("NutUserCenter\\.open\\('(.*?)'\\)").matcher(fetch(loadedUrl(page)));
        java.util.Map<String, Intent> opened = new java.util.LinkedHashMap<>();
        while (entry.find()) {
            // Arguments in the HTML escape double quotes as &quot;, so they are turned back before
            // being passed the way the page's script would pass them.
            bridge.open(entry.group(1).replace("&quot;", "\""));
            shadowOf(android.os.Looper.getMainLooper()).idle();
            // Each entry starts one screen for a result from the user center, not from the game.
            ShadowActivity.IntentForResult started = shadowOf(center).getNextStartedActivityForResult();
            assertEquals(10001, started.requestCode);
            // A LinkedHashMap keeps the page's order, keyed by the intent's "from" extra, so the
            // assertion below checks both which entries exist and their order.
            opened.put(started.intent.getStringExtra("from"), started.intent);
        }
        assertEquals("[slider_modify_password, slider_cert, slider_bind, slider_limit]", opened.keySet().toString());
        // The limit screen shows a dialog rather than a page; this player is taken to have already
        // passed real-name checks.
        Robolectric.buildActivity(TempActivty.class, opened.get("slider_limit")).setup();
        android.app.Dialog limit = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertEquals("您已完成实名认证，游戏时间不受限制", ((android.widget.TextView) limit.findViewById(com.valrevia.R.id.qg_alert_message)).getText().toString());

        TempActivty cert = Robolectric.buildActivity(TempActivty.class, opened.get("slider_cert")).setup().get();
        ((android.widget.EditText) cert.findViewById(com.valrevia.R.id.nut_realname_name_input)).setText("张三");
        ((android.widget.EditText) cert.findViewById(com.valrevia.R.id.nut_realname_id_input)).setText("11010519491231002X");
        cert.findViewById(com.valrevia.R.id.nut_realname_submit).performClick();
        // Submitting is asynchronous; the screen finishes when the server accepts the details.
        FloatFixture.await(cert::isFinishing);
        // Hands the cert screen's result back to the user center as Android would, and that result
        // triggers exactly one page reload.
        shadowOf(center).receiveResult(opened.get("slider_cert"), shadowOf(cert).getResultCode(), null);
        assertEquals(1, shadowOf(page).getReloadInvocations());

        bridge.speedUp();
        // speedUp adds a separate window, found by a view inside it rather than by the window's
        // type.
        FloatFixture.await(() -> FloatFixture.windows(game).stream().anyMatch(w -> find(w, "alpha_quick_set_rv") != null));
    }

    /**
     * Depth-first in child order; returns the first WebView found, or null if the tree has none.
     */
    private static WebView findWebView(android.view.View v) {
        if (v instanceof WebView) {
            return (WebView) v;
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                WebView w = findWebView(g.getChildAt(i));
                if (w != null) {
                    return w;
                }
            }
        }
        return null;
    }
}
