/*
 * Single-method listener that receives a boolean checked state.
 */
package com.alpha.runes.callback;

public interface onCheckedListener {
    void isChecked(boolean isChecked);
}
