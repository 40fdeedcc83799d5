/*
 * Load-result callback shaped like RunesInitCallback: a bare success, and a failure that carries a
 * message.
 */
package com.alpha.runes.callback;

public interface RunesLoadCallBack {
    void onSuccess();
    void onFailed(String msg);
}
