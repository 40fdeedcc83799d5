/*
 * Stand-in for the XXPermissions library (repackaged in the SDK under com.valrevia.permissions):
 * the result listener of a permission request.
 */
package com.valrevia.permissions;

import java.util.List;

public interface OnPermissionCallback {

    void onGranted(List<String> permissions, boolean all);

    void onDenied(List<String> permissions, boolean never);
}
