package com.umeng.cconfig.hostname;

import android.text.TextUtils;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

final class UmengHostnameVerifier implements HostnameVerifier {

    // Accepts only the two known service hosts, ignoring case, when the
    // session's certificate is valid for that host.
    @Override
    public final boolean verify(String hostname, SSLSession session) {
        // Null or empty names fail here, before the default verifier is consulted.
        if (TextUtils.isEmpty(hostname)) {
            return false;
        } else {
            if ("ucc.umeng.zzq".equalsIgnoreCase(hostname)) {
                // A matching name is not enough; the default verifier must also accept the
                // certificate.
                return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
            }
            if ("pslog.umeng.zzq".equalsIgnoreCase(hostname)) {
                return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
            }

            // Any other host fails, even when its certificate would pass.
            return false;
        }
    }
}
