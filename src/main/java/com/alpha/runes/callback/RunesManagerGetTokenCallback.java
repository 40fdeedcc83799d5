/*
 * Token callback whose success hands the token back as an untyped Object, and whose failure
 * carries a message.
 */
package com.alpha.runes.callback;

public interface RunesManagerGetTokenCallback {
    void onSuccess(Object token);
    void onFailed(String msg);
}
