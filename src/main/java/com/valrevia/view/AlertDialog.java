/*
 * A two-button dialog whose style and layout are looked up by name through QGSdkUtils.getResId.
 * The constructor fills the title and message and wires the buttons and the close mark. Every
 * dismissal, whether from a button, the close mark or Back, is forwarded to the abstract onDismiss
 * that subclasses must implement. Button clicks go to the onClick listener when one is set;
 * without one, either button simply dismisses the dialog.
 */
package com.valrevia.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.valrevia.utils.QGSdkUtils;

/**
 * The SDK's two-button message dialog (layout qg_alert_dialog). A button whose text is empty is hidden.
 * onDismiss runs whenever the dialog goes away.
 */
public abstract class AlertDialog extends Dialog {
    private final View close;
    private onClick clickListener;

    public interface onClick {
        void onLeftClick();

        void onRightClick();
    }

    public AlertDialog(Activity activity, View contentView, String title, String message, String left, String right) {
        super(activity, QGSdkUtils.getResId(activity, "R.style.qg_dialog_style"));
        setContentView(QGSdkUtils.getResId(activity, "R.layout.qg_alert_dialog"));
        ((TextView) findViewById(QGSdkUtils.getResId(activity, "R.id.qg_alert_title"))).setText(title);
        ((TextView) findViewById(QGSdkUtils.getResId(activity, "R.id.qg_alert_message"))).setText(message);
        TextView leftView = findViewById(QGSdkUtils.getResId(activity, "R.id.qg_alert_left"));
        TextView rightView = findViewById(QGSdkUtils.getResId(activity, "R.id.qg_alert_right"));
        // Kept in a field so that hideClose can hide it after construction.
        close = findViewById(QGSdkUtils.getResId(activity, "R.id.qg_alert_close"));
        setButton(leftView, left, true);
        setButton(rightView, right, false);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Dialog holds only one dismiss listener, so a caller that later calls
        // setOnDismissListener replaces this one and onDismiss stops running.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                AlertDialog.this.onDismiss();
            }
        });
    }

    private void setButton(TextView button, String text, final boolean left) {
        if (TextUtils.isEmpty(text)) {
            button.setVisibility(View.GONE);
            return;
        }
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Once a listener is set, the dialog no longer closes itself, and the listener
                // must call dismiss, as the right-click handler in WriteTimeUtils does.
                if (clickListener == null) {
                    dismiss();
                } else if (left) {
                    clickListener.onLeftClick();
                } else {
                    clickListener.onRightClick();
                }
            }
        });
    }

    public abstract void onDismiss();

    public void setClickListener(onClick clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Hides only the close mark. Back still dismisses the dialog unless it is made non-cancelable.
     */
    public void hideClose() {
        close.setVisibility(View.GONE);
    }
}
