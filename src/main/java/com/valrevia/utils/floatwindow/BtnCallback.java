/*
 * Callback that a drag listener fires when a touch counts as a tap.
 */
package com.valrevia.utils.floatwindow;

public interface BtnCallback {
    void clickListener();
}
