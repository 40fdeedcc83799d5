/*
 * Streams this process's logcat output into LogOverlay on a background thread, optionally keeping
 * only lines that contain a keyword. `start` runs logcat and reads it line by line until `stop`
 * clears `running` and destroys the process.
 */
package com.valrevia.utils;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class LogcatReader {
    private static Process logcatProcess;
    private static volatile Thread logThread;
    private static volatile boolean running = false;
    private static String filter = null; // 可设置关键字过滤

    public static void setFilter(String keyword) {
        filter = keyword;
    }

    /**
     * 启动日志采集
     */
    public static void start() {
        // The `running` flag stops a second `start` from launching another reader while one is
        // active.
        if (running) return;
        running = true;

        logThread = new Thread(() -> {
            try {
                int pid = android.os.Process.myPid();
                String cmd = "logcat --pid=" + pid + " -v time";
                logcatProcess = Runtime.getRuntime().exec(cmd);
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(logcatProcess.getInputStream())
                );

                String line;
                while (running && (line = reader.readLine()) != null) {
                    // The filter is read once per line, so a `setFilter` call takes effect from
                    // the next line read.
                    String keyword = filter;
                    if (keyword == null || line.contains(keyword)) {
                        // 追加到悬浮窗
                        LogOverlay.appendColoredLog(line);
                    }
                }
            } catch (Exception e) {
                LogOverlay.appendColoredLog("LogcatReader error: " + e.getMessage());
            } finally {
                // 读取结束（logcat 退出或出错）后可再次 start；stop 后已 start 的新线程不受影响
                if (logThread == Thread.currentThread()) running = false;
            }
        });

        logThread.start();
    }

    /**
     * 停止日志采集
     */
    public static void stop() {
        running = false;
        Process process = logcatProcess;
        if (process != null) {
            // Destroying the process ends its output stream, which unblocks `readLine` so the
            // reader thread can exit.
            process.destroy();
            logcatProcess = null;
        }
    }
}
