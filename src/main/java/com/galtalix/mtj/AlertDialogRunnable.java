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

    /**
     * Builds the dialog against the current activity, so it must run on the UI thread. The OK
     * button only dismisses it; the listener does nothing more.
     */
    public void run()
    {
    	AlertDialog d = new AlertDialog.Builder(Mtj.getS_instance()).create();
        d.setTitle(title);
        d.setMessage(message);
        d.setButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which)
            {
            }
        });
        d.setIcon(R.drawable.icon);
        d.show();
    }
}
