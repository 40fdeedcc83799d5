/*
 * Fetches one image over HTTP and decodes it; the call blocks, so it must run off the main thread.
 */
package com.alpha.runes.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownLoadSoFile {

    /** Downloads an image (blocking); null when it cannot be fetched or decoded. */
    public static Bitmap getHttpBitmap(String url) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            // Ten-second limits on connecting and on each read turn a stalled server into the null
            // result.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            // The stream is closed and the connection dropped before returning.
            try (InputStream in = conn.getInputStream()) {
                return BitmapFactory.decodeStream(in);
            } finally {
                conn.disconnect();
            }
        } catch (Exception e) {
            return null;
        }
    }
}
