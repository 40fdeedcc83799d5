/*
 * Order outcome: plain success, success with a response string, or failure.
 */
package com.valrevia.callback;

public interface QGCreatOrderCallBack {
    void onSuccess();

    void onSuccess(String response);

    void onFailed(String msg);
}
