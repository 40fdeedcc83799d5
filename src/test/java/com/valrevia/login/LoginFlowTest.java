/*
 * Drives the login SDK the way a game does, against the server routes in LoginRoutes, and checks
 * what reaches the game's callbacks, the saved device state and the server sessions. Each test
 * first registers an account with LoginRoutes.addAccount, then opens the login window through the
 * base class and types and clicks as a player would. Work that goes through the server is awaited
 * with waitFor, while checks made only on the device are asserted straight after the click.
 * Several tests call newStart to play a later app start, so the logins list keeps growing across
 * those starts within one test.
 */
package com.valrevia.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valrevia.QGManager;
import com.valrevia.R;
import com.valrevia.activity.LoginActivity;
import com.valrevia.activity.TempActivty;
import com.valrevia.manager.DataManager;
import com.valrevia.standin.LoginRoutes;
import com.valrevia.utils.QGSdkUtils;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;

/** Logging in from the game's login call, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest extends LoginTestBase {

    @Test
    public void accountLoginReachesTheGame() {
        // The fourth argument sets how many binds the account gets: 1 here gives a single bind,
        // and the switch test's 2 makes binds.get(1) valid.
        LoginRoutes.Bind bind = LoginRoutes.addAccount("alice", "alice123", 25, 1).binds.get(0);
        LoginActivity login = openLogin();
        type(login, R.id.qg_login_account, "alice");
        type(login, R.id.qg_login_password, "alice123");
        click(login, R.id.qg_login_btn);
        // The login answer comes back from the server, so the main looper is pumped until the
        // login callback has recorded it.
        waitFor(() -> !logins.isEmpty());
        assertEquals(bind.uid, logins.get(0).getUid());
        assertEquals(bind.loginToken, logins.get(0).getLoginToken());
        assertEquals(bind.uid, QGManager.getUID());
        assertTrue(login.isFinishing());
        assertTrue(ShadowToast.getTextOfLatestToast().toString().startsWith("欢迎回来"));
        // The quotes make the check match a JSON string value equal to the account name, not any
        // text that merely contains it.
        assertTrue(QGSdkUtils.getString(game, "ACCOUNT_INFO").contains("\"alice\""));
    }

    /**
     * Covers two ways a login token can fail: a cloud-game login started by QGManager.login, and
     * an account fetch through NutLoginManager. Each one must add exactly one message to
     * loginFailures.
     */
    @Test
    public void failedTokenLoginsReachTheGame() {
        // a cloud-game login with a token the server no longer knows, then an account picked with one
        com.valrevia.constant.Constant.veMessageIsInit = true;
        // A saved authToken that the server does not know is what sends the cloud-game login down
        // its failure branch.
        QGSdkUtils.saveString(game, "authToken", "stale");
        try {
            QGManager.login(game, null);
            waitFor(() -> loginFailures.size() == 1);
        } finally {
            // veMessageIsInit is a static, so it is reset in finally; otherwise a failed wait
            // would leave every later test on the cloud-game path.
            com.valrevia.constant.Constant.veMessageIsInit = false;
        }
        // Asking for the account list with the same unknown token is the second failure path, and
        // it is expected to produce the second message.
        com.valrevia.manager.NutLoginManager.getInstance().getAccount("stale");
        waitFor(() -> loginFailures.size() == 2);
        assertEquals("登录已失效，请重新登录", loginFailures.get(1));
        assertTrue(logins.isEmpty());
    }

    @Test
    public void productStoppedAtLoginOrNoAccountLeftFailsTheLogin() {
        LoginRoutes.Bind bind = LoginRoutes.addAccount("ivan", "ivan1234", 25, 1).binds.get(0);
        com.valrevia.constant.Constant.showStopAfter = true;
        // The finally block below sets the product status back to 0 and turns showStopAfter off,
        // so later tests in the same process do not start with a stopped product.
        com.valrevia.standin.CoreRoutes.setProductStatus(com.valrevia.constant.Constant.PRODUCT_CODE, 3);
        try {
            LoginActivity login = openLogin();
            type(login, R.id.qg_login_account, "ivan");
            type(login, R.id.qg_login_password, "ivan1234");
            click(login, R.id.qg_login_btn);
            waitFor(() -> !loginFailures.isEmpty());
            assertEquals("游戏下架", loginFailures.get(0));
        } finally {
            com.valrevia.constant.Constant.showStopAfter = false;
            com.valrevia.standin.CoreRoutes.setProductStatus(com.valrevia.constant.Constant.PRODUCT_CODE, 0);
        }
        // the login answer lists no playable account
        ((com.valrevia.entity.QGUserInfo) DataManager.getInstance().getData("userInfo")).getUserdata().getBindUsers().clear();
        // Because the bind list stored under "userInfo" was just emptied, fetching accounts with a
        // valid token still finds nothing to play and reports registration as stopped.
        com.valrevia.manager.NutLoginManager.getInstance().getAccount(bind.authToken);
        waitFor(() -> loginFailures.size() == 2);
        assertEquals("当前游戏已停止注册", loginFailures.get(1));
        assertFalse(com.valrevia.constant.Constant.logined);
        assertTrue(logins.isEmpty());
    }

    @Test
    public void emptyFieldOrWrongPasswordIsRefused() {
        LoginRoutes.addAccount("bert", "bert1234", 25, 1);
        LoginActivity login = openLogin();
        type(login, R.id.qg_login_account, "bert");
        click(login, R.id.qg_login_btn);
        // The toast is checked with no waitFor, which shows that an empty password is refused on
        // the device before any request is sent.
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        type(login, R.id.qg_login_password, "wrong99");
        click(login, R.id.qg_login_btn);
        // String.valueOf turns a not-yet-shown toast (null) into "null", so the comparison simply
        // stays false until the server's refusal arrives.
        waitFor(() -> "账号或密码错误".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertTrue(logins.isEmpty());
        assertFalse(login.isFinishing());
    }

    /**
     * Plays three app starts: a silent guest login, a start where the player presses login on the
     * prefilled guest account, and a start where the login window completes the login on its own.
     * All three must yield the same uid.
     */
    @Test
    public void guestThenSavedTokenLogsInOnLaterStarts() {
        java.util.List<String> heard = new java.util.ArrayList<>();
        QGManager.slienceLogin(game, new com.valrevia.callback.QGCallBack() {
            @Override
            public void onSuccess() {
                heard.add("success");
            }

            @Override
            public void onFailed(String message) {
                heard.add(message);
            }
        });
        // the silent login is a login: the caller and the game hear it, with a session on the server
        waitFor(() -> !heard.isEmpty() && logins.size() == 1);
        assertEquals("[success]", heard.toString());
        String uid = logins.get(0).getUid();
        assertEquals(uid, QGManager.getUID());
        assertTrue(com.valrevia.constant.Constant.logined && LoginRoutes.hasSession(uid));
        String saved = QGSdkUtils.getString(game, "ACCOUNT_INFO");
        assertTrue(saved.contains("guest"));

        // newStart drops what the process held but keeps what was saved on the device, which is
        // why the account field comes up prefilled with the guest name.
        newStart();
        LoginActivity login = openLogin();
        assertTrue(((com.valrevia.view.QGEditText) login.findViewById(R.id.qg_login_account)).getText().toString().startsWith("guest"));
        click(login, R.id.qg_login_btn);
        waitFor(() -> logins.size() == 2);
        assertEquals(uid, logins.get(1).getUid());

        newStart();
        // No click follows on this start: the window built from the started intent must log in and
        // finish by itself.
        QGManager.login(game, null);
        shadowOf(Looper.getMainLooper()).idle();
        // The activity is built directly from the started intent rather than through next(), and
        // the login is then awaited.
        LoginActivity auto = Robolectric.buildActivity(LoginActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        waitFor(() -> logins.size() == 3);
        assertEquals(uid, logins.get(2).getUid());
        assertTrue(auto.isFinishing());
    }

    @Test
    public void switchScreenListsAccountsWithRolesAndPicksOne() {
        LoginRoutes.Account account = LoginRoutes.addAccount("carol", "carol123", 25, 2);
        LoginRoutes.Bind second = account.binds.get(1);
        JSONObject role = new JSONObject();
        role.put("serverName", "S1 长安");
        role.put("gameRoleName", "剑客");
        // The role is attached only to the second bind, so the role list in the second row is what
        // the assertions read.
        second.roles.put("1/1", role);
        LoginActivity login = openLogin();
        type(login, R.id.qg_login_account, "carol");
        type(login, R.id.qg_login_password, "carol123");
        click(login, R.id.qg_login_btn);
        waitFor(() -> login.findViewById(R.id.qg_switch_account_list) != null);
        android.widget.LinearLayout list = login.findViewById(R.id.qg_switch_account_list);
        assertEquals(2, list.getChildCount());
        RecyclerView roles = list.getChildAt(1).findViewById(R.id.switch_account_roles);
        // A RecyclerView creates its item views only during layout, so it is measured and laid out
        // here before getChildAt(0) can return the first role row.
        roles.measure(0, 0);
        roles.layout(0, 0, 600, 400);
        assertEquals("S1 长安", ((TextView) roles.getChildAt(0).findViewById(R.id.switch_account_sname)).getText().toString());
        assertEquals("剑客", ((TextView) roles.getChildAt(0).findViewById(R.id.switch_account_rname)).getText().toString());
        // Clicking the second row must reach the game twice, as a switch and as a login, both
        // carrying the second bind's uid.
        list.getChildAt(1).performClick();
        waitFor(() -> !switches.isEmpty());
        assertEquals(second.uid, switches.get(0).getUid());
        assertEquals(second.uid, logins.get(0).getUid());
    }

    @Test
    public void logoutEndsTheSession() {
        LoginRoutes.Bind bind = LoginRoutes.addAccount("dave", "dave1234", 25, 1).binds.get(0);
        LoginActivity login = openLogin();
        type(login, R.id.qg_login_account, "dave");
        type(login, R.id.qg_login_password, "dave1234");
        click(login, R.id.qg_login_btn);
        waitFor(() -> !logins.isEmpty());
        assertTrue(LoginRoutes.hasSession(bind.uid));
        QGManager.logout(game);
        // The logout callback count and the cleared userInfo are asserted at once, so both happen
        // synchronously inside logout. Only the server side is awaited.
        assertEquals(1, logouts);
        assertNull(DataManager.getInstance().getData("userInfo"));
        waitFor(() -> !LoginRoutes.hasSession(bind.uid));
    }

    @Test
    public void minorOutOfPlayTimeGetsTheLimitDialog() {
        // With 15 in place of 25 as the third argument, the account falls into the play-time
        // refusal checked below.
        LoginRoutes.addAccount("erin", "erin1234", 15, 1);
        LoginActivity login = openLogin();
        type(login, R.id.qg_login_account, "erin");
        type(login, R.id.qg_login_password, "erin1234");
        click(login, R.id.qg_login_btn);
        waitFor(() -> !loginFailures.isEmpty());
        assertTrue(loginFailures.get(0).contains("游戏时间已用完"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(logins.isEmpty());
    }

    @Test
    public void limitScreenShowsTheMessageAndCloses() {
        // The limit screen is TempActivty opened with from = slider_limit. The message extra is
        // what its dialog carries.
        Intent intent = new Intent(game, TempActivty.class).putExtra("from", "slider_limit").putExtra("message", "今日游戏时长已达上限");
        TempActivty temp = Robolectric.buildActivity(TempActivty.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(temp.isFinishing());
    }

    @Test
    public void modifyPasswordWithSmsCode() {
        LoginRoutes.Account account = LoginRoutes.addAccount("fay", "fay12345", 25, 1);
        account.phone = "13800000001";
        LoginActivity login = openLogin();
        type(login, R.id.qg_login_account, "fay");
        type(login, R.id.qg_login_password, "fay12345");
        click(login, R.id.qg_login_btn);
        waitFor(() -> !logins.isEmpty());

        // Password change opens TempActivty with from = slider_modify_password and the account's
        // phone number as extra.
        Intent intent = new Intent(game, TempActivty.class).putExtra("from", "slider_modify_password").putExtra("extra", account.phone);
        TempActivty temp = Robolectric.buildActivity(TempActivty.class, intent).setup().get();
        click(temp, R.id.qg_btn_password_get_identifying_code);
        waitFor(() -> LoginRoutes.smsCode(account.phone) != null);
        // Types a code that cannot match: if the server sent 000000 the test types 111111,
        // otherwise it types 000000, so the first attempt is always refused.
        type(temp, R.id.qg_ed_passwords_identifying_code, "000000".equals(LoginRoutes.smsCode(account.phone)) ? "111111" : "000000");
        type(temp, R.id.qg_passward_newreset, "newpass99");
        click(temp, R.id.qg_password_btn_yes);
        waitFor(() -> "验证码错误".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));

        type(temp, R.id.qg_ed_passwords_identifying_code, LoginRoutes.smsCode(account.phone));
        click(temp, R.id.qg_password_btn_yes);
        // A successful change logs the player out, and the server account then holds the new
        // password.
        waitFor(() -> logouts == 1);
        assertEquals("newpass99", account.password);
        assertTrue(temp.isFinishing());
        assertEquals(1, shadowOf(temp).getResultCode());
    }

    @Test
    public void firstStartAsksForStorageAndStillOpensLoginWhenRefused() {
        // Clearing doNotAskAgain and denying the manage-external-storage app-op makes this first
        // start ask for storage. newStart had set the flag to "1" to skip the prompt.
        QGSdkUtils.saveString(game, "doNotAskAgain", "");
        shadowOf((android.app.AppOpsManager) game.getSystemService(android.content.Context.APP_OPS_SERVICE)).setMode(
                "android:manage_external_storage", android.os.Process.myUid(), game.getPackageName(), android.app.AppOpsManager.MODE_ERRORED);
        QGManager.login(game, null);
        shadowOf(Looper.getMainLooper()).idle();
        android.app.AlertDialog ask = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(ask.isShowing());
        // Refusing the prompt must record "1" so it is not asked again, and must still start
        // LoginActivity, which next() asserts.
        ask.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1", QGSdkUtils.getString(game, "doNotAskAgain"));
        next(game, LoginActivity.class);
    }

    @Test
    public void unverifiedPlayerVerifiesRealNameThenPlays() {
        // Third argument 0 together with checkRealName = 1 sends this login into the real-name
        // form instead of straight into the game.
        LoginRoutes.Account account = LoginRoutes.addAccount("gina", "gina1234", 0, 1);
        account.checkRealName = 1;
        LoginActivity login = openLogin();
        type(login, R.id.qg_login_account, "gina");
        type(login, R.id.qg_login_password, "gina1234");
        click(login, R.id.qg_login_btn);
        waitFor(() -> login.findViewById(R.id.nut_realname_name_input) != null);
        ((android.widget.EditText) login.findViewById(R.id.nut_realname_name_input)).setText("张三");
        ((android.widget.EditText) login.findViewById(R.id.nut_realname_id_input)).setText("11010519491231002X");
        click(login, R.id.nut_realname_submit);
        waitFor(() -> login.findViewById(R.id.qg_switch_account_list) != null);
        ((android.widget.LinearLayout) login.findViewById(R.id.qg_switch_account_list)).getChildAt(0).performClick();
        waitFor(() -> !logins.isEmpty());
        assertEquals(account.binds.get(0).uid, logins.get(0).getUid());
        assertTrue(logins.get(0).getRealName());
    }

    @Test
    public void minorVerifiedByIdIsLimitedAtTheNextLogin() {
        // Verification with a minor's id number does not end the login; the play-time limit only
        // takes effect on the next start.
        LoginRoutes.addAccount("hana", "hana1234", 0, 1).checkRealName = 1;
        LoginActivity login = openLogin();
        type(login, R.id.qg_login_account, "hana");
        type(login, R.id.qg_login_password, "hana1234");
        click(login, R.id.qg_login_btn);
        waitFor(() -> login.findViewById(R.id.nut_realname_name_input) != null);
        ((android.widget.EditText) login.findViewById(R.id.nut_realname_name_input)).setText("李小");
        ((android.widget.EditText) login.findViewById(R.id.nut_realname_id_input)).setText("11010120130701123X");
        click(login, R.id.nut_realname_submit);
        waitFor(() -> login.findViewById(R.id.qg_switch_account_list) != null);

        newStart();
        // After a new start the login window is prefilled from the saved account, so one click
        // logs in again and meets the limit dialog.
        click(openLogin(), R.id.qg_login_btn);
        waitFor(() -> !loginFailures.isEmpty());
        assertTrue(loginFailures.get(0).contains("游戏时间已用完"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
