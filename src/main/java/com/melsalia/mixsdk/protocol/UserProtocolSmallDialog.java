/*
 * Shows the short agreement notice from the joy_protocol_small_dialog layout and forwards each of
 * its three buttons to the one listener given at construction, closing the dialog before the
 * callback. It cannot be dismissed by back or outside taps, so one of the three callbacks is the
 * only way out.
 */
package com.melsalia.mixsdk.protocol;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.valrevia.R;

/**
 * The short agreement notice: refuse, accept, or read the full agreement.
 */
public class UserProtocolSmallDialog {

    public interface OnClickListener {
        void onRefuse();

        void onAccept();

        void onDetail(boolean isInitGame);
    }

    private final Activity activity;
    private final OnClickListener listener;

    public UserProtocolSmallDialog(Activity activity, OnClickListener listener) {
        this.activity = activity;
        // Not null-checked; a null listener makes every button click throw.
        this.listener = listener;
    }

    public void show() {
        final Dialog dialog = new Dialog(activity);
        dialog.setContentView(R.layout.joy_protocol_small_dialog);
        dialog.setCancelable(false);
        dialog.findViewById(R.id.joy_protocol_refuse).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                listener.onRefuse();
            }
        });
        dialog.findViewById(R.id.joy_protocol_accept).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                listener.onAccept();
            }
        });
        dialog.findViewById(R.id.joy_protocol_detail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Always passes true, so the detail request is reported as coming from the game's
                // start, whichever way the notice was opened.
                listener.onDetail(true);
            }
        });
        dialog.show();
    }
}
