/*
 * Fluent contract for the gift panel controller: every method except getView returns the
 * FloatingView so calls chain, and add receives the gift list to show. attach and detach each come
 * in an Activity form and a content-frame form.
 */
package com.valrevia.floatwindow;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.valrevia.entity.Gift;

import java.util.List;

public interface IFloatingView {
    FloatingView customView(int layoutId);

    FloatingView customView(FloatingMagnetView view);

    FloatingView layoutParams(ViewGroup.LayoutParams params);

    FloatingView listener(MagnetViewListener magnetViewListener);

    FloatingMagnetView getView();

    FloatingView add(List<Gift> gifts);

    FloatingView remove();

    FloatingView attach(Activity activity);

    FloatingView detach(Activity activity);

    FloatingView attach(FrameLayout container);

    FloatingView detach(FrameLayout container);
}
