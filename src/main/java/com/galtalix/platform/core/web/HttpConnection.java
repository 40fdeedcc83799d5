package com.galtalix.platform.core.web;

import org.apache.http.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

public class HttpConnection {

    private static final int TIMEOUT = 15 * 1000;

    /**
     * Posts the parameters form-encoded to the url and returns the answer's body (null values go as empty).
     * Values WebApiImpl has URL-encoded already arrive at the server still encoded once.
     */
    public static String syncConnect(String url, List<NameValuePair> params) throws IOException {
        StringBuilder body = new StringBuilder();
        if (params != null) {
            for (NameValuePair p : params) {
                if (body.length() > 0) {
                    body.append('&');
                }
                body.append(URLEncoder.encode(p.getName(), "utf-8")).append('=')
                        .append(p.getValue() == null ? "" : URLEncoder.encode(p.getValue(), "utf-8"));
            }
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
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
            return out.toString("utf-8");
        } finally {
            conn.disconnect();
        }
    }
}
