/*
 * The Builder creates a non-cancelable Dialog from a layout looked up by name, so Back and touches
 * outside do nothing and only the two buttons act. Neither button dismisses the dialog; the
 * callback is expected to call dismiss. The listener can be set after construction because the
 * click handlers read the field at click time.
 */
package com.valrevia.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.valrevia.utils.QGSdkUtils;

/** The privacy-policy dialog shown before the SDK starts: the user agrees or declines. */
public class PrivaceDialog_New {

    public static class Builder {
        private final Activity activity;
        private final Dialog dialog;
        private OnClick onClick;

        public interface OnClick {
            void onCancelClick();

            void onConfirmClick(String fromClick);
        }

        public Builder(Activity activity) {
            this.activity = activity;
            dialog = new Dialog(activity, QGSdkUtils.getResId(activity, "R.style.qg_dialog_style"));
            dialog.setContentView(QGSdkUtils.getResId(activity, "R.layout.nut_privacy_dialog"));
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            TextView cancel = dialog.findViewById(QGSdkUtils.getResId(activity, "R.id.nut_privacy_cancel"));
            TextView confirm = dialog.findViewById(QGSdkUtils.getResId(activity, "R.id.nut_privacy_confirm"));
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no listener set, clicks are ignored and the dialog stays open.
                    if (onClick != null) {
                        onClick.onCancelClick();
                    }
                }
            });
            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onClick != null) {
                        // The confirm button always passes the fixed string "confirm" as
                        // fromClick.
                        onClick.onConfirmClick("confirm");
                    }
                }
            });
        }

        public Builder setOnClickListener(OnClick onClick) {
            this.onClick = onClick;
            return this;
        }

        public void show() {
            // A finishing activity is skipped, since showing a dialog over a window that is going
            // away can fail with a bad-token error.
            if (!activity.isFinishing()) {
                dialog.show();
            }
        }

        public void dismiss() {
            dialog.dismiss();
        }
    }
}
