/*
 * Reports an init outcome: success, or failure with a message.
 */
package com.valrevia.callback;

public interface InitCallback {
    void onSuccess();

    void onFailed(String msg);
}
