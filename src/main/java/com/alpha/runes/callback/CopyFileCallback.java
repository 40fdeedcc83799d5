/*
 * Callback with no-argument success and failure signals, carrying neither a result nor any error
 * detail.
 */
package com.alpha.runes.callback;

public interface CopyFileCallback {

    void success();
    void failed();

}
