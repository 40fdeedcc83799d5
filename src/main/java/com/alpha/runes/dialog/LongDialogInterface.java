/*
 * Callbacks for PromptDialog: cancel, confirm, and a tap on the remind row or its button.
 */
package com.alpha.runes.dialog;

public interface LongDialogInterface {
    void DismissListener();
    void OkListener();
    void RemindListener();
}
