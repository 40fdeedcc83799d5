/*
 * Checks that the platform core loads its settings and calls the server correctly, under
 * Robolectric, against a local HTTP server that StandInServer starts once for the class. Each test
 * first runs CommonData.init on a fresh activity, which reads the settings from the activity's
 * assets into static fields (coreId, gameId, url). WebApiImpl requests then use those fields, so a
 * test that changes CommonData.url keeps the change only until the next init. A server refusal
 * surfaces as a ServiceException with the server's code and message, and a connection failure
 * surfaces as the shared CONNECT instance.
 */
package com.galtalix.platform.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.res.AssetManager;
import android.content.res.ApkAssets;

import com.galtalix.platform.core.pay.PayInfo;
import com.galtalix.platform.core.utils.CommonData;
import com.galtalix.platform.core.web.ServiceException;
import com.galtalix.platform.core.web.WebApiImpl;
import com.valrevia.standin.GameRoutes;
import com.valrevia.standin.StandInServer;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlatformCoreTest {

    @BeforeClass
    public static void server() {
        // Runs once per class, before any test sends a request, so every call below has a server
        // to reach.
        StandInServer.start();
    }

    /** The shipped settings: coreId, gameId, and the host as the game server's address. */
    @Test
    public void commonDataReadsShippedSettings() throws Exception {
        // The expected values are the ones in the settings packed with the test app's assets.
        CommonData.init(Robolectric.buildActivity(Activity.class).setup().get());
        assertEquals(1, CommonData.coreId);
        assertEquals(101, CommonData.gameId);
        assertEquals("http://127.0.0.1:18731/fc:8001", CommonData.url);
    }

    /** Settings without coreId fail at once, as Integer.parseInt of nothing. */
    @Test
    public void missingCoreIdFails() throws Exception {
        // Builds a one-entry APK zip whose settings file has gameId and host but no coreId, so the
        // missing key is the only difference from the shipped settings.
        File apk = File.createTempFile("nocoreid", ".apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("assets/4iconfig.properties"));
            zip.write("gameId=101\nhost=127.0.0.1:18731/fc\n".getBytes("UTF-8"));
        }
        // Robolectric constructs the activity itself, so the crafted AssetManager goes into a
        // static field that getAssets returns; it must be set before buildActivity runs.
        NoCoreIdActivity.assets = new AssetManager.Builder().addApkAssets(ApkAssets.loadFromPath(apk.getPath())).build();
        try {
            CommonData.init(Robolectric.buildActivity(NoCoreIdActivity.class).setup().get());
            // Reached only if init returns normally; the NumberFormatException has to come from
            // init itself.
            fail();
        } catch (NumberFormatException expected) {
        }
    }

    /**
     * Returns the assets set by the test instead of the app's own, so CommonData.init reads the
     * crafted settings file.
     */
    public static class NoCoreIdActivity extends Activity {
        static AssetManager assets;

        @Override
        public AssetManager getAssets() {
            return assets;
        }
    }

    /** Order request without a signed-in user: the server's code and message come back as ServiceException. */
    @Test
    public void refusedOrderKeepsServerCodeAndMessage() throws Exception {
        CommonData.init(Robolectric.buildActivity(Activity.class).setup().get());
        com.galtalix.platform.core.user.UserSession.instance().setUser(null, null, null, null, null, 0); // an earlier game's player is gone
        PayInfo info = new PayInfo();
        info.setGameOrderNO("G9");
        info.setPrice(3);
        try {
            // Channel 15 and an empty last argument; with no user in the session the server
            // refuses with code 2001.
            WebApiImpl.instance().requestOrder(info, 15, "");
            fail();
        } catch (ServiceException e) {
            // Both the numeric code and the text must arrive unchanged from the server's reply.
            assertEquals(2001, e.getCode());
            assertEquals("not logged in", e.getMessage());
        }
    }

    /** An unreachable server is ServiceException.CONNECT. */
    @Test
    public void unreachableServerIsConnectError() throws Exception {
        CommonData.init(Robolectric.buildActivity(Activity.class).setup().get());
        // Points the base url at port 1 on the local host, where the request cannot connect.
        CommonData.url = "http://127.0.0.1:1";
        try {
            WebApiImpl.instance().loginVerify("1", "u", "t", "", 15);
            fail();
        } catch (ServiceException e) {
            // Identity check: the failure must be the single shared CONNECT object, not a new
            // exception that merely looks like it.
            assertTrue(e == ServiceException.CONNECT);
        }
    }

    /** Recharge check sends every key URL-encoded to /{channelId}/recharge/{coreId}. */
    @Test
    public void rechargeSendsAllKeys() throws Exception {
        CommonData.init(Robolectric.buildActivity(Activity.class).setup().get());
        // The note "a b&c" shows form encoding: the space must become + and the & must become %26,
        // or the & would split the value into a second parameter.
        JSONObject params = new JSONObject().put("channelId", "15").put("orderNo", "GO-none").put("note", "a b&c");
        try {
            // No order GO-none exists, so the server refuses with 3001; the test only needs the
            // request to have been sent.
            WebApiImpl.instance().rechargeForOrder(params);
            fail();
        } catch (ServiceException e) {
            assertEquals(3001, e.getCode());
        }
        // The path is built from channelId 15 and coreId 1 from the shipped settings, and
        // GameRoutes returns the parameters of the last request to that path.
        Map<String, String> req = GameRoutes.lastRequest(GameRoutes.PREFIX + "/15/recharge/1");
        assertEquals("a+b%26c", req.get("note"));
        assertEquals("15", req.get("channelId"));
    }
}
