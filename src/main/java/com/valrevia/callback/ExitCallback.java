/*
 * Reports an exit outcome: success, or failure with a message.
 */
package com.valrevia.callback;

public interface ExitCallback {
    void onSuccess();

    void onFailed(String msg);
}
