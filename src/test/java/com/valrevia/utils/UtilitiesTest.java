/*
 * Calls each SDK helper service on its own under Robolectric, most tests on a fresh activity, with
 * StandInServer started once for the class. Static state is handled in the tests themselves:
 * SdkDeviceIdHelper's cachedId is cleared by reflection, LogOverlay and LogcatReader are stopped
 * in a finally block, and FileProvider's root cache is cleared through GameBoxTest's helper.
 * Shared-storage files are written directly so the device-id helpers find ids that another install
 * left behind.
 */
package com.valrevia.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.valrevia.NutManager;
import com.valrevia.NutQFileProvider;
import com.valrevia.aidl.GetToken;
import com.valrevia.standin.StandInServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

/** The SDK's helper services, each called the way its caller calls it. */
@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {

    @BeforeClass
    public static void server() {
        StandInServer.start();
    }

    /**
     * Reads the whole stream as UTF-8 and closes it; used for the shared id file.
     */
    private static String read(InputStream in) throws Exception {
        try (InputStream i = in) {
            return new String(i.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void accountStoreAddsLooksUpAndRemovesUsers() {
        Context ctx = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(AccountManagerHelper.addUserAccount(ctx, "alice", "u1"));
        // A second add under the same name fails even with another user id, and u2 stays unknown.
        // getUserInfo returns name and id as a pair, and after removal both lookups find nothing.
        assertFalse("a name is added once", AccountManagerHelper.addUserAccount(ctx, "alice", "u2"));
        assertTrue(AccountManagerHelper.isUserExistsByUserId(ctx, "u1"));
        assertFalse(AccountManagerHelper.isUserExistsByUserId(ctx, "u2"));
        assertArrayEquals(new String[]{"alice", "u1"}, AccountManagerHelper.getUserInfo(ctx, "alice"));
        assertEquals(1, AccountManagerHelper.getAllUsersInfo(ctx).length);
        assertTrue(AccountManagerHelper.removeUserAccount(ctx, "alice"));
        assertFalse(AccountManagerHelper.isUserExists(ctx, "alice"));
        assertNull(AccountManagerHelper.getUserInfo(ctx, "alice"));
    }

    @Test
    public void fileProvidersServeTheAccountFileAndSharedFiles() throws Exception {
        GameBoxTest.forgetFileProviderRoots();
        Activity ctx = Robolectric.buildActivity(Activity.class).setup().get();
        // saveAccountInfo stores the account JSON, and NutQFileProvider's CONTENT_URI must serve
        // exactly the string kept under ACCOUNT_INFO.
        com.valrevia.manager.NutLoginManager.getInstance().saveAccountInfo(ctx, "alice", "alice123");
        String served = new String(new FileInputStream(ctx.getContentResolver().openFileDescriptor(NutQFileProvider.CONTENT_URI, "r")
                .getFileDescriptor()).readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(served, served.contains("\"alice\"") && served.equals(QGSdkUtils.getString(ctx, "ACCOUNT_INFO")));

        File apk = new File(ctx.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "box.apk");
        Files.write(apk.toPath(), "apk".getBytes(StandardCharsets.UTF_8));
        // The .qgfileprovider authority must cover the external Downloads folder, or getUriForFile
        // throws IllegalArgumentException. The served size must equal the three bytes written.
        Uri uri = FileProvider.getUriForFile(ctx, ctx.getPackageName() + ".qgfileprovider", apk);
        assertEquals("content", uri.getScheme());
        assertEquals(apk.length(), ctx.getContentResolver().openFileDescriptor(uri, "r").getStatSize());
    }

    @Test
    public void getTokenAnswersAcrossTheBinder() throws Exception {
        GetToken.Stub service = new GetToken.Stub() {
            @Override
            public String getToken() {
                return "tok-1";
            }
        };
        // For a local binder asInterface returns the stub itself. Wrapping the stub in a plain
        // Binder that forwards onTransact forces the proxy path, where the call is marshalled
        // through Parcels.
        assertSame(service, GetToken.Stub.asInterface(service));
        IBinder remote = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws android.os.RemoteException {
                return service.onTransact(code, data, reply, flags);
            }
        };
        assertEquals("tok-1", GetToken.Stub.asInterface(remote).getToken());
    }

    @Test
    public void oaidComesFromTheMsaSdkOnTheMainThread() {
        Context ctx = Robolectric.buildActivity(Activity.class).setup().get();
        AtomicReference<String> oaid = new AtomicReference<>();
        // getOaid posts its callback instead of calling it at once, so nothing is set until the
        // main looper is idled.
        ReflectiveOaidHelper.getOaid(ctx, new ReflectiveOaidHelper.Callback() {
            @Override
            public void onSuccess(String value) {
                oaid.set(value);
            }

            @Override
            public void onFail(Throwable t) {
                oaid.set("fail: " + t);
            }
        });
        assertNull("posted to the main thread", oaid.get());
        shadowOf(Looper.getMainLooper()).idle();
        // The expected value is whatever is stored under oaid in the msa_standin preferences.
        assertEquals(ctx.getSharedPreferences("msa_standin", Context.MODE_PRIVATE).getString("oaid", null), oaid.get());
    }

    @Test
    public void deviceIdsLiveInSharedStorage() throws Exception {
        Context ctx = Robolectric.buildActivity(Activity.class).setup().get();
        // The first call writes the id to uuid.txt in shared storage, and a second call returns
        // the same id.
        String shared = SharedDeviceIdHelper.getDeviceId(ctx);
        assertEquals(shared, read(new FileInputStream(new File(Environment.getExternalStorageDirectory(), "com.lanlabex.deviceid/uuid.txt"))));
        assertEquals("kept across calls", shared, SharedDeviceIdHelper.getDeviceId(ctx));

        // A uuid.txt already in this media folder is returned as it stands by SdkDeviceIdHelper.
        File media = new File(Environment.getExternalStorageDirectory(), "Android/media/com.lanlabex.deviceid");
        media.mkdirs();
        Files.write(new File(media, "uuid.txt").toPath(), "id-left-by-another-install".getBytes(StandardCharsets.UTF_8));
        assertEquals("id-left-by-another-install", SdkDeviceIdHelper.getDeviceId(ctx));
    }

    /** Shared storage that cannot take the id (a file stands where its folder goes): the next start reads the same id. */
    @Test
    public void deviceIdStaysWhenSharedStorageCannotBeWritten() throws Exception {
        Context ctx = Robolectric.buildActivity(Activity.class).setup().get();
        File media = new File(Environment.getExternalStorageDirectory(), "Android/media/com.lanlabex.deviceid");
        media.getParentFile().mkdirs();
        // An empty file sits where the media folder should go, so the folder cannot be created and
        // the id cannot be written there.
        Files.write(media.toPath(), new byte[0]);
        // cachedId is cleared before each call so each call goes to storage as on a new start; the
        // last clear keeps the value from reaching other tests.
        Field cached = SdkDeviceIdHelper.class.getDeclaredField("cachedId");
        cached.setAccessible(true);
        cached.set(null, null);
        String first = SdkDeviceIdHelper.getDeviceId(ctx);
        cached.set(null, null);
        assertEquals(first, SdkDeviceIdHelper.getDeviceId(ctx));
        cached.set(null, null);
    }

    @Test
    public void logOverlayStartsFromInitWhenTheAppAsksAndColoursTheTitle() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PackageInfo info = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName());
        if (info.applicationInfo.metaData == null) info.applicationInfo.metaData = new Bundle();
        // The app asks for the overlay through the nut_log_overlay meta-data entry, set to 1 on
        // the mutable package info before init reads it.
        info.applicationInfo.metaData.putString("nut_log_overlay", "1");
        NutManager.init(activity, "utils-test");
        try {
            // logTextView is a private static field of LogOverlay, read by reflection; after
            // idling, the view must be attached to a window.
            Field f = LogOverlay.class.getDeclaredField("logTextView");
            f.setAccessible(true);
            TextView text = (TextView) f.get(null);
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(text.isAttachedToWindow());
            LogOverlay.appendColoredLog("12-16 23:00:00.000 D/game: hello");
            shadowOf(Looper.getMainLooper()).idle();
            Spanned shown = (Spanned) text.getText();
            ForegroundColorSpan[] spans = shown.getSpans(0, shown.length(), ForegroundColorSpan.class);
            // start is where this line begins. The span starting there must be green and cover
            // only the timestamp, its first two space-separated fields, and the nearest later span
            // must be white.
            int start = shown.toString().indexOf("12-16 23:00:00.000 D/game: hello");
            // The logcat reader's own lines may land before or after this one: pick this line's spans by place.
            ForegroundColorSpan title = null, rest = null;
            for (ForegroundColorSpan s : spans) {
                int at = shown.getSpanStart(s);
                if (at == start) title = s;
                else if (at > start && (rest == null || at < shown.getSpanStart(rest))) rest = s;
            }
            assertEquals(Color.GREEN, title.getForegroundColor());
            assertEquals("12-16 23:00:00.000", shown.subSequence(start, shown.getSpanEnd(title)).toString());
            assertEquals(Color.WHITE, rest.getForegroundColor());
        } finally {
            // The reader and the overlay are stopped even when an assertion fails, so neither
            // outlives the test.
            LogcatReader.stop();
            LogOverlay.remove();
        }
    }

    /** A line and a clear are posted, then the overlay is removed before they run: they leave the gone view alone. */
    @Test
    public void logOverlayRemovedBeforeItsPostedUpdatesRun() {
        // There is no assertion: the test passes if the posted append and clear run after remove
        // without throwing.
        LogOverlay.init(Robolectric.buildActivity(Activity.class).setup().get());
        LogOverlay.append("line");
        LogOverlay.clear();
        LogOverlay.remove();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void signupBannerShowsAfterItsDelayAndGoesWhenItsCountdownEnds() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ActivitySignupBannerUtil.Config config = new ActivitySignupBannerUtil.Config();
        // With laterSeconds 2 and a 1000 ms delay, the banner is absent at 999 ms and shown at
        // 1000 ms. Three more seconds cover the two-second countdown, after which
        // onCountdownFinish has run and the banner is gone.
        config.laterSeconds = 2;
        boolean[] finished = {false};
        ActivitySignupBannerUtil.showDelayed(activity, config, new ActivitySignupBannerUtil.SimpleOnBannerActionListener() {
            @Override
            public void onCountdownFinish() {
                finished[0] = true;
            }
        }, 1000);
        ShadowLooper.idleMainLooper(999, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertFalse(ActivitySignupBannerUtil.isShowing(activity));
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertTrue(ActivitySignupBannerUtil.isShowing(activity));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(finished[0]);
        assertFalse(ActivitySignupBannerUtil.isShowing(activity));
    }

    /** A banner that stays (no countdown) is dropped when its activity is destroyed without dismiss. */
    @Test
    public void signupBannerGoesWithItsDestroyedActivity() {
        org.robolectric.android.controller.ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        ActivitySignupBannerUtil.Config config = new ActivitySignupBannerUtil.Config();
        // With laterMillis 0 there is no countdown, so only the activity's destruction removes the
        // banner; the listener may be null.
        config.laterMillis = 0;
        ActivitySignupBannerUtil.show(controller.get(), config, null);
        assertTrue(ActivitySignupBannerUtil.isShowing(controller.get()));
        // Destroying the activity and idling is enough to make isShowing false with no dismiss
        // call.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ActivitySignupBannerUtil.isShowing(controller.get()));
    }

    @Test
    public void signatureSubjectIsReadFromTheSigningCertificate() throws Exception {
        Context ctx = Robolectric.buildActivity(Activity.class).setup().get();
        // With no signatures on the package info the read returns null.
        assertNull("unsigned", SignatureUtils.getSignatureOU(ctx));
        KeyStore store = KeyStore.getInstance("PKCS12");
        // The certificate comes from the JVM trust store named by javax.net.ssl.trustStore, loaded
        // as PKCS12. Its entry under alias runes becomes the package's only signature.
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            store.load(in, "changeit".toCharArray());
        }
        shadowOf(ctx.getPackageManager()).getInternalMutablePackageInfo(ctx.getPackageName()).signatures =
                new Signature[]{new Signature(store.getCertificate("runes").getEncoded())};
        assertEquals("cn=api.runes-speed.example", SignatureUtils.getSignatureOU(ctx));
    }

    @Test
    public void letterSpacingAddsTheSpacingAfterEachCharacter() {
        Paint paint = new Paint();
        paint.setTextSize(20);
        float plain = paint.measureText("abc");
        // With spacing 4 over three characters the size is the plain width plus 3 × 4 = 12 pixels,
        // cast to int and compared with a delta of 1 to allow for the truncation.
        assertEquals((int) (plain + 3 * 4f), new LetterSpacingSpan(4f).getSize(paint, "abc", 0, 3, null), 1);
    }
}
