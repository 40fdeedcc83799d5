package com.valrevia.view;

import android.app.Activity;
import android.view.View;

import com.valrevia.floatwindow.VoucherGuideFloatingView;

/**
 * The first-run guide of the gift list, over the given activity; building it shows it.
 */
public class VoucherGuideView {

    public VoucherGuideView(Activity activity, String type, View voucherView) {
        VoucherGuideFloatingView.get(activity, voucherView).attach(activity);
        VoucherGuideFloatingView.get(activity, voucherView).add();
    }
}
