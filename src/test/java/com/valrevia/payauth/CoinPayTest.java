/*
 * Tests SDK-coin payment from the cashier: choosing pay type "173" opens a TempActivty coin screen
 * whose password field submits on its own, with no button press. The helpers open that screen, set
 * a pay password through the forget-password fragment, and type into the field. The tests then
 * check the order stored in PayRoutes, the dialogs and the results recorded by the base class.
 */
package com.valrevia.payauth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.valrevia.R;
import com.valrevia.activity.TempActivty;
import com.valrevia.fragment.pay.QGSetPayPasswordFragmentV3;
import com.valrevia.manager.NutPayManager;
import com.valrevia.manager.QGFragmentManager;
import com.valrevia.standin.PayRoutes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Paying with SDK coins: the cashier's coin type opens the 6-digit pay-password screen. */
@RunWith(RobolectricTestRunner.class)
public class CoinPayTest extends PayAuthTestBase {
    private TempActivty coin;

    void openCoinScreen() {
        openCashier("6.00");
        choose("173");
        // The coin screen is the next activity the cashier started, and the helpers below act on
        // it.
        coin = next(cashier.get(), TempActivty.class);
    }

    /** Forget password on the coin screen: the pay password is set, back to the coin screen. */
    void setPayPassword(String password) {
        click(coin, R.id.qg_sdkcoins_forgetPassword);
        // Forget password swaps the current fragment for the set-pay-password fragment inside the
        // same coin activity.
        assertTrue(QGFragmentManager.getInstance(coin).getCurrent() instanceof QGSetPayPasswordFragmentV3);
        ((EditText) coin.findViewById(R.id.qg_set_pay_password)).setText(password);
        ((EditText) coin.findViewById(R.id.qg_set_pay_password_again)).setText(password);
        click(coin, R.id.qg_set_pay_password_submit);
        // The fragment's input disappearing from the activity shows it has closed and the coin
        // screen is back.
        waitFor(() -> coin.findViewById(R.id.qg_set_pay_password) == null);
    }

    /**
     * Only setText is called: the test relies on the field acting on the text change itself,
     * sending the payment once the full password is typed.
     */
    void typePassword(String password) {
        ((EditText) coin.findViewById(R.id.qg_sdkcoins_edit)).setText(password);
    }

    @Test
    public void coinOrderCarriesOrderAndRoleAndUnpaidFails() {
        openCoinScreen();
        assertTrue(text(coin, R.id.qg_sdkcoins_amount).contains("6.00"));
        setPayPassword("135790");
        typePassword("135790");
        // order and query take their time on a device: the screen waits for them
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        waitFor(() -> !results.isEmpty());
        assertFalse(coin.isFinishing());
        // The order is looked up by the id NutPayManager kept. Its fields must carry the cashier's
        // pay type, the amount and the role and server of the logged-in player.
        PayRoutes.Order order = PayRoutes.order(NutPayManager.getInstance().orderId);
        assertEquals("173", order.payType);
        assertEquals("6.00", order.amount.toPlainString());
        assertEquals("60钻石", order.subject);
        assertEquals("剑客", order.roleName);
        assertEquals("七区", order.serverName);
        assertEquals("failed:支付未完成", results.get(0));
    }

    @Test
    public void shortPasswordIsNotSentAndWrongOneShowsItsDialog() {
        openCoinScreen();
        setPayPassword("135790");
        Dialog before = ShadowDialog.getLatestDialog();
        // Five digits are one short of the six the screen takes, so no request goes out and the
        // latest dialog stays the same object.
        typePassword("13579");
        settle();
        assertEquals(before, ShadowDialog.getLatestDialog());
        typePassword("111111");
        waitFor(() -> ShadowDialog.getLatestDialog() != before);
        Dialog wrong = ShadowDialog.getLatestDialog();
        assertEquals("支付密码错误，请重新输入", ((TextView) wrong.findViewById(R.id.qg_sdk_pay_erro_message)).getText().toString());
        assertTrue(results.isEmpty());
    }

    @Test
    public void antiAddictionRefusalShowsTheLimitDialog() {
        openCoinScreen();
        // checkRealName is set after the coin screen has opened, so the refusal comes from the
        // check made when paying.
        account.checkRealName = 1;
        typePassword("246802");
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.qg_alert_message) != null);
        Dialog limit = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) limit.findViewById(R.id.qg_alert_message)).getText().toString().startsWith("根据相关规定未实名账号不能使用支付服务"));
        limit.findViewById(R.id.qg_alert_left).performClick();
        waitFor(() -> !results.isEmpty());
        assertEquals(-2, shadowOf(coin).getResultCode());
        assertTrue(coin.isFinishing());
        assertEquals("failed:防沉迷支付管控", results.get(0));
        // No order exists for the kept id, so the refusal happened before any order reached
        // PayRoutes.
        assertNull(PayRoutes.order(NutPayManager.getInstance().orderId));
    }
}
