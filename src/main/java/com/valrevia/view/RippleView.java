package com.valrevia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The ripple spot of the voucher delete target. The accelerator's com.alpha.runes.view.RippleView is
 * the same view with its ring animation; this one becomes its subclass once that one is in the build.
 */
public class RippleView extends View {

    public RippleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
