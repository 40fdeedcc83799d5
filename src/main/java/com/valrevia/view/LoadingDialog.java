package com.valrevia.view;

import android.app.Activity;
import android.app.Dialog;

import com.valrevia.utils.QGSdkUtils;

/** A small spinner shown while the SDK waits for its server. */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Activity activity) {
        super(activity, QGSdkUtils.getResId(activity, "R.style.qg_dialog_style"));
        setContentView(QGSdkUtils.getResId(activity, "R.layout.qg_loading_dialog"));
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }
}
