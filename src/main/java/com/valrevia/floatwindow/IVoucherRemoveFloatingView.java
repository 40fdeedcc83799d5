/*
 * Fluent contract for a VoucherRemoveFloatingView controller with the same members as the guide
 * contract: configure with customView, layoutParams and listener, place it with add, attach or
 * detach it by Activity or content frame, and read the view with getView.
 */
package com.valrevia.floatwindow;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public interface IVoucherRemoveFloatingView {
    VoucherRemoveFloatingView customView(int layoutId);

    VoucherRemoveFloatingView customView(FloatingMagnetView view);

    VoucherRemoveFloatingView layoutParams(ViewGroup.LayoutParams params);

    VoucherRemoveFloatingView listener(MagnetViewListener magnetViewListener);

    FloatingMagnetView getView();

    VoucherRemoveFloatingView add();

    VoucherRemoveFloatingView remove();

    VoucherRemoveFloatingView attach(Activity activity);

    VoucherRemoveFloatingView detach(Activity activity);

    VoucherRemoveFloatingView attach(FrameLayout container);

    VoucherRemoveFloatingView detach(FrameLayout container);
}
