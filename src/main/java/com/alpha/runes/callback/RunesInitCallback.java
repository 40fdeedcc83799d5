/*
 * Initialization-result callback: success carries nothing and failure carries a message string.
 */
package com.alpha.runes.callback;

public interface RunesInitCallback {
    void onSuccess();

    void onFailed(String msg);
}
