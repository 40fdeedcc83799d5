/*
 * Checks the crash reporting that NutManager.init sets up. An uncaught Java exception on any
 * thread is posted to the server, where CrashRoutes.REPORTS records it, and only after that is
 * handed to the default handler that was in place before init. Native dumps in the files
 * directory's native-crash folder are renamed from .log to .uploading before sending and removed
 * only after a successful upload. await() polls while idling the main looper, because the reports
 * travel over HTTP on other threads.
 */
package com.valrevia.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.valrevia.NutManager;
import com.valrevia.standin.CrashRoutes;
import com.valrevia.standin.StandInServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** Crash reports as the SDK's init starts them: Java crashes posted then handed on, native dumps uploaded. */
@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {
    private Activity activity;

    @BeforeClass
    public static void server() {
        StandInServer.start();
    }

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Up to 800 rounds of a 10 ms sleep followed by a main-looper idle, about 8 s, before "timed
     * out".
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 800 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    @Test
    public void uncaughtExceptionIsPostedThenHandedToThePreviousHandler() throws Exception {
        // The JVM-wide default handler is saved and restored in finally so tests after this one
        // are unaffected.
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> handedOn = new CopyOnWriteArrayList<>();
        // Installed before init so that the crash handler init installs finds this recorder as the
        // handler to pass crashes on to.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn.add(e));
        try {
            CrashRoutes.REPORTS.clear();
            // a new start: a crash an earlier test had reported (the runes intro's GIF decode under the host) left
            // isPosting set and its handler handing that crash on 3 s later to whichever handler it then holds
            QGCrashHandler.isPosting = false;
            // Clears the static "instance" field through reflection so that init builds a new
            // handler instead of keeping one from an earlier test.
            java.lang.reflect.Field handler = QGCrashHandler.class.getDeclaredField("instance");
            handler.setAccessible(true);
            handler.set(null, null);
            NutManager.init(activity, "crash-test");
            Thread game = new Thread(() -> {
                throw new IllegalStateException("boom", new RuntimeException("root cause"));
            }, "game-worker");
            game.start();
            // The uncaught-exception handler runs on the dying thread, so after join the handler
            // has been entered; the report itself arrives later over HTTP.
            game.join();

            await(() -> !CrashRoutes.REPORTS.isEmpty());
            Map<String, String> report = CrashRoutes.REPORTS.get(0);
            assertEquals("java.lang.IllegalStateException: boom", report.get("crashName"));
            assertEquals("574", report.get("sdkVersion"));
            String trace = report.get("crashTarce");
            assertTrue(trace, trace.contains("崩溃线程: game-worker"));
            // Equal first and last positions mean the cause line is not printed a second time.
            assertEquals("each cause printed once", trace.indexOf("Caused by: java.lang.RuntimeException: root cause"),
                    trace.lastIndexOf("Caused by: java.lang.RuntimeException: root cause"));
            assertTrue("not handed on before the report's wait", handedOn.isEmpty());
            // The crash is passed on only after the report has been sent, so the second wait
            // covers that delay.
            await(() -> !handedOn.isEmpty());
            assertEquals("boom", handedOn.get(0).getMessage());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(original);
        }
    }

    @Test
    public void pendingNativeDumpIsUploadedAndDeletedOnlyOnSuccess() throws Exception {
        File dir = new File(activity.getFilesDir(), "native-crash");
        dir.mkdirs();
        // The file's base name is the report id the upload is expected to send.
        File dump = new File(dir, "1765900000.log");
        Files.write(dump.toPath(), "Fatal signal 6 (Aborted)\n".getBytes(StandardCharsets.UTF_8));
        File uploading = new File(dir, "1765900000.uploading");

        // the server refuses: the dump stays, marked as being uploaded
        QGNativeCrashHandler.uploadPending(activity, StandInServer.BASE + "/v1/system/noSuchReport");
        await(() -> uploading.exists() && !dump.exists());
        // Waits half a second so that a deletion after the failed upload would show; the renamed
        // file must still exist.
        Thread.sleep(500);
        assertTrue(uploading.exists());

        // the next start sends it again and deletes it on the 2xx answer
        NutManager.init(activity, "crash-test");
        await(() -> !uploading.exists());
        // The server keys dumps by report id; the map holds the form fields it received.
        Map<String, String> parts = CrashRoutes.NATIVE_DUMPS.get("1765900000");
        assertEquals("1765900000", parts.get("reportId"));
        assertEquals("Fatal signal 6 (Aborted)\n", parts.get("dumpFile"));
        assertFalse(parts.get("sign").isEmpty());
    }
}
