package com.valrevia.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The ripple of the voucher delete target; the same view as the accelerator's RippleView.
 */
public class RippleView extends com.alpha.runes.view.RippleView {

    public RippleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
