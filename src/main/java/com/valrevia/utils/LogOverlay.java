/*
 * Shows a bottom-anchored, scrollable log panel in a window added through WindowManager, kept in
 * static fields so any code can write to it. `init` builds the TextView inside a ScrollView and
 * attaches it. `append` and `appendColoredLog` post text to the main thread and scroll to the end,
 * and `remove` detaches the window and nulls the TextView. Posted work rechecks that field, so
 * messages queued before `remove` are dropped rather than written to a detached view.
 */
package com.valrevia.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ScrollView;
import android.widget.TextView;

public class LogOverlay {
    private static TextView logTextView;
    private static WindowManager windowManager;
    private static WindowManager.LayoutParams params;
    private static ScrollView scrollView;
    /**
     * Bound to the main looper so UI updates coming from logcat or other background threads run on
     * the thread that owns the views.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper()); // 主线程Handler

    /**
     * 追加内容并自动滚到底部
     */
    public static void append(String msg) {
        // Calls made before `init` return at once without queuing anything.
        if (logTextView == null) return;
        // 确保在主线程执行UI操作，避免线程安全问题
        mainHandler.post(() -> {
            // 悬浮窗已移除时忽略
            if (logTextView == null) return;
            logTextView.append(msg + "\n");
            // 自动滚动到底部（需用ScrollView包裹logTextView）
            scrollView.fullScroll(View.FOCUS_DOWN);
        });
    }

    /**
     * 追加带颜色的日志（支持标题/内容颜色）
     * @param log 原始日志文本
     */
    public static void appendColoredLog(String log) {
        // 解析日志标题（第二个空格前的内容作为标题）
        int titleEnd = log.indexOf(" ");
        // The title ends at the second space: for "alpha beta gamma" the title is "alpha beta" in
        // green and the content is " gamma", with its leading space, in white.
        int secondSpaceEnd = log.indexOf(" ", titleEnd + 1);
        // 构造带样式的文本
        SpannableStringBuilder spannable = new SpannableStringBuilder();

        // 处理标题（第二个空格前的内容 → 标题）
        if (titleEnd > 0 && secondSpaceEnd > 0) {
            String title = log.substring(0, secondSpaceEnd);
            String content = log.substring(secondSpaceEnd);
            // 标题样式（绿色）
            int titleStart = spannable.length();
            spannable.append(title);
            spannable.setSpan(
                    new ForegroundColorSpan(Color.GREEN),
                    titleStart, spannable.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            );
            // 内容样式（白色）
            int contentStart = spannable.length();
            spannable.append(content);
            spannable.setSpan(
                    new ForegroundColorSpan(Color.WHITE),
                    contentStart, spannable.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            );
        } else {
            // 无标题，整体设为白色
            spannable.append(log);
            spannable.setSpan(
                    new ForegroundColorSpan(Color.WHITE),
                    0, log.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            );
        }
        // 主线程更新UI + 自动滚动
        mainHandler.post(() -> {
            // 悬浮窗未初始化或已移除时忽略
            if (logTextView == null) return;
            // Only this append runs on the main thread; the styled text was built on the calling
            // thread.
            logTextView.append(spannable);
            logTextView.append("\n");
            scrollView.fullScroll(View.FOCUS_DOWN); // 自动到底部
        });
    }

    /**
     * 清空日志
     */
    public static void clear() {
        if (logTextView != null) {
            mainHandler.post(() -> {
                // 悬浮窗已移除时忽略
                if (logTextView != null) logTextView.setText("");
            });
        }
    }

    /**
     * 初始化悬浮窗
     */
    public static void init(Context context) {
        // A second `init` while the panel exists does nothing, so only one panel is attached at a
        // time.
        if (logTextView != null) return;

        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        logTextView = new TextView(context);
        logTextView.setBackgroundColor(0xAA000000);  // 半透明黑
        logTextView.setTextColor(Color.GREEN);
        logTextView.setTextSize(12);
        logTextView.setPadding(10, 10, 10, 10);

        // 用ScrollView包裹TextView，实现自动滚动
        scrollView = new ScrollView(context);
        scrollView.addView(logTextView);

        // The panel spans the screen width at 550 px high; `FLAG_NOT_FOCUSABLE` keeps key input
        // with the window below, and `FLAG_NOT_TOUCH_MODAL` lets touches outside the panel pass
        // through.
        params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                550,   // 高度 550px
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.TRANSLUCENT
        );

        // 贴在底部
        params.gravity = Gravity.BOTTOM;

        windowManager.addView(scrollView, params);
    }

    /**
     * 移除悬浮窗
     */
    public static void remove() {
        if (logTextView != null) {
            // The view is removed synchronously, and clearing `logTextView` turns queued updates
            // and later appends into no-ops; `init` may then build a new panel.
            windowManager.removeViewImmediate(scrollView);
            logTextView = null;
        }
    }
}
