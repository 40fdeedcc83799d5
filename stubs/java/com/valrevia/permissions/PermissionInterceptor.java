/*
 * Stand-in for the XXPermissions library's interceptor as the SDK customised it: before asking, it tells
 * the player why (the message it was made with) and asks only if the player agrees.
 */
package com.valrevia.permissions;

import android.app.Activity;
import android.app.AlertDialog;

public class PermissionInterceptor {
    private final String mMessage;

    public PermissionInterceptor(String message) {
        mMessage = message;
    }

    /** Shows the reason; "去授权" runs request, "取消" runs denied. */
    void launchPermissionRequest(Activity activity, final Runnable request, final Runnable denied) {
        new AlertDialog.Builder(activity)
                .setTitle("权限说明")
                .setMessage(mMessage)
                .setCancelable(false)
                .setPositiveButton("去授权", (d, w) -> request.run())
                .setNegativeButton("取消", (d, w) -> denied.run())
                .show();
    }
}
