/*
 * Fluent contract implemented by FloatingView: every method except getView returns the
 * FloatingView, so calls chain, e.g. get(activity).attach(activity).add().
 */
package com.alpha.runes.floatwindow;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public interface IFloatingView {
    FloatingView attach(Activity activity);
    FloatingView detach(Activity activity);
    FloatingView attach(FrameLayout container);
    FloatingView detach(FrameLayout container);
    FloatingView add();
    FloatingView customView(int resource);
    FloatingView customView(FloatingMagnetView view);
    FloatingView listener(MagnetViewListener listener);
    FloatingView layoutParams(ViewGroup.LayoutParams params);
    FloatingView remove();
    FloatingMagnetView getView();
}
