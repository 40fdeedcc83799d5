/*
 * Static helpers that check and request the overlay permission and start or stop FloatService. The
 * permission counts as granted below M. startFloatService does nothing without it; otherwise it
 * pads the requested size and sends it as width and height extras.
 */
package com.valrevia.utils.floatwindow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.valrevia.utils.DensityUtil;

public class FloatWindowUtils {

    public interface PermissionCallback {
        void onGranted();

        void onDenied();
    }

    // 检查是否拥有悬浮窗权限
    public static boolean canDrawOverlays(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true; // 6.0 以下默认有权限
        }
        return Settings.canDrawOverlays(context);
    }

    public static void handlePermissionResult(Context context, PermissionCallback callback) {
        if (FloatWindowUtils.canDrawOverlays(context)) {
            callback.onGranted();
        } else {
            callback.onDenied();
        }
    }

    // 请求悬浮窗权限（跳转设置页）
    public static void requestOverlayPermission(Activity activity, int requestCode) {
        // Opens the settings screen only when it is needed; the result comes back to the activity
        // with requestCode, where handlePermissionResult can check again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(activity)) {
            Intent intent = new Intent(
                    Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + activity.getPackageName())
            );
            activity.startActivityForResult(intent, requestCode);
        }
    }

    public static void startFloatService(Context context, int width, int height) {
        if (!canDrawOverlays(context)) {
            return;
        }
        // Adds 58 dp of width and 15 dp of height to the requested size; at density 3, a 600x400
        // request becomes 774x445.
        int finalWidth = width + DensityUtil.dpToPx(context, 58);
        int finalHeight = height + DensityUtil.dpToPx(context, 15);

        Log.i("NutUnityActivity", "开始显示悬浮窗" + "width:" + finalWidth + "height:" + finalHeight);
        Intent intent = new Intent(context, FloatService.class);
        intent.putExtra("width", finalWidth);
        intent.putExtra("height", finalHeight);
        // If FloatService is already running, onCreate is skipped and only onStartCommand resizes
        // the window.
        context.startService(intent);
    }

    public static void stopFloatService(Context context) {
        Intent intent = new Intent(context, FloatService.class);
        // Stopping the service runs its onDestroy, which removes the window.
        context.stopService(intent);
    }
}
