/*
 * A foreground service that inflates a floating layout into an overlay window, lets the user drag
 * and pinch-resize it, and keeps it running with an ongoing notification. onCreate starts the
 * notification and then builds the window. One LayoutParams object is shared by EdgeController,
 * DragTouchListener and the pinch handler, and each changes it and calls updateViewLayout. width
 * and height set the size; onStartCommand overwrites them from intent extras, and they also serve
 * as the minimum pinch width. onDestroy removes the view.
 */
package com.valrevia.utils.floatwindow;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.valrevia.utils.QGSdkUtils;

public class FloatService extends Service {

    private View floatView;
    private WindowManager windowManager;
    private WindowManager.LayoutParams params;
    private EdgeController edgeController;
    /**
     * Default size in pixels, and also the lowest width onScale allows.
     */
    private int width = 600;
    private int height = 400;
    private Context context;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        context = this;

        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        startForegroundServiceWithNotification();
        addFloatWindow();
        Toast.makeText(this, "悬浮窗服务已启动", Toast.LENGTH_SHORT).show();
        Log.d("FloatService", "onCreate called");
    }

    @SuppressLint({"ClickableViewAccessibility", "InflateParams"})
    private void addFloatWindow() {
        floatView = LayoutInflater.from(this).inflate(QGSdkUtils.getResId(this, "R.layout.nut_small_game_float_layout"), null);

        // 根据系统版本选择窗口类型
        int windowType;
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // TYPE_PHONE is deprecated from O onward, where overlays must use
            // TYPE_APPLICATION_OVERLAY.
            windowType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            windowType = WindowManager.LayoutParams.TYPE_PHONE;
        }
        // 构造悬浮窗口的布局参数
        params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                windowType,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED,
                PixelFormat.TRANSLUCENT
        );
        // With START and TOP gravity, x and y are offsets from the top-left corner, which the drag
        // and dock arithmetic relies on; FLAG_LAYOUT_NO_LIMITS lets x go negative so the window
        // can dock partly off-screen.
        params.gravity = Gravity.START | Gravity.TOP;
        params.x = 100;
        params.y = 100;
        // The WRAP_CONTENT size passed to the constructor is replaced at once by a fixed pixel
        // size.
        params.width = width;
        params.height = height;
        DisplayMetrics dm = floatView.getContext().getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;

        ScaleGestureDetector scaleDetector = new ScaleGestureDetector(
                floatView.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = detector.getScaleFactor();

                float aspectRatio = (float) params.height / params.width;// 计算原始的宽高比
                Log.i("FloatService", "原始宽=" + params.width + " 原始高=" + params.height);
                Log.i("FloatService", "原始宽高比=" + aspectRatio);
                // 允许的最大宽度为屏幕宽度的 2/3
                int maxWidthLimit = floatView.getContext().getResources().getDisplayMetrics().widthPixels * 2 / 3;
                // 缩放宽度并限定在200到maxWidthLimit之间
                int targetWidth = Math.max(200, Math.min((int) (params.width * scale), maxWidthLimit));
                // 确保宽度不小于初始显示宽度
                if (targetWidth < width) {
                    targetWidth = width;
                }
                // 基于宽高比计算目标高度
                int targetHeight = (int) (targetWidth * aspectRatio);
                // 计算宽度和高度的变化量
                int deltaW = (params.width - targetWidth) / 2;
                // Moving by half the size change keeps the window centred; going from 600x400 to
                // 720x480 shifts x by -60 and y by -40.
                int deltaH = (params.height - targetHeight) / 2;
                // 调整位置
                params.x += deltaW;
                params.y += deltaH;
                // 应用新的宽度和高度
                params.width = targetWidth;
                params.height = targetHeight;
                Log.i("FloatService", "onScale: width=" + targetWidth + " height: " + targetHeight);
                windowManager.updateViewLayout(floatView, params);
                return true;
            }
        });

        edgeController = new EdgeController(this, floatView, windowManager, params);
        // A View holds one OnTouchListener, so this replaces the one EdgeController set on
        // floatView; the buttons then appear through setBtnShow on a tap.
        floatView.setOnTouchListener(new DragTouchListener(this, floatView, windowManager, params, scaleDetector, new BtnCallback() {
            @Override
            public void clickListener() {
                edgeController.setBtnShow();
            }
        }));

        // Needs overlay permission, which startFloatService checks before it starts this service.
        windowManager.addView(floatView, params);
    }

    private void startForegroundServiceWithNotification() {
        PackageManager packageManager = getPackageManager();
        ApplicationInfo applicationInfo = getApplicationInfo();

        // 获取应用图标和名称
        Drawable appIcon = packageManager.getApplicationIcon(applicationInfo);
        // The app label becomes the notification title, and the icon resource id from
        // ApplicationInfo becomes its small icon.
        String appName = packageManager.getApplicationLabel(applicationInfo).toString();

        // 对于Android 8.0及以上版本，需要创建通知渠道
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel with an existing id on each start does not add a duplicate.
            NotificationChannel channel = new NotificationChannel(
                    "float_service_channel",
                    "悬浮窗服务",
                    NotificationManager.IMPORTANCE_LOW
            );
            NotificationManager manager = getSystemService(NotificationManager.class);
            if (manager != null) {
                manager.createNotificationChannel(channel);
            }
        }

        // 创建通知
        Notification notification = new NotificationCompat.Builder(this, "float_service_channel")
                .setContentTitle(appName)
                .setContentText("点击可返回应用")
                .setSmallIcon(applicationInfo.icon) // 使用应用的图标
                .setOngoing(true)
                .build();

        // Notification id 1 is the one the foreground service keeps posted.
        startForeground(1, notification);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // After the system kills the service, START_STICKY restarts it with a null intent, so the
        // new instance keeps the 600x400 default instead of the last requested size.
        if (intent != null) {
            width = intent.getIntExtra("width", width);
            height = intent.getIntExtra("height", height);
            // onCreate has already built params and floatView, because it runs before the first
            // onStartCommand of each instance.
            params.width = width;
            params.height = height;
            windowManager.updateViewLayout(floatView, params);
        }
        return START_STICKY; // 被系统杀死后自动重启服务
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (floatView != null) windowManager.removeView(floatView);
    }
}
