/*
 * Linear search for an exact, case-sensitive String match; a null array or a null element reached
 * before a match throws.
 */
package com.melsalia.mixsdk.utils;

public class Arrays {

    public static boolean contain(String[] array, String value) {
        for (String s : array) {
            if (s.equals(value)) {
                return true;
            }
        }
        return false;
    }
}
