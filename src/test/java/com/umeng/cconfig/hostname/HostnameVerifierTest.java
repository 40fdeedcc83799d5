/*
 * Checks that UmengHostnameVerifier accepts only two service host names, and only while the
 * process-wide default HTTPS verifier also accepts them.
 */
package com.umeng.cconfig.hostname;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;

@RunWith(RobolectricTestRunner.class)
public class HostnameVerifierTest {
    /**
     * Saved when the test instance is built so that restore can put it back; the default is static
     * and would otherwise carry over into other tests.
     */
    private final HostnameVerifier platform = HttpsURLConnection.getDefaultHostnameVerifier();

    @After
    public void restore() {
        HttpsURLConnection.setDefaultHostnameVerifier(platform);
    }

    @Test
    public void onlyTheTwoServiceHostsPassAndOnlyWithTheDefaultVerifier() {
        // With a default that accepts everything, only the verifier's own host list decides; "UCC"
        // passing shows that letter case is ignored.
        HttpsURLConnection.setDefaultHostnameVerifier((host, session) -> true);
        HostnameVerifier verifier = new UmengHostnameVerifier();
        assertTrue(verifier.verify("UCC.umeng.zzq", null));
        assertTrue(verifier.verify("pslog.umeng.zzq", null));
        assertFalse(verifier.verify("evil.example", null));
        assertFalse(verifier.verify("", null));

        // Once the default rejects, even a listed host fails, so being on the list alone is not
        // enough.
        HttpsURLConnection.setDefaultHostnameVerifier((host, session) -> false);
        assertFalse(verifier.verify("ucc.umeng.zzq", null));
    }
}
