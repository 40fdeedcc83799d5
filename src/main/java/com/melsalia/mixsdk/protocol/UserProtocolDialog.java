/*
 * Builds the full user-agreement dialog from the joy_protocol_dialog layout and routes its buttons
 * to listeners. The type given at construction decides which buttons stay visible: type 1 keeps
 * refuse and accept and reports to the two-button listener, and any other type keeps only close
 * and reports to the one-button listener. Each listener field is read when its button is clicked,
 * so one set after show() still gets the click, and an unset one means the click only closes the
 * dialog.
 */
package com.melsalia.mixsdk.protocol;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valrevia.R;

/**
 * The user agreement. Type 1: the agreement with refuse and accept; type 2: the agreement to read, with close.
 */
public class UserProtocolDialog {

    public interface OnOneButtonListener {
        void onClose();
    }

    public interface OnTwoButtonListener {
        void onRefuse();

        void onAccept();
    }

    private final Activity activity;
    private final int type;
    private OnOneButtonListener oneButtonListener;
    private OnTwoButtonListener twoButtonListener;

    public UserProtocolDialog(Activity activity, int type) {
        this.activity = activity;
        this.type = type;
    }

    public void setOneButtonListener(OnOneButtonListener listener) {
        oneButtonListener = listener;
    }

    public void setTwoButtonListener(OnTwoButtonListener listener) {
        twoButtonListener = listener;
    }

    /** At the game's start the dialog can only be left through its buttons. */
    public void show(boolean isInitGame) {
        final Dialog dialog = new Dialog(activity);
        dialog.setContentView(R.layout.joy_protocol_dialog);
        // With isInitGame true, back and outside taps cannot dismiss it, so the user must leave
        // through a button and a listener call; otherwise it can close with no callback at all.
        dialog.setCancelable(!isInitGame);
        ((TextView) dialog.findViewById(R.id.joy_protocol_content)).setText(R.string.joy_protocol_content);
        Button refuse = (Button) dialog.findViewById(R.id.joy_protocol_refuse);
        Button accept = (Button) dialog.findViewById(R.id.joy_protocol_accept);
        Button close = (Button) dialog.findViewById(R.id.joy_protocol_close);
        if (type == 1) {
            close.setVisibility(View.GONE);
            refuse.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog closes first, so the listener runs with it already gone.
                    dialog.dismiss();
                    if (twoButtonListener != null) twoButtonListener.onRefuse();
                }
            });
            accept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (twoButtonListener != null) twoButtonListener.onAccept();
                }
            });
        } else {
            // Any type but 1, not only 2, takes this branch and gets the close-only form.
            refuse.setVisibility(View.GONE);
            accept.setVisibility(View.GONE);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (oneButtonListener != null) oneButtonListener.onClose();
                }
            });
        }
        dialog.show();
    }
}
