package com.alpha.runes.util;

/** The SDK's QGSdkUtils (getResId "R.type.name", dp2px) as the accelerator's float windows call it. */
public class QGSdkUtils extends com.valrevia.utils.QGSdkUtils {
}
