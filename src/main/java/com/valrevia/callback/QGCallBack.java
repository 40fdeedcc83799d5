/*
 * A generic outcome callback: success, or failure with a message.
 */
package com.valrevia.callback;

public interface QGCallBack {
    void onSuccess();

    void onFailed(String msg);
}
