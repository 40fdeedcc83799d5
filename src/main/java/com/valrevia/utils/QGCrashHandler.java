/*
 * Installs itself as the process-wide uncaught exception handler, reports each Java crash to the
 * crash-report endpoint, then hands the crash to the handler that was installed before it. A
 * static stage label and its start time, set through setSDKStage from anywhere, go into every
 * report so the server sees what the SDK was doing when it failed. On a crash, uncaughtException
 * starts a worker thread that runs postCrash. postCrash builds a payload from the stage, thread
 * name, stack trace and any native trace history, trims it to a fixed size and posts it. After a
 * three-second wait the worker calls the previous handler. initCrashHandler must run before any
 * crash can be caught.
 */
package com.valrevia.utils;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.valrevia.NutManager;
import com.valrevia.constant.Constant;
import com.valrevia.manager.DataManager;
import com.valrevia.net.HttpRequest;
import com.valrevia.net.QGParameter;
import com.valrevia.toast.Toaster;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class QGCrashHandler implements Thread.UncaughtExceptionHandler {
    /**
     * Stage label shared by all threads; volatile so a crash on any thread reads the latest value
     * written by setSDKStage.
     */
    private static volatile String currentSDKStage = "未初始化";
    private static volatile long currentStageStartTime = System.currentTimeMillis();
    public static final String TAG = "quickgame_crash";
    /**
     * Keeps a second crash from starting another report while one is being posted; only the
     * request's failure callback clears it.
     */
    public static volatile boolean isPosting = false;
    private static QGCrashHandler instance;
    /**
     * Handler installed before this one; crashes are forwarded to it after reporting, and it stays
     * null if none existed.
     */
    private Thread.UncaughtExceptionHandler mDefaultHandler; //系统默认处理器
    private static final Object INIT_LOCK = new Object();
    /**
     * Maximum characters of trace sent in crashTarce; see buildCrashPayload.
     */
    private static final int CRASH_TRACE_LIMIT = 3000;
    private static final int CRASH_NAME_LIMIT = 256;
    private Context mContext;//上下文对象
    private Map<String, String> infos = new HashMap<String, String>();

    private QGCrashHandler() {
    }

    /**
     * Creates the single instance lazily on first call.
     */
    public static QGCrashHandler getInstance() {
        if (instance == null) {
            instance = new QGCrashHandler();
        }
        return instance;
    }

    /**
     * 设置当前SDK执行阶段
     */
    public static void setSDKStage(String stage) {
        if(TextUtils.isEmpty(stage)) return;
        // Example: the previous stage began at 1000 ms and now is 1500 ms, so 500 is logged and
        // the new stage's clock starts at 1500.
        long oldStartTime = currentStageStartTime;
        currentStageStartTime = System.currentTimeMillis();
        long duration = currentStageStartTime - oldStartTime;
        Log.i(TAG, String.format("SDK阶段变更: [%s] -> [%s] (上个阶段持续%dms)",
                currentSDKStage, stage, duration));
        currentSDKStage = stage;
    }

    public static String getSDKStageInfo() {
        // Time since the last setSDKStage call, or since class load if it was never called.
        long dur = System.currentTimeMillis() - currentStageStartTime;
        return String.format("当前阶段: %s (持续%dms)", currentSDKStage, dur);
    }

    //设置异常的处理
    public void initCrashHandler(Context context) {
        // The lock stops concurrent calls from interleaving the handler swap; a null context keeps
        // any context stored earlier.
        synchronized (INIT_LOCK) {
            if (context != null) {
                mContext = context.getApplicationContext();
            }

            Thread.UncaughtExceptionHandler currentHandler = Thread.getDefaultUncaughtExceptionHandler();
            // Remembers the previous handler only when it belongs to someone else, so calling this
            // twice never makes the handler forward to itself.
            if (currentHandler != this && currentHandler != null) {
                mDefaultHandler = currentHandler;
            }

            if (currentHandler != this) {
                Thread.setDefaultUncaughtExceptionHandler(this);
            }
            setSDKStage("崩溃捕获初始化完成");
            LogUtil.d(TAG, "崩溃日志初始化");
        }
    }

    private void dispatchToDefaultHandler(Thread t, Throwable ex) {
        // When no earlier handler was recorded this does nothing, so handling of the crash ends
        // here.
        if (mDefaultHandler != null && mDefaultHandler != this) {
            mDefaultHandler.uncaughtException(t, ex);
        }
    }

    //uncaughtException这个方法就是自定义异常处理
    @Override
    public void uncaughtException(Thread t, Throwable e) {
        // A null throwable is ignored completely, with no report and no forwarding.
        if ( e != null){
            new Thread(()->{

                // Prefers the current activity as context and falls back to the application
                // context stored by initCrashHandler.
                Context context = NutManager.getActivity()!=null? NutManager.getActivity():mContext;
                postCrash(context,e,t);
                try {
                    // 等待3s，留出上报崩溃信息的时间
                    Thread.sleep(3000);
                } catch (InterruptedException ie) {
                    ie.printStackTrace();
                    Thread.currentThread().interrupt();
                }

                // Forwarding happens after the wait even when the report was skipped or failed.
                dispatchToDefaultHandler(t, e);
            }).start();
        }
    }

    private void postCrash(Context ctx, Throwable e, Thread crashThread) {
        // When a report is already in progress this crash is not reported, but uncaughtException
        // still forwards it after the wait.
        if (isPosting) {
            return;
        }

        isPosting = true;
        try {
            NativeCrashTrace.mark(ctx, "QGCrashHandler.postCrash",
                    "thread=" + (crashThread != null ? crashThread.getName() : "null")
                            + ",type=" + e.getClass().getSimpleName()
            );
            Toaster.show("程序发生异常，即将退出");

            String stage = getSDKStageInfo();
            Log.e(TAG, "崩溃发生时的SDK阶段: " + stage);
            LogUtil.e(TAG, "start post ex ");
            String crashTrace = getCrashString(e);
            String nativeCrashTrace = NativeCrashTrace.getHistory(ctx);
            // Payload order is the stage line, the crashing thread, the Java trace, then the
            // native history under its own header when there is any.
            StringBuilder payloadBuilder = new StringBuilder();
            payloadBuilder.append("[SDK阶段信息]\n");
            payloadBuilder.append(stage).append("\n");
            payloadBuilder.append("崩溃线程: ").append(crashThread != null ? crashThread.getName() : "unknown").append("\n\n");
            payloadBuilder.append(crashTrace);
            if (!TextUtils.isEmpty(nativeCrashTrace)) {
                payloadBuilder.append("\n[NativeCrashTrace]\n").append(nativeCrashTrace);
            }
            crashTrace = buildCrashPayload(payloadBuilder.toString());

            QGParameter qgParameter = new QGParameter(ctx);
            qgParameter.addParameter("sdkVersion", 574);
            qgParameter.addParameter("gameVersion", Constant.VERSION_CODE);
            qgParameter.addParameter("uid", NutManager.getUID());
            // Network type and device id come from the stored application context, not from ctx.
            qgParameter.addParameter("netType", QGSdkUtils.getNetworkType(mContext));
            qgParameter.addParameter("device_id", QGSdkUtils.getDeviceID(mContext));
            qgParameter.addParameter("deviceName", Build.MODEL);
            qgParameter.addParameter("osVersion", Build.VERSION.SDK_INT);
            qgParameter.addParameter("crashName", buildCrashName(e));
            qgParameter.addParameter("crashTarce", crashTrace);
            qgParameter.addParameter("sdkStage", currentSDKStage);
            String params = qgParameter.create();


            HttpRequest<String> request = new HttpRequest<String>() {
                @Override
                public void onFailed(int errorCode, String message) {
                    isPosting = false;
                    LogUtil.e(TAG, "post faailed message: " + message);
                }

                @Override
                public void onSuccess(String data) {
                    LogUtil.d(TAG, " post cancle status: " + data);
                }
            }.addParameter(params)
                    .post()
                    .setUrl(Constant.HOST + "/v1/system/crashReport");
            DataManager.getInstance().requestHttp(request);

        } catch (Exception completeException) {
            completeException.printStackTrace();
            LogUtil.e(TAG, " post exed" + completeException.toString());
        }
    }



    /**
     * Example: an IllegalStateException with message "bad\nstate" gives
     * "java.lang.IllegalStateException: bad state"; with no message only the class name is used;
     * the result is capped at CRASH_NAME_LIMIT.
     */
    private String buildCrashName(Throwable throwable) {
        if (throwable == null) {
            return "unknown";
        }

        String message = throwable.getMessage();
        String className = throwable.getClass().getName();
        String crashName = TextUtils.isEmpty(message)
                ? className
                : className + ": " + message.replace('\n', ' ').replace('\r', ' ');
        return limitString(crashName, CRASH_NAME_LIMIT);
    }

    /**
     * Traces within the limit pass unchanged. Longer ones become the first 900 chars, a note with
     * the original length, up to 900 chars of matched key lines and as much of the trace's end as
     * fits, all capped at CRASH_TRACE_LIMIT.
     */
    private String buildCrashPayload(String crashTrace) {
        if (TextUtils.isEmpty(crashTrace) || crashTrace.length() <= CRASH_TRACE_LIMIT) {
            return crashTrace;
        }

        String keyLines = extractImportantCrashLines(crashTrace, 900);
        StringBuilder builder = new StringBuilder(CRASH_TRACE_LIMIT + 128);
        builder.append(limitString(crashTrace, 900));
        builder.append("\n\n[CrashTrace截断: 原始长度=").append(crashTrace.length()).append("]\n");
        if (!TextUtils.isEmpty(keyLines)) {
            builder.append("[Crash关键行]\n").append(keyLines).append("\n");
        }
        builder.append("[Crash尾部]\n");
        // Example: a 10000-char trace with 900 head chars, about 40 chars of notes and 900 of key
        // lines leaves roughly 1150 chars, which are taken from the end of the trace.
        int remaining = CRASH_TRACE_LIMIT - builder.length();
        if (remaining > 0) {
            builder.append(tailString(crashTrace, remaining));
        }
        return limitString(builder.toString(), CRASH_TRACE_LIMIT);
    }

    /**
     * Collects the lines containing any marker, matched after lower-casing, and joins them in
     * their original order with newlines, up to maxLength characters.
     */
    private String extractImportantCrashLines(String crashTrace, int maxLength) {
        String[] markers = new String[]{
                "signal ",
                "fatal signal",
                "sigsegv",
                "sigabrt",
                "abort message",
                "backtrace:",
                "stack:",
                "cause:",
                "caused by",
                "tombstone",
                " pc ",
                " lib",
                "unity",
                "il2cpp",
                "java.lang.error"
        };
        StringBuilder builder = new StringBuilder(maxLength);
        String[] lines = crashTrace.split("\n");
        for (String line : lines) {
            String lower = line.toLowerCase(Locale.US);
            boolean matched = false;
            for (String marker : markers) {
                if (lower.contains(marker)) {
                    matched = true;
                    break;
                }
            }
            if (matched) {
                if (builder.length() > 0) {
                    builder.append('\n');
                }
                // The separator was already added, so it counts here. Example: with maxLength 900
                // and 881 chars collected, a 50-char line is cut to its first 19 chars and
                // scanning stops.
                if (builder.length() + line.length() > maxLength) {
                    builder.append(limitString(line, Math.max(0, maxLength - builder.length())));
                    break;
                }
                builder.append(line);
            }
        }
        return builder.toString();
    }

    /**
     * Null or empty input is returned as is; a negative limit gives an empty string.
     */
    private String limitString(String value, int maxLength) {
        if (TextUtils.isEmpty(value) || value.length() <= maxLength) {
            return value;
        }
        return value.substring(0, Math.max(0, maxLength));
    }

    /**
     * Keeps the last maxLength characters; null or empty input is returned as is.
     */
    private String tailString(String value, int maxLength) {
        if (TextUtils.isEmpty(value) || value.length() <= maxLength) {
            return value;
        }
        return value.substring(value.length() - Math.max(0, maxLength));
    }

    /**
     * 把错误信息转成一个字符串
     *
     * @param ex 异常信息
     * @throws IOException
     */
    public String getCrashString(Throwable ex) throws IOException {
        StringBuilder log = new StringBuilder();
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        ex.printStackTrace(pw);

        pw.close();
        return log.append(sw.toString()).toString();

    }
}
