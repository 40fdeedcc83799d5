/*
 * Shows a one-button alert dialog over the game activity. The constructor keeps the texts, and
 * run(), which Mtj.showAlertDialog posts to the UI thread, builds the dialog from the running
 * activity instance and displays it.
 */
package com.galtalix.mtj;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.alpha.runes.R;

class AlertDialogRunnable implements Runnable {
    private final String title;
    private final String message;
    private final int luaCallbackFunction;

    AlertDialogRunnable(String title, String message, int luaCallbackFunction)
    {
        this.title = title;
        this.message = message;
        this.luaCallbackFunction = luaCallbackFunction;
    }

    public void run()
    {
    	AlertDialog alertDialog = new AlertDialog.Builder(Mtj.getS_instance()).create();
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        // The listener is empty, so the button only dismisses the dialog.
        alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which)
            {
            }
        });
        alertDialog.setIcon(R.drawable.icon);
        alertDialog.show();
    }
}
