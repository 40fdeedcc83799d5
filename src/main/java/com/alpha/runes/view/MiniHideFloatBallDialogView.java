package com.alpha.runes.view;

import android.app.Activity;

import com.alpha.runes.dialog.LongDialogInterface;
import com.alpha.runes.dialog.PromptDialog;

/** The hide-ball prompt of the mini stack: PromptDialog (alpha_prompt_dialog_black), shown at once. */
public class MiniHideFloatBallDialogView extends PromptDialog {

    public MiniHideFloatBallDialogView(Activity context, LongDialogInterface dialogInterface) {
        super(context, dialogInterface);
        show();
    }

    public void hideFloatView() {
        dismiss();
    }

    public void setMessage(String message) {
        setContent(message);
    }
}
