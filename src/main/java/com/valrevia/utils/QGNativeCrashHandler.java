/*
 * Sets up native crash capture and later uploads the dump files it leaves behind. Loading the
 * class loads the qgcrash native library. init creates a native-crash folder under the app's files
 * directory and passes its path to nativeInit. uploadPending sends each dump from that folder as a
 * multipart POST, with a single-thread executor and an atomic flag letting only one upload pass
 * run at a time. A dump is renamed from .log to .uploading before sending and deleted only after a
 * 2xx response, so a failed upload is tried again on the next pass.
 */
package com.valrevia.utils;

import android.content.Context;
import android.os.Build;

import com.valrevia.NutManager;
import com.valrevia.constant.Constant;
import com.valrevia.net.QGParameter;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

public final class QGNativeCrashHandler {
    private static final ExecutorService UPLOAD_EXECUTOR = Executors.newSingleThreadExecutor();
    /**
     * True while an upload pass is queued or running; further calls return at once.
     */
    private static final AtomicBoolean UPLOAD_RUNNING = new AtomicBoolean(false);

    static {
        // Runs once, when the class is first used; without the library only init (nativeInit)
        // fails, and uploadPending still sends what earlier runs left.
        try {
            System.loadLibrary("qgcrash");
        } catch (UnsatisfiedLinkError ignored) {
        }
    }

    private QGNativeCrashHandler() {
    }

    public static void init(Context context) {
        Context app = context.getApplicationContext();
        File dir = new File(app.getFilesDir(), "native-crash");
        // If the folder is missing and cannot be created, native capture is left uninitialised.
        if (!dir.exists() && !dir.mkdirs()) {
            return;
        }
        nativeInit(dir.getAbsolutePath());
    }

    public static void uploadPending(Context context) {
        uploadPending(context, Constant.HOST + "/v1/system/crashReport");
    }

    public static void uploadPending(Context context, final String reportUrl) {
        // Atomic check-and-set, so concurrent callers start at most one pass; the flag is cleared
        // in finally even if the pass throws.
        if (!UPLOAD_RUNNING.compareAndSet(false, true)) {
            return;
        }
        final Context app = context.getApplicationContext();
        UPLOAD_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    File dir = new File(app.getFilesDir(), "native-crash");
                    // listFiles returns null when the folder does not exist, and then nothing is
                    // sent.
                    File[] files = dir.listFiles();
                    if (files == null) {
                        return;
                    }
                    for (File file : files) {
                        if (!file.isFile()) {
                            continue;
                        }
                        String name = file.getName();
                        // Only .log dumps and .uploading files left behind by an earlier failed
                        // pass are sent.
                        if (!name.endsWith(".log") && !name.endsWith(".uploading")) {
                            continue;
                        }
                        File target = file;
                        if (name.endsWith(".log")) {
                            // Example: "123.log" becomes "123.uploading"; if the rename fails the
                            // file is skipped this pass.
                            File uploading = new File(dir, name.substring(0, name.length() - 4) + ".uploading");
                            if (!file.renameTo(uploading)) {
                                continue;
                            }
                            target = uploading;
                        }
                        // A failed upload keeps the .uploading file for the next pass.
                        if (uploadOne(app, reportUrl, target)) {
                            target.delete();
                        }
                    }
                } finally {
                    UPLOAD_RUNNING.set(false);
                }
            }
        });
    }

    private static boolean uploadOne(Context context, String reportUrl, File dumpFile) {
        HttpURLConnection connection = null;
        String boundary = "----QGNativeCrash" + System.currentTimeMillis();
        // Example: "123.uploading" gives reportId "123". It is sent as a form field and as the
        // Idempotency-Key header, so retries of the same dump carry the same key.
        String reportId = dumpFile.getName().replace(".uploading", "");
        try {
            URL url = new URL(reportUrl);
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            connection.setRequestProperty("Idempotency-Key", reportId);

            OutputStream os = connection.getOutputStream();
            writePart(os, boundary, "reportId", reportId);
            QGParameter qgParameter = new QGParameter(context);
            qgParameter.addParameter("sdkVersion", 574);
            qgParameter.addParameter("gameVersion", Constant.VERSION_CODE);
            qgParameter.addParameter("uid", safe(NutManager.getUID()));
            qgParameter.addParameter("netType", QGSdkUtils.getNetworkType(context));
            qgParameter.addParameter("device_id", safe(QGSdkUtils.getDeviceID(context)));
            qgParameter.addParameter("deviceName", Build.MODEL);
            qgParameter.addParameter("osVersion", Build.VERSION.SDK_INT);
            qgParameter.addParameter("crashName", "native signal");
            qgParameter.addParameter("crashTarce", readTrace(dumpFile));
            // Splits the encoded parameters at the first '&' only. Each half loses its first five
            // characters before being written as the data and sign parts, and a missing second
            // half sends an empty sign.
            String[] parameters = qgParameter.create().split("&", 2);
            writePart(os, boundary, "data", parameters.length > 0 ? parameters[0].substring(5) : "");
            writePart(os, boundary, "sign", parameters.length > 1 ? parameters[1].substring(5) : "");

            // The whole dump follows as a file part, while crashTarce carries only its first 2998
            // characters at most.
            writeFilePart(os, boundary, dumpFile);
            os.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
            os.close();

            int code = connection.getResponseCode();
            // Only a 2xx status counts as success; any exception, including a half shorter than
            // five characters, gives false and the file stays for a retry.
            return code >= 200 && code < 300;
        } catch (Exception ignored) {
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Writes one multipart text field in UTF-8 with CRLF line endings.
     */
    private static void writePart(OutputStream os, String boundary, String name, String value) throws Exception {
        os.write(("--" + boundary + "\r\n"
                + "Content-Disposition: form-data; name=\"" + name + "\"\r\n\r\n")
                .getBytes(StandardCharsets.UTF_8));
        os.write(value.getBytes(StandardCharsets.UTF_8));
        os.write("\r\n".getBytes(StandardCharsets.UTF_8));
    }

    private static void writeFilePart(OutputStream os, String boundary, File dumpFile) throws Exception {
        os.write(("--" + boundary + "\r\n"
                + "Content-Disposition: form-data; name=\"dumpFile\"; filename=\"" + dumpFile.getName() + "\"\r\n"
                + "Content-Type: text/plain\r\n\r\n")
                .getBytes(StandardCharsets.UTF_8));
        try (FileInputStream is = new FileInputStream(dumpFile)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = is.read(buffer)) != -1) {
                os.write(buffer, 0, len);
            }
        }
        os.write("\r\n".getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Makes a single read call into a 3000-byte buffer, decodes the bytes as UTF-8 and keeps at
     * most 2998 characters; an empty or unreadable file gives an empty string.
     */
    private static String readTrace(File dumpFile) {
        try {
            FileInputStream is = new FileInputStream(dumpFile);
            byte[] buffer = new byte[3000];
            int len = is.read(buffer);
            is.close();
            if (len <= 0) {
                return "";
            }
            String value = new String(buffer, 0, len, StandardCharsets.UTF_8);
            if (value.length() > 2998) {
                return value.substring(0, 2998);
            }
            return value;
        } catch (Exception ignored) {
            return "";
        }
    }

    /**
     * Turns null into an empty string so the parameter is always sent.
     */
    private static String safe(String value) {
        return value == null ? "" : value;
    }

    private static native void nativeInit(String dumpDir);
}
