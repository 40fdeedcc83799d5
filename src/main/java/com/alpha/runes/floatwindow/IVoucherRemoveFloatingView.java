/*
 * Same method set as IFloatingView, but attach, detach, add, customView, listener, layoutParams
 * and remove each return a VoucherRemoveFloatingView for chaining, while getView returns a
 * FloatingMagnetView.
 */
package com.alpha.runes.floatwindow;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public interface IVoucherRemoveFloatingView {
    VoucherRemoveFloatingView attach(Activity activity);
    VoucherRemoveFloatingView detach(Activity activity);
    VoucherRemoveFloatingView attach(FrameLayout container);
    VoucherRemoveFloatingView detach(FrameLayout container);
    VoucherRemoveFloatingView add();
    /**
     * The content can be given either as a layout resource id or as a ready FloatingMagnetView.
     */
    VoucherRemoveFloatingView customView(int resource);
    VoucherRemoveFloatingView customView(FloatingMagnetView view);
    VoucherRemoveFloatingView listener(MagnetViewListener listener);
    VoucherRemoveFloatingView layoutParams(ViewGroup.LayoutParams params);
    VoucherRemoveFloatingView remove();
    FloatingMagnetView getView();
}
