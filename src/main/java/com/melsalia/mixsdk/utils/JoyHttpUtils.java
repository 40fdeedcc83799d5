/*
 * Sends one blocking form-encoded POST over HttpURLConnection and returns the response body as
 * UTF-8 text. A timeout, a connection error or any status other than 200 reaches the caller as an
 * IOException, and the connection is released in every case.
 */
package com.melsalia.mixsdk.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class JoyHttpUtils {

    /** Posts the parameters form-encoded to the url and returns the answer's body. */
    public String httpPostByConnect(String url, HashMap<String, String> params) throws IOException {
        // Builds an a=1&b=2 style body in the map's iteration order, which HashMap does not fix; a
        // null value is sent as an empty string, while a null key throws.
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (body.length() > 0) {
                body.append('&');
            }
            body.append(URLEncoder.encode(e.getKey(), "utf-8")).append('=')
                    .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "utf-8"));
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Ten seconds each for connecting and for waiting on data; the call runs on the
            // caller's thread, so on Android it must not be the main thread.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            OutputStream os = conn.getOutputStream();
            os.write(body.toString().getBytes("utf-8"));
            os.close();
            int status = conn.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + status + " from " + url);
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            in.close();
            // Logs the whole body decoded in the platform's default charset, before returning its
            // UTF-8 decoding.
            LogUtil.d(JoyHttpUtils.class.getSimpleName(), "httpPostByConnect", url + " -> " + out);
            return out.toString("utf-8");
        } finally {
            conn.disconnect();
        }
    }
}
