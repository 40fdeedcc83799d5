/*
 * Stand-in for the XXPermissions library (repackaged in the SDK under com.valrevia.permissions), over
 * Android's own permission calls: already granted -> onGranted at once; otherwise the interceptor explains,
 * then the system asks (MANAGE_EXTERNAL_STORAGE through its settings page) and the answer comes back
 * through a headless fragment of the activity.
 */
package com.valrevia.permissions;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.app.AppOpsManager;
import android.content.Context;
import android.os.Process;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for the listed permissions and delivers the outcome to the callback through a headless
 * fragment, but only MANAGE_EXTERNAL_STORAGE gets special handling here (its all-files settings
 * page and app-op check); every other permission, including special ones such as
 * SYSTEM_ALERT_WINDOW or REQUEST_INSTALL_PACKAGES, goes through the ordinary runtime request,
 * unlike XXPermissions, which sends each such special permission to its own settings page.
 */
public final class XXPermissions {
    private static final String MANAGE = "android.permission.MANAGE_EXTERNAL_STORAGE";
    private static final int REQUEST = 0x5850;
    private static final String MANAGE_OP = "android:manage_external_storage";

    private final Activity mActivity;
    private final List<String> mPermissions = new ArrayList<>();
    private PermissionInterceptor mInterceptor;

    private XXPermissions(Activity activity) {
        mActivity = activity;
    }

    public static XXPermissions with(Activity activity) {
        return new XXPermissions(activity);
    }

    public XXPermissions permission(String permission) {
        mPermissions.add(permission);
        return this;
    }

    public XXPermissions interceptor(PermissionInterceptor interceptor) {
        mInterceptor = interceptor;
        return this;
    }

    public static boolean isGranted(Activity activity, String permission) {
        if (MANAGE.equals(permission)) {
            if (Build.VERSION.SDK_INT < 30) {
                return true;
            }
            // what Environment.isExternalStorageManager() asks, for this app
            AppOpsManager ops = (AppOpsManager) activity.getSystemService(Context.APP_OPS_SERVICE);
            int mode = ops.unsafeCheckOpNoThrow(MANAGE_OP, Process.myUid(), activity.getPackageName());
            return mode == AppOpsManager.MODE_ALLOWED || (mode == AppOpsManager.MODE_DEFAULT
                    && activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED);
        }
        return activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    private List<String> denied() {
        List<String> list = new ArrayList<>();
        for (String p : mPermissions) {
            if (!isGranted(mActivity, p)) {
                list.add(p);
            }
        }
        return list;
    }

    public void request(final OnPermissionCallback callback) {
        final List<String> missing = denied();
        if (missing.isEmpty()) {
            callback.onGranted(new ArrayList<>(mPermissions), true);
            return;
        }
        Runnable ask = () -> {
            RequestFragment f = new RequestFragment();
            f.owner = this;
            f.callback = callback;
            mActivity.getFragmentManager().beginTransaction().add(f, "xxpermissions").commitAllowingStateLoss();
        };
        Runnable refuse = () -> callback.onDenied(missing, false);
        if (mInterceptor != null) {
            mInterceptor.launchPermissionRequest(mActivity, ask, refuse);
        } else {
            ask.run();
        }
    }

    private void deliver(OnPermissionCallback callback) {
        List<String> missing = denied();
        if (missing.isEmpty()) {
            callback.onGranted(new ArrayList<>(mPermissions), true);
        } else {
            boolean never = false;
            for (String p : missing) {
                if (!MANAGE.equals(p) && !mActivity.shouldShowRequestPermissionRationale(p)) {
                    never = true;
                }
            }
            callback.onDenied(missing, never);
        }
    }

    /** Headless fragment that asks and hears the answer. */
    public static class RequestFragment extends Fragment {
        XXPermissions owner;
        OnPermissionCallback callback;

        @Override
        public void onCreate(android.os.Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (owner == null) {
                return;
            }
            List<String> missing = owner.denied();
            if (missing.contains(MANAGE)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                        Uri.parse("package:" + getActivity().getPackageName()));
                startActivityForResult(intent, REQUEST);
            } else {
                requestPermissions(missing.toArray(new String[0]), REQUEST);
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            finish();
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            finish();
        }

        private void finish() {
            if (owner == null) {
                return;
            }
            XXPermissions o = owner;
            owner = null;
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            o.deliver(callback);
        }
    }
}
