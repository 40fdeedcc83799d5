/*
 * A single success notification; this interface has no failure path.
 */
package com.valrevia.callback;

public interface LogoutCallback {
    void onSuccess();
}
