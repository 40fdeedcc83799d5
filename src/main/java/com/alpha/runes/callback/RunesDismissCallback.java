/*
 * Single-method callback that is fired, with no arguments, when something has been dismissed.
 */
package com.alpha.runes.callback;

public interface RunesDismissCallback {
    void onDismissed();
}
