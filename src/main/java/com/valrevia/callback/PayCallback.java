/*
 * Reports a payment outcome: success, or failure with a message.
 */
package com.valrevia.callback;

public interface PayCallback {
    void onSuccess();

    void onFailed(String msg);
}
