package com.alpha.runes.util;

import android.app.Activity;
import android.app.Application;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.alpha.runes.view.MiniRunesManager;
import com.alpha.runes.view.RunesManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/** The H5 speed path: the speed script (an asset) served in front of the game's own script. */
public class JsUtil {
    /** The speed the page's script runs at. */
    public static int speed = 1;

    /** The asset's script followed by the requested script, fetched with the request's headers. */
    public static String getUrlData(WebResourceRequest request, String asset) {
        StringBuilder out = new StringBuilder(readAsset(asset)).append('\n');
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(request.getUrl().toString()).openConnection();
            if (request.getRequestHeaders() != null) {
                for (Map.Entry<String, String> h : request.getRequestHeaders().entrySet()) conn.setRequestProperty(h.getKey(), h.getValue());
            }
            out.append(read(conn.getInputStream()));
        } catch (Exception ignored) {
            // the game script could not be fetched: the speed script alone is served
        }
        return out.toString();
    }

    /** Sets the speed of the H5 game in the activity's WebView. */
    public static void speedAsset(int value) {
        speed = value;
        Activity activity = MiniRunesManager.mContext != null ? MiniRunesManager.mContext : RunesManager.mContext;
        WebView webView = FindViewByType.findWebView(activity);
        if (webView != null) {
            activity.runOnUiThread(() -> webView.evaluateJavascript("window.alphaSpeed && window.alphaSpeed(" + value + ")", null));
        }
    }

    private static String readAsset(String name) {
        try {
            Application app = (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            return read(app.getAssets().open(name)).replace("__ALPHA_SPEED__", String.valueOf(speed));
        } catch (Exception e) {
            return "";
        }
    }

    private static String read(InputStream in) throws java.io.IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            for (int n; (n = input.read(b)) > 0; ) buf.write(b, 0, n);
            return buf.toString("UTF-8");
        }
    }
}
