package com.alpha.runes.util;

import android.content.Context;

/** The SDK's dp/sp conversions (dpToPx, dpToSp) under the accelerator's name, plus dip2px. */
public class DensityUtil extends com.valrevia.utils.DensityUtil {

    public static int dip2px(Context context, int dp) {
        return dpToPx(context, dp);
    }
}
