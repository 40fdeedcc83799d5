package com.valrevia.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Marks the steps before native code runs, in a file that outlives a native crash, so the crash report
 * can say which step was last reached.
 */
public class NativeCrashTrace {
    private static final String FILE = "native_crash_trace.txt";

    public static synchronized void mark(Context context, String step, String detail) {
        Log.i("NativeCrashTrace", step + " " + detail);
        try (FileWriter w = new FileWriter(new File(context.getFilesDir(), FILE), true)) {
            w.write(System.currentTimeMillis() + " " + step + " " + detail + "\n");
        } catch (Exception e) {
            Log.e("NativeCrashTrace", "mark: " + e);
        }
    }

    /** The marks written so far, "" when there are none. */
    public static synchronized String getHistory(Context context) {
        File file = new File(context.getFilesDir(), FILE);
        try {
            return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
        } catch (Exception e) {
            return "";
        }
    }
}
