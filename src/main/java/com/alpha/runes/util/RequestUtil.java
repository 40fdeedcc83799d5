/*
 * Both public entry points run the same POST. Each call ends in exactly one callback: onFailed
 * with a reason, or onSuccess with the body. The calling thread blocks for up to the connect and
 * read timeouts and the callback runs on it, so callers must be off the main thread.
 */
package com.alpha.runes.util;

import android.content.Context;

import com.alpha.runes.callback.RunesManagerGetTokenCallback;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** POSTs JSON to the speed server on the calling thread and hands the reply text to the callback. */
public class RequestUtil {

    public static void postJsonData(String url, String json, Context context, RunesManagerGetTokenCallback callback, int type) {
        post(url, json, callback);
    }

    public static void getSpeedModel(String url, String json, Context context, RunesManagerGetTokenCallback callback, int type) {
        post(url, json, callback);
    }

    private static void post(String url, String json, RunesManagerGetTokenCallback callback) {
        String reply;
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = conn.getOutputStream()) {
                // A null json throws here, and the catch below reports it through onFailed.
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
            // getResponseCode sends the request and waits for the status. Anything but 200, even
            // 201 or 204, is a failure such as "http 500", and the body is not read.
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                callback.onFailed("http " + code);
                return;
            }
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                byte[] b = new byte[4096];
                // Copies the body in 4 KB chunks until read returns -1 at end of stream.
                for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
            }
            reply = buf.toString("UTF-8");
        } catch (Exception e) {
            // Covers bad URLs, connection errors, timeouts and decoding errors. The reason is the
            // exception's toString, for example "java.net.SocketTimeoutException: ...".
            callback.onFailed(String.valueOf(e));
            return;
        }
        // Called outside the try, so an exception thrown by the callback itself is not caught and
        // reported a second time as onFailed.
        callback.onSuccess(reply);
    }
}
