/*
 * Two-button callbacks used by AlertDialog, one for confirm and one for cancel.
 */
package com.alpha.runes.dialog;

public interface OnClickDialogInterface {
    void DismissListener();
    void OkListener();
}
