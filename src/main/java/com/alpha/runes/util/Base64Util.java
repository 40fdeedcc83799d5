package com.alpha.runes.util;

import android.util.Base64;

public class Base64Util {

    /** The bytes of a Base64 text; none when the text is not Base64. */
    public static byte[] decode(String text) {
        try {
            return Base64.decode(text, Base64.NO_WRAP);
        } catch (IllegalArgumentException e) {
            return new byte[0];
        }
    }
}
