package com.valrevia.payauth;

import com.valrevia.standin.PayRoutes;

/** Test-only: the one place that marks an order paid (the billing stand-in never does). */
final class TestBilling {
    private TestBilling() {
    }

    static void markPaid(String orderNo) {
        PayRoutes.order(orderNo).paid = true;
    }
}
