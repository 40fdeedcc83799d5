/*
 * Shows a splash layout, stretches the window over the whole screen, and after a fixed delay hands
 * control to the subclass through onSplashStop. onCreate sets the content view, reconfigures the
 * window, then schedules the timer. The main-thread handler holds that timer, so onDestroy can
 * cancel it. Subclasses only supply onSplashStop.
 */
package com.valrevia;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.valrevia.utils.QGSdkUtils;

/**
 * Desc:SplashActivity继承此类，如果想自定义，请自行拷贝相关代码到自己的SplashActivity即可
 */
public abstract class LanlaBexSplashActivity extends Activity {
    /**
     * Bound to the main looper, so onSplashStop runs on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(QGSdkUtils.getResId(this, "R.layout.nut_sdk_splash"));
        reSetStatusBar();
        openGameActivity();
    }

    @Override
    protected void onDestroy() {
        // A null token removes every pending runnable and message, so onSplashStop cannot fire
        // after the activity is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    public abstract void onSplashStop();

    public void openGameActivity() {
        // The delay is 3000 ms. Calling this method again queues a second runnable, so
        // onSplashStop would then be called twice.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onSplashStop();
            }
        }, 3000);
    }

    public void reSetStatusBar() {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.getWindow().setAttributes(lp);
        this.getWindow().setNavigationBarColor(Color.parseColor("#000000"));
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Window window = this.getWindow();
        View decorView = window.getDecorView();
        //让应用的主体内容占用系统状态栏的空间，并隐藏导航栏
        int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        decorView.setSystemUiVisibility(option);
        //设置状态栏背景透明
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        //设置透明
        window.setStatusBarColor(Color.TRANSPARENT);
        // layoutInDisplayCutoutMode exists only from API 28 (P), so older devices skip cutout
        // handling.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp2 = this.getWindow().getAttributes();
            // 全屏使用短边(横屏时是[竖屏时的]高度)
            lp2.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            this.getWindow().setAttributes(lp2);
        }
    }

}
