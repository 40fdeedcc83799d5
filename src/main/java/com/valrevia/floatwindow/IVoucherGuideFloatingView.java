/*
 * Fluent contract for the guide overlay controller, shaped like IFloatingView except that add
 * takes no list; FloatingView calls get, then attach with the current Activity, then add. Every
 * method except getView returns the controller for chaining.
 */
package com.valrevia.floatwindow;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public interface IVoucherGuideFloatingView {
    VoucherGuideFloatingView customView(int layoutId);

    VoucherGuideFloatingView customView(FloatingMagnetView view);

    VoucherGuideFloatingView layoutParams(ViewGroup.LayoutParams params);

    VoucherGuideFloatingView listener(MagnetViewListener magnetViewListener);

    FloatingMagnetView getView();

    VoucherGuideFloatingView add();

    VoucherGuideFloatingView remove();

    VoucherGuideFloatingView attach(Activity activity);

    VoucherGuideFloatingView detach(Activity activity);

    VoucherGuideFloatingView attach(FrameLayout container);

    VoucherGuideFloatingView detach(FrameLayout container);
}
