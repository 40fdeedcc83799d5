/*
 * Same method set as IFloatingView, but attach, detach, add, customView, listener, layoutParams
 * and remove each return a VoucherGuideFloatingView for chaining, while getView returns a
 * FloatingMagnetView.
 */
package com.alpha.runes.floatwindow;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public interface IVoucherGuideFloatingView {
    VoucherGuideFloatingView attach(Activity activity);
    VoucherGuideFloatingView detach(Activity activity);
    VoucherGuideFloatingView attach(FrameLayout container);
    VoucherGuideFloatingView detach(FrameLayout container);
    VoucherGuideFloatingView add();
    /**
     * The content can be given either as a layout resource id or as a ready FloatingMagnetView.
     */
    VoucherGuideFloatingView customView(int resource);
    VoucherGuideFloatingView customView(FloatingMagnetView view);
    VoucherGuideFloatingView listener(MagnetViewListener listener);
    VoucherGuideFloatingView layoutParams(ViewGroup.LayoutParams params);
    VoucherGuideFloatingView remove();
    FloatingMagnetView getView();
}
