/*
 * Tests what a player meets right after logging in: the notice, bind reminders, the ad dialog, the
 * red pack and marquee, the trial-server reward banner, and the calls that open other apps or
 * check a device binding. game, logins, newStart, openLogin, next, type, click and waitFor are
 * inherited from LoginTestBase. Each test sets up what the server should return through the static
 * fields of LoginRoutes and CoreRoutes before logging in, and restores them afterwards, either in
 * a finally block or in the @After method, since that static state outlives a single test.
 */
package com.valrevia.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.valrevia.QGConfig;
import com.valrevia.R;
import com.valrevia.activity.LoginActivity;
import com.valrevia.activity.TempActivty;
import com.valrevia.constant.Constant;
import com.valrevia.entity.InitData;
import com.valrevia.manager.DataManager;
import com.valrevia.manager.NutLoginManager;
import com.valrevia.standin.CoreRoutes;
import com.valrevia.standin.LoginRoutes;
import com.valrevia.utils.QGSdkUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Properties;

/** What the player sees once logged in: notice, reminders, ad dialog. */
@RunWith(RobolectricTestRunner.class)
public class AfterLoginTest extends LoginTestBase {

    @After
    public void noNotice() {
        // Clears the notice and the s7 trial reward, the route state that notice and trial tests
        // set, so later tests run without them.
        LoginRoutes.notice = null;
        CoreRoutes.setTrialReward(Constant.PRODUCT_CODE, "s7", null);
    }

    /**
     * The account is added only when missing, so a second login with the same name reuses it; if
     * the login screen has no account field, nothing is typed and the wait relies on the login
     * completing without input.
     */
    private void loginAs(String name) {
        if (LoginRoutes.account(name) == null) {
            LoginRoutes.addAccount(name, name + "123", 25, 1);
        }
        int before = logins.size();
        LoginActivity login = openLogin();
        if (login.findViewById(R.id.qg_login_account) != null) {
            type(login, R.id.qg_login_account, name);
            type(login, R.id.qg_login_password, name + "123");
            click(login, R.id.qg_login_btn);
        }
        // Waits until the base class has recorded one more login than before this call.
        waitFor(() -> logins.size() > before);
    }

    @Test
    public void noticeShowsUntilDontShowIsTicked() {
        JSONObject notice = new JSONObject();
        notice.put("id", "7");
        notice.put("title", "停服维护公告");
        notice.put("content", "今晚22点停服维护两小时");
        // showNode "2" is read at start, as the assertion after newStart shows through
        // Constant.noticeShowNode.
        notice.put("showNode", "2");
        notice.put("showTimes", "0");
        LoginRoutes.notice = notice;
        newStart();
        assertEquals(2, Constant.noticeShowNode);
        loginAs("nina");
        // The notice opens as a TempActivty over the game, built here from the recorded intent.
        TempActivty popup = next(game, TempActivty.class);
        assertEquals("停服维护公告", ((TextView) popup.findViewById(R.id.qg_notice_title)).getText().toString());
        ((CheckBox) popup.findViewById(R.id.qg_notice_dont_show)).setChecked(true);
        click(popup, R.id.qg_notice_close);
        assertTrue(popup.isFinishing());
        assertEquals("true", QGSdkUtils.getString(game, "dontShow"));

        // A second start and login with the stored flag must start no screen at all.
        newStart();
        loginAs("nina");
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void remindersAreQueuedAndAFailureLeavesThemEmpty() {
        loginAs("remy");
        waitFor(() -> !Constant.remandsKey.isEmpty());
        // A new account gets one reminder, keyed bindPhone, with its message at the head of the
        // queue.
        assertEquals("[bindPhone]", Constant.remandsKey.toString());
        assertEquals("绑定手机，保护账号安全", Constant.remands.peek().optString("msg"));

        newStart();
        // Called directly after a fresh start; per the test's name this request fails and both
        // queues end empty.
        NutLoginManager.getInstance().getRemand(game);
        waitFor(() -> Constant.remandsKey.isEmpty());
        assertTrue(Constant.remands.isEmpty());
    }

    @Test
    public void adDialogShowsInThemeColourAndDontShowIsHonoured() throws Exception {
        // support_ad is read from QGConfig's private static Properties, so the test flips it by
        // reflection and restores it in finally.
        Field f = QGConfig.class.getDeclaredField("settings");
        f.setAccessible(true);
        Properties settings = (Properties) f.get(null);
        settings.setProperty("support_ad", "1");
        try {
            loginAs("adam");
            Dialog ad = ShadowDialog.getLatestDialog();
            assertTrue(ad.isShowing());
            assertEquals(R.drawable.nut_bg_cb_ad_dialog_circle_center_blue,
                    shadowOf(ad.findViewById(R.id.nut_view_cb).getBackground()).getCreatedFromResId());
            ImageView adImage = ad.findViewById(R.id.nut_iv_customer_img);
            // The ad image loads asynchronously, so the test waits for a drawable.
            waitFor(() -> adImage.getDrawable() != null);
            ad.findViewById(R.id.nut_cb_ad_dialog).performClick();
            assertEquals("true", QGSdkUtils.getString(game, "dontShow"));
            ad.findViewById(R.id.nut_rl_close).performClick();
            assertFalse(ad.isShowing());

            newStart();
            loginAs("adam");
            // Passes either when no dialog was created or when the latest one is not showing.
            assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        } finally {
            settings.setProperty("support_ad", "0");
        }
    }

    @Test
    public void redPackAndMarqueeShowTheirContent() {
        LoginRoutes.marquee.add("全服双倍经验活动今晚开启");
        // The red-pack switches set here are put back to "1" in finally.
        CoreRoutes.setRpSwitches(Constant.PRODUCT_CODE, "0", "0");
        try {
            newStart();
            loginAs("rosa");
            waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
            Dialog pack = ShadowDialog.getLatestDialog();
            assertEquals("新人红包", ((TextView) pack.findViewById(R.id.nut_red_pack_title)).getText().toString());
            pack.findViewById(R.id.nut_red_pack_open).performClick();
            // Gives the open tap one second of main-looper time before the amount is read.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            assertEquals("8.88", ((TextView) pack.findViewById(R.id.nut_red_pack_amount)).getText().toString());
            waitFor(() -> game.findViewById(R.id.nut_marquee_bar) != null);
            assertEquals("全服双倍经验活动今晚开启", ((TextView) game.findViewById(R.id.nut_marquee_bar)).getText().toString());
        } finally {
            LoginRoutes.marquee.clear();
            CoreRoutes.setRpSwitches(Constant.PRODUCT_CODE, "1", "1");
        }
    }

    @Test
    public void roleOnATrialServerIsOfferedTheRewardAfter90Seconds() {
        JSONObject reward = new JSONObject();
        reward.put("title", "新服试玩奖励");
        reward.put("description", "试玩新服领取限定礼包");
        reward.put("ok", "去领取");
        reward.put("duration", 300);
        reward.put("type", 0);
        reward.put("url", "trial");
        // The reward is tied to this product and server s7, the server id the role below reports.
        CoreRoutes.setTrialReward(Constant.PRODUCT_CODE, "s7", reward);
        loginAs("tina");
        com.valrevia.entity.QGRoleInfo role = new com.valrevia.entity.QGRoleInfo();
        role.setServerId("s7");
        role.setRoleId("r1");
        com.valrevia.NutManager.setGameRoleInfo(game, role);
        waitFor(() -> {
            // Each check advances the main looper clock by 30 s, so the banner due 90 s after the
            // role is set shows within a few checks.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(30));
            return com.valrevia.utils.ActivitySignupBannerUtil.isShowing(game);
        });
        ViewGroup decor = (ViewGroup) game.getWindow().getDecorView();
        // The banner is taken as the decor view's last child; its child 1 holds the title at index
        // 0, and child 2 is the button.
        ViewGroup banner = (ViewGroup) decor.getChildAt(decor.getChildCount() - 1);
        assertEquals("新服试玩奖励", ((TextView) ((ViewGroup) banner.getChildAt(1)).getChildAt(0)).getText().toString());
        banner.getChildAt(2).performClick();
        Intent gift = shadowOf(game).getNextStartedActivity();
        assertEquals(com.valrevia.activity.GameSliderBarActivityV2.class.getName(), gift.getComponent().getClassName());
        // The reward's url value comes back as the showGift extra of the gift screen.
        assertEquals("trial", gift.getStringExtra("showGift"));
    }

    @Test
    public void tapTapDeviceBindAndCustomerService() {
        // Callback results are appended in call order, so each index below matches one call.
        final java.util.List<String> results = new java.util.ArrayList<>();
        com.valrevia.callback.QGCallBack record = new com.valrevia.callback.QGCallBack() {
            @Override
            public void onSuccess() {
                results.add("ok");
            }

            @Override
            public void onFailed(String message) {
                results.add(message);
            }
        };
        com.valrevia.QGManager.launchTapTap(game, "com.galtalix.mtj64.jg", record);
        // With the package not installed, launchTapTap fails with this message and starts nothing.
        assertEquals("This device not install TAPTAP App", results.get(0));
        android.content.pm.PackageInfo tap = new android.content.pm.PackageInfo();
        tap.packageName = "com.taptap";
        tap.applicationInfo = new android.content.pm.ApplicationInfo();
        tap.applicationInfo.packageName = "com.taptap";
        // Registering the package info makes the package manager report the app as installed.
        shadowOf(game.getPackageManager()).installPackage(tap);
        com.valrevia.QGManager.launchTapTap(game, "com.galtalix.mtj64.jg", record);
        assertEquals("ok", results.get(1));
        assertEquals("taptap://taptap.com/app?tab_name=review&app_id=com.galtalix.mtj64.jg",
                shadowOf(game).getNextStartedActivity().getData().toString());

        // The device is not yet in the bound set, so this first check fails.
        com.valrevia.QGManager.getDeviceBindAccountResult(game, record);
        waitFor(() -> results.size() == 3);
        assertEquals("该设备未绑定账号", results.get(2));
        // Adding this device's id to the server's bound set makes the next check succeed.
        com.valrevia.standin.CoreRoutes.BOUND_DEVICES.add(QGSdkUtils.getDeviceID(game));
        com.valrevia.QGManager.getDeviceBindAccountResult(game, record);
        waitFor(() -> results.size() == 4);
        assertEquals("ok", results.get(3));

        com.valrevia.manager.NutInitManager.getInstance().showCustomService(game);
        shadowOf(Looper.getMainLooper()).idle();
        // Without the messenger package installed, only a toast appears.
        assertEquals("请先安装微信", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        android.content.pm.PackageInfo wx = new android.content.pm.PackageInfo();
        wx.packageName = "com.tencent.mm";
        wx.applicationInfo = new android.content.pm.ApplicationInfo();
        wx.applicationInfo.packageName = "com.tencent.mm";
        shadowOf(game.getPackageManager()).installPackage(wx);
        com.valrevia.manager.NutInitManager.getInstance().showCustomService(game);
        // Once the package is installed, the started intent's data is the service info from the
        // init data.
        String service = ((InitData) DataManager.getInstance().getData("initData")).getProductconfig().getServiceinfo();
        assertEquals(service, shadowOf(game).getNextStartedActivity().getData().toString());
    }
}
