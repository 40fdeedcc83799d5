/*
 * Tests the face-auth flow that TempActivty (from = slider_face_auth) or the login window hosts: a
 * channel is picked, a WebView loads the channel's face page, the page text or a redirect starts
 * the result check, and a result fragment is shown. startScan and startScanPage capture the
 * WebView and the URL it loaded. pageLoads plays the page load and hands back its text, and
 * pageText(url) is called on that same URL to carry out the channel-side scan. Fragments are read
 * and swapped through QGFragmentManager.
 */
package com.valrevia.payauth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.valrevia.NutManager;
import com.valrevia.R;
import com.valrevia.activity.LoginActivity;
import com.valrevia.constant.Constant;
import com.valrevia.activity.TempActivty;
import com.valrevia.fragment.auth.AuthFailedFragment;
import com.valrevia.fragment.auth.AuthSuccessFragment;
import com.valrevia.fragment.auth.DeviceChangedFragment;
import com.valrevia.fragment.auth.FaceRecognitionFragment;
import com.valrevia.fragment.auth.ScanFaceWebFragment;
import com.valrevia.manager.QGFragmentManager;
import com.valrevia.utils.QGSdkUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;

/** Face auth: channel choice, the channel's face page, the result check and the result screens. */
@RunWith(RobolectricTestRunner.class)
public class FaceAuthTest extends PayAuthTestBase {
    /**
     * The activity that hosts the face-auth fragments. It is usually a TempActivty, and the login
     * window in the last test.
     */
    private android.app.Activity host;
    private WebView web;
    private String url;

    /** The face-auth entry (TempActivty from = slider_face_auth), as the pay reward opens it. */
    void openFaceAuth() {
        host = Robolectric.buildActivity(TempActivty.class,
                new Intent(game, TempActivty.class).putExtra("from", "slider_face_auth")).setup().get();
        // The remaining-count label is filled only after the count has loaded, so waiting for the
        // "次" unit means the screen is ready.
        waitFor(() -> text(host, R.id.nut_face_remain_count).contains("次"));
    }

    void startScan() {
        click(host, R.id.nut_face_start);
        // Pressing start opens the scan page as a fragment. The WebView and its loaded URL exist
        // only once that fragment is current and the looper has run.
        waitFor(() -> QGFragmentManager.getInstance(host).getCurrent() instanceof ScanFaceWebFragment);
        shadowOf(Looper.getMainLooper()).idle();
        web = host.findViewById(R.id.nut_scan_face_webview);
        url = shadowOf(web).getLastLoadedUrl();
    }

    /** The page loads in the WebView and its text is read (document.body.innerText). */
    void pageLoads() throws Exception {
        // onPageStarted is called by hand because Robolectric's WebView loads nothing. Idling
        // afterwards lets the fragment issue its JavaScript evaluation.
        shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
        shadowOf(Looper.getMainLooper()).idle();
        // evaluateJavascript hands back a JSON-encoded value, so the page text is passed as a
        // quoted JSON string, as a real WebView would return it.
        shadowOf(web).getLastEvaluatedJavascriptCallback().onReceiveValue(JSONObject.quote(pageText(url)));
    }

    @Test
    public void channelChoiceUsesTheRemainingCountAndPicksTheUrl() {
        login(25, 0, 1);
        openFaceAuth();
        assertEquals("今日剩余认证次数：5 次", text(host, R.id.nut_face_remain_count));
        click(host, R.id.nut_face_alipay_channel);
        startScan();
        assertTrue(url, url.contains("channel=alipay") && url.contains("redirectUrl=valrevia"));
        String today = new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date());
        // The attempt count is kept per uid and per day under this key, so the test builds the key
        // from today's date in yyyyMMdd form.
        assertEquals("1", QGSdkUtils.getString(host, "nut_scan_face_count_" + bind.uid + "_" + today));
    }

    @Test
    public void passedScanIsCheckedAndShowsTheSuccessPanel() throws Exception {
        login(25, 0, 1);
        user().setIsScanFace(1);
        openFaceAuth();
        startScan();
        pageLoads();
        waitFor(() -> shown(host, R.id.nut_scan_face_web_success_enter));
        // A passed check clears the user's isScanFace flag: it goes from 1 to 0.
        assertEquals(0, user().getIsScanFace());
    }

    @Test
    public void failedScanShowsTheFailedPanelWithAttemptsLeft() throws Exception {
        login(25, 0, 1);
        account.checkRealName = 1;
        openFaceAuth();
        startScan();
        pageLoads();
        waitFor(() -> shown(host, R.id.nut_scan_face_web_failed_times_count));
        // Five attempts were left when the screen opened and one scan has been used, so 4 remain.
        assertEquals("4 次", text(host, R.id.nut_scan_face_web_failed_times_count));
        assertTrue(shown(host, R.id.nut_scan_face_web_retry));
    }

    @Test
    public void successTextIsNotTakenWhenTheCheckSaysFailed() throws Exception {
        login(25, 0, 1);
        account.checkRealName = 1;
        user().setIsScanFace(1);
        openFaceAuth();
        startScan();
        pageText(url); // the channel's scan, which fails
        shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
        shadowOf(Looper.getMainLooper()).idle();
        // The page claims success, but the result check fails for this account, so the failed
        // panel shows and isScanFace stays 1.
        shadowOf(web).getLastEvaluatedJavascriptCallback().onReceiveValue(JSONObject.quote("实名认证成功\n认证流程已结束"));
        waitFor(() -> shown(host, R.id.nut_scan_face_web_failed_times_count));
        assertEquals(1, user().getIsScanFace());
    }

    @Test
    public void withoutAUserTheFaceAuthAsksToLogInAgain() {
        Robolectric.buildActivity(TempActivty.class,
                new Intent(game, TempActivty.class).putExtra("from", "slider_face_auth")).setup();
        // With no user stored the screen only shows this toast; there is no login, so nothing else
        // is awaited.
        assertEquals("用户信息异常，请重新登录", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void resultCheckPollsUntilTheScanIsDone() throws Exception {
        login(25, 0, 1);
        openFaceAuth();
        startScan();
        // the face page sends the player back to the redirectUrl before the scan is finished
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, Uri.parse(url).getQueryParameter("redirectUrl"));
        waitFor(() -> text(host, R.id.nut_check_query_count).equals("第 1 次查询中"));
        settle();
        assertTrue(shown(host, R.id.nut_check_content));
        // The scan is completed only now, so a later poll finds it done. Moving the clock three
        // seconds lets that poll run.
        pageText(url);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        waitFor(() -> shown(host, R.id.nut_check_success_content));
        // No channel was clicked in this test, so the default channel's name shows on the success
        // screen.
        assertEquals("微信人脸识别", text(host, R.id.nut_check_success_channel));
    }

    @Test
    public void resultScreensLeadOn() {
        login(25, 0, 1);
        openFaceAuth();
        // The failed fragment is installed directly so its buttons can be tested. Its label shows
        // 3 for these arguments.
        QGFragmentManager.getInstance(host).replaceCurrent(AuthFailedFragment.newInstance(2, 3));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("3 次", text(host, R.id.nut_auth_failed_times_count));
        // Changing channel from the failed screen opens the scan page at once for the other
        // channel, so startScanPage is used without another start click.
        click(host, R.id.nut_auth_failed_change_channel);
        startScanPage();
        assertTrue(url, url.contains("channel=alipay"));

        QGFragmentManager.getInstance(host).replaceCurrent(new DeviceChangedFragment());
        shadowOf(Looper.getMainLooper()).idle();
        click(host, R.id.nut_device_changed_verify);
        // The device-changed screen's verify button leads back to the channel-choice fragment.
        assertTrue(QGFragmentManager.getInstance(host).getCurrent() instanceof FaceRecognitionFragment);

        QGFragmentManager.getInstance(host).replaceCurrent(AuthSuccessFragment.newInstance(1));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("支付宝人脸识别", text(host, R.id.nut_auth_success_channel));
        click(host, R.id.nut_auth_success_enter);
        // Entering from the success screen ends the host activity.
        assertTrue(host.isFinishing());
    }

    @Test
    public void faceCheckInTheLoginWindowEndsInTheLogin() throws Exception {
        LoginActivity login = enterLogin(25, 1, 2);
        waitFor(() -> login.findViewById(R.id.nut_realname_submit) != null);
        // The real-name form comes first in this login. The face check then runs inside the login
        // window itself, so host is pointed at it.
        RealNameAuthTest.submit(login, "吴九", idNumber("20000701"));
        host = login;
        waitFor(() -> text(host, R.id.nut_face_remain_count).contains("次"));
        startScan();
        pageLoads();
        waitFor(() -> shown(host, R.id.nut_scan_face_web_success_enter));
        click(host, R.id.nut_scan_face_web_success_enter);
        // an account marked for auto login plays at once, else the account chooser follows
        waitFor(() -> Constant.logined || login.findViewById(R.id.qg_switch_account_list) != null);
        // Either outcome is accepted; only when the chooser appears does the test pick its first
        // account.
        if (!Constant.logined) {
            ((LinearLayout) login.findViewById(R.id.qg_switch_account_list)).getChildAt(0).performClick();
        }
        waitFor(() -> bind.uid.equals(NutManager.getUID()) && Constant.logined);
    }

    /**
     * Same as the end of startScan without pressing start, for screens whose own button already
     * opened the scan page.
     */
    private void startScanPage() {
        waitFor(() -> QGFragmentManager.getInstance(host).getCurrent() instanceof ScanFaceWebFragment);
        shadowOf(Looper.getMainLooper()).idle();
        web = host.findViewById(R.id.nut_scan_face_webview);
        url = shadowOf(web).getLastLoadedUrl();
    }
}
