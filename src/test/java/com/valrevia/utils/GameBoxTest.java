/*
 * Exercises the game-box flow against StandInServer, whose routes and answers are set through
 * UtilsRoutes and static Constant fields. Each test starts the flow through NutManager.init or
 * directly through GameBoxInstallUtil.handleInstallGameBox. It then polls with await, idling the
 * main looper, until the expected dialog or started activity appears. setUp clears the shown
 * dialogs and FileProvider's root cache. tearDown resets the update type and calls
 * GameBoxInstallUtil.release, so one test's download state does not reach the next.
 */
package com.valrevia.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valrevia.NutManager;
import com.valrevia.standin.StandInServer;
import com.valrevia.standin.UtilsRoutes;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.function.BooleanSupplier;

/** The game box offered by the init answer: type 1 downloads it with progress and installs it on confirm (the APK is deleted once the box is installed); type 2 opens the browser. */
@RunWith(RobolectricTestRunner.class)
public class GameBoxTest {

    @BeforeClass
    public static void server() {
        StandInServer.start();
    }

    @org.junit.Before
    public void setUp() throws Exception {
        // Clearing the shown-dialog list makes getShownDialogs().get(0) this test's first dialog.
        ShadowDialog.reset();
        forgetFileProviderRoots();
    }

    /** FileProvider keeps its path roots per authority in a static cache; each Robolectric test has new folders. */
    static void forgetFileProviderRoots() throws Exception {
        // This relies on the private field name sCache; getDeclaredField throws
        // NoSuchFieldException if the field is absent. UtilitiesTest calls this too, before its
        // own FileProvider lookup.
        java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }

    @After
    public void tearDown() {
        // With type 0 a later init offers no box, and release drops any dialog or download this
        // test left.
        UtilsRoutes.gameBoxUpdateType = 0;
        GameBoxInstallUtil.release();
    }

    /**
     * Polls up to 1000 times with a 10 ms sleep, about ten seconds, idling the main looper each
     * round so callbacks posted from background threads run. The final check fails with "timed
     * out" if the condition never held.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /**
     * Depth-first search for the first view of the given type, matched on exact text only when
     * text is non-null. The TextView cast runs only with text, so text must be null for non-text
     * types such as ProgressBar.
     */
    private static <T extends View> T find(View view, Class<T> type, String text) {
        if (type.isInstance(view) && (text == null || text.equals(String.valueOf(((TextView) view).getText())))) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void initOffersTheBoxWhichIsDownloadedAndInstalledThroughTheFileProvider() throws Exception {
        byte[] apk = java.nio.file.Files.readAllBytes(new File("src/test/resources/gamebox.apk").toPath());
        // The saved file is later compared with these bytes by length.
        UtilsRoutes.put("gamebox.apk", apk);
        UtilsRoutes.gameBoxUpdateType = 1;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        NutManager.init(activity, "1");

        // The install button text appearing in the latest dialog marks the end of the download.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), TextView.class, "立即安装") != null);
        // The first dialog shown is the progress one, and its bar must read 100 by now.
        Dialog progress = ShadowDialog.getShownDialogs().get(0);
        assertEquals(100, find(progress.getWindow().getDecorView(), ProgressBar.class, null).getProgress());
        // The download lands in the app's external Downloads folder under the URL's file name.
        File saved = new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "gamebox.apk");
        assertEquals(apk.length, saved.length());

        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), TextView.class, "立即安装").performClick();

        // The install goes out as a VIEW intent with the APK mime type and a content URI under the
        // package name plus .qgfileprovider, not as a file URI.
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content", install.getData().getScheme());
        assertEquals(activity.getPackageName() + ".qgfileprovider", install.getData().getAuthority());

        // another app's install leaves the APK; the game box's own install deletes it
        activity.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.other")));
        // After each broadcast, idling and then a two-second advance let any delayed delete run
        // before the check.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertTrue(saved.exists());
        // This data URI names the box's package, so this broadcast is the one that removes the
        // saved APK.
        activity.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.gamebox")));
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertFalse(saved.exists());
    }

    /** A download still running after release() (its dialog gone) is not started a second time over the same file. */
    @Test
    public void restartWhileTheDownloadRunsStartsNoSecondDownload() throws Exception {
        byte[] apk = java.nio.file.Files.readAllBytes(new File("src/test/resources/gamebox.apk").toPath());
        java.util.concurrent.atomic.AtomicInteger requests = new java.util.concurrent.atomic.AtomicInteger();
        java.util.concurrent.CountDownLatch gate = new java.util.concurrent.CountDownLatch(1);
        // The slow route counts requests and holds each reply on the latch for up to ten seconds,
        // so the first download is still running when release and the second call happen.
        StandInServer.route("/download/slow.apk", req -> {
            requests.incrementAndGet();
            gate.await(10, java.util.concurrent.TimeUnit.SECONDS);
            return StandInServer.Response.bytes(apk, "application/octet-stream");
        });
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Setting the Constant fields directly skips init; UPDATETYPE 1 selects the download path.
        com.valrevia.constant.Constant.UPDATETYPE = 1;
        com.valrevia.constant.Constant.GAMEBOX_DOWNLOADURL = StandInServer.BASE + "/download/slow.apk";

        GameBoxInstallUtil.handleInstallGameBox(activity);
        await(() -> requests.get() == 1);
        GameBoxInstallUtil.release();
        GameBoxInstallUtil.handleInstallGameBox(activity);
        // The 300 ms pause gives a second download time to send its request before the gate opens,
        // so a count still at 1 means none was started.
        Thread.sleep(300);
        gate.countDown();

        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), TextView.class, "立即安装") != null);
        assertEquals(1, requests.get());
        // The file name is taken from the URL, slow.apk, and the file must hold the whole body.
        assertEquals(apk.length, new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "slow.apk").length());
        com.valrevia.constant.Constant.UPDATETYPE = 0;
    }

    @Test
    public void typeTwoOpensTheDownloadPageInTheBrowser() throws Exception {
        UtilsRoutes.gameBoxUpdateType = 2;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse(StandInServer.BASE + "/download/gamebox.apk"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "Browser";
        // Registering a resolver for this exact intent gives the VIEW intent a handler in
        // Robolectric's package manager.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(browse, browser);

        NutManager.init(activity, "1");

        // peek leaves the intent queued, so getNextStartedActivity below still returns it.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertNotNull(opened.getData());
        assertEquals(StandInServer.BASE + "/download/gamebox.apk", opened.getDataString());
    }
}
