/*
 * Single-method listener with a no-argument dismiss call, not tied to Android's Dialog class.
 */
package com.alpha.runes.dialog;

public interface  DialogDismissListener {
    void dismiss();
}
