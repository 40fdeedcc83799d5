/*
 * End-to-end tests of QGManager.pay. The base class logs a player in and builds the cashier.
 * choose() presses a pay type as the cashier page would, and PayRoutes shows the order the server
 * recorded. Pausing and resuming the cashier stands for the return from the pay app, after which
 * the result reaches callBack and so lands in results. One test switches the product status, and
 * it is reset after every test.
 */
package com.valrevia.payauth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import com.valrevia.QGManager;
import com.valrevia.R;
import com.valrevia.constant.Constant;
import com.valrevia.manager.NutPayManager;
import com.valrevia.standin.CoreRoutes;
import com.valrevia.standin.PayRoutes;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The game pays (QGManager.pay) through the cashier GamePayActivityV3 against the billing stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PayFlowTest extends PayAuthTestBase {

    /**
     * Puts the product status back to 0, the value the other tests run with, so a test that
     * stopped charging does not block pay in the tests after it.
     */
    @After
    public void running() {
        CoreRoutes.setProductStatus(Constant.PRODUCT_CODE, 0);
    }
    @Test
    public void payCreatesTheOrderAndUnpaidEndsInFailure() throws Exception {
        openCashier("6.00");
        // The page URL the cashier loaded carries the order amount as a query parameter.
        String url = shadowOf(page).getLastLoadedUrl();
        assertTrue(url, url.contains("amount=6.00"));
        assertTrue(pageText(url).contains("微信支付"));

        choose("2");
        // NutPayManager's orderId names the server's order only once the order has been created,
        // so the test waits until the server knows it.
        waitFor(() -> PayRoutes.order(NutPayManager.getInstance().orderId) != null);
        PayRoutes.Order order = PayRoutes.order(NutPayManager.getInstance().orderId);
        assertEquals("6.00", order.amount.toPlainString());
        assertEquals("60钻石", order.subject);
        assertEquals("r-42", order.roleId);
        // The cashier hands the payment off with an ACTION_VIEW intent whose data is the pay page.
        // That page still shows the order as unpaid.
        Intent payApp = shadowOf(cashier.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, payApp.getAction());
        assertTrue(pageText(payApp.getDataString()).contains("待支付"));

        // Pausing and resuming the cashier makes it look up the order. Because nothing marked it
        // paid, the result is a failure.
        cashier.pause().resume();
        waitFor(() -> !results.isEmpty());
        assertEquals("failed:支付未完成", results.get(0));
    }

    @Test
    public void payWithoutRoleUsesTheRoleTheGameUploaded() {
        login(25, 0, 1);
        QGManager.setGameRoleInfo(game, role());
        // A null role makes pay fall back to the role given to setGameRoleInfo just before, so the
        // server order still carries "r-42".
        pay(null, "6.00");
        choose("2");
        waitFor(() -> PayRoutes.order(NutPayManager.getInstance().orderId) != null);
        assertEquals("r-42", PayRoutes.order(NutPayManager.getInstance().orderId).roleId);
    }

    @Test
    public void leavingTheCashierWithoutResultCancels() {
        openCashier("6.00");
        // Closing the cashier finishes it without any pay result, and the cancel failure is read
        // after destroy().
        click(cashier.get(), R.id.qg_btn_sliderbar_v2_close);
        assertTrue(cashier.get().isFinishing());
        cashier.destroy();
        assertEquals("failed:取消支付", results.get(0));
    }

    @Test
    public void paidOrderReportsSuccess() {
        openCashier("12.00");
        choose("1");
        waitFor(() -> PayRoutes.order(NutPayManager.getInstance().orderId) != null);
        // Marks the server's order paid before the cashier's resume-time lookup, so that lookup
        // reports success.
        TestBilling.markPaid(NutPayManager.getInstance().orderId);
        cashier.pause().resume();
        waitFor(() -> !results.isEmpty());
        assertEquals("success", results.get(0));
        cashier.destroy();
        // Destroying the cashier after the success adds no cancel result, so the list still holds
        // one entry.
        assertEquals(1, results.size());
    }

    @Test
    public void stoppedChargingStopsPay() {
        login(25, 0, 1);
        // Status 2 makes pay fail before any cashier opens: the callback gets the failure, a
        // dialog shows the reason and the game starts no activity.
        CoreRoutes.setProductStatus(Constant.PRODUCT_CODE, 2);
        QGManager.pay(game, role(), order("6.00"), callBack);
        waitFor(() -> !results.isEmpty());
        assertEquals("failed:停止充值", results.get(0));
        Dialog stop = ShadowDialog.getLatestDialog();
        assertTrue(stop.isShowing());
        assertTrue(((android.widget.TextView) stop.findViewById(R.id.nut_tv_type)).getText().toString().contains("停止充值"));
        assertNull(shadowOf(game).getNextStartedActivity());
    }
}
