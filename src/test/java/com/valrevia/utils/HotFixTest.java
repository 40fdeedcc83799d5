/*
 * Checks three patch loaders against class loaders under Robolectric. The first test gives the
 * static HotFixManager a ContextWrapper whose loader is a real PathClassLoader over an empty temp
 * APK. It counts that loader's dexElements after a download and again after a start with no URL.
 * The second test runs a raw socket server that promises 100000 bytes, sends three and resets,
 * then checks both static download helpers. The third test drives the instance-based
 * hotfix.HotFixManager through a failed and a good download and reads the LoadedApk's class loader
 * by reflection.
 */
package com.valrevia.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Looper;

import com.valrevia.standin.StandInServer;
import com.valrevia.standin.UtilsRoutes;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import dalvik.system.PathClassLoader;

/**
 * Hot fix (utils.HotFixManager, the fullest of the three): the patch is downloaded from the stand-in server
 * into files/ and its dex elements are put in front of the app's PathClassLoader. Under Robolectric the app's
 * own loader is Robolectric's sandbox loader (not a PathClassLoader) and no DexFile can be opened (no ART),
 * so the test hands the SDK a context whose loader is a PathClassLoader and checks the merged dexElements;
 * a class from the patch cannot be loaded on the JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class HotFixTest {

    /** The class the patch carries. */
    public static class PatchedGreeting {
        /**
         * The fixed string is never checked; the compiled class file is what patchJar packs.
         */
        @Override
        public String toString() {
            return "patched";
        }
    }

    @BeforeClass
    public static void server() {
        StandInServer.start();
    }

    /**
     * Builds an in-memory jar with one entry, this class's file at its package path, for example
     * com/valrevia/utils/HotFixTest$PatchedGreeting.class. If the resource is missing,
     * getResourceAsStream returns null and transferTo throws.
     */
    private static byte[] patchJar() throws Exception {
        String entry = PatchedGreeting.class.getName().replace('.', '/') + ".class";
        ByteArrayOutputStream jar = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(jar);
             InputStream in = HotFixTest.class.getClassLoader().getResourceAsStream(entry)) {
            zip.putNextEntry(new ZipEntry(entry));
            in.transferTo(zip);
            zip.closeEntry();
        }
        return jar.toByteArray();
    }

    /**
     * Reads BaseDexClassLoader.pathList and then its dexElements array by reflection. It works on
     * any loader that extends BaseDexClassLoader, and the tests compare the array length.
     */
    private static Object[] dexElements(ClassLoader loader) throws Exception {
        Field pathList = Class.forName("dalvik.system.BaseDexClassLoader").getDeclaredField("pathList");
        pathList.setAccessible(true);
        Object list = pathList.get(loader);
        Field elements = list.getClass().getDeclaredField("dexElements");
        elements.setAccessible(true);
        return (Object[]) elements.get(list);
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Same polling as GameBoxTest but up to 2000 rounds of 10 ms, about twenty seconds, to
        // allow for the download.
        for (int i = 0; i < 2000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    @Test
    public void patchIsDownloadedAndPutFirstInTheAppClassLoader() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The empty temp file gives the PathClassLoader a starting path, and before counts the
        // elements that path yields.
        File base = Files.createTempFile(app.getCacheDir().toPath(), "base", ".apk").toFile();
        final PathClassLoader appLoader = new PathClassLoader(base.getPath(), app.getClassLoader());
        // getApplicationContext returns the wrapper itself, so code that switches to the
        // application context still reaches appLoader.
        Context context = new ContextWrapper(app) {
            @Override
            public ClassLoader getClassLoader() {
                return appLoader;
            }

            @Override
            public Context getApplicationContext() {
                return this;
            }
        };
        int before = dexElements(appLoader).length;
        byte[] patch = patchJar();
        // put serves the bytes and returns the URL they are served at.
        String url = UtilsRoutes.put("hotfix.jar", patch);

        HotFixManager.initHotFix(context, "hotfix.jar", url);

        // The patch is kept under files/ with the name passed to initHotFix.
        final File local = new File(app.getFilesDir(), "hotfix.jar");
        // Done once one element has been added; reflection errors become AssertionError so the
        // poll stops instead of spinning.
        await(() -> {
            try {
                return dexElements(appLoader).length == before + 1;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        assertArrayEquals(patch, Files.readAllBytes(local.toPath()));
        // Element 0 must name the local path, so the patch sits in front and is searched before
        // the app's own code.
        assertTrue(String.valueOf(dexElements(appLoader)[0]), String.valueOf(dexElements(appLoader)[0]).contains(local.getPath()));

        // the next start applies the kept patch at once (DexManager.fix), before any download
        HotFixManager.initHotFix(context, "hotfix.jar", null);
        // Both applications stay in the array, so the count reaches before + 2 with no wait.
        assertEquals(before + 2, dexElements(appLoader).length);
    }

    /** A download cut off midway (the peer resets the connection) leaves the kept patch whole, in both static managers. */
    @Test
    public void cutDownloadKeepsTheLocalPatch() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        File local = new File(app.getFilesDir(), "kept.jar");
        byte[] good = patchJar();
        // The good jar is written first so the test can show that a cut download neither replaces
        // nor truncates it.
        Files.write(local.toPath(), good);
        // Port 0 lets the system pick a free port, and the backlog of 2 matches the two
        // connections, one per helper.
        try (ServerSocket server = new ServerSocket(0, 2, InetAddress.getLoopbackAddress())) {
            new Thread(() -> {
                // Each connection reads the request and sends headers for 100000 bytes with a
                // three-byte body. It waits half a second, then closes with linger 0, which sends
                // a reset instead of a normal close.
                for (int i = 0; i < 2; i++) {
                    try (Socket s = server.accept()) {
                        s.getInputStream().read(new byte[4096]);
                        s.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 100000\r\n\r\ncut".getBytes());
                        s.getOutputStream().flush();
                        Thread.sleep(500);
                        s.setSoLinger(true, 0);
                    } catch (Exception ignored) {
                    }
                }
            }).start();
            String url = "http://127.0.0.1:" + server.getLocalPort() + "/patch.jar";
            // The short read makes downloadPatch return null.
            assertNull(HotFixManager.downloadPatch(app, url, local.getPath()));
            assertArrayEquals(good, Files.readAllBytes(local.toPath()));
            // SdkHotFixManager's helper is private and static, so it is invoked by reflection with
            // a null receiver against the same server.
            Method sdk = SdkHotFixManager.class.getDeclaredMethod("downloadFileFromUrl", Context.class, String.class, String.class);
            sdk.setAccessible(true);
            assertNull(sdk.invoke(null, app, url, local.getPath()));
            assertArrayEquals(good, Files.readAllBytes(local.toPath()));
        }
    }

    /** The instance-based twin (hotfix.HotFixManager) downloads latest.patch and hands the app's LoadedApk a loader over it. */
    @Test
    public void instanceManagerReplacesTheLoadedApkClassLoader() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ClassLoader original = app.getClassLoader();
        com.valrevia.hotfix.HotFixManager manager = new com.valrevia.hotfix.HotFixManager(app);
        manager.init();
        AtomicReference<String> result = new AtomicReference<>();
        com.valrevia.hotfix.HotFixManager.OnPatchDownloadListener listener = new com.valrevia.hotfix.HotFixManager.OnPatchDownloadListener() {
            @Override
            public void onSuccess(String patchPath) {
                result.set(patchPath);
            }

            @Override
            public void onFailed(String error) {
                result.set("failed");
            }
        };
        // An unpublished path is reported through onFailed; getAndSet clears the slot for the next
        // wait.
        manager.downloadPatch(StandInServer.BASE + "/download/unpublished.patch", listener);
        await(() -> result.get() != null);
        assertEquals("failed", result.getAndSet(null));
        byte[] jar = patchJar();
        manager.downloadPatch(UtilsRoutes.put("v2.patch", jar), listener);
        await(() -> result.get() != null);
        File patch = new File(result.get());
        // The download is saved as files/latest.patch, not under the URL's name v2.patch.
        assertEquals(new File(app.getFilesDir(), "latest.patch"), patch);
        assertArrayEquals(jar, Files.readAllBytes(patch.toPath()));

        manager.loadPatch(patch.getPath());

        // The application's base context holds mPackageInfo, the LoadedApk, whose mClassLoader
        // must now be a DexClassLoader over the patch with the original loader as parent.
        Object contextImpl = ((ContextWrapper) app).getBaseContext();
        Field packageInfo = contextImpl.getClass().getDeclaredField("mPackageInfo");
        packageInfo.setAccessible(true);
        Object loadedApk = packageInfo.get(contextImpl);
        Field classLoader = loadedApk.getClass().getDeclaredField("mClassLoader");
        classLoader.setAccessible(true);
        ClassLoader loader = (ClassLoader) classLoader.get(loadedApk);
        assertTrue(String.valueOf(loader), loader instanceof dalvik.system.DexClassLoader);
        assertEquals(original, loader.getParent());
        assertTrue(String.valueOf(loader), String.valueOf(loader).contains(patch.getPath()));
    }
}
