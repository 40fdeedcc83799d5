/*
 * Callbacks that RunesDialog sends from its jia, jian, visibility, start/pause and four dismiss
 * controls.
 */
package com.alpha.runes.dialog;

public interface DialogInterface {
    void DismissListener();
    void JiaListener();
    void JianListener();
    void VisibilityListener();
    void StartPauseListener(boolean isStart);
    void isInitSuccess();
}
