package com.alpha.runes.floatwindow;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The SDK's magnet float (com.valrevia.floatwindow.FloatingMagnetView: drag, snap to the nearer edge,
 * isNeedRemove at the bottom) reporting to the accelerator's own MagnetViewListener.
 */
public class FloatingMagnetView extends com.valrevia.floatwindow.FloatingMagnetView {

    public FloatingMagnetView(Context context) {
        super(context);
    }

    public FloatingMagnetView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMagnetViewListener(MagnetViewListener listener) {
        super.setMagnetViewListener(listener == null ? null : new com.valrevia.floatwindow.MagnetViewListener() {
            @Override
            public void onRemove(com.valrevia.floatwindow.FloatingMagnetView magnetView) {
                listener.onRemove(FloatingMagnetView.this);
            }

            @Override
            public void onClick(com.valrevia.floatwindow.FloatingMagnetView magnetView) {
                listener.onClick(FloatingMagnetView.this);
            }
        });
    }
}
