/*
 * Thin wrapper over `android.util.Log` that can be switched off globally, fills in a default tag,
 * and splits long messages into 3000-character pieces. It can also derive the tag from the calling
 * source file by walking the current stack.
 */
package com.valrevia.utils;

import android.util.Log;

/**
 * 自动识别调用类名的日志工具
 */
public class LogUtil {

    private static final int MAX_LEN = 3000;
    private static boolean ENABLE_LOG = true;

    /**
     * 自动获取调用者文件名作为 TAG（例如：DownLoadUtil、MyActivity 等）
     */
    public static String autoTag() {
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();

        // Frames are scanned from the top, skipping stack-capture frames and LogUtil's own, so
        // `d(msg)` and `e(msg)` get the file of the first outside caller; only a ".java" suffix is
        // removed, so "Foo.kt" stays as is.
        for (StackTraceElement element : stack) {
            String className = element.getClassName();
            // 跳过获取调用栈本身的栈帧
            if (className.equals(Thread.class.getName()) || className.equals("dalvik.system.VMStack")) {
                continue;
            }
            // 跳过当前工具类本身
            if (!className.equals(LogUtil.class.getName())) {

                String fileName = element.getFileName(); // 比如 DownLoadUtil.java
                if (fileName != null) {
                    return fileName.replace(".java", "");
                }
            }
        }
        // Fallback when no frame outside LogUtil carries a file name.
        return "lanlabex";
    }

    public static void setEnable(boolean enable) {
        ENABLE_LOG = enable;
    }

    public static void v(String tag, String msg) {
        print(Log.VERBOSE, tag, msg, null);
    }

    public static void d(String tag, String msg) {
        print(Log.DEBUG, tag, msg, null);
    }

    public static void d(String msg) {
        d(autoTag(), msg); // 自动 TAG
    }

    public static void i(String tag, String msg) {
        print(Log.INFO, tag, msg, null);
    }

    public static void w(String tag, String msg) {
        print(Log.WARN, tag, msg, null);
    }

    public static void e(String tag, String msg) {
        print(Log.ERROR, tag, msg, null);
    }

    public static void e(String tag, String msg, Throwable tr) {
        print(Log.ERROR, tag, msg, tr);
    }

    public static void e(String msg) {
        e(autoTag(), msg); // 自动 TAG
    }

    // -----------------------------
    // 内部日志输出（按 MAX_LEN 分段输出）
    // -----------------------------
    private static void print(int level, String tag, String msg, Throwable tr) {

        if (!ENABLE_LOG) return;
        // A null message is dropped; an empty one logs nothing because the loop below never runs.
        if (msg == null) return;

        if (tag == null || tag.isEmpty()) {
            tag = "lanlabex";
        }

        int len = msg.length();
        int offset = 0;

        while (offset < len) {
            // Pieces are at most `MAX_LEN` characters: a 7000-character message logs as 3000, 3000
            // and 1000, each at the same level and, for errors, each with the throwable.
            int end = Math.min(len, offset + MAX_LEN);
            String part = msg.substring(offset, end);

            // Levels other than the five handled here log nothing.
            switch (level) {
                case Log.VERBOSE:
                    Log.v(tag, part);
                    break;
                case Log.DEBUG:
                    Log.d(tag, part);
                    break;
                case Log.INFO:
                    Log.i(tag, part);
                    break;
                case Log.WARN:
                    Log.w(tag, part);
                    break;
                case Log.ERROR:
                    if (tr != null) Log.e(tag, part, tr);
                    else Log.e(tag, part);
                    break;
            }

            offset = end;
        }
    }
}
